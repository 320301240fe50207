package com.aspose.threed;

import java.util.Arrays;

/**
 * Growable little-endian byte buffer for Draco data, with a bit mode that writes the least
 * significant bits first (the counterpart of DataReader).
 */
final class DataWriter {
    private byte[] data = new byte[64];
    private int size;
    // bit mode
    private int bitStart;
    private long bitCount;
    private boolean encodeSize;

    int size() {
        return size;
    }

    int position() {
        return size;
    }

    int getLength() {
        return size;
    }

    byte[] getBuffer() {
        return data;
    }

    byte[] getData() {
        return data;
    }

    byte[] toByteArray() {
        return Arrays.copyOf(data, size);
    }

    /**
     * Sets the size to length bytes, growing the buffer when needed.
     */
    void reserve(int length) {
        if (length > data.length)
            data = Arrays.copyOf(data, Math.max(length, data.length * 2));
        size = length;
    }

    void write(byte value) {
        reserve(size + 1);
        data[size - 1] = value;
    }

    void writeByte(byte value) {
        write(value);
    }

    void write(short value) {
        write((byte) value);
        write((byte) (value >> 8));
    }

    void writeInt(int value) {
        for (int i = 0; i < 4; i++)
            write((byte) (value >>> (8 * i)));
    }

    void writeInt32(int value) {
        writeInt(value);
    }

    void writeFloat(float value) {
        writeInt(Float.floatToIntBits(value));
    }

    void writeFloatArray(float[] values) {
        for (float v : values)
            writeFloat(v);
    }

    void write(byte[] bytes, int length) {
        writeBytes(bytes, length);
    }

    void writeBytes(byte[] bytes, int length) {
        int at = size;
        reserve(size + length);
        System.arraycopy(bytes, 0, data, at, length);
    }

    void write(int[] words, int count) {
        for (int i = 0; i < count; i++)
            writeInt(words[i]);
    }

    /** The first byteCount bytes of the values, four per value. */
    void writeValues(OffsetIndex values, int byteCount) {
        for (int i = 0; i < byteCount / 4; i++)
            writeInt(values.getAt(i));
    }

    /** The low byteCount bytes of the value at byte offset byteOffset. */
    void writeValue(OffsetIndex values, int byteOffset, int byteCount) {
        int value = values.getAt(byteOffset / 4);
        for (int i = 0; i < byteCount; i++)
            write((byte) (value >>> (8 * i)));
    }

    /**
     * Starts bit mode; with encodeSize the byte size of the bits is put in front of them as a
     * var-int when bit mode ends.
     */
    void startBitEncoding(int requiredBits, boolean encodeSize) {
        this.encodeSize = encodeSize;
        bitStart = size;
        bitCount = 0;
    }

    void writeBits(int count, int value) {
        for (int bit = 0; bit < count; bit++) {
            int byteIndex = bitStart + (int) (bitCount >> 3);
            if (byteIndex >= size)
                write((byte) 0);
            data[byteIndex] |= (byte) (((value >>> bit) & 1) << (bitCount & 7));
            bitCount++;
        }
    }

    void endBitEncoding() {
        int bytes = (int) ((bitCount + 7) / 8);
        reserve(bitStart + bytes);
        if (encodeSize) {
            byte[] bits = Arrays.copyOfRange(data, bitStart, bitStart + bytes);
            size = bitStart;
            DracoHeader.writeVarLong(bytes, this);
            writeBytes(bits, bytes);
        }
    }
}
