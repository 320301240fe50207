package com.aspose.threed;

import java.io.IOException;

final class StringListElement extends ActionBase
{
    public String[] names;
    public int value;

    @Override
    public final void read(JtElementVisitor visitor, BinaryReader2 context) throws IOException
    {
        visitor.visit(this, context);
    }
}
