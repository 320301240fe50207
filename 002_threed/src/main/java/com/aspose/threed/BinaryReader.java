/*
 * Adds static little-endian decoders for byte arrays on top of EndianBinaryReader. It also adds
 * stream helpers: a varint-prefixed string reader, unsigned and single-byte reads, a read loop
 * that insists on the full count, and a relative skip done by seeking.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;

/** The stream reader under the name most callers use; see EndianBinaryReader. */
class BinaryReader extends EndianBinaryReader {
    /**
     * Little-endian: {1, 0, 0, 0} gives 1, and the 0xFF masks stop sign extension from filling the
     * upper bits.
     */
    public static int readInt(byte[] content, int index) {
        return (content[index + 3] & 0xFF) << 24 | (content[index + 2] & 0xFF) << 16
                | (content[index + 1] & 0xFF) << 8 | (content[index] & 0xFF);
    }

    public static long readLongAt(byte[] data, int index) {
        long r = 0;
        // Walks from index + 7 down to index, shifting left each time, so the byte at index ends
        // up least significant.
        for (int i = 0, j = 7 + index; i < 8; i++, j--) {
            r <<= 8;
            r |= (0xFF & data[j]);
        }
        return r;
    }

    public static long readLong(byte[] data) {
        return readLongAt(data, 0);
    }

    public static short readShort(byte[] input, int index) {
        return (short) ((0xFF & input[index + 1]) << 8 | (0xFF & input[index]));
    }

    public BinaryReader(Stream input) {
        super(input);
    }

    public BinaryReader(Stream input, Charset encoding) {
        super(input, encoding);
    }

    /**
     * Reads a string as StreamDataOutput.writeUTF writes it: a varint count of UTF-16 chars, then
     * the UTF-8 bytes.
     */
    public final String readUTF() throws IOException {
        // n counts UTF-16 chars, not bytes. A lead byte gives the number of continuation bytes and
        // its own payload bits. For example, C3 A9 has one extra byte: 0xC3 & 0x1F = 3, then 3 <<
        // 6 | 0x29 = 0xE9, which is é. A four-byte code point appends a surrogate pair, which
        // counts as two chars toward n.
        int n = (int) IOExtension.readVarint(this);
        StringBuilder sb = new StringBuilder(n);
        while (sb.length() < n) {
            int b = readByte() & 0xFF;
            int extra = b >= 0xF0 ? 3 : b >= 0xE0 ? 2 : b >= 0xC0 ? 1 : 0;
            int cp = b & (0xFF >> (extra == 0 ? 1 : extra + 2));
            for (int i = 0; i < extra; i++)
                cp = cp << 6 | (readByte() & 0x3F);
            sb.appendCodePoint(cp);
        }
        return sb.toString();
    }

    public final Stream baseStream() {
        return getStream();
    }

    public final Stream getBaseStream() {
        return getStream();
    }

    public final int readUnsignedByte() throws IOException {
        return readByte() & 0xff;
    }

    public final int readUnsignedShort() throws IOException {
        return readUShort() & 0xffff;
    }

    /**
     * One byte becomes one char in the range 0 to 255, with no multi-byte decoding.
     */
    public final char readChar() throws IOException {
        return (char) (readByte() & 0xff);
    }

    public final int read(byte[] buffer, int offset, int count) throws IOException {
        return readRange(buffer, offset, count);
    }

    /** Reads exactly count bytes, or throws EOFException. */
    public final void readFully(byte[] buffer, int offset, int count) throws IOException {
        // readRange may return fewer bytes than asked, so the loop continues until count reaches
        // zero; a return of zero or less means the stream ended.
        while (count > 0) {
            int n = readRange(buffer, offset, count);
            if (n <= 0)
                throw new EOFException();
            offset += n;
            count -= n;
        }
    }

    public final void skip(int count) throws IOException {
        // The move is relative to the current position; a negative count moves backwards.
        seek(position() + count);
    }
}
