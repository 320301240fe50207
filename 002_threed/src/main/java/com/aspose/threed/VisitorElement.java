package com.aspose.threed;

import java.io.IOException;

class VisitorElement extends SceneNode
{
    /**
     * Double dispatch lets the visitor pick its overload for this element type.
     */
    @Override
    public void accept(JtElementVisitor visitor, BinaryReader2 reader) throws IOException
    {
        visitor.visit(this, reader);
    }
}
