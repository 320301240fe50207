/*
 * Reading hands this element and the reader to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

class VisitorElement extends JtElement
{
    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException
    {
        visitor.visit(this, reader);
    }
}
