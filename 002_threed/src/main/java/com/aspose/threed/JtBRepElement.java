/*
 * JT element whose read passes itself and the reader to the visitor's matching visit overload.
 */
package com.aspose.threed;

import java.io.IOException;

final class JtBRepElement extends JtElement
{
    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException
    {
        visitor.visit(this, reader);
    }
}
