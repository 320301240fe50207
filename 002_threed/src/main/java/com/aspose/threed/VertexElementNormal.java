/*
 * Normal element of fixed NORMAL type; clone builds a new instance and passes both flags to the
 * inherited copyFields.
 */
package com.aspose.threed;

/**
 * The normal vertex element
 */
public class VertexElementNormal extends VertexElementFVector {

    public VertexElementNormal() {
        super(VertexElementType.NORMAL);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementNormal r = new VertexElementNormal();
        copyFields(r, cloneDirect, cloneIndice);
        return r;
    }
}
