/*
 * Writes the binary form of the chunked format, storing every integer, float and length big-endian
 * in 4-byte units. All output goes through writeBytes, which keeps a running byte count. writeRaw
 * writes a 20-byte record and notes where that record starts. close must be the last call: it
 * rewinds the stream and writes into each record the start offset of the record after it.
 */
package com.aspose.threed;
import com.aspose.threed.utils.BitUtils;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;

final class RvmBinaryWriter extends TextWriterBase
{
    /**
     * Scratch space shared by every write; 20 bytes is the size of one writeRaw record, the
     * largest single write.
     */
    private byte[] buffer = new byte[20];
    private Stream stream;
    private Charset charset;
    /**
     * Start offset of each writeRaw record, in write order; close reads these.
     */
    private IndexList offsets = new IndexList();
    private int position;

    @Override
    public final void open(Stream stream, Charset charset)
    {
        this.stream = stream;
        this.charset = charset;
    }

    @Override
    public final void stringLine(String text) throws IOException
    {
        if (text == null)
            text = "";

        byte[] data = BitUtils.toBytes(charset.encode(text));
        // Padding is 1 to 4 bytes and never 0, so a string always gets one extra word. For
        // example, 3 bytes give padding 1 and a length of 1 word, while 4 bytes give padding 4 and
        // a length of 2 words (8 bytes written).
        int padding = 4 - (data.length & 3), totalLength = data.length >> 2;
        if (padding > 0)
            totalLength += 1;
        writeInt(totalLength);
        writeBytes(data, data.length);
        // Zero padding bytes
        for (int i = 0; i < padding; i++)
        {
            buffer[i] = 0;
        }

        writeBytes(buffer, padding);
    }

    @Override
    protected final void writeRaw(String text) throws IOException
    {
        // The offset is taken before writing, so it points at this record's first byte.
        offsets.appendInt(position);

        // Write text
        for (int i = 0, j = 0; j < 4; i += 4)
        {
            // Each of the first four characters becomes a big-endian 32-bit value with only its
            // low 8 bits kept; text shorter than 4 characters makes charAt throw.
            buffer[i + 0] = buffer[i + 1] = buffer[i + 2] = 0;
            buffer[i + 3] = (byte) text.charAt(j++);
        }

        // Zero padding
        buffer[16] = buffer[17] = buffer[18] = buffer[19] = 0;
        writeBytes(buffer, 20);
    }

    private void packInt(int value)
    {
        buffer[0] = (byte) (value >>> 24);
        buffer[1] = (byte) (value >>> 16);
        buffer[2] = (byte) (value >>> 8);
        buffer[3] = (byte) value;
    }

    @Override
    public final void writeInt(int value) throws IOException
    {
        packInt(value);
        writeBytes(buffer, 4);
    }

    @Override
    public final void writeFloat(float value, boolean min6) throws IOException
    {
        // min6 does not affect the binary form; the raw IEEE bits are written.
        packInt(Float.floatToIntBits(value));
        writeBytes(buffer, 4);
    }

    @Override
    public final void writeMatrix(Matrix4 v) throws IOException
    {
        // Twelve floats are written row by row, and the fourth column of each row is left out.
        this.writeFloat((float) v.m00, true);
        this.writeFloat((float) v.m01, true);
        this.writeFloat((float) v.m02, true);
        this.writeFloat((float) v.m10, true);
        this.writeFloat((float) v.m11, true);
        this.writeFloat((float) v.m12, true);
        this.writeFloat((float) v.m20, true);
        this.writeFloat((float) v.m21, true);
        this.writeFloat((float) v.m22, true);
        this.writeFloat((float) v.m30, true);
        this.writeFloat((float) v.m31, true);
        this.writeFloat((float) v.m32, true);
    }

    private void writeBytes(byte[] data, int length) throws IOException
    {
        stream.write(data, 0, length);
        // Only bytes passed through here are counted, so the patching writes in close leave
        // position unchanged.
        position += length;
    }

    @Override
    public final void close() throws IOException
    {
        // Rewind the position and update all offsets
        stream.seek(0L, 0);

        int baseOffset = 0;
        // Record i-1 receives the offset of record i, so the slot of the last record keeps its
        // zero bytes. For example, with records at 0 and 40, the stream seeks to 16 and writes 40
        // there.
        for (int i = 1; i < offsets.size(); i++)
        {
            int offset = offsets.values[i - 1] + 0x10; // Offset field of the previous chunk header
            // Seek relative to the current position
            stream.seek(offset - baseOffset, 1);
            baseOffset = offset;
            packInt(offsets.values[i]);
            stream.write(buffer, 0, 4);
            baseOffset += 4;
        }
    }
}
