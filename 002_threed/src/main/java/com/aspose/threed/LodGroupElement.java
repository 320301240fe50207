package com.aspose.threed;

import java.io.IOException;

class LodGroupElement extends MetaDataNode
{
    public LodGroupElement()
    {
        // The element type is fixed when the object is constructed.
        this.elementType = MetaDataNodeConstants.LOD_NODE_ELEMENT;
    }
    
    //region Overridden Methods
    @Override
    public void accept(Visitor visitor, VisitContext context) throws IOException
    {
        // Dispatches to the visitor overload for this class.
        visitor.visit(this, context);
    }
    //endregion
}
