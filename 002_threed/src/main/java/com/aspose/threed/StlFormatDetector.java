/*
 * Recognises STL data from its first bytes and the file name. A "solid" keyword near the start
 * means ASCII. Otherwise a fixed signature, the letters stl or STL in the header, a binaryHeader
 * prefix or a header that fails a plain-text test mark it binary. When no ASCII keyword is found,
 * an .stl extension still yields STL_BINARY, and null means the data isn't taken for STL.
 */
package com.aspose.threed;

/**
 * Stl format detector.
 *
 */
final class StlFormatDetector implements FormatDetector {

    private byte[] binaryHeader;

    private byte[] asciiHeader;

    public StlFormatDetector() {
        this.binaryHeader = new byte[]{'S','T','L','E','X','P'};
        this.asciiHeader = new byte[]{'s','o','l','i','d'};
    }

    /**
     * Detect if file name and buffer is stl binary/ascii format.
     *
     * @return FileFormat instance if detected.
     */
    @Override
    public final FileFormat detect(String fileName, byte[] buffer) {
        // Extension match ignores case; a null file name counts as no match.
        boolean isStlExt = fileName != null && ".stl".compareTo(PathUtils.getExtension(fileName).toLowerCase()) == 0;
        boolean found = false;
        //check if file type is ascii
        if (buffer != null && buffer.length >= 5) {
            // Tries offsets 0 to 4, skipping those that hold a space, and takes a zero result from
            // compareBytes as a match.
            for (int i = 0; i < asciiHeader.length; i++) {
                if ((buffer[i] & 0xFF) == ' ') {
                    continue;
                }
                if (ValueHelpers.compareBytes(buffer, i, "solid", 0, 5) == 0) {
                    found = true;
                    break;
                }
            }
        }
        if (found) {
            return FileFormat.STLASCII;
        }
        boolean binarySTL = isStlExt;
        //check if file type is binary
        if (buffer != null && buffer.length >= 6) {
            // A zero result against this 21-byte signature marks binary STL outright.
            if (ValueHelpers.compareBytes(buffer, "Rhinoceros Binary STL", 21) == 0) {
                binarySTL = true;
            } else {
                // Scans three-byte windows in the first 80 bytes: a 100-byte buffer checks starts
                // 0 to 76.
                int searchRange = Math.min(80, buffer.length) - 3;
                boolean containSolid = false;
                for (int i = 0; i < searchRange; i++) {
                    if ((buffer[i] == 's' && buffer[i + 1] == 't' && buffer[i + 2] == 'l') ||
                            buffer[i] == 'S' && buffer[i + 1] == 'T' && buffer[i + 2] == 'L') {
                        containSolid = true;
                        binarySTL = true;
                        break;
                    }
                }
                if (!containSolid) {
                    if (isStlExt) {
                        int headerEnd = Math.min(80, buffer.length);
                        int controlCharCount = 0;
                        int printableCount = 0;
                        // Trailing 0x00 and space bytes of the header are counted and cut off
                        // before the text test.
                        while (headerEnd > 0) {
                            byte b = buffer[headerEnd - 1];
                            if (b == 0 || b == 0x20) {
                                ++controlCharCount;
                                headerEnd--;
                                continue;
                            } else {
                                break;
                            }
                        }
                        boolean isPlainText = true;
                        // Counts bytes in printable ASCII, 0x20 to 0x7E, stopping at the first
                        // other byte.
                        for (int i = 0; i < headerEnd; i++) {
                            byte b = buffer[i];
                            if ((b & 0xFF) < 0x20 || (b & 0xFF) > 0x7E) {
                                isPlainText = false;
                                break;
                            }
                            printableCount++;
                        }

                        // A header of more than 10 printable bytes with at least two padding bytes
                        // after it is treated as text rather than binary.
                        if (isPlainText && printableCount > 10 && controlCharCount > 1) {
                            binarySTL = false;
                        } else {
                            binarySTL = true;
                        }

                    } else {
                        binarySTL = true;
                        // Without an .stl extension, binary requires the buffer to begin with the
                        // six binaryHeader bytes.
                        for (int i = 0; i < binaryHeader.length; i++) {
                            if ((binaryHeader[i] & 0xFF) != (buffer[i] & 0xFF)) {
                                binarySTL = false;
                                break;
                            }
                        }
                    }
                }
            }
        }
        if (binarySTL) {
            return FileFormat.STL_BINARY;
        }
        if (isStlExt) {
            return FileFormat.STL_BINARY;
        }
        return null;
    }
}
