/*
 * Guesses whether the content is OBJ text. It decodes the bytes as UTF-8, splits them on CR and
 * LF, and scans the lines in order. A comment mentioning both "Wavefront" and "OBJ", or a line
 * starting with a known keyword followed by a space, returns WAVEFRONTOBJ; otherwise the result is
 * null.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

final class ObjFormatDetector implements FormatDetector {
    @Override
    public final FileFormat detect(String fileName, byte[] content) {
        String[] lines = StandardCharsets.UTF_8.decode(ByteBuffer.wrap(content)).toString().split("[\r\n]");
        for (String line : lines) {
            String trimmedLine;
            if ((trimmedLine = line.trim()).length() == 0 || trimmedLine.charAt(0) == '#') {
                if (trimmedLine.contains("Wavefront") && trimmedLine.contains("OBJ"))
                    return FileFormat.WAVEFRONTOBJ;

            } else {
                // The command is cut from the untrimmed line. An indented "  v 1 2 3" yields an
                // empty command and is not matched, and a line that separates fields only by tabs
                // has no space and is skipped.
                int pos = line.indexOf(' ');
                if (pos != -1) {
                    String command = line.substring(0, pos + 0);
                    if ("v".equals(command)
                            || "vt".equals(command)
                            || "vn".equals(command)
                            || "mtllib".equals(command)
                            || "s".equals(command)
                            || "f".equals(command)
                            || "g".equals(command)
                            || "o".equals(command)) {
                        return FileFormat.WAVEFRONTOBJ;
                    }
                }
            }
        }
        return null;
    }
}
