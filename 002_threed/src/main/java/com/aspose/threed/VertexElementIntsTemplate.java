/*
 * Keeps per-vertex integer values in an IndexList beside the inherited indices, and implements
 * counting, distinct counting, resizing, single-value copy and append, bulk copy and clone over
 * that list. Bulk copying runs through copyInto, which copyTo, clone and the polygon-group and
 * smoothing-group elements all use.
 */
package com.aspose.threed;

import java.util.HashSet;
import java.util.List;

public class VertexElementIntsTemplate extends VertexElement {
    final IndexList data;

    VertexElementIntsTemplate(VertexElementType elementType, MappingMode mappingMode, ReferenceMode refMode, IndexList indices, IndexList data) {
        super(elementType, mappingMode, refMode, indices);
        this.data = data;
    }

    /**
     * Chains the listener of both the inherited indices and the new data list to the inherited
     * attributes, which the other constructor does not do.
     */
    VertexElementIntsTemplate(VertexElementType vt) {
        super(vt);
        indices.listener.next = attributes;
        data = new IndexList();
        data.listener.next = attributes;
    }

    @Override
    final int dataCount() {
        return this.data.size();
    }

    @Override
    final void removeAt(int vertexIdx) {
        this.data.setLengthWith(vertexIdx, 0);
    }

    /**
     * Counts distinct values among the first size() entries of the backing array, so data [3, 3,
     * 7] gives 2 and an empty list gives 0.
     */
    @Override
    final int distinctCount() {
        HashSet<Integer> set = new HashSet<Integer>();
        for (int i = 0; i < data.size(); i++) {
            set.add(this.data.values[i]);
        }
        return set.size();
    }

    @Override
    final void copyElement(int sourceIdx, VertexElement sourceElement, int targetIdx) {
        this.data.replace(sourceIdx, ((VertexElementIntsTemplate) sourceElement).data.values[targetIdx]);
    }

    /**
     * Returns the size before appending, which is the position of the copied value: with 4 values
     * present the result is 4. The source must be int-based for the cast to succeed.
     */
    @Override
    final int appendElement(VertexElement source, int srcIdx) {
        int r = this.data.size();
        this.data.appendInt(((VertexElementIntsTemplate) source).data.values[srcIdx]);
        return r;
    }

    public void copyTo(VertexElementIntsTemplate another) {
        copyInto(another, true, true);
    }

    /**
     * Both target lists are cleared first, so a false flag leaves that list empty. Mapping mode,
     * reference mode and name are always copied.
     */
    final void copyInto(VertexElementIntsTemplate another, boolean includeData, boolean includeIndices) {
        another.indices.clear();
        if (includeIndices)
            another.indices.appendList(this.indices);
        another.data.clear();
        if (includeData) {
            another.data.appendList(this.data);
        }
        another.setMappingMode(this.getMappingMode());
        another.setReferenceMode(this.getReferenceMode());
        another.setName(this.getName());
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementIntsTemplate r = new VertexElementIntsTemplate(this.elementType);
        r.mappingMode = this.mappingMode;
        r.referenceMode = this.referenceMode;
        copyInto(r, cloneDirect, cloneIndice);
        return r;
    }

    public List<Integer> getData() {
        return data;
    }

    /**
     * Stores a copy of the array, so later edits to the caller's array do not reach this element;
     * null is rejected.
     */
    public void setData(int[] data) {
        if (data == null)
            throw new IllegalArgumentException("Argument data cannot be null");
        this.data.setBackingArray(data.clone());
    }

    @Override
    public void clear() {
        this.data.clear();
        this.indices.clear();
    }
}
