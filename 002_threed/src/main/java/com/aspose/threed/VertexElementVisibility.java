/*
 * Boolean element of fixed VISIBILITY type; clone creates a new instance and fills it through
 * copyInto with both flags.
 */
package com.aspose.threed;

public class VertexElementVisibility extends VertexElementTemplate<Boolean> {

    public VertexElementVisibility() {
        super(VertexElementType.VISIBILITY);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementVisibility r = new VertexElementVisibility();
        this.copyInto(r, cloneDirect, cloneIndice);
        return r;
    }
}
