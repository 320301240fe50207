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
}
