package com.aspose.threed;

import java.util.HashSet;
import java.util.List;

/**
 * This class stores vector data in the vertex element.
 */
public class VertexElementFVector extends VertexElement {
    final CurveData data;

    VertexElementFVector(VertexElementType elementType, MappingMode mappingMode, ReferenceMode referenceMode, IndexList indices, CurveData data) {
        super(elementType, mappingMode, referenceMode, indices);
        // Shares the given index list and vector store without copying them.
        this.data = data;
    }

    VertexElementFVector(VertexElementType elementType) {
        super(elementType);
        this.data = CurveData.ofVector2(10);
        indices.listener.next = attributes;
    }

    @Override
    final int dataCount() {
        return data.size();
    }

    @Override
    final void removeAt(int index) {
        data.setCount(index);
    }

    @Override
    final int distinctCount() {
        HashSet<FVector4> distinctData = new HashSet<FVector4>();
        for (int i = 0; i < data.size(); i++) {
            // Vectors are deduplicated with FVector4 equals and hashCode.
            distinctData.add(Struct.byVal(data.getVector(i)));
        }
        return distinctData.size();
    }

    @Override
    final void copyElement(int targetIndex, VertexElement src, int index) {
        data.replaceVector4(targetIndex, ((VertexElementFVector) src).data.getVector(index));
    }

    @Override
    final int appendElement(VertexElement src, int index) {
        // Returns the position of the appended vector, which is the size before the add.
        int targetIndex = data.size();
        data.addVector4(((VertexElementFVector) src).data.getVector(index));
        return targetIndex;
    }

    /**
     * Copy all properties of this element into a new vertex element with same type
     *
     * @param into The new vertex element to store the copied data
     */
    public void copyTo(VertexElementFVector into) {
        copyFields(into, true, true);
    }

    final void copyFields(VertexElementFVector target, boolean cloneData, boolean cloneIndices) {
        // The target is cleared first, so its old contents are replaced. With both flags false, it
        // ends up empty but still takes the mode and name.
        target.indices.clear();
        if (cloneIndices) {
            target.indices.appendList(indices);
        }
        target.data.clear();
        if (cloneData) {
            target.data.appendStore(data);
        }
        target.setMappingMode(getMappingMode());
        target.setReferenceMode(getReferenceMode());
        target.setName(getName());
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
        // Builds the base vector type; subclasses override clone to keep their own type.
        VertexElementFVector cloned = new VertexElementFVector(this.elementType);
        cloned.mappingMode = this.mappingMode;
        cloned.referenceMode = this.referenceMode;
        this.copyFields(cloned, cloneData, cloneIndices);
        return cloned;
    }

    /**
     * Get all elements in this vertex element
     */
    public List<FVector4> getData() {
        return data;
    }

    /**
     * Set the data array with an {@code FVector4[]} array indicating its data values.
     *
     * @param data A vector array indicating the data to set
     */
    public void setData(FVector4[] data) {
        // Null is rejected before clearing, so the existing data survives a null argument.
        // Otherwise the old vectors are replaced, not appended to.
        if (data == null) {
            throw new IllegalArgumentException("Argument data cannot be null");
        }
        this.data.clear();
        this.data.addVector4Array(data);
    }

    /**
     * Set the data array with an {@code FVector3[]} array indicating its data values.
     *
     * @param data A vector array indicating the data to set
     */
    public void setData(FVector3[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Argument data cannot be null");
        }
        this.data.clear();
        this.data.addVector3Array(data);
    }

    /**
     * Set the data array with an {@code FVector2[]} array indicating its data values.
     *
     * @param data A vector array indicating the data to set
     */
    public void setData(FVector2[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Argument data cannot be null");
        }
        this.data.clear();
        this.data.addVector2Array(data);
    }

    @Override
    public void clear() {
        data.clear();
        indices.clear();
    }
}
