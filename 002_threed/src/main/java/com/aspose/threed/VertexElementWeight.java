package com.aspose.threed;

/**
 * The weight element, which describes the weight associates to a control point.
 */
public class VertexElementWeight extends VertexElementDoublesTemplate {
    /**
     * Initialize a VertexElementWeight instance.
     */
    public VertexElementWeight() {
        super(VertexElementType.WEIGHT);
    }

    /**
     * Clone builds a fresh VertexElementWeight and copies data and indices as the flags say.
     */
    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementWeight r = new VertexElementWeight();
        copyFields(r, cloneDirect, cloneIndice);
        return r;
    }
}
