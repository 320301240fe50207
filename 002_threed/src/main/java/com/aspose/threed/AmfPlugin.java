/*
 * Plugs the AMF format into the format registry lists and recognizes AMF data. onLoad adds this
 * object to the detector list and onSave adds it to the loader list. getImporter and createLoader
 * return a fresh AmfImporter or AmfExporter whatever format is passed. detect parses the bytes as
 * XML, skips one leading processing instruction and any whitespace nodes, and accepts a root
 * element named amf with no text value; if the content does not match, it falls back to the .amf
 * extension. load scans zip entries for that extension.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

final class AmfPlugin extends FileFormatHandler implements FormatProvider, FormatLoader, FormatDetector, ImportSupport {
   public AmfPlugin() {
      super(FileFormatType.AMF);
   }

   @Override
   public final void onLoad(ArrayList<FormatDetector> formatDetectors) {
      formatDetectors.add(this);
   }

   @Override
   public final void onSave(ArrayList<FormatLoader> detector) {
      detector.add(this);
   }

   @Override
   public final Importer getImporter(FileFormat format) {
      return new AmfImporter();
   }

   @Override
   public final TextureExporter createLoader(FileFormat format) {
      return new AmfExporter();
   }

   @Override
   public final FileFormat detect(String filename, byte[] data) throws IOException, XMLStreamException {
      if (data != null) {
         try (MemoryStream ms = new MemoryStream(data)) {
            XmlInputReader xml = new XmlInputReader(ms);
            if (!xml.read()) {
               return null;
            }

            // A leading processing instruction, such as the XML declaration, is stepped over; if
            // nothing follows it, the data is not AMF.
            if (xml.getNodeType() == XMLStreamConstants.PROCESSING_INSTRUCTION && !xml.read()) {
               return null;
            }

            // Whitespace nodes between the prolog and the root element are skipped before the name
            // check.
            while(xml.getNodeType() == XMLStreamConstants.SPACE) {
               xml.read();
            }

            // A missing version attribute defaults to 1.0; otherwise version="1.1" yields a
            // FileFormat carrying that Version, always marked as ASCII content.
            if ("amf".equals(xml.getName()) && (xml.getValue() == null || xml.getValue().length() == 0)) {
               String amfVersion;
               Version version;
               if ((amfVersion = xml.getAttribute("version")) != null) {
                  version = new Version(amfVersion);
               } else {
                  version = new Version(1, 0);
               }

               return new FileFormat(FileFormatType.AMF, version, FileContentType.ASCII);
            }
         }
      }

      // fall back to the file extension when the content is not recognized
      return filename != null && isAmfExtension(filename) ? FileFormat.AMF : null;
   }

   /**
    * The extension comparison ignores case, so "part.AMF" matches as well as "part.amf".
    */
   public static boolean isAmfExtension(String filename) {
      String extension = PathUtils.getExtension(filename);
      return extension.compareToIgnoreCase(".amf") == 0;
   }

   @Override
   public final FileFormat load(String zipFileName, ZipReader reader) {
      // AMF is returned as soon as any entry has an .amf extension; an archive with none yields
      // null.
      for(ArchiveEntry entry : reader.getEntries()) {
         if (isAmfExtension(entry.getName())) {
            return FileFormat.AMF;
         }
      }

      return null;
   }
}
