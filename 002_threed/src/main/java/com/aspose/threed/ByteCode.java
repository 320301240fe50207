/*
 * Turns per-point three-component directions into pairs of quantized integers, and writes a single
 * code byte. The field `code` serves two purposes: encode writes it as the byte, and createBuffer
 * passes it to QuantizationRange as the bit count. getCount reports two components per point,
 * which matches the buffer that createBuffer builds.
 */
package com.aspose.threed;

final class ByteCode extends AttributeBase {
    private int code;

    public ByteCode(int code) {
        this.code = code;
    }

    @Override
    protected final int getCount(PointAttribute buffer) {
        return 2;
    }

    @Override
    public final void write(MeshSplitter w) {
        w.setIntValue(this.code);
    }

    public final void encode(DataWriter writer) throws DataFormatException {
        // A code of -1 cannot be encoded, so encode throws instead of writing a byte.
        if (this.code != -1) {
            writer.writeByte((byte) this.code);
        } else {
            throw new DataFormatException();
        }
    }

    public final PointAttribute createBuffer(PointAttribute buffer, int[] indices, int wOffset) {
        final PointAttribute output = new PointAttribute();
        output.setAttributeType(buffer.getAttributeType());
        final int count = indices.length;
        final int component_count = 2;
        output.setComponents(component_count);
        output.setDataType(6);
        final int stride = component_count * DracoHeader.componentSize(6);
        output.setStride(stride);
        output.allocate(count);
        // A positive wOffset switches the output to explicit mapping; otherwise the output is
        // marked normalized.
        if (wOffset > 0) {
            output.setExplicitMapping(wOffset);
        } else {
            output.setNormalized(true);
        }
        ByteSlice byteSlice = ByteSlice.ofRange(output.getBuffer().getData(), 0, count * component_count * 4);
        OffsetIndex shortIndex = byteSlice.toLongs();

        float[] vector = new float[3];
        // output_buffer wraps the same array that readInto fills, so each quantizeDirection call
        // sees the point that was just read.
        FloatView output_buffer = FloatView.of(vector);
        int nbi = 0;
        QuantizationRange quantizationRange = new QuantizationRange();
        int[] x = new int[1];
        int[] y = new int[1];
        quantizationRange.setBitCount(this.code);
        for (int i = 0; i < indices.length; ++i) {
            buffer.readInto(buffer.mappedIndex(indices[i]), vector);
            quantizationRange.quantizeDirection(output_buffer, x, y);
            int x_g = x[0];
            // Each input point fills two consecutive slots, x then y, so point k lands at slots 2k
            // and 2k+1.
            shortIndex.setAt(nbi++, x_g);
            int y_g = y[0];
            shortIndex.setAt(nbi++, y_g);
        }
        return output;
    }
}
