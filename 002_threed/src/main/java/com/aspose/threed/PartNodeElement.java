package com.aspose.threed;

import java.io.IOException;

final class PartNodeElement extends TransformElement
{
    public PartNodeElement()
    {
        this.nodeType = MetaDataNodeConstants.PART_NODE_ELEMENT;
    }

    @Override
    public final void accept(Visitor visitor, VisitContext context) throws IOException
    {
        visitor.visitPartNode(this, context);
    }
}
