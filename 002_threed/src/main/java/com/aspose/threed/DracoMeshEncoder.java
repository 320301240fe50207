/*
 * Base for mesh encoders: geometry type 1, a DracoMesh bound as both context and scene, and
 * decodeBody run as the prepare step of write.
 */
package com.aspose.threed;

abstract class DracoMeshEncoder extends DracoPointCloudEncoder
{
    private DracoMesh context;
    
    @Override
    public final int getGeometryType() {
        return 1;
    }
    
    protected abstract void decodeBody() throws DataFormatException;
    
    /**
     * These three return null unless a subclass overrides them.
     */
    public CornerTable readStream() {
        return null;
    }
    
    public ManifoldCornerTable getTable(final int n) {
        return null;
    }
    
    public TraversalState getLookup(final int n) {
        return null;
    }
    
    public final DracoMesh getContext() {
        return this.context;
    }
    
    /**
     * Must run before write, which throws DataFormatException while no scene is set.
     */
    public final void setContext(final DracoMesh context) {
        this.context = context;
        this.setScene((VertexTable)context);
    }
    
    @Override
    protected final void onPrepare() throws DataFormatException {
        this.decodeBody();
    }
}
