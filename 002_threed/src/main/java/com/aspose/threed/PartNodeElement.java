/*
 * Element tagged as a part node. Its read passes itself and the reader to the visitor's matching
 * visit overload.
 */
package com.aspose.threed;

import java.io.IOException;

final class PartNodeElement extends JtMetaDataNodeElement
{
    public PartNodeElement()
    {
        this.nodeType = JtElementType.PART_NODE_ELEMENT;
    }

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException
    {
        visitor.visit(this, context);
    }
}
