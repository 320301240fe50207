/*
 * Supplies a TextureExporter and SaveOptions for a given FileFormat.
 */
package com.aspose.threed;

interface FormatProvider
{
    TextureExporter createLoader(FileFormat format);

    SaveOptions createSaveOptions(FileFormat format);
}
