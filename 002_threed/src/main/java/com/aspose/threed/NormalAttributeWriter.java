/*
 * Specializes the integer writer for three-component float channels. bind requires exactly three
 * components and a positive quantization bit count, and builds a ByteCode from that count. The
 * ByteCode fills the output values in fillChannel and writes its settings in prepare. Prediction
 * is set up only for the cases createDescriptor accepts.
 */
package com.aspose.threed;

/**
 * Writes a three-component channel quantized to the configured bit count.
 */
final class NormalAttributeWriter extends IntegerAttributeWriter {
    private ByteCode byteCode;

    /**
     * Reporting 3 makes the base bind skip its integer data type check.
     */
    @Override
    public final int getSize() {
        return 3;
    }

    @Override
    public final void bind(DracoPointCloudEncoder d, int i) throws DataFormatException {
        super.bind(d, i);
        if (this.getAccessor().getComponentCount() != 3)
            throw new DataFormatException();
        int l = d.getInput().getQuantizationBits(this.accessor);
        if (l <= 0) {
            throw new DataFormatException();
        }

        this.byteCode = new ByteCode(l);
    }

    @Override
    public final void prepare(DataWriter j) throws DataFormatException {
        this.byteCode.encode(j);
    }

    @Override
    protected final void fillChannel(int[] is, int k) {
        this.output = this.byteCode.createBuffer(this.getAccessor(), is, k);
    }

    /**
     * The mask is 2^bits - 1, for example 255 for 8 bits. Geometry type 1 gives algorithm 6 only
     * for attribute type 1; attribute type 3 gives 5 and other types give 1, and both of those
     * return null. Any other geometry type gives algorithm 0. Only algorithms 6 and 0 build a
     * predictor.
     */
    @Override
    protected final FilterDecoder createDescriptor(int method) {
        DracoPointCloudEncoder own = this.getOwner();
        int v = own.getInput().getQuantizationBits(this.getAccessor());
        int mask = (1 << v) - 1;

        QuadrantTransform q = new QuadrantTransform(mask);
        int index = this.getIndex();

        own.getInput();
        int algorithm;
        if (own.getGeometryType() == 1) {
            PointAttribute attribute = own.getScene().getAttribute(index);
            algorithm = attribute.getAttributeType() == 3 ? 5 : attribute.getAttributeType() == 1 ? 6 : 1;
        } else {
            algorithm = 0;
        }
        if (algorithm != 6 && algorithm != 0) {
            return null;
        }

        return FilterDecoder.create(this.getOwner(), algorithm, this.getIndex(), q);
    }
}
