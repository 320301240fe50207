/*
 * Marks itself as a base shape node element, holds an overall bounding box and a shape bounding
 * box, and leaves its decoding to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

class BaseShapeElement extends JtGraphNode
{
    public BaseShapeElement()
    {
        nodeType = JtElementType.BASE_SHAPE_NODE_ELEMENT;
    }

    public BoundingBox boundingBox = new BoundingBox();
    public BoundingBox shapeBounds = new BoundingBox();

    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException
    {
        visitor.visit(this, reader);
    }
}
