/*
 * Partition node element carrying two bounding boxes, both created at construction. On read, it
 * hands itself and the reader to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

final class PartitionNodeElement extends ElementGroup
{
    public BoundingBox boundingBox = new BoundingBox();
    public BoundingBox transformedBox = new BoundingBox();

    public PartitionNodeElement()
    {
        this.nodeType = JtElementType.PARTITION_NODE_ELEMENT;
    }

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException
    {
        visitor.visit(this, context);
    }
}
