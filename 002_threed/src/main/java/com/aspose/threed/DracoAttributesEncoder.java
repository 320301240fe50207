/*
 * Base class for writing a group of attributes taken from a vertex table. attach must run first to
 * store the encoder context and the source table. The index array picks which source attributes
 * belong to the group, and a parallel position array gives each one's slot. writeEntries writes
 * the attribute descriptors, and write runs prepare, writeBody and writeExtra in that order, with
 * only writeBody left to subclasses.
 */
package com.aspose.threed;

abstract class DracoAttributesEncoder {
    /**
     * Indexes into the attached source table; while null the group counts as empty.
     */
    private int[] indices;
    /**
     * Kept parallel to indices; setIndices fills it with 0..n-1.
     */
    private int[] positions;

    DracoPointCloudEncoder context;
    private VertexTable source;

    public DracoAttributesEncoder() {

    }

    /**
     * Starts a group with one attribute, placed at slot 0.
     */
    public DracoAttributesEncoder(int index) {
        this.indices = new int[]{index};
        this.positions = new int[]{0};
    }

    public boolean supportsIndex(int i) {
        return false;
    }

    public void attach(DracoPointCloudEncoder context, VertexTable source) throws DataFormatException {
        this.context = context;
        this.source = source;
    }

    public PointAttribute getEntry(int index) {
        return null;
    }

    /**
     * Writes the count as a varint, then for each attribute one byte each for attribute type, data
     * type, component count and normalized flag, and finally the varint id; attach must have set
     * the source first.
     */
    public void writeEntries(DataWriter writer) {
        DracoHeader.writeVarInt(this.getCount(), writer);
        for (int c = 0; c < this.getCount(); c++) {
            int index = this.indices[c];
            PointAttribute entry = source.getAttribute(index);
            writer.writeByte((byte) entry.getAttributeType());
            writer.writeByte((byte) entry.getDataType());
            writer.writeByte((byte) entry.getComponentCount());
            writer.writeByte((byte) (entry.isNormalized() ? 1 : 0));
            // Only the low 16 bits of the unique id are written, e.g. id 0x12345 is written as
            // 0x2345.
            DracoHeader.writeVarInt(entry.getChannelId() & 0xFFFF, writer);
        }
    }

    /**
     * Subclasses can hook before and after the body; the order is fixed here.
     */
    public void write(DataWriter writer) throws DataFormatException {
        this.prepare();
        this.writeBody(writer);
        this.writeExtra(writer);
    }

    protected void prepare() throws DataFormatException {

    }

    protected abstract void writeBody(DataWriter writer) throws DataFormatException;

    protected void writeExtra(DataWriter writer) throws DataFormatException {

    }

    /**
     * Grows by one and copies, then setIndices copies again and resets positions, e.g. {3,7} plus
     * 9 gives {3,7,9} with positions {0,1,2}.
     */
    public final void addIndex(int index) {
        int[] current = this.indices;
        if (current == null || current.length == 0) {
            current = new int[]{index};
        } else {
            current = new int[this.indices.length + 1];
            System.arraycopy(this.indices, 0, current, 0, this.indices.length);
            current[current.length - 1] = index;
        }
        this.setIndices(current);
    }

    /**
     * Takes its own copy, so later edits to the caller's array do not reach this encoder.
     */
    public final void setIndices(int[] indices) {
        this.indices = new int[indices.length];
        this.positions = new int[indices.length];
        for (int i = 0; i < indices.length; i++) {
            this.indices[i] = indices[i];
            this.positions[i] = i;
        }
    }

    public final int getIndex(int i) {
        return this.indices[i];
    }

    public final int getCount() {
        if (this.indices == null) {
            return 0;
        } else {
            return this.indices.length;
        }
    }

    /**
     * Returns -1 when no positions exist or i is past the end; a negative i still throws.
     */
    protected final int getPosition(int i) {
        if (this.positions == null) {
            return -1;
        } else if (i >= this.positions.length) {
            return -1;
        }
        return this.positions[i];
    }
}
