/*
 * Recognises COLLADA content from a file's first bytes by parsing only up to the root element. It
 * returns an ASCII COLLADA FileFormat carrying the root's version attribute. It returns null when
 * no root is found, the root name differs, the root yields no text, or version is missing.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;

final class ColladaFormatDetector implements FormatDetector {
    @Override
    public final FileFormat detect(String extension, byte[] header) throws IOException, XMLStreamException {
        try (MemoryStream reader = new MemoryStream(header)) {
            XmlHeaderReader xml = new XmlHeaderReader(reader);
            if (!xml.moveToRootElement()) return null;
            // A processing instruction ahead of the root is skipped once, and the search for the
            // root then starts again.
            if (xml.getEventType() == XMLStreamConstants.PROCESSING_INSTRUCTION) {
                xml.skipProcessingInstruction();
                if (!xml.moveToRootElement()) return null;
            }
            if (!"COLLADA".equals(xml.getName()) || xml.getText() == null ||
                    xml.getText().length() == 0) return null;
            String version = xml.getAttribute("version");
            if (version == null) return null;
            return new FileFormat(FileFormatType.COLLADA, new Version(version), FileContentType.ASCII);
        }
    }
}
