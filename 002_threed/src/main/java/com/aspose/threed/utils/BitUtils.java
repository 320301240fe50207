/*
 * Reads little-endian 16-, 32- and 64-bit integers from byte arrays and writes 16- and 32-bit ones
 * lowest byte first; callers must leave room for the full width, or indexing throws
 * ArrayIndexOutOfBoundsException.
 */
package com.aspose.threed.utils;

import java.nio.ByteBuffer;

/**
 * Little-endian reads from byte arrays, and buffer-to-array copies.
 */
public final class BitUtils {
    private BitUtils() {
    }

    /** The remaining bytes of the buffer. */
    public static byte[] toBytes(ByteBuffer buffer) {
        byte[] ret = new byte[buffer.remaining()];
        // duplicate() reads through its own position, so the caller's buffer keeps its position.
        buffer.duplicate().get(ret);
        return ret;
    }

    public static short getInt16(byte[] data, int offset) {
        // Masking with 0xff stops sign extension; bytes 0x34, 0x12 give 0x1234.
        return (short) ((data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8);
    }

    public static int getInt32(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8 | (data[offset + 2] & 0xff) << 16
                | (data[offset + 3] & 0xff) << 24;
    }

    public static long getInt64(byte[] data, int offset) {
        // The mask keeps a negative low half from filling the high 32 bits.
        return (getInt32(data, offset) & 0xffffffffL) | (long) getInt32(data, offset + 4) << 32;
    }

    public static void writeInt(byte[] target, int index, int value) {
        writeShort(target, index, (short) value);
        writeShort(target, index + 2, (short) (value >> 16));
    }

    public static void writeShort(byte[] target, int index, short value) {
        target[index] = (byte) ((value));
        target[index + 1] = (byte) ((value) >> 8);
    }
}
