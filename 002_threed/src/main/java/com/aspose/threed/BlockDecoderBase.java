/*
 * Adapts the point cloud decoder to mesh blocks. read captures the target node as a DracoMesh, and
 * onReadHeader then requires it. The header step lets the subclass set up its blocks and only
 * afterwards runs the base header step.
 */
package com.aspose.threed;

abstract class BlockDecoderBase extends DracoPointCloudDecoder {
    private DracoMesh dataNode;

    public final DracoMesh getDataNode() {
        return dataNode;
    }

    public BlockDecoderBase() {
        super(1);
    }

    @Override
    public final void read(DracoHeader header, DataReader reader, VertexTable node, boolean forceRead) throws DataFormatException {
        dataNode = (DracoMesh) node;
        super.read(header, reader, node, forceRead);
    }

    /**
     * Returns null here; subclasses that hold decoded blocks override this and the two lookups
     * below.
     */
    public CornerTable createDecoder() {
        return null;
    }

    public ManifoldCornerTable findChunk(int index) {
        return null;
    }

    public TraversalState findBlock(int index) {
        return null;
    }

    @Override
    protected final void onReadHeader() throws DataFormatException {
        if (dataNode == null) {
            throw new DataFormatException();
        }
        this.initBlocks();
        super.onReadHeader();
    }

    protected abstract void initBlocks() throws DataFormatException;
}
