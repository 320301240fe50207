package com.aspose.threed;

import java.util.HashSet;
import java.util.List;

/**
 * This class stores 64-bit floating point number vertex data
 */
public class VertexElementDoublesTemplate extends VertexElement {
    final WeightList data;

    VertexElementDoublesTemplate(VertexElementType elementType, MappingMode mappingMode, ReferenceMode referenceMode, IndexList indices, WeightList data) {
        // Shares the given index and data lists without copying them.
        super(elementType, mappingMode, referenceMode, indices);
        this.data = data;
    }

    VertexElementDoublesTemplate(VertexElementType elementType) {
        super(elementType);
        // Both the index list and the data list report to this element's attributes node.
        indices.listener.next = attributes;
        data = new WeightList();
        data.increment().next = attributes;
    }

    /**
     * Copy all properties of this element into a new vertex element with same type
     *
     * @param target The new vertex element to store the copied data
     */
    public void copyTo(VertexElementDoublesTemplate target) {
        copyFields(target, true, true);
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
        // Builds the base template type; subclasses override clone to keep their own type.
        VertexElementDoublesTemplate cloned = new VertexElementDoublesTemplate(this.elementType);
        cloned.mappingMode = this.mappingMode;
        cloned.referenceMode = this.referenceMode;
        this.copyFields(cloned, cloneData, cloneIndices);
        return cloned;
    }

    @Override
    final int dataCount() {
        return data.size();
    }

    @Override
    final void removeAt(int index) {
        data.resize(index, 0.0);
    }

    @Override
    final int distinctCount() {
        HashSet<Double> distinctData = new HashSet<Double>();
        for (int i = 0; i < data.size(); i++) {
            // Values are deduplicated with Double.equals, so all NaNs count once, while 0.0 and
            // -0.0 count as two values.
            distinctData.add(data.data[i]);
        }
        return distinctData.size();
    }

    @Override
    final void copyElement(int targetIndex, VertexElement src, int index) {
        data.set(targetIndex, ((VertexElementDoublesTemplate) src).data.data[index]);
    }

    @Override
    final int appendElement(VertexElement src, int index) {
        // Returns the position of the appended value, which is the size before the add.
        int targetIndex = data.size();
        data.add(((VertexElementDoublesTemplate) src).data.data[index]);
        return targetIndex;
    }

    final void copyFields(VertexElementDoublesTemplate target, boolean cloneData, boolean cloneIndices) {
        // The target is cleared first, so its old contents are replaced. With both flags false, it
        // ends up empty but still takes the mode and name.
        target.indices.clear();
        if (cloneIndices) {
            target.indices.appendList(indices);
        }
        target.data.clear();
        if (cloneData) {
            target.data.addAll(data);
        }
        target.setMappingMode(getMappingMode());
        target.setReferenceMode(getReferenceMode());
        target.setName(getName());
    }

    /**
     * Get all elements in this vertex element
     */
    public List<Double> getData() {
        return data;
    }

    /**
     * Set the data array with an {@code double} array indicating its data values.
     *
     */
    public void setData(final double[] data) {
        if (data == null) {
            throw new IllegalArgumentException("Argument data cannot be null");
        }
        // The caller's array is cloned before it is stored.
        this.data.setArray(data.clone());
    }

    @Override
    public void clear() {
        data.clear();
        indices.clear();
    }
}
