package com.aspose.threed;

/**
 * Where one attribute's values sit in a packed row: the first column, the data type, the bytes of
 * one component and the number of components.
 */
final class BlockInfo {
    final PointAttribute attribute;
    final int offset;
    final int type;
    final int elementSize;
    final int count;

    BlockInfo(PointAttribute attribute, int offset, int type, int elementSize, int count) {
        this.attribute = attribute;
        this.offset = offset;
        this.type = type;
        this.elementSize = elementSize;
        this.count = count;
    }
}
