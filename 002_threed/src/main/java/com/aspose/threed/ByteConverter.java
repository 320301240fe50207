/*
 * Reads and writes little-endian shorts, ints, longs, floats and doubles at given offsets in byte
 * arrays. The wider writes are built from the narrower ones, and float and double go through their
 * raw bit patterns. The array helpers loop over these single-value methods, and the stream helpers
 * fill one byte array before making a single write.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;

/**
 * Little-endian reads and writes of numbers inside byte arrays, shared through INSTANCE.
 */
final class ByteConverter {
    static final ByteConverter INSTANCE = new ByteConverter();

    private ByteConverter() {
    }

    short readShort(byte[] data, int offset) {
        // The high byte is not masked, but its sign-extended upper bits are cut off by the cast to
        // short.
        return (short) ((data[offset] & 0xFF) | data[offset + 1] << 8);
    }

    int readInt(byte[] data, int offset) {
        // The top byte needs no mask because the shift by 24 pushes its sign-extended bits out of
        // the int.
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8 | (data[offset + 2] & 0xFF) << 16 | data[offset + 3] << 24;
    }

    long readLong(byte[] data, int offset) {
        // The mask stops the low half's sign from spilling into the high 32 bits; without it, a
        // low word of -1 would set every high bit.
        return (readInt(data, offset) & 0xFFFFFFFFL) | (long) readInt(data, offset + 4) << 32;
    }

    float readFloat(byte[] data, int offset) {
        return Float.intBitsToFloat(readInt(data, offset));
    }

    double readDouble(byte[] data, int offset) {
        return Double.longBitsToDouble(readLong(data, offset));
    }

    void writeShort(byte[] data, int offset, short value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    void writeInt(byte[] data, int offset, int value) {
        writeShort(data, offset, (short) value);
        // The low 16 bits go first, then the high 16 bits two bytes later, which gives
        // little-endian order.
        writeShort(data, offset + 2, (short) (value >> 16));
    }

    void writeLong(byte[] data, int offset, long value) {
        writeInt(data, offset, (int) value);
        writeInt(data, offset + 4, (int) (value >>> 32));
    }

    void writeFloat(byte[] data, int offset, float value) {
        // Raw bits keep NaN payloads exactly as they are.
        writeInt(data, offset, Float.floatToRawIntBits(value));
    }

    void writeDouble(byte[] data, int offset, double value) {
        writeLong(data, offset, Double.doubleToRawLongBits(value));
    }

    /**
     * Reads length bytes as length / 4 floats.
     */
    float[] toFloatArray(byte[] data, int length) {
        // Bytes left over after the last whole float are ignored, so a length of 10 gives 2
        // floats.
        float[] ret = new float[length >> 2];
        for (int i = 0; i < ret.length; i++) {
            // Reading always starts at byte 0 of data.
            ret[i] = readFloat(data, i << 2);
        }
        return ret;
    }

    /**
     * Writes count floats of src, from srcOffset, into dst from byte dstOffset.
     */
    void toBytes(byte[] dst, int dstOffset, float[] src, int srcOffset, int count) {
        for (int i = 0; i < count; i++) {
            // Float i goes to byte dstOffset + 4 * i, so dst must hold dstOffset + 4 * count
            // bytes.
            writeFloat(dst, dstOffset + (i << 2), src[srcOffset + i]);
        }
    }

    /**
     * Writes the values to the stream, two bytes each.
     */
    void writeShorts(Stream stream, short[] values) throws IOException {
        // Two bytes per value, so 3 shorts need a 6-byte buffer.
        byte[] bytes = new byte[values.length << 1];
        for (int i = 0; i < values.length; i++) {
            writeShort(bytes, i << 1, values[i]);
        }
        stream.write(bytes, 0, bytes.length);
    }

    /**
     * Writes the values to the stream, four bytes each.
     */
    void writeInts(Stream stream, int[] values) throws IOException {
        byte[] bytes = new byte[values.length << 2];
        for (int i = 0; i < values.length; i++) {
            writeInt(bytes, i << 2, values[i]);
        }
        stream.write(bytes, 0, bytes.length);
    }
}
