/*
 * Vertex color element of fixed VERTEX_COLOR type; clone makes a new instance and passes both
 * flags to the inherited copyFields.
 */
package com.aspose.threed;

/**
 * Describes the color at a given vertex.
 */
public class VertexElementVertexColor extends VertexElementFVector {
    public VertexElementVertexColor() {
        super(VertexElementType.VERTEX_COLOR);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementVertexColor r = new VertexElementVertexColor();
        copyFields(r, cloneDirect, cloneIndice);
        return r;
    }
}
