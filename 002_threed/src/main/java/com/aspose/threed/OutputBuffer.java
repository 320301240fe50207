package com.aspose.threed;

/**
 * A growable little-endian byte buffer. Values are written at a given offset, and the position is
 * the end of the data written so far.
 */
final class OutputBuffer {
    private byte[] bytes = new byte[16];
    private int position;

    int getPosition() {
        return position;
    }

    void writeInt(int offset, int value) {
        if (bytes.length < offset + 4) {
            bytes = java.util.Arrays.copyOf(bytes, Math.max(bytes.length * 2, offset + 4));
        }
        for (int i = 0; i < 4; i++) {
            bytes[offset + i] = (byte) (value >>> (8 * i));
        }
        position = Math.max(position, offset + 4);
    }

    void writeFloat(int offset, float value) {
        writeInt(offset, Float.floatToIntBits(value));
    }

    byte[] getBytes() {
        return bytes;
    }

    byte[] getData() {
        return bytes;
    }

    int getLength() {
        return position;
    }

    /**
     * Makes room for length bytes without moving the position.
     */
    void reserve(int length) {
        if (bytes.length < length) {
            bytes = java.util.Arrays.copyOf(bytes, Math.max(bytes.length * 2, length));
        }
    }

    /**
     * Counts the next count bytes as written, e.g. after filling them through getBytes().
     */
    void advance(int count) {
        reserve(position + count);
        position += count;
    }

    void writeByte(int offset, byte value) {
        reserve(offset + 1);
        bytes[offset] = value;
        position = Math.max(position, offset + 1);
    }

    void writeShort(int offset, short value) {
        writeByte(offset, (byte) value);
        writeByte(offset + 1, (byte) (value >> 8));
    }

    void writeFloats(int offset, float[] values) {
        for (int i = 0; i < values.length; i++) {
            writeFloat(offset + 4 * i, values[i]);
        }
    }
}
