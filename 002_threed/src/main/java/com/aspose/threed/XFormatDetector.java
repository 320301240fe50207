/*
 * Recognises the X format from the first 12 bytes of a buffer: a fixed signature, one of two
 * accepted version values, and a format field that selects X_BINARY or X_TEXT, with null for
 * anything else.
 */
package com.aspose.threed;

final class XFormatDetector implements FormatDetector {
    @Override
    public final FileFormat detect(String filename, byte[] buffer) {
        // Three 4-byte fields are read, at offsets 0, 4 and 8.
        if (buffer.length < 12) {
            return null; 
        }
        // "xof " signature
        int magic = BinaryReader.readInt(buffer, 0);
        if (magic != 543584120) { 
            return null; 
        }
        int version = BinaryReader.readInt(buffer, 4);
        if (version != 842019632 && version != 858796848) { 
            return null; 
        }
        int format = BinaryReader.readInt(buffer, 8);
        if (format == 544106850) { 
            return FileFormat.X_BINARY; 
        }
        if (format == 544503924) { 
            return FileFormat.X_TEXT; 
        }
        return null; 
    }
}
