/*
 * Base decoder for a vertex channel. readInto reads the prediction method byte, and a transform
 * byte unless the method is -2. decodeResiduals then fills a 32-bit output attribute with
 * entropy-coded or fixed-width values, unfolds signs and undoes prediction. writeOutput narrows
 * those values into the accessor's buffer. It runs inside readInto for versions below 20 and in
 * prepareIndices otherwise. Subclasses override getComponentCount, createPredictor and writeOutput
 * for other layouts.
 */
package com.aspose.threed;

/**
 * The basic decoder for vertex data block.
 */
class TransformDecoder extends AttributeReader {
    /**
     * Only assigned when the method byte is not -2, so it stays null when no prediction was
     * written.
     */
    private FilterDecoder descriptor;

    @Override
    protected final void readInto(int[] is, DataReader s) throws DataFormatException {
        int c = is.length;
        int predictor;
        // The transform byte is read only after a method other than -2, matching the writer, which
        // emits it only with prediction.
        if ((predictor = s.readSignedByte()) != -2)
            this.descriptor = this.createPredictor(predictor, s.readSignedByte());
        if (this.descriptor != null)
            this.resolveDependencies(this.descriptor);
        this.decodeResiduals(is, s);
        if (this.getOwner() != null && this.getOwner().getFileVersion() < 20) {
            this.writeOutput(c);
        }
    }

    /**
     * Only transform type 1 builds a predictor here. Geometry type 1 first tries a dictionary
     * predictor and falls back to PrefixSumTransform when that gives null. Every other type
     * returns null.
     */
    protected FilterDecoder createPredictor(int p, int t) {
        switch (t) {
            case 1: {
                int own = this.getIndex();
                DracoPointCloudDecoder c = this.getOwner();
                ClampPredictor predictor = new ClampPredictor();
                PointAttribute attribute = c.getStream().getAttribute(own);
                FilterDecoder o;
                if (c.getGeometryType() == 1 && (o = FilterDecoder.createFromDictionary((BlockDecoderBase) c, p, own,
                        predictor)) != null) {
                    return o;
                }
                return new PrefixSumTransform(attribute, predictor);
            }
            default:
                break;
        }
        return null;
    }

    protected int getComponentCount() {
        return this.accessor.getComponentCount();
    }

    /**
     * Returns null when the component count is not positive or the new output is empty. The output
     * is replaced with k entries of data type 5 and identity mapping. The returned view covers k *
     * c values of 4 bytes each.
     */
    private OffsetIndex allocateBuffer(int k) {
        int c = this.getComponentCount();
        int valueSize = k * c;
        if (c <= 0) {
            return null;
        }
        // Allocate the attribute.
        PointAttribute i = new PointAttribute();
        i.setAttributeType(this.accessor.getAttributeType());
        i.setComponentCount(this.accessor.getComponentCount());
        i.setDataType(5);
        i.setByteStride(c * DracoHeader.componentSize(5));
        i.setIdentityMapping(true);
        i.allocate(k);
        this.output = i;
        if (this.getOutput().size() == 0)
            return null;
        return ByteSlice.ofRange(this.getOutput().getBuffer().getData(), 0, valueSize << 2)
                .toLongs();
    }

    public void decodeResiduals(int[] indices, DataReader src) throws DataFormatException {
        int c = this.getComponentCount();
        int i = indices.length * c;

        if (c <= 0) {
            throw new DataFormatException();
        }

        OffsetIndex buffer;
        if ((buffer = this.allocateBuffer(indices.length)) == null) {
            throw new DataFormatException();
        }

        // A positive coding byte selects entropy decoding. Zero is followed by the byte count of a
        // value and then the values.
        int coding = src.readByte() & 0xFF;
        // Entropy decoding.
        if (coding > 0) {
            // Fills buffer with i = point count * component count symbols.
            DracoHeader.decodeSymbols(i, c, src, buffer);
        } else {
            // Each value is built from bytes least significant first. Example: with bytes = 2,
            // 0x2C then 0x01 gives 300.
            int bytes = src.readByte() & 0xFF;
            for (int k = 0; k < buffer.size(); k++) {
                int value = 0;
                for (int n = 0; n < bytes; n++)
                    value |= (src.readByte() & 0xFF) << (8 * n);
                buffer.setAt(k, value);
            }
        }

        // Decode the signs.
        OffsetIndex p = buffer;
        // Unfolds the writer's sign coding: even n gives n / 2 and odd n gives -(n >> 1) - 1.
        // Examples: 4 becomes 2, 5 becomes -3 and 1 becomes -1. This is skipped when the predictor
        // produces only positive corrections.
        if (this.descriptor == null || !this.descriptor.hasPositiveCorrections()) {
            p = buffer;
            for (int k = 0; k < p.size(); k++) {
                int a = p.getAt(k);
                int value = ((a & 1) != 0) ? 1 : 0;
                int absValue = a >> 1;
                if (value != 0) {
                    absValue = -absValue - 1;
                }
                buffer.setAt(k, absValue);
            }
        }

        if (this.descriptor != null) {
            // Predictor parameters follow the values, matching the writer, which emits them last.
            // Decoding then runs in place over buffer.
            this.descriptor.setParameters(src);
            this.descriptor.decodeRow(buffer, buffer, buffer.size(), c, indices);
        }
    }

    /**
     * Writes the decoded values for the given points, unless the owner's version is below 20.
     */
    @Override
    public final void prepareIndices(int[] is) throws DataFormatException {
        if (this.owner != null && this.owner.getFileVersion() < 20) {
            return;
        }
        this.writeOutput(is.length);
    }

    /**
     * Data types 1 and 2 are narrowed to one byte, 3 and 4 to two bytes, and 5 and 6 are copied as
     * four bytes. Writes start at offset 0 of the accessor buffer. Example: 300 cast to a byte
     * becomes 44. Any other data type throws.
     */
    protected void writeOutput(int k) throws DataFormatException {
        // Write the decoded internal values back to the correct data type.
        switch (this.getAccessor().getDataType()) {
            case 1:
            case 2: {
                int c = this.getAccessor().getComponentCount();
                int i = k * c;

                int offset = 0;

                // Views the k * c decoded 32-bit values of the output attribute.
                OffsetIndex p = ByteSlice.ofRange(this.getOutput().getBuffer().getData(), 0, i << 2).toLongs();
                for (int g = 0; g < i; g++) {
                    this.getAccessor().getBuffer().writeByte(offset, (byte) p.getAt(g));
                    offset += 1;
                }
            }
            return;
            case 3:
            case 4: {
                int c = this.getAccessor().getComponentCount();
                int i = k * c;

                int dst_offset = 0;
                OffsetIndex p = ByteSlice.ofRange(this.getOutput().getBuffer().getData(), 0, i << 2).toLongs();
                for (int g = 0; g < i; g++) {
                    this.getAccessor().getBuffer().writeShort(dst_offset, (short) p.getAt(g));
                    dst_offset += 2;
                }
            }
            return;
            case 5:
            case 6: {
                int c = this.getAccessor().getComponentCount();
                int i = k * c;

                int dst_offset = 0;
                OffsetIndex p = ByteSlice.ofRange(this.getOutput().getBuffer().getData(), 0, i << 2).toLongs();
                for (int g = 0; g < i; g++) {
                    this.getAccessor().getBuffer().writeInt(dst_offset, p.getAt(g));
                    dst_offset += 4;
                }
            }
            return;
            default:
                throw new DataFormatException();
        }
    }
}
