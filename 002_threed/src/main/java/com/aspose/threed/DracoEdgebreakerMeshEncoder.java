package com.aspose.threed;

/**
 * Writes a mesh with edgebreaker connectivity (method 1): the traversal kind, the connectivity
 * MeshStripper builds, then one vertex block per attribute in traversal order.
 */
final class DracoEdgebreakerMeshEncoder extends DracoMeshEncoder {
    private final MeshStripper traversal = new MeshStripper(new SymbolEncoder());

    @Override
    public final int getMethod() {
        return 1;
    }

    final DracoMesh getPolygons() {
        return this.getContext();
    }

    final DracoEncodeSettings getOptions() {
        return this.getInput();
    }

    final DataWriter getWriter() {
        return this.getOutput();
    }

    final void addAttributesEncoder(DracoAttributesEncoder block) {
        this.appendAttributesEncoder(block);
    }

    @Override
    public final CornerTable readStream() {
        return this.traversal.getContext();
    }

    @Override
    public final ManifoldCornerTable getTable(int n) {
        return this.traversal.getItem(n);
    }

    @Override
    public final TraversalState getLookup(int n) {
        return this.traversal.getEntry(n);
    }

    /** The traversal kind CompressionBlockDecoder reads first: 0 for the standard one. */
    @Override
    protected final void onBeforeWrite() {
        this.getWriter().writeByte((byte) 0);
    }

    @Override
    protected final void decodeBody() throws DataFormatException {
        this.traversal.attach(this);
        this.traversal.clear();
    }

    @Override
    protected final void writeEntry(int index) throws DataFormatException {
        this.traversal.removeAt(index);
    }

    @Override
    protected final void writeAttributesEncoderHeader(int encoderIndex) {
        this.traversal.select(encoderIndex);
    }
}
