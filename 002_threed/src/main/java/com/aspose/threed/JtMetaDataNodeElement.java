/*
 * Tags an element group with the metadata node type and hands itself to the visitor when read.
 */
package com.aspose.threed;

import java.io.IOException;

class JtMetaDataNodeElement extends ElementGroup
{
    public JtMetaDataNodeElement()
    {
        this.nodeType = JtElementType.META_DATA_NODE_ELEMENT;
    }

    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
        visitor.visit(this, context);
    }
}
