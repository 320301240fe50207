/*
 * Decodes a group of point attributes that were packed together as rows of integers by a kd-tree
 * coder, then restores their real values. readTable allocates every attribute, gives each a column
 * range in one packed buffer and lets the kd-tree decoder fill them. readExtra then reads the
 * quantization parameters and per-component offsets, and finish applies them in place. The three
 * lists are filled in attribute order and read back in that same order, so readTable must run
 * before readExtra and both before finish.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class DeltaDecoder extends DracoAttributesDecoder
{
    /**
     * Quantization parameters, one per type-9 attribute, kept in the same order as blocks.
     */
    private ArrayList<QuantizedAttribute> encodings = new ArrayList<>();
    /**
     * One slot per component of each type-5, 3 or 1 attribute; readTable adds zeros and readExtra
     * overwrites them with the decoded offsets.
     */
    private IntList offsets = new IntList();
    /**
     * Temporary type-6 attributes that hold the quantized integers of each type-9 attribute until
     * finish converts them.
     */
    private ArrayList<PointAttribute> blocks = new ArrayList<>();

    @Override
    protected final void readTable(DataReader reader) throws DataFormatException
    {
        // Streams older than version 23 carry no table here, and nothing is allocated.
        if (reader.getVersion() < 23)
            return;
        // This first byte is the mode written by DeltaEncoder.writeBody and is handed on to the
        // kd-tree decoder.
        byte header = reader.readByte();
        // Every attribute is sized to the point count already in the stream.
        int dest = this.getDecoder().getStream().getCount();
        int totalComponent = 0;
        BlockInfo[] pack = new BlockInfo[this.size()];
        for (int i = 0; i < this.size(); i++)
        {
            int index = this.getIndex(i);
            PointAttribute va = this.getDecoder().getStream().getAttribute(index);
            va.allocate(dest);
            va.setNormalized(true);
            PointAttribute original = va;
            if (original.getType() == 6 || original.getType() == 4 || original.getType() == 2)
            {
                va = original;
            }
            else if (original.getType() == 5 || original.getType() == 3 || original.getType() == 1)
            {
                // These values were stored minus a per-component minimum; a placeholder slot is
                // reserved for each component now so readExtra knows how many offsets to read.
                for (int j = 0; j < original.getComponents(); j++)
                {
                    this.offsets.add(0);
                }
                va = original;
            }
            else if (original.getType() == 9)
            {
                // build a new attribute to store the quantized values
                PointAttribute mapped = new PointAttribute(original.getSemantic(), 6, original.getComponents(), false, DracoHeader.componentSize(6) * original.getComponents(), 0);
                mapped.setNormalized(true);
                mapped.allocate(dest);
                // Added in attribute order, so finish can pair it by position with the matching
                // entry of encodings.
                this.blocks.add(mapped);
                va = mapped;
            }
            else
            {
                // Any other attribute type makes the whole table undecodable.
                throw new DataFormatException();
            }
            int type = va.getType();
            // A negative component size is clamped to zero.
            int bits = Math.max(0, DracoHeader.componentSize(type));
            int dim = va.getComponents();
            // Each block owns the columns from totalComponent up to totalComponent + dim - 1 of a
            // packed row; e.g. attributes with 3 and 2 components get columns 0-2 and 3-4, five
            // columns in total.
            pack[i] = new BlockInfo(va, totalComponent, type, bits, dim);
            totalComponent += dim;
        }
        PackedChannelBuffer pc = new PackedChannelBuffer(pack);
        KdTreePointDecoder decoder = new KdTreePointDecoder(header & 0xFF, totalComponent);
        decoder.decode(reader, pc);
    }

    @Override
    protected final void readExtra(DataReader reader) throws DataFormatException
    {
        // Only version 23 and later is handled; any older stream throws.
        if (reader.getVersion() >= 23)
        {
            for (int i = 0; i < this.size(); i++)
            {
                int index = this.getIndex(i);
                PointAttribute va = this.getDecoder().getStream().getAttribute(index);
                if (va.getType() == 9)
                {
                    int dim = va.getComponents();
                    float[] min = new float[dim];
                    if (!reader.readFloatArray(min))
                        throw new DataFormatException();
                    float range = reader.readFloat();
                    byte quantizationBits = reader.readByte();
                    // Bit counts above 31 are rejected, which keeps (1 << bits) - 1 in finish a
                    // positive int.
                    if ((quantizationBits & 0xFF) > 31)
                        throw new DataFormatException();
                    QuantizedAttribute quant = new QuantizedAttribute();
                    quant.setParameters(quantizationBits & 0xFF, min, range);
                    encodings.add(quant);
                }
            }
            // Offsets are varints, read in the order their slots were reserved in readTable.
            for (int x = 0; x < offsets.getSize(); x++)
                offsets.elements[x] = DracoHeader.readVarInt(reader);
        }
        else throw new DataFormatException();
    }

    @Override
    protected final void finish()
    {
        // Nothing needs restoring when no attribute was quantized or offset.
        if (blocks.isEmpty() && offsets.getSize() == 0)
            return;
        // b walks blocks and encodings together, while offsetIndex walks the offset slots,
        // advancing by each offset attribute's component count.
        int b = 0;
        int offsetIndex = 0;
        for (int i = 0; i < this.size(); i++)
        {
            int index = this.getIndex(i);
            PointAttribute va = this.getDecoder().getStream().getAttribute(index);
            if (va.getType() == 5 || va.getType() == 3 || va.getType() == 1)
            {
                int ic = va.getComponents();
                if (va.getType() == 5)
                {
                    int[] rng = new int[va.getComponents()];
                    int[] filtered = new int[va.getComponents()];
                    for (int i2 = 0; i2 < va.getCount(); i2++)
                    {
                        va.readInts(i2, rng);
                        for (int j = 0; j < va.getComponents(); j++)
                            filtered[j] = rng[j] + this.offsets.elements[offsetIndex + j];
                        va.writeInts(i2, filtered);
                    }
                }
                else if (va.getType() == 3)
                {
                    short[] rng = new short[va.getComponents()];
                    short[] filtered = new short[va.getComponents()];
                    for (int i2 = 0; i2 < va.getCount(); i2++)
                    {
                        va.readShorts(i2, rng);
                        for (int j = 0; j < va.getComponents(); j++)
                            filtered[j] = (short)((rng[j] & 0xFFFF) + this.offsets.elements[offsetIndex + j]);
                        va.writeShorts(i2, filtered);
                    }
                }
                else if (va.getType() == 1)
                {
                    byte[] rng = new byte[va.getComponents()];
                    byte[] filtered = new byte[va.getComponents()];
                    for (int i2 = 0; i2 < va.getCount(); i2++)
                    {
                        va.readBytes(i2, rng);
                        for (int j = 0; j < va.getComponents(); j++)
                            filtered[j] = (byte)((rng[j] & 0xFF) + this.offsets.elements[offsetIndex + j]);
                        va.writeBytes(i2, filtered, 0);
                    }
                }
                offsetIndex += ic;
            }
            else if (va.getType() == 9)
            {
                PointAttribute block = blocks.get(b);
                QuantizedAttribute encoded = encodings.get(b);
                b++;
                this.getDecoder();
                // now write out the real values
                int scale = (1 << encoded.quantizationBits) - 1;
                // Byte distance between consecutive points in the float output, e.g. 12 for three
                // components.
                int stride = 4 * va.getComponents();
                int cursor = 0, decodedIndex = 0;
                float[] decoded = new float[va.getComponents()];
                ScaledStep quantizer = new ScaledStep(encoded.range, scale);
                // Views the block's raw buffer, size × components × 4 bytes, as the quantized
                // sequence, consumed one value per component.
                OffsetIndex quantized = ByteSlice.ofRange(block.getBuffer().getData(), 0, block.size() * va.getComponents() * 4).toLongs();
                for (int i2 = 0; i2 < block.size(); i2++)
                {
                    for (int j = 0; j < va.getComponents(); j++)
                    {
                        float value = quantizer.scale(quantized.getAt(decodedIndex++));
                        // Each value is the scaled quantized integer plus that component's
                        // minimum.
                        decoded[j] = value + encoded.minValues[j];
                    }
                    va.getBuffer().writeFloats(cursor, decoded);
                    cursor += stride;
                }
            }
        }
    }

    @Override
    public final PointAttribute getAttribute(int i)
    {
        return null;
    }
}
