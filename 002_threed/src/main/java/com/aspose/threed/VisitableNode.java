package com.aspose.threed;

import java.io.IOException;

final class VisitableNode extends ActionBase
{
    @Override
    public final void read(JtElementVisitor vistor, BinaryReader2 ctx)
        throws IOException
    {
        vistor.visit(this, ctx);
    }
}
