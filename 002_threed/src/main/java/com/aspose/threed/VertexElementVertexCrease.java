/*
 * Double-based element of fixed VERTEX_CREASE type; clone builds a fresh instance and hands both
 * flags to copyFields.
 */
package com.aspose.threed;

public class VertexElementVertexCrease extends VertexElementDoublesTemplate {
    public VertexElementVertexCrease() {
        super(VertexElementType.VERTEX_CREASE);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementVertexCrease r = new VertexElementVertexCrease();
        copyFields(r, cloneDirect, cloneIndice);
        return r;
    }
}
