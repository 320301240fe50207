/*
 * Reading is delegated: read passes this element and the reader to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

final class JtXtBRepElement extends JtElement
{
    @Override
    public final void read(JtElementVisitor vistor, JtBinaryReader ctx)
        throws IOException
    {
        vistor.visit(this, ctx);
    }
}
