/*
 * Keeps stream content in a byte array that grows on demand; length counts the content bytes and
 * position is the cursor. Seeks may put position past length, and the next write zero-fills that
 * gap before copying. getBuffer exposes the array itself, while toArray copies only the content.
 */
package com.aspose.threed.utils;

import java.util.Arrays;

/**
 * A stream kept in a growable byte array.
 */
public class MemoryStream extends Stream {
    /**
     * Capacity is at least length; bytes beyond length are not content.
     */
    private byte[] buffer;
    private int length;
    private int position;

    public MemoryStream() {
        this(256);
    }

    public MemoryStream(int capacity) {
        // Capacity never starts below 16; new MemoryStream(0) gets 16 bytes.
        this.buffer = new byte[Math.max(capacity, 16)];
    }

    /** Wraps the given bytes (not copied) as the stream's content. */
    public MemoryStream(byte[] data) {
        // Shares the caller's array: writes inside it change it, and a write past its end moves
        // the stream to a new, larger array.
        this.buffer = data;
        this.length = data.length;
    }

    /** Starts with the rest of the given stream's content. */
    public MemoryStream(Stream source) throws java.io.IOException {
        this();
        source.copyTo(this);
        // copyTo leaves position at the end; rewinding makes the copied bytes readable at once.
        position = 0;
    }

    @Override
    public int read(byte[] b, int offset, int count) {
        // Reading at or past length gives n <= 0 and returns 0, not -1.
        int n = Math.min(count, length - position);
        if (n <= 0)
            return 0;
        System.arraycopy(buffer, position, b, offset, n);
        position += n;
        return n;
    }

    @Override
    public int readByte() {
        return position < length ? buffer[position++] & 0xff : -1;
    }

    @Override
    public void write(byte[] b, int offset, int count) {
        ensure(position + count);
        // Zeroes the gap left by a seek past the end so bytes left from an earlier truncation do
        // not reappear; with length 4, seeking to 10 and writing one byte zeroes 4..9 and sets
        // length to 11.
        if (position > length)
            Arrays.fill(buffer, length, position, (byte) 0);
        System.arraycopy(b, offset, buffer, position, count);
        position += count;
        length = Math.max(length, position);
    }

    @Override
    public void writeByte(int value) {
        ensure(position + 1);
        if (position > length)
            Arrays.fill(buffer, length, position, (byte) 0);
        buffer[position++] = (byte) value;
        length = Math.max(length, position);
    }

    private void ensure(int size) {
        if (size > buffer.length)
            buffer = Arrays.copyOf(buffer, Math.max(size, buffer.length * 2));
    }

    @Override
    public long seek(long offset, int origin) {
        long p = origin == 0 ? offset : origin == 1 ? position + offset : length + offset;
        if (p < 0)
            throw new IllegalArgumentException("Seek before the beginning of the stream");
        // Seeking ahead grows the array but not length; only a write or setLength moves length.
        ensure((int) p);
        position = (int) p;
        return p;
    }

    @Override
    public long getLength() {
        return length;
    }

    @Override
    public void setLength(long value) {
        ensure((int) value);
        // Extending zero-fills the new bytes; shrinking keeps the array and pulls position back to
        // the new end.
        if (value > length)
            Arrays.fill(buffer, length, (int) value, (byte) 0);
        length = (int) value;
        position = Math.min(position, length);
    }

    public void setCapacity(int value) {
        ensure(value);
    }

    /** The backing array; only the first getLength() bytes are content. */
    public byte[] getBuffer() {
        return buffer;
    }

    /** A copy of the content. */
    public byte[] toArray() {
        return Arrays.copyOf(buffer, length);
    }

    public void writeTo(Stream target) throws java.io.IOException {
        target.write(buffer, 0, length);
    }
}
