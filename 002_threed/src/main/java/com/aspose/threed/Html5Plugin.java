/*
 * Registers the HTML5 format for export only: createLoader returns a new Html5Exporter whatever
 * format is passed.
 */
package com.aspose.threed;

final class Html5Plugin extends FileFormatHandler implements FormatProvider {
   public Html5Plugin() {
      super(FileFormatType.HTML5);
   }

   @Override
   public final TextureExporter createLoader(FileFormat format) {
      return new Html5Exporter();
   }
}
