/*
 * Element holding a bounding box; reading it hands this element and the binary reader to the
 * visitor's matching visit method.
 */
package com.aspose.threed;

import java.io.IOException;

final class BoundingBoxEntity extends JtElement
{
    public BoundingBox boundingBox = new BoundingBox();

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader g)
            throws IOException
    {
        visitor.visit(this, g);
    }
}
