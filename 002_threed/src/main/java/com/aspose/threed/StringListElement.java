/*
 * Element holding a list of names and an integer; read hands it to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

final class StringListElement extends JtElement
{
    public String[] names;
    public int value;

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException
    {
        visitor.visit(this, context);
    }
}
