/*
 * Encodes a group of point attributes as one integer table for a kd-tree coder, with one row per
 * point and one column per component. prepare quantizes each type-9 attribute into a temporary
 * attribute and records per-component minimums for types 5, 3 and 1. writeBody fills the table
 * from those and writes it, and writeExtra afterwards writes the quantization headers and
 * minimums. The lists are built in attribute order and consumed in that order, matching what
 * DeltaDecoder reads.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class DeltaEncoder extends DracoAttributesEncoder
{
    private ArrayList<QuantizedAttribute> encodings = new ArrayList<>();
    private IntList offsets = new IntList();
    private ArrayList<PointAttribute> blocks = new ArrayList<>();
    /**
     * Columns per point: the sum of the component counts of all attributes in the group.
     */
    private int totalLength;

    public DeltaEncoder(int i)
    {
        super(i);
    }

    @Override
    protected final void prepare() throws DataFormatException
    {
        int vertexCount = this.context.getScene().getCount();
        int totalComponents = 0;
        int cursor;
        for (cursor = 0; cursor < this.getCount(); cursor++)
        {
            int i = this.getIndex(cursor);
            totalComponents += this.context.getScene().getAttribute(i).getComponents();
        }
        this.totalLength = totalComponents;
        for (cursor = 0; cursor < this.getCount(); cursor++)
        {
            int i = this.getIndex(cursor);
            PointAttribute va = this.context.getScene().getAttribute(i);
            if (va.getType() == 9)
            {
                QuantizedAttribute encoded = new QuantizedAttribute();
                // The configured bit count for this attribute; zero or less is rejected.
                int elemCount = this.context.getInput().getQuantizationBits(va);
                if (elemCount <= 0)
                    throw new DataFormatException();
                encoded.computeRange(va, elemCount);
                this.encodings.add(encoded);
                // writeBody packs this quantized copy in place of the original values.
                PointAttribute target = encoded.createOutputAttribute(va, vertexCount);
                encoded.encodeValues(va, vertexCount, target, null);
                this.blocks.add(target);
            }
            else if (va.getType() == 5 || va.getType() == 3 || va.getType() == 1)
            {
                int[] mins = new int[va.getComponents()];
                for (int i2 = 0; i2 < mins.length; i2++)
                    mins[i2] = Integer.MAX_VALUE;
                int[] cmp = new int[va.getComponents()];
                for (int i2 = 0; i2 < va.getCount(); i2++)
                {
                    va.readIntValues(i2, cmp);
                    for (int j = 0; j < va.getComponents(); j++)
                        if (mins[j] > cmp[j])
                            mins[j] = cmp[j];
                }
                // store the per-component minimums as offsets
                for (int i2 = 0; i2 < va.getComponents(); i2++)
                    this.offsets.add(mins[i2]);
            }
        }
    }

    @Override
    protected final void writeBody(DataWriter writer) throws DataFormatException
    {
        this.context.getInput();
        // The mode starts at 6 and drops to 5 when a row has more than 15 columns; the decoder
        // gets it back from this first byte.
        byte header = (byte)Math.min(7, 6);
        int encodingIndex = 0;
        int offsetIndex = 0;
        if (header == 6 && this.totalLength > 15)
            header = 5;
        writer.writeByte(header);
        int count = this.context.getScene().getCount();
        // Rows are indexed by point, and columns by component position across all attributes.
        int[][] data = new int[count][];
        for (int i = 0; i < count; i++)
        {
            data[i] = new int[this.totalLength];
        }
        // First column of the current attribute within each row.
        int targetPoint = 0;
        for (int i2 = 0; i2 < this.getCount(); i2++)
        {
            int i = this.getIndex(i2);
            PointAttribute va = this.context.getScene().getAttribute(i);
            PointAttribute iv = null;
            if (va.getType() == 6
                || va.getType() == 4
                || va.getType() == 2
                || va.getType() == 5
                || va.getType() == 3
                    || va.getType() == 1)
                iv = va;
            else if (va.getType() == 9)
                iv = this.blocks.get(encodingIndex++);
            else
                throw new DataFormatException();
            if (iv == null)
                throw new DataFormatException();
            if (iv.getType() == 6)
            {
                for (int r = 0; r < count; r++)
                {
                    // Points are visited through mappedIndex, and each component is a
                    // little-endian 4-byte int read straight from the buffer bytes.
                    int base = iv.getOffset(iv.mappedIndex(r));
                    int components = iv.getComponents();
                    byte[] buff = iv.getBuffer().getBytes();
                    int offset = base, bn = targetPoint;
                    for (int i3 = 0; i3 < components; i3++, offset += 4, bn++)
                        data[r][bn] = EntityRecord.readIntLE(buff, offset);
                }
            }
            else if (iv.getType() == 5 || iv.getType() == 3 || iv.getType() == 1)
            {
                int[] cmp = new int[iv.getComponents()];
                int[] cur = new int[iv.getComponents()];
                for (int i4 = 0; i4 < count; i4++)
                {
                    iv.readIntValues(iv.mappedIndex(i4), cmp);
                    for (int j = 0; j < iv.getComponents(); j++)
                        cur[j] = cmp[j] - this.offsets.elements[offsetIndex + j];
                    copyInto(data, targetPoint, i4, cur);
                }
                // Moves on to the next attribute's offsets, matching the decoder's offsetIndex
                // walk.
                offsetIndex += iv.getComponents();
            }
            else
            {
                int[] cmp = new int[iv.getComponents()];
                for (int i4 = 0; i4 < count; i4++)
                {
                    iv.readIntValues(iv.mappedIndex(i4), cmp);
                    copyInto(data, targetPoint, i4, cmp);
                }
            }
            targetPoint += iv.getComponents();
        }
        // scaleMax is the largest floorLog2(v) + 1 over all positive cells; zero and negative
        // cells are skipped, so an all-zero table yields 0.
        int scaleMax = 0;
        for (int row = 0; row < count; row++)
        {
            for (int col = 0; col < this.totalLength; col++)
            {
                if (data[row][col] <= 0)
                    continue;
                int w = DracoHeader.floorLog2(data[row][col]) + 1;
                if (w > scaleMax)
                    scaleMax = w;
            }
        }
        KdTreePointEncoder pc = new KdTreePointEncoder(header & 0xFF, this.totalLength);
        pc.pack(data, scaleMax, writer);
    }

    @Override
    protected final void writeExtra(DataWriter writer) throws DataFormatException
    {
        // Headers go first, then the offsets as varints, which is the order DeltaDecoder.readExtra
        // reads them in.
        for (int i = 0; i < this.encodings.size(); i++)
        {
            this.encodings.get(i).writeHeader(writer);
        }
        for (int i = 0; i < this.offsets.getSize(); i++)
        {
            DracoHeader.writeVarInt(this.offsets.elements[i], writer);
        }
    }

    //region Methods
    private static void copyInto(int[][] dest, int offset, int previousPoint, int[] cur)
    {
        // Writes cur into row previousPoint, starting at column offset.
        for (int i = 0, j = offset; i < cur.length; i++, j++)
            dest[previousPoint][j] = cur[i];
    }
    //endregion
}
