/*
 * Describes a window of length elements starting at element offset in some backing store, with a
 * bounds check for element indices and helpers that read and write 32-bit ints as four
 * little-endian bytes.
 */
package com.aspose.threed;

class BufferView {
    protected BufferView(int offset, int length)
    {
        this.offset = offset;
        this.length = length;
    }
    protected final void checkIndex(int index)
    {
        // Rejects negative indices and those at or past length; the backing array itself is not
        // checked here.
        if (index >= this.length || index < 0) throw new IndexOutOfBoundsException();
    }

    protected final int offset;
    public final int getOffset() {
        return this.offset;
    }

    protected final int length;

    public final int getLength() {
        return this.length;
    }

    public final int length() {
        return this.length;
    }
    protected static int readInt(byte[] input, int offset)
    {
        return (input[offset] & 255) | ((input[(offset + 1)] & 255) << 8) | ((input[(offset + 2)] & 255) << 16) | ((input[(offset + 3)] & 255) << 24);
    }
    protected static void writeInt(byte[] input, int off, int value)
    {
        input[off] = (byte)value;
        input[(off + 1)] = (byte)(value >> 8);
        input[(off + 2)] = (byte)(value >> 16);
        input[(off + 3)] = (byte)(value >>> 24);
    }
}
