/*
 * Holds an encoded byte block, its offset, two symbol counts, its CellGrid table and its weights.
 * A GltfBitReader starting at offset reads it, and readChunk hands it out in pieces of up to 32
 * bits.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

/*
 * Represents encoded data segment including data, its table and some other parameters
 */
final class DoubleSegment
{
    private byte[] data;
    private int offset;
    private int size;
    private int altSize;
    private CellGrid table;
    private GltfBitReader reader;
    private int consumed;
    private double[] weights;

    public DoubleSegment(byte[] data, int offset, int size, int altSize, CellGrid table, double[] weight)
    {
        this.data = data;
        this.offset = offset;
        this.size = size;
        this.altSize = altSize;
        this.table = table;
        this.reader = new GltfBitReader(new MemoryStream(this.data), this.offset);
        this.consumed = 0;
        this.weights = weight;
    }

    /**
     * altSize counts only when it is nonzero and the table has more than one row; otherwise size
     * is returned.
     */
    public final int count()
    {
        if (this.altSize == 0)
        {
            return this.size;
        }

        if (this.table.rowCount() <= 1)
        {
            return this.size;
        }

        return this.altSize;
    }

    public final int[] readChunk() throws IOException
    {
        // offset also bounds the bits read, so the final piece can be short.
        int toRead = Math.min(32, this.offset - this.consumed);
        int value = reader.readBits(toRead);

        // Short reads are left-aligned, e.g. 8 bits are shifted up 24 places; the returned pair is
        // {value, bit count}.
        if (toRead < 32)
            value <<= (32 - toRead);

        this.consumed += toRead;

        return new int[] {value, toRead};
    }

    public final GltfBitReader getReader()
    {
        return this.reader;
    }

    public final CellGrid getTable()
    {
        return this.table;
    }

    public final int getOffset()
    {
        return this.offset;
    }

    public final double[] getWeights()
    {
        return this.weights;
    }
}
