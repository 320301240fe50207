/*
 * Tangent element of fixed TANGENT type; clone creates a fresh instance and lets the inherited
 * copyFields apply both flags.
 */
package com.aspose.threed;

/**
 * The tangent vertex element
 */
public class VertexElementTangent extends VertexElementFVector {

    public VertexElementTangent() {
        super(VertexElementType.TANGENT);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementTangent r = new VertexElementTangent();
        copyFields(r, cloneDirect, cloneIndice);
        return r;
    }
}
