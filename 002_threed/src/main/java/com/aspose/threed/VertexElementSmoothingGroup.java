/*
 * Integer element of fixed SMOOTHING_GROUP type; clone fills a new instance through copyInto,
 * which always copies mapping mode, reference mode and name.
 */
package com.aspose.threed;

/**
 * The smoothing group element
 */
public class VertexElementSmoothingGroup extends VertexElementIntsTemplate {

    /**
     * Initialize a VertexElementSmoothingGroup instance
     */
    public VertexElementSmoothingGroup() {
        super(VertexElementType.SMOOTHING_GROUP);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementSmoothingGroup r = new VertexElementSmoothingGroup();
        this.copyInto(r, cloneDirect, cloneIndice);
        return r;
    }
}
