package com.aspose.threed;

/**
 * Like ElementAccessor, with an attachable DracoEdgebreakerMeshEncoder and a selectable index.
 */
interface MutableElementAccessor {
    ManifoldCornerTable getItem(int i);
    TraversalState getEntry(int i);
    void attach(DracoEdgebreakerMeshEncoder object);
    DracoEdgebreakerMeshEncoder getSource();
    void removeAt(int index) throws DataFormatException;
    void clear() throws DataFormatException;
    CornerTable getContext();
    void select(int i);
}
