/*
 * JT post-action element holding a referenced object id; reading goes to the visitor, and toString
 * prints "Ref:" plus the id.
 */
package com.aspose.threed;

import java.io.IOException;

final class ObjectReferenceElement extends PostActionBase
{
    public int objectId;

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException
    {
        visitor.visit(this, reader);
    }

    @Override
    public final String toString()
    {
        return "Ref:" + this.objectId;
    }
}
