/*
 * Adapts a Stream to the DataOutput interface. Shorts, ints and longs, and the bit patterns of
 * floats and doubles, are written least significant byte first. Strings go through a
 * CharsetEncoder that defaults to UTF-8. The numeric writers and writeChar all fill the one 8-byte
 * scratch array, which byteBuffer wraps, before handing it to the stream, so one instance must not
 * be driven from overlapping calls. Strings written by writeChars and writeUTF carry a 7-bit
 * variable-length count in front of their encoded bytes.
 */
package com.aspose.threed;

import com.aspose.threed.utils.Stream;
import java.io.Closeable;
import java.io.DataOutput;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

class StreamDataOutput implements Closeable, DataOutput
{
    private Stream stream;
    /**
     * Shared by writeShort, writeInt, writeLong, the writeChars length prefix and, through
     * byteBuffer, writeChar; 8 bytes is the widest value written.
     */
    private byte[] byteScratch = new byte[8];
    private CharsetEncoder encoder;
    /**
     * Holds exactly one char, so writeChar encodes one UTF-16 unit at a time.
     */
    private CharBuffer charBuffer = CharBuffer.allocate(1);
    private ByteBuffer byteBuffer = ByteBuffer.wrap(byteScratch);

    public StreamDataOutput(Stream stream)
    {
        this(stream, StandardCharsets.UTF_8);
    }

    public StreamDataOutput(Stream stream, Charset charset)
    {
        this.stream = stream;
        this.encoder = charset.newEncoder();
    }

    public final Stream getStream()
    {
        return stream;
    }

    @Override
    public final void close() throws IOException
    {
        this.stream.close();
    }

    @Override
    public final void write(int b) throws IOException
    {
        stream.writeByte(b);
    }

    @Override
    public final void write(byte[] buffer) throws IOException
    {
        this.stream.write(buffer);
    }

    @Override
    public final void write(byte[] b, int off, int len) throws IOException
    {
        this.stream.write(b, off, len);
    }

    @Override
    public final void writeBoolean(boolean v) throws IOException
    {
        write(v ? 1 : 0);
    }

    @Override
    public final void writeByte(int v) throws IOException
    {
        write(v);
    }

    @Override
    public final void writeShort(int v) throws IOException
    {
        // Low byte first: 0x1234 goes out as 34 12, and any bits above 16 are dropped.
        byteScratch[0] = (byte) (v);
        byteScratch[1] = (byte) (v >>> 8);
        stream.write(byteScratch, 0, 2);
    }

    @Override
    public final void writeChar(int v) throws IOException
    {
        CharBuffer charBuf;
        (charBuf = charBuffer).clear();
        charBuffer.put((char) v);
        CharBuffer charBuf1;
        (charBuf1 = charBuffer).flip();
        ByteBuffer byteBuf;
        (byteBuf = byteBuffer).clear();
        // The encoder is shared with writeChars, so its state is reset before each single-char
        // encode.
        encoder.reset();
        encoder.encode(charBuffer, byteBuffer, false);
        ByteBuffer byteBuf1;
        (byteBuf1 = byteBuffer).flip();
        writeBuffer(byteBuffer);
    }

    @Override
    public final void writeInt(int v) throws IOException
    {
        writeInt(byteScratch, 0, v);
        stream.write(byteScratch, 0, 4);
    }

    @Override
    public final void writeLong(long v) throws IOException
    {
        writeLong(byteScratch, 0, v);
        this.stream.write(byteScratch, 0, 8);
    }

    @Override
    public final void writeFloat(float v) throws IOException
    {
        // Writes the raw IEEE 754 bits, so NaN payloads and negative zero are kept; writeDouble
        // does the same through writeLong.
        this.writeInt(Float.floatToIntBits(v));
    }

    @Override
    public final void writeDouble(double v) throws IOException
    {
        this.writeLong(Double.doubleToLongBits(v));
    }

    @Override
    public final void writeBytes(String s) throws IOException
    {
        int length = s.length();
        for (int i = 0; i < length; i++)
        {
            // Only the low 8 bits of each char are kept, so characters above U+00FF lose their
            // high byte.
            stream.writeByte((byte) s.charAt(i));
        }
    }

    private void writeBuffer(ByteBuffer buffer) throws IOException
    {
        int limit = buffer.limit();
        int arrayOffset = buffer.arrayOffset();
        byte[] bs = buffer.array();
        // Writes from the backing array offset up to limit and ignores position; both callers pass
        // buffers whose position is 0, after a flip or an encode.
        stream.write(bs, arrayOffset, limit);
    }

    /**
     * Writes a string of characters to this stream, prefixed by its 7-bit encoded length.
     *
     * @param s The string to write.
     */
    @Override
    public final void writeChars(String s) throws IOException
    {
        // The whole string is encoded in one call before the prefix is written, and
        // encode(CharBuffer) resets the encoder itself.
        ByteBuffer buffer = encoder.encode(CharBuffer.wrap(s));
        int length = s.length();
        StreamDataOutput self = this;
        if (length == 0)
        {
            self.writeByte(0);
        }
        else
        {
            int i = 0;
            byte[] scratch = self.byteScratch;
            // Each pass emits the low 7 bits with the continuation bit set; for length 300 this
            // gives 0xAC then 0x82, and clearing the top bit of the last byte yields AC 02.
            for (; length != 0; length >>= 7)
            {
                scratch[i++] = (byte) ((length & 0x7F) | 0x80);
            }
            scratch[i - 1] &= 0x7F;
            self.write(scratch, 0, i);
        }
        writeBuffer(buffer);
    }

    @Override
    public final void writeUTF(String s) throws IOException
    {
        // Shares the length-prefixed layout of writeChars.
        writeChars(s);
    }

    public final void flush() throws IOException
    {
        stream.flush();
    }

    public static byte[] toBytes(ByteBuffer bb) {
        // Copies the remaining bytes and leaves bb's position at its limit.
        byte[] array = new byte[bb.remaining()];
        bb.get(array, 0, array.length);
        return array;
    }

    /**
     * Needs four free slots from index; 0x12345678 is stored as 78 56 34 12.
     */
    public static void writeInt(byte[] target, int index, int value) {
        target[index] = (byte) ((value));
        target[index + 1] = (byte) ((value) >> 8);
        target[index + 2] = (byte) ((value) >> 16);
        target[index + 3] = (byte) ((value) >>> 24);
    }

    public static void writeLong(byte[] b, int off, long v) {
        // Fills eight slots from off, lowest byte first, in the same order as writeInt.
        b[off] = (byte) ((v) & 0xFF);
        b[off + 1] = (byte) ((v >> 8) & 0xFF);
        b[off + 2] = (byte) ((v >> 16) & 0xFF);
        b[off + 3] = (byte) ((v >> 24) & 0xFF);
        b[off + 4] = (byte) ((v >> 32) & 0xFF);
        b[off + 5] = (byte) ((v >> 40) & 0xFF);
        b[off + 6] = (byte) ((v >> 48) & 0xFF);
        b[off + 7] = (byte) ((v >> 56) & 0xFF);
    }
}
