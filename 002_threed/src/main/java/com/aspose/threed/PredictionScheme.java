package com.aspose.threed;

/**
 * A prediction over the mesh's corner table (parallelogram schemes): values are predicted from
 * neighbouring corners, in the order the connectivity traversal visited them. The schemes read
 * the positions (getFlags gives their attribute type) as their one parent attribute.
 */
abstract class PredictionScheme extends FilterDecoder {
    protected final CornerMeshData meshData;

    protected PredictionScheme(PointAttribute attribute, PredictorBase transform, CornerMeshData meshData) {
        super(attribute, transform);
        this.meshData = meshData;
    }

    /** Number of parent attributes. */
    public abstract int getSourceFormat();

    /** The prediction method written in front of the values. */
    public abstract int getEncodingType();

    /** Attribute type of the parent attribute. */
    public abstract int getFlags();

    public abstract void setHeader(PointAttribute header) throws DataFormatException;

    public abstract void decodeForward(OffsetIndex data, OffsetIndex target, int elementCount, int componentCount, int[] cornerToVertex) throws DataFormatException;

    public abstract void decodeReverse(OffsetIndex data, OffsetIndex target, int elementCount, int componentCount, int[] cornerToVertex) throws DataFormatException;

    @Override
    public final int getEnd() {
        return this.getSourceFormat() - 1;
    }

    @Override
    public final void setContext(PointAttribute attribute) throws DataFormatException {
        this.setHeader(attribute);
    }

    @Override
    public final int getPredictionMethod() {
        return this.getEncodingType();
    }

    @Override
    public final void decodeRow(OffsetIndex data, OffsetIndex target, int count, int componentCount, int[] cornerToVertex) throws DataFormatException {
        this.decodeForward(data, target, count, componentCount, cornerToVertex);
    }

    @Override
    public final void encodeRow(OffsetIndex data, OffsetIndex target, int count, int componentCount, int[] cornerToVertex) throws DataFormatException {
        this.decodeReverse(data, target, count, componentCount, cornerToVertex);
    }

    /** The scheme's own data, then the transform's. */
    public void readData(DataReader buffer) throws DataFormatException {
        super.setParameters(buffer);
    }

    public void writeData(DataWriter buffer) {
        super.writeParameters(buffer);
    }

    @Override
    public final void setParameters(DataReader buffer) throws DataFormatException {
        this.readData(buffer);
    }

    @Override
    public final void writeParameters(DataWriter buffer) {
        this.writeData(buffer);
    }
}
