package com.aspose.threed;

/**
 * Reads one attribute of a vertex block in the sequential layout. This base reader takes the
 * values as they are stored (size byte 0); TransformDecoder and its subclasses undo prediction,
 * quantization and entropy coding.
 */
class AttributeReader {
    /** The attribute of the decoded geometry. */
    PointAttribute accessor;
    /** The attribute as stored, the one prediction of other attributes reads. */
    PointAttribute output;
    DracoPointCloudDecoder owner;
    private int index;

    public void bind(DracoPointCloudDecoder c, int i) throws DataFormatException {
        this.owner = c;
        this.index = i;
        this.accessor = c.getStream().getAttribute(i);
        this.output = this.accessor;
    }

    public final DracoPointCloudDecoder getOwner() {
        return owner;
    }

    public final int getIndex() {
        return index;
    }

    public final PointAttribute getAccessor() {
        return accessor;
    }

    public final PointAttribute getOutput() {
        return output;
    }

    public final void read(int[] is, DataReader s) throws DataFormatException {
        this.readInto(is, s);
    }

    /** One value per entry of is, each with its bytes as stored. */
    protected void readInto(int[] is, DataReader s) throws DataFormatException {
        byte[] value = new byte[accessor.getComponentCount() * DracoHeader.componentSize(accessor.getDataType())];
        accessor.allocate(is.length);
        for (int k = 0; k < is.length; k++) {
            if (!s.tryRead(value))
                throw new DataFormatException();
            accessor.writeBytes(k, value, 0);
        }
    }

    public void prepare(DataReader s) throws DataFormatException {
    }

    public void prepareIndices(int[] is) throws DataFormatException {
    }

    /** Hands the predictor the positions as decoded. */
    protected final void resolveDependencies(FilterDecoder f) throws DataFormatException {
        for (int i = f.getStart(); i <= f.getEnd(); i++) {
            PointAttribute parent = owner.getDecodedAttribute(owner.getStream().getIndex(0));
            if (parent == null)
                throw new DataFormatException();
            f.setContext(parent);
        }
    }
}
