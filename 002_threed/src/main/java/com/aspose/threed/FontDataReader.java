/*
 * Reads big-endian integers and byte runs from a shared byte array through a window set by offset
 * and length. The position is an absolute array index that moves forward as values are read. slice
 * hands out a reader over the next len bytes and skips past them. subReaderAt builds one at a
 * window-relative position without moving. byteAt and readUnsignedAt leave the position where it
 * is.
 */
package com.aspose.threed;

class FontDataReader
{
    private byte[] data;
    private int offset;
    /**
     * This field has package access, so other classes can read the window size directly.
     */
    int length;
    /**
     * This is an index into data, not into the window; it already includes offset.
     */
    private int position;

    public FontDataReader(byte[] data)
    {
        this.data = data;
        this.offset = 0;
        this.length = data.length;
        this.position = 0;
    }

    private FontDataReader(byte[] data, int offset, int length)
    {
        this.data = data;
        this.offset = offset;
        this.length = length;
        this.position = offset;
    }

    public final FontDataReader slice(int len)
    {
        // With offset 10 and position 14, slice(6) returns a reader with offset 14, length 6 and
        // position 14, and this reader moves to 20.
        FontDataReader sub = new FontDataReader(this.data, this.position, len);
        this.position += len;
        return sub;
    }

    public final FontDataReader subReaderAt(int len, int pos)
    {
        // pos counts from this window's start, not from the current position.
        return new FontDataReader(this.data, this.offset + pos, len);
    }

    public final byte[] toByteArray()
    {
        byte[] bs = new byte[this.length];
        System.arraycopy(this.data, this.offset, bs, 0, this.length);
        return bs;
    }

    public final int remaining()
    {
        return this.position - this.offset;
    }

    /**
     * whence 0 seeks from the window start, 1 from the current position and 2 from the window end;
     * any other value leaves the position unchanged. With offset 10 and length 50, seek(-4, 2)
     * sets the position to 56.
     */
    public final void seek(long pos, int whence)
    {
        if (whence == 0)
        {
            this.position = (int) (pos + this.offset);
        }
        else if (whence == 1)
        {
            this.position += (int) pos;
        }
        else if (whence == 2)
        {
            this.position = this.offset + this.length + (int) pos;
        }
    }

    public final byte[] readBytes(int count)
    {
        byte[] bs = new byte[count];
        //  position already includes the offset
        System.arraycopy(this.data, this.position, bs, 0, count);
        this.position += count;
        return bs;
    }

    public final byte readByte()
    {
        return this.data[this.position++];
    }

    public final short[] readShortArray(int count)
    {
        short[] ss = new short[count];
        for (int i = 0; i < count; ++i)
        {
            ss[i] = this.readUShort();
        }
        return ss;
    }

    public final short readShort()
    {
        // The high byte comes first, so bytes 0x12 and 0x34 give 0x1234. Masking with 0xFF stops a
        // negative byte from sign-extending into the upper bits.
        return (short) ((short) ((0xFF & this.readByte()) << 8) | (short) (0xFF & this.readByte()));
    }

    public final short readUShort()
    {
        return (short) ((short) ((0xFF & this.readByte()) << 8) | (short) (0xFF & this.readByte()));
    }

    /**
     * This reads count bytes big-endian, starting pos bytes past the current position, and does
     * not advance. Beyond four bytes, the earliest ones are shifted out of the int.
     */
    public final int readUnsignedAt(int count, int pos)
    {
        int result = 0;
        int idx = this.position + pos;
        for (int i = 0; i < count; i++)
        {
            result = (result << 8) | (0xFF & this.data[idx++]);
        }
        return result;
    }

    public final int readInt()
    {
        // Bytes 00 00 01 02 give 258, and the position then moves forward by four.
        int result = 0;
        for (int i = 0; i < 4; i++)
        {
            result = (result << 8) | (0xFF & (int) this.data[this.position + i]);
        }
        this.position += 4;
        return result;
    }

    public final long readLong()
    {
        long result = 0L;
        for (int i = 0; i < 8; i++)
        {
            result = (result << 8) | (0xFF & (int) this.data[this.position + i]);
        }
        this.position += 8;
        return result;
    }

    public final byte byteAt(int index)
    {
        // The index counts from the window start, whatever the current position is.
        return this.data[this.offset + index];
    }
}
