/*
 * Reads a block of triangle faces, stores them on the data node, and records the declared index
 * bound as the stream count. readEntry later uses that count to give each entry a sequential
 * attributes decoder. Before file version 22 the face count and bound are fixed 32-bit values;
 * from version 22 on they are variable-length integers. A method byte of 0 selects delta-coded
 * symbols, and any other value selects raw indices whose width follows the bound.
 */
package com.aspose.threed;

final class Int3ArrayReader extends BlockDecoderBase
{

    @Override
    protected final void initBlocks() throws DataFormatException
    {
        int count;
        int bound;
        if (this.getFileVersion() < 22)
        {
            count = this.source.readUInt();
            bound = this.source.readUInt();
        } else
        {
            count = DracoHeader.readVarInt(this.source);
            bound = DracoHeader.readVarInt(this.source);
        }

        byte algo = this.source.readByte();

        if (algo == 0)
        {
            int unpackedLength = count * 3;
            int[] unpacked = new int[unpackedLength];
            DracoHeader.decodeSymbols(unpackedLength, 1, this.source, OffsetIndex.wrap(unpacked));

            // debt is a running sum over the whole index sequence and is not reset per face, so
            // each symbol is a difference from the previous index, even across face boundaries.
            int debt = 0;
            int[] p = new int[3];
            for (int i = 0; i < unpackedLength;)
            {
                for (int j = 0; j < 3; j++)
                {
                    int val = unpacked[i++];
                    // The low bit is the sign and the remaining bits are the magnitude, so symbol
                    // 5 gives -2 and symbol 4 gives +2.
                    int absVal = val >> 1;
                    if ((val & 1) != 0)
                    {
                        absVal = -absVal;
                    }
                    debt += absVal;
                    p[j] = debt;
                }
                this.getDataNode().addFace(p);
            }
        } else
        {
            // The bound and count are compared as unsigned values. A bound below 256 means one
            // unsigned byte per index, and a bound below 65536 means one unsigned 16-bit value.
            if ((0xFFFFFFFFL & bound) < 256L)
            {
                int p[] = new int[3];
                for (int i = 0; i < (0xFFFFFFFFL & count); i++)
                {
                    for (int j = 0; j < 3; j++)
                        p[j] = 0xFF & this.source.readByte();
                    this.getDataNode().addFace(p);
                }
            } else if ((0xFFFFFFFFL & bound) < 65536L)
            {
                int p[] = new int[3];
                for (int i = 0; i < (0xFFFFFFFFL & count); i++)
                {
                    for (int j = 0; j < 3; j++)
                        p[j] = 0xFFFF & this.source.readShort();
                    this.getDataNode().addFace(p);
                }
            } else
            {
                // This branch tests the node's entry count, not the bound: varints are read only
                // below 2097152 entries and from version 22 on; otherwise each index is a full
                // 32-bit int.
                if (this.getDataNode().getCount() < 2097152 && this.getFileVersion() >= 22)
                {
                    int p[] = new int[3];
                    for (int i = 0; i < (0xFFFFFFFFL & count); i++)
                    {
                        for (int j = 0; j < 3; j++)
                            p[j] = DracoHeader.readVarInt(this.source);
                        this.getDataNode().addFace(p);
                    }
                } else
                {
                    int p[] = new int[3];
                    for (int i = 0; i < (0xFFFFFFFFL & count); i++)
                    {
                        for (int j = 0; j < 3; j++)
                            p[j] = this.source.readInt32();
                        this.getDataNode().addFace(p);
                    }
                }
            }
        }
        // The bound becomes the stream count that readEntry uses to size each entry's table.
        this.getStream().setCount(bound);
    }

    @Override
    protected final void readEntry(int entryId) throws DataFormatException
    {
        this.setAttributesDecoder(entryId, new SequentialAttributesDecoder(new FixedSizeTable(this.getStream().getCount())));
    }
}
