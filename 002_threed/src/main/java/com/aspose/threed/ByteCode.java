package com.aspose.threed;

/**
 * Quantizes each vertex's direction vector into two integer components. The bit count comes from
 * code.
 */
final class ByteCode extends AttributeBase {
    private int code;

    public ByteCode(int code) {
        this.code = code;
    }

    @Override
    protected final int getComponentCount(PointAttribute buffer) {
        return 2;
    }

    @Override
    public final void writeCode(MeshSplitter w) {
        w.setIntValue(this.code);
    }

    /**
     * The code is written as a single byte. -1 is rejected with DataFormatException.
     */
    public final void encode(DataWriter writer) throws DataFormatException {
        if (this.code != -1) {
            writer.writeByte((byte) this.code);
        } else {
            throw new DataFormatException();
        }
    }

    public final PointAttribute createBuffer(PointAttribute buffer, int[] indices, int wOffset) {
        final PointAttribute output = new PointAttribute();
        output.setDataType(buffer.getType());
        final int count = indices.length;
        final int component_count = 2;
        output.setComponents(component_count);
        output.setDataType(6);
        final int stride = component_count * DracoHeader.componentSize(6);
        output.setStride(stride);
        output.setCount(count);
        if (wOffset > 0) {
            output.setOffset(wOffset);
        } else {
            output.setNormalized(true);
        }
        // The buffer holds 4 bytes per component, 2 components per vertex. For example, 10 indices
        // use 80 bytes.
        ByteSlice byteSlice = ByteSlice.ofRange(output.getData().toBytes(), 0, count * component_count * 4);
        OffsetIndex shortIndex = byteSlice.toLongs();

        // Scratch vector reused for every vertex read.
        NumericBuffer output_buffer = NumericBuffer.of(new float[3]);
        int nbi = 0;
        QuantizationRange quantizationRange = new QuantizationRange();
        // Single-element arrays act as output parameters for quantizeDirection.
        int[] x = new int[1];
        int[] y = new int[1];
        quantizationRange.setBitCount(this.code);
        for (int i = 0; i < indices.length; ++i) {
            buffer.readVector(buffer.mappedIndex(indices[i]), output_buffer);
            quantizationRange.quantizeDirection(output_buffer, x, y);
            int x_g = x[0];
            shortIndex.setAt(nbi++, x_g);
            int y_g = y[0];
            shortIndex.setAt(nbi++, y_g);
        }
        return output;
    }
}
