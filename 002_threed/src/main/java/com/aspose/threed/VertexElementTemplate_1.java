package com.aspose.threed;

import java.util.List;

/**
 * Represents a template vertex element.
 */
public abstract class VertexElementTemplate_1<T> extends VertexElement implements IIndicedVertexElement {

    final er indices = new er();

    final l<T> data = new l<T>();

    VertexElementTemplate_1(VertexElementType type) {
        super(type);
        this.indices.c.a = this.e;
        this.data.d.a = this.e;
    }

    /**
     * Copy the vertex element data and indices to the target
     * vertex element.
     *
     * Etc. copying a UV channel from source to destination, this method will copy
     * it's data, indices, mapping and reference mode, name
     *
     * @param target The target vertex element to receive data, indices, etc.
     */
    public void copyTo(VertexElementTemplate_1<T> target) {
        this.copyInto(target, true, true);
    }

    @Override
    final boolean a() {
        // DIRECT needs data, INDEX needs indices and INDEX_TO_DIRECT needs both; any other mode
        // returns false.
        switch (this.d) {
        case DIRECT:
            if (this.data.c > 0) {
                return true;
            }
            break;
        case INDEX:
            if (this.indices.b > 0) {
                return true;
            }
            break;
        case INDEX_TO_DIRECT:
            if (this.indices.b > 0 && this.data.c > 0) {
                return true;
            }
            break;
        default:
            break;
        }
        return false;
    }
    final void copyInto(VertexElementTemplate_1<T> target, boolean copyData, boolean copyIndices) {
        // The target is cleared even when a copy flag is false, so a skipped part ends up empty
        // rather than keeping the target's old content.
        target.indices.clear();
        if (copyIndices) {
            target.indices.a(this.indices);
        }

        target.data.clear();
        if (copyData) {
            target.data.addAll(this.data);
        }
        // Mapping mode, reference mode and name are copied regardless of the flags.
        target.setMappingMode(this.getMappingMode());
        target.setReferenceMode(this.getReferenceMode());
        target.setName(this.getName());
    }

    /**
     * Get the data which stores the concrete data for this vertex element.
     *
     * @return The data array of this vertex element.
     */
    public List<T> getData() {
        // This returns the element's own list, not a copy, so changes made through it change this
        // element.
        return this.data;
    }

    /**
     *  Gets the index array.
     *
     * @return The index array.
     */
    @Override
    public List<Integer> getIndices() {
        return this.indices;
    }

    /**
     * Sets the data of the vertex element
     * @param data The data for this vertex element.
     */
    public void setData(T[] data) {
        if (null == data
        ) {
            throw new IllegalArgumentException("Argument data cannot be null");

        } else {
            // The array is cloned so later writes to the caller's array don't reach this element;
            // the clone is shallow, so the T objects are still shared.
            this.data.a((T[])data.clone());
        }
    }

    /**
     * Set the indices for this vertex element.
     *
     * @param indices The indices for this vertex element.
     */
    public void setIndices(int[] indices) {
        if (null == indices
        ) {
            throw new IllegalArgumentException("Argument data cannot be null");

        } else {
            this.indices.a(indices.clone());
        }
    }

    /**
     * Clear the data and indice for the current vertex element.
     */
    @Override
    public void clear() {
        this.data.clear();
        this.indices.clear();
    }
}
