package com.aspose.threed;

/**
 * Like ElementAccessor, with an attachable Source and a selectable index.
 */
interface MutableElementAccessor {
    ManifoldCornerTable getItem(int i);
    TraversalState getEntry(int i);
    void attach(Source object);
    Source getSource();
    void removeAt(int index) throws DataFormatException;
    void clear() throws DataFormatException;
    CornerTable getContext();
    void select(int i);
}
