/*
 * An element group tagged as a LOD node element; read passes it back to the visitor, so the
 * visitor's overload for this type handles it.
 */
package com.aspose.threed;

import java.io.IOException;

class LodGroupElement extends ElementGroup
{
    public LodGroupElement()
    {
        this.nodeType = JtElementType.LOD_NODE_ELEMENT;
    }
    
    //region Overridden Methods
    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException
    {
        visitor.visit(this, context);
    }
    //endregion
}
