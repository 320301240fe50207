package com.aspose.threed;

/**
 * This class represents the edge crease element in the geometry.
 */
public class VertexElementEdgeCrease extends VertexElementDoublesTemplate {
    /**
     * Constructor of VertexElementEdgeCrease
     */
    public VertexElementEdgeCrease() {
        super(VertexElementType.EDGE_CREASE);
    }

    /**
     * Clone current vertex element
     *
     * @param cloneData    True to clone data-array of this vertex element
     * @param cloneIndices True to clone index of this vertex element
     * @return The cloned vertex element
     */
    @Override
    public VertexElement clone(boolean cloneData, boolean cloneIndices) {
        // A new instance of this class is built so the clone keeps the EDGE_CREASE type.
        com.aspose.threed.VertexElementEdgeCrease cloned = new com.aspose.threed.VertexElementEdgeCrease();
        this.copyFields(cloned, cloneData, cloneIndices);
        return cloned;
    }
}
