package com.aspose.threed;

/**
 * A spec: its path node, the start of its fields in the container's field list, and its spec type.
 */
final class SpecEntry {
    ElementNode node;
    int index;
    int count;

    public SpecEntry(ElementNode node, int index, int count) {
        this.node = node;
        this.index = index;
        this.count = count;
        if (node != null) {
            node.propertyRange = this;
        }
    }
}
