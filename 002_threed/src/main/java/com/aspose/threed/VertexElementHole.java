package com.aspose.threed;

/**
 * This class represents a hole in the geometry.
 */
public class VertexElementHole extends VertexElementTemplate<Boolean> {
    public VertexElementHole() {
        super(VertexElementType.HOLE);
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
        // A new instance of this class is built so the clone keeps the HOLE type.
        com.aspose.threed.VertexElementHole cloned = new com.aspose.threed.VertexElementHole();
        this.copyInto(cloned, cloneData, cloneIndices);
        return cloned;
    }
}
