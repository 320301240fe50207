/*
 * Writes the attribute channels of one vertex block. attach creates a writer for each attribute
 * index, then binds each one. write takes the point indices from the encoded buffer before running
 * the base write. prepare, writeBody and writeExtra each pass over every channel in the same
 * order, handing it those indices or the writer. The channel order follows attribute order, and
 * getPosition maps an attribute index to its slot.
 */
package com.aspose.threed;

/**
 * Writes the attribute channels of a vertex block.
 */
final class SequentialAttributesEncoder extends DracoAttributesEncoder {
    /**
     * One writer per attribute, in the order given by getIndex(i).
     */
    private AttributeWriter[] channels;
    private ReadableBuffer encoded;
    private int[] values;

    public SequentialAttributesEncoder(ReadableBuffer src, int encodedSize) {
        super(encodedSize);
        this.encoded = src;
    }

    @Override
    public final void attach(DracoPointCloudEncoder d, VertexTable t) throws DataFormatException {
        super.attach(d, t);
        // All writers are created before any is bound. A null writer aborts attach.
        this.channels = new AttributeWriter[this.getCount()];
        for (int i = 0; i < this.getCount(); i++) {
            this.channels[i] = this.createChannel(this.getIndex(i));
            if (this.channels[i] == null) {
                throw new DataFormatException();
            }
        }
        for (int i = 0; i < this.getCount(); i++) {
            int c = this.getIndex(i);
            this.channels[i].bind(d, c);
        }
    }

    /**
     * Integer data types 1 to 6 get the plain writer. Data type 9 gets a quantized writer only
     * when the setting for its attribute type is positive, and attribute type 1 gets the normal
     * writer. Attribute types other than 0 to 3 leave the bit count at 0 and fall through to the
     * base writer.
     */
    private AttributeWriter createChannel(int i) {
        PointAttribute attribute;
        switch ((attribute = this.context.getScene().getAttribute(i)).getDataType()) {
            // integer data types
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                return new IntegerAttributeWriter();
            // float data type
            case 9:
                DracoEncodeSettings settings = this.context.getInput();
                // Stays 0 for attribute types outside 0 to 3.
                int bit = 0;
                switch (attribute.getAttributeType()) {
                    case 0:
                        bit = settings.getPositionBits();
                        break;
                    case 1:
                        bit = settings.getNormalBits();
                        break;
                    case 2:
                        bit = settings.getColorBits();
                        break;
                    case 3:
                        bit = settings.getTexCoordBits();
                        break;
                }
                if (bit > 0) {
                    if (attribute.getAttributeType() == 1)
                        return new NormalAttributeWriter();
                    return new QuantizedAttributeWriter();
                }
        }
        return new AttributeWriter();
    }

    /**
     * Returns false for attributes outside this block. Otherwise it calls finish on that channel
     * as a side effect.
     */
    @Override
    public final boolean supportsIndex(int i) {
        int position;
        if ((position = this.getPosition(i)) < 0)
            return false;
        this.channels[position].finish();
        return true;
    }

    @Override
    public final void writeEntries(DataWriter j) {
        super.writeEntries(j);
        for (int i = 0; i < this.channels.length; i++) {
            // One byte per channel holding its size, 1 for plain and 3 for normal writers.
            j.writeByte((byte) this.channels[i].getSize());
        }
    }

    /**
     * A null encoded buffer throws before the base write runs. values is set here, before the base
     * write, for prepare and writeBody to use.
     */
    @Override
    public final void write(DataWriter j) throws DataFormatException {
        if (this.encoded == null)
            throw new DataFormatException();
        this.values = encoded.getData();
        super.write(j);
    }

    @Override
    protected final void prepare() {
        for (int i = 0; i < this.channels.length; i++) {
            this.channels[i].prepareIndices(this.values);
        }
    }

    /**
     * Channels write their values in channel order, each using the same point indices.
     */
    @Override
    protected final void writeBody(DataWriter j) throws DataFormatException {
        for (int i = 0; i < this.channels.length; i++) {
            this.channels[i].write(this.values, j);
        }
    }

    /**
     * Each channel writes its own settings. Only writers that override prepare add bytes, such as
     * the normal writer's ByteCode.
     */
    @Override
    protected final void writeExtra(DataWriter j) throws DataFormatException {
        for (int i = 0; i < this.channels.length; i++) {
            this.channels[i].prepare(j);
        }
    }

    /**
     * Returns null for attributes outside this block, otherwise the output of that channel.
     */
    @Override
    public final PointAttribute getEntry(int i) {
        int position;
        if ((position = this.getPosition(i)) < 0)
            return null;
        return this.channels[position].output;
    }
}
