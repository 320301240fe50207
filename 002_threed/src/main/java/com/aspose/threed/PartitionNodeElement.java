package com.aspose.threed;

import java.io.IOException;

final class PartitionNodeElement extends ElementGroup
{
    public BoundingBox boundingBox = new BoundingBox();
    public BoundingBox transformedBox = new BoundingBox();

    public PartitionNodeElement()
    {
        this.nodeType = MetaDataNodeConstants.PARTITION_NODE_ELEMENT;
    }

    @Override
    public final void accept(Visitor visitor, VisitContext context) throws IOException
    {
        visitor.visitPartitionNode(this, context);
    }
}
