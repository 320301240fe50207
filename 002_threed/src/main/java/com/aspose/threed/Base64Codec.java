package com.aspose.threed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Encodes bytes to standard Base64 with the '+' and '/' alphabet and '=' padding.
 */
final class Base64Codec {

    private static byte[] encodeTable = {'A', 'B', 'C', 'D', 'E', 'F', 'G', 'H', 'I', 'J', 'K', 'L', 'M', 'N', 'O',
            'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z', 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i', 'j',
            'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v', 'w', 'x', 'y', 'z', '0', '1', '2', '3', '4',
            '5', '6', '7', '8', '9', '+', '/'};

    /**
     * Maps each byte value to its 6-bit index, or to -1 (invalid), -2 (whitespace) or -3
     * (padding).
     */
    private static byte[] decodeTable = new byte[256];

    // Marker for whitespace characters in the decode table.
    private static final byte WHITE_SPACE_ENC = -2;

    // Marker for the padding character (=) in the decode table.
    private static final byte EQUALS_SIGN_ENC = -3;

    static {
        for (int i = 0; i < decodeTable.length; i++) {
            decodeTable[i] = -1;
        }
        // A byte counter is enough because the alphabet has 64 entries, and each entry is ASCII,
        // so it indexes the 256-slot table directly.
        for (byte i = 0; i < encodeTable.length; i++) {
            decodeTable[encodeTable[i]] = i;
        }
        // White space encoding
        decodeTable[' '] = WHITE_SPACE_ENC;
        decodeTable['\n'] = WHITE_SPACE_ENC;
        decodeTable['\r'] = WHITE_SPACE_ENC;
        decodeTable['\t'] = WHITE_SPACE_ENC;
        decodeTable['\f'] = WHITE_SPACE_ENC;

        // Equals sign encoding

        decodeTable['='] = EQUALS_SIGN_ENC;
    }

    /**
     * Output has no line breaks; for example, 5 input bytes give 8 characters ending in one '='.
     */
    public static byte[] encode(byte[] s) {
        return encodeBytes(s, false);
    }

    /**
     * Encodes a byte array into Base64 bytes.
     * 
     */
    private static byte[] encodeBytes(byte[] source, boolean lineBreak) {
        InputStream input = new ByteArrayInputStream(source);
        int len = source.length;
        int lenMod3 = len % 3;
        // Rounds up to whole 3-byte groups to size the buffer: 5 bytes become 6, which gives 8
        // output characters.
        if (lenMod3 != 0) {
            len += 3 - lenMod3;
        }
        // the out stream size is the 4/3 multiplied input size.
        int outStreamSize = (len << 2) / 3;
        ByteArrayOutputStream output = new ByteArrayOutputStream(outStreamSize);
        try {
            encodeStream(input, output, false);
        } catch (IOException e) {
            // Byte array streams do not raise IOException on these calls, so it is only rethrown
            // unchecked.
            throw new RuntimeException(e);
        }
        return output.toByteArray();
    }

    /**
     * Encodes the bytes of an InputStream into an OutputStream.
     * 
     */
    private static void encodeStream(InputStream input, OutputStream output, boolean lineBreak) throws IOException {
        int[] buf = new int[3];
        int lineLength = 0;
        boolean endChar = false;

        // read() yields 0 to 255 or -1, so the shifts never see sign bits. A short group writes
        // its padding and ends the loop.
        while (!endChar && (buf[0] = input.read()) != -1) {
            // read the rest of a 3-byte group

            buf[1] = input.read();

            buf[2] = input.read();

            // Write out the first char. Do this by looking up the value of the first byte.
            output.write(encodeTable[buf[0] >> 2]);

            if (buf[1] != -1) { // Was there a second byte?
                // The low 2 bits of the first byte become the high bits of the second character.
                output.write(encodeTable[((buf[0] << 4) & 0x30) | (buf[1] >> 4)]);
                if (buf[2] != -1) { // Was there a third byte?
                    output.write(encodeTable[(buf[1] << 2) & 0x3C | (buf[2] >> 6)]);
                    output.write(encodeTable[(buf[2] & 0x3F)]);
                } else {
                    // Two bytes give 16 bits, which fill three characters with zero bits at the
                    // end, followed by a single '='.
                    output.write(encodeTable[((buf[1] << 2) & 0x3C)]);
                    output.write('=');
                    endChar = true;
                }
            } else { // No secondByte means we're finished.
                // One byte gives two characters, the second padded with zero bits, followed by
                // '=='.
                output.write(encodeTable[(buf[0] << 4) & 0x30]);
                output.write('=');
                output.write('=');
                endChar = true;
            }
            lineLength += 4; // Now, there were 4 chars written, increase by 4.

            // A newline follows every 19 groups, which is 76 characters.
            if (lineBreak) {
                // Line length is not allowed to exceed 76 characters.
                if (lineLength >= 76) {
                    output.write('\n');
                    lineLength = 0;
                }
            }
        }
        // Ends a partial last line so the output always finishes with a newline.
        if (lineBreak && lineLength > 0) {
            output.write('\n');
        }

        output.flush();
    }

}
