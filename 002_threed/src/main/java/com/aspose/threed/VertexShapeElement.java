/*
 * Tags itself as a vertex shape node element and hands reading to the visitor's overload for this
 * type.
 */
package com.aspose.threed;

import java.io.IOException;

class VertexShapeElement extends BaseShapeElement {
    public VertexShapeElement() {
        nodeType = JtElementType.VERTEX_SHAPE_NODE_ELEMENT;
    }

    @Override
    public void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
        visitor.visit(this, context);
    }
}
