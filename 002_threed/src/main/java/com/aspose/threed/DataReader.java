package com.aspose.threed;

/**
 * Little-endian reader over a byte array for Draco data, with a bit mode that reads the least
 * significant bits first.
 */
final class DataReader {
    private byte[] data;
    private int position;
    private int end;
    private int version;
    // bit mode: the bit position inside data, from the position where bit decoding started
    private boolean bitMode;
    private long bitOffset;

    DataReader() {
        this(new byte[0]);
    }

    DataReader(byte[] data) {
        this.data = data;
        this.end = data.length;
    }

    int getVersion() {
        return version;
    }

    void setVersion(int version) {
        this.version = version;
    }

    byte[] getBuffer() {
        return data;
    }

    int getPosition() {
        return position;
    }

    int getOffset() {
        return position;
    }

    long remaining() {
        return end - position;
    }

    /**
     * A copy sharing the bytes, at the same position and version.
     */
    DataReader readSubReader() {
        DataReader r = new DataReader(data);
        r.position = position;
        r.end = end;
        r.version = version;
        return r;
    }

    void skip(int count) {
        position += count;
    }

    void seek(int count) {
        skip(count);
    }

    boolean tryRead(byte[] out) {
        return tryRead(out, out.length);
    }

    boolean tryRead(byte[] out, int length) {
        if (length > remaining())
            return false;
        System.arraycopy(data, position, out, 0, length);
        position += length;
        return true;
    }

    private void need(int n) throws DataFormatException {
        if (n > remaining())
            throw new DataFormatException();
    }

    byte readByte() throws DataFormatException {
        need(1);
        return data[position++];
    }

    int readSignedByte() throws DataFormatException {
        return readByte();
    }

    short readShort() throws DataFormatException {
        need(2);
        int v = (data[position] & 0xff) | (data[position + 1] & 0xff) << 8;
        position += 2;
        return (short) v;
    }

    int readInt() throws DataFormatException {
        need(4);
        int v = (data[position] & 0xff) | (data[position + 1] & 0xff) << 8
                | (data[position + 2] & 0xff) << 16 | (data[position + 3] & 0xff) << 24;
        position += 4;
        return v;
    }

    int readInt32() throws DataFormatException {
        return readInt();
    }

    int readUInt() throws DataFormatException {
        return readInt();
    }

    int readLength() throws DataFormatException {
        return readInt();
    }

    long readLong() throws DataFormatException {
        long lo = readInt() & 0xffffffffL;
        return lo | (long) readInt() << 32;
    }

    float readFloat() throws DataFormatException {
        return Float.intBitsToFloat(readInt());
    }

    boolean readFloatArray(float[] out) throws DataFormatException {
        if (out.length * 4L > remaining())
            return false;
        for (int i = 0; i < out.length; i++)
            out[i] = readFloat();
        return true;
    }

    boolean readInts(int[] out) throws DataFormatException {
        if (out.length * 4L > remaining())
            return false;
        for (int i = 0; i < out.length; i++)
            out[i] = readInt();
        return true;
    }

    /**
     * Starts bit mode; with decodeSize the size of the bit data is read first and returned (a
     * 64-bit value before version 22, a var-int from 22 on).
     */
    long startBitDecoding(boolean decodeSize) throws DataFormatException {
        long size = 0;
        if (decodeSize)
            size = version < 22 ? readLong() : DracoHeader.readVarLong(this);
        bitMode = true;
        bitOffset = 0;
        return size;
    }

    long readLong(boolean decodeSize) throws DataFormatException {
        return startBitDecoding(decodeSize);
    }

    boolean isAvailable() {
        return bitMode;
    }

    /**
     * Leaves bit mode, moving past every byte that bits were read from.
     */
    void endBitDecoding() {
        bitMode = false;
        position += (int) ((bitOffset + 7) / 8);
    }

    void skip() {
        endBitDecoding();
    }

    /**
     * Reads count bits, least significant first; false when they run past the data.
     */
    boolean decodeBits(int count, int[] out) {
        int value = 0;
        for (int bit = 0; bit < count; bit++) {
            long byteIndex = position + (bitOffset >> 3);
            if (byteIndex >= end)
                return false;
            value |= ((data[(int) byteIndex] >> (int) (bitOffset & 7)) & 1) << bit;
            bitOffset++;
        }
        out[0] = value;
        return true;
    }

    boolean readBits(int count, int[] out) {
        return decodeBits(count, out);
    }
}
