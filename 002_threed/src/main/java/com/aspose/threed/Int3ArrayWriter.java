/*
 * Writes a mesh's triangle faces as raw indices. It emits the face count and point count as
 * varints, then a method byte of 1, then three indices per face at a width chosen from the point
 * count. Entry 0 creates a single sequential attributes encoder sized by the point count, and
 * later entries are added to it as extra indices, so entry 0 must be written first.
 */
package com.aspose.threed;

final class Int3ArrayWriter extends DracoMeshEncoder
{

    @Override
    protected final void writeEntry(int entryId)
    {
        if (entryId == 0)
            this.appendAttributesEncoder(new SequentialAttributesEncoder(new FixedSizeTable(this.getContext().getCount()), entryId));
        else
            this.getAttributesEncoder(0).addIndex(entryId);
    }

    @Override
    protected final void decodeBody()
    {
        int count = this.getContext().getFaceCount();
        DracoHeader.writeVarInt(count, this.getOutput());

        int bound = this.getContext().getCount();
        DracoHeader.writeVarInt(bound, this.getOutput());

        // Method byte 1 sends Int3ArrayReader down its raw-index branch instead of symbol
        // decoding.
        this.getOutput().write((byte) 1);
        OffsetIndex p = OffsetIndex.wrap(new int[3]);
        // The width follows the point count: below 256 one byte, below 65536 a short, below
        // 2097152 a varint, otherwise a full int. For example, 300 points uses shorts.
        if (this.getContext().getCount() < 256)
        {
            for (int i = 0; i < count; i++)
            {
                this.getContext().writeFaceTo(i, p);
                this.getOutput().write((byte) p.getAt(0));
                this.getOutput().write((byte) p.getAt(1));
                this.getOutput().write((byte) p.getAt(2));
            }
        } else if (this.getContext().getCount() < 65536)
        {
            for (int i = 0; i < count; i++)
            {
                this.getContext().writeFaceTo(i, p);
                // The casts truncate, which keeps indices intact only because every index stays
                // below the point count tested above.
                this.getOutput().write((short) p.getAt(0));
                this.getOutput().write((short) p.getAt(1));
                this.getOutput().write((short) p.getAt(2));
            }
        } else if (this.getContext().getCount() < 2097152)
        {
            for (int i = 0; i < count; i++)
            {
                this.getContext().writeFaceTo(i, p);
                DracoHeader.writeVarInt(p.getAt(0), this.output);
                DracoHeader.writeVarInt(p.getAt(1), this.output);
                DracoHeader.writeVarInt(p.getAt(2), this.output);
            }
        } else
        {
            for (int i = 0; i < count; i++)
            {
                this.getContext().writeFaceTo(i, p);
                // Full-width indices are written as the three-element array in one call.
                this.getOutput().write(p.toIntArray(), 3);
            }
        }
    }

    @Override
    public final int getMethod()
    {
        return 0;
    }
}
