/*
 * Decodes a float channel stored as quantized integers. The base decoder reads the integers, and
 * writeOutput turns each back into its component offset plus a scaled step. The quantization
 * parameters are per-component offsets, a scale and a bit depth. They are read before the
 * residuals for versions below 20, and otherwise in prepare. prepare also gives the parameters to
 * a QuantizedAttribute that writes into the output.
 */
package com.aspose.threed;

final class QuantizedFloatDecoder extends TransformDecoder {
    private int bitDepth;
    private float[] offsets;
    private float scale;

    @Override
    public final void bind(DracoPointCloudDecoder c, int i) throws DataFormatException {
        super.bind(c, i);
        PointAttribute attribute;
        // Only data type 9 is accepted.
        if ((attribute = c.getStream().getAttribute(i)).getDataType() != 9) {
            throw new DataFormatException();
        }
    }

    @Override
    public final void decodeResiduals(int[] is, DataReader s) throws DataFormatException {
        if (this.getOwner().getFileVersion() < 20) {
            this.readQuantization();
        }
        super.decodeResiduals(is, s);
    }

    @Override
    protected final void writeOutput(int i) {
        // Write the decoded internal values back to the correct data type.
        float[] args;
        // b is the largest quantized value, for example 1023 at depth 10. It is given to
        // ScaledStep with the scale.
        int b = (1 << this.bitDepth) - 1;
        int c = this.getAccessor().getComponentCount();
        int c1 = 4 * c;
        args = new float[c];
        int offset = 0;
        {
            int i2 = 0;
            ScaledStep w = new ScaledStep(this.scale, b);
            // Views c 4-byte values per point, i * c << 2 bytes.
            OffsetIndex invokeIndex = ByteSlice.ofRange(this.getOutput().getBuffer().getData(),
                    0, i * c << 2).toLongs();
            // Requires unsigned int to long conversion.
            for (int u = 0; (0xFFFFFFFFL & u) < i; u += 1) {
                for (int a = 0; a < c; a++) {
                    // Each component adds its own offset after scaling.
                    args[a] = w.scale(invokeIndex.getAt(i2++)) + this.offsets[a];
                }
                this.getAccessor().getBuffer().writeFloats(offset, args);
                offset += c1;
            }
        }
    }

    @Override
    public final void prepare(DataReader source) throws DataFormatException {
        if (this.getOwner().getFileVersion() >= 20) {
            this.readQuantization();
        }
        QuantizedAttribute a = new QuantizedAttribute();
        this.accessor.getComponentCount();
        a.setParameters(this.bitDepth, this.offsets, this.scale);
        a.write(this.getOutput());
    }

    /**
     * Reads one offset float per component, then the scale, then the depth byte. Depths above 31
     * are rejected, so 1 << bitDepth stays within an int.
     */
    private void readQuantization() throws DataFormatException {
        this.offsets = new float[this.getAccessor().getComponentCount()];
        {
            if (!this.getOwner().getSource().readFloatArray(this.offsets)) {
                throw new DataFormatException();
            }
        }
        this.scale = this.owner.getSource().readFloat();
        byte b = this.getOwner().getSource().readByte();
        if ((0xff & b) > 31)
            throw new DataFormatException();
        this.bitDepth = 0xFF & b;
    }
}
