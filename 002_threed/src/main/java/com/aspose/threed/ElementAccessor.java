/*
 * Indexed access to ManifoldCornerTable items and TraversalState entries, with removal, clearing,
 * root decoder and context.
 */
package com.aspose.threed;

interface ElementAccessor {
    ManifoldCornerTable getItem(int index);
    TraversalState getEntry(int index);
    void removeAt(int index) throws DataFormatException;
    void clear() throws DataFormatException;
    CompressionBlockDecoder getRoot();
    CornerTable getContext();
}
