package com.aspose.threed;

/**
 * Writes one attribute of a vertex block in the sequential layout. This base writer stores the
 * values as they are (size byte 0); subclasses predict, quantize and entropy code them.
 */
class AttributeWriter {
    /** The attribute as it stands in the scene. */
    PointAttribute accessor;
    /** The attribute as it is written, the one prediction of other attributes reads. */
    PointAttribute output;
    private DracoPointCloudEncoder owner;
    private int index;
    private boolean finished;

    public int getSize() {
        return 0;
    }

    public void bind(DracoPointCloudEncoder d, int i) throws DataFormatException {
        this.owner = d;
        this.index = i;
        this.accessor = d.getScene().getAttribute(i);
        this.output = this.accessor;
    }

    public final DracoPointCloudEncoder getOwner() {
        return owner;
    }

    public final int getIndex() {
        return index;
    }

    public final PointAttribute getAccessor() {
        return accessor;
    }

    /** Marks the written values as final, so they can serve other attributes' predictions. */
    public final void finish() {
        finished = true;
    }

    public final boolean isFinished() {
        return finished;
    }

    public void prepareIndices(int[] is) {
    }

    public final void write(int[] is, DataWriter j) throws DataFormatException {
        this.writeValues(is, j);
    }

    /** One value per entry of is, each with its bytes as stored. */
    protected void writeValues(int[] is, DataWriter j) throws DataFormatException {
        byte[] value = new byte[accessor.getComponentCount() * DracoHeader.componentSize(accessor.getDataType())];
        for (int k : is) {
            accessor.readValue(accessor.mappedIndex(k), value);
            j.writeBytes(value, value.length);
        }
    }

    public void prepare(DataWriter j) throws DataFormatException {
    }

    /**
     * Checks that every attribute the predictor reads (the positions) is in the scene, and marks
     * its writer as a parent so it maps points to its stored values.
     */
    protected final void releaseDependencies(FilterDecoder f) throws DataFormatException {
        for (int i = f.getStart(); i <= f.getEnd(); i++) {
            if (owner.getScene().getIndex(0) < 0 || !owner.isAttributeValid(owner.getScene().getIndex(0)))
                throw new DataFormatException();
        }
    }

    /** Hands the predictor the positions as written. */
    protected final void resolveDependencies(FilterDecoder f) throws DataFormatException {
        for (int i = f.getStart(); i <= f.getEnd(); i++) {
            PointAttribute parent = owner.getEncodedAttribute(owner.getScene().getIndex(0));
            if (parent == null)
                throw new DataFormatException();
            f.setContext(parent);
        }
    }
}
