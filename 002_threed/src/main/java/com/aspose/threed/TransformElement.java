package com.aspose.threed;

import java.io.IOException;

/**
 * Marks itself as an element node. visit passes itself so the visitor dispatches on this type.
 */
class TransformElement extends MetaDataNode
{
    public TransformElement()
    {
        elementType = MetaDataNodeConstants.META_DATA_NODE_ELEMENT;
    }

    @Override
    public void visit(Visitor visitor, VisitContext context) throws IOException {
        visitor.visit(this, context);
    }
}
