package com.aspose.threed;

import java.io.IOException;

final class StringListElement extends ActionBase
{
    public String[] names;
    public int value;

    @Override
    public final void accept(Visitor visitor, VisitContext context) throws IOException
    {
        visitor.visitStringList(this, context);
    }
}
