/*
 * Maps a file path and its leading bytes to a FileFormat, or null.
 */
package com.aspose.threed;

import java.io.IOException;

interface FormatDetector {
    FileFormat detect(String path, byte[] header) throws IOException, javax.xml.stream.XMLStreamException, DataFormatException, ParseException;
}
