package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;

/*
 * Represents encoded data segment including data, its table and some other parameters
 */
final class IntSegment2
{
    private byte[] data;
    private int offset;
    private int size;
    private int altSize;
    private OffsetCellGrid table;
    private GltfBitReader reader;
    private int consumed;
    private int[] weights;

    public IntSegment2(byte[] data, int offset, int size, int altSize, OffsetCellGrid table, int[] weight)
    {
        this.data = data;
        this.offset = offset;
        this.size = size;
        this.altSize = altSize;
        this.table = table;
        // Reading begins at offset within data.
        this.reader = new GltfBitReader(new MemoryStream(this.data), this.offset);
        this.consumed = 0;
        this.weights = weight;
    }

    /**
     * Uses altSize only when it is nonzero and the table has several rows. Otherwise it uses size.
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
        // The chunk is capped at 32 bits and at offset minus consumed.
        int toRead = Math.min(32, this.offset - this.consumed);
        int value = reader.readBits(toRead);

        // Short reads are shifted to the top, so 3 bits 101 become 0xA0000000.
        if (toRead < 32)
            value <<= (32 - toRead);

        this.consumed += toRead;

        // The second element is the number of valid leading bits.
        return new int[] {value, toRead};
    }

    public final GltfBitReader getReader()
    {
        return this.reader;
    }

    public final OffsetCellGrid getTable()
    {
        return this.table;
    }

    public final int getOffset()
    {
        return this.offset;
    }

    public final int[] getWeights()
    {
        return this.weights;
    }

    public final int getSize()
    {
        return this.size;
    }
}
