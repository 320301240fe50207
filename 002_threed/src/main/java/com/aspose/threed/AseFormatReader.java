/*
 * Recognizes the ASE format by decoding the header bytes as UTF-8 and checking that the text
 * starts with a fixed marker; any mismatch returns null.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.util.List;

class AseFormatReader implements FormatDetector {
    @Override
    public FileFormat detect(String filename, byte[] header) throws IOException {
        try (Utf8TextReader reader = new Utf8TextReader(new MemoryStream(header))) {
            String head = "*3DSMAX_ASCIIEXPORT";
            for (int i = 0; i < head.length(); i++) {
                if (reader.read() != head.charAt(i)) {
                    return null;
                }
            }
            // Reached only when every marker character matched in order; text after the marker is
            // not read.
            return FileFormat.ASE;
        }
    }
}
