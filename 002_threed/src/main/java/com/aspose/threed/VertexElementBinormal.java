package com.aspose.threed;

/**
 * This class represents the binormal element in the geometry.
 */
public class VertexElementBinormal extends VertexElementFVector {
    /**
     * Constructor of VertexElementBinormal
     */
    public VertexElementBinormal() {
        super(VertexElementType.BINORMAL);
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
        // A new instance of this class is built so the clone keeps the BINORMAL type. copyFields
        // supplies the mode and name.
        com.aspose.threed.VertexElementBinormal cloned = new com.aspose.threed.VertexElementBinormal();
        this.copyFields(cloned, cloneData, cloneIndices);
        return cloned;
    }
}
