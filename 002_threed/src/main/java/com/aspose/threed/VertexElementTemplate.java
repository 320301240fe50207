/*
 * Generic form of the integer element: values of type T live in a TemplateList, and counting,
 * resizing, single-value copy and append, and bulk copy work over it. copyInto serves copyTo and
 * subclasses' clone, and the constructor chains both lists' trackers to the inherited attributes.
 */
package com.aspose.threed;

import java.util.HashSet;
import java.util.List;

public abstract class VertexElementTemplate<T> extends VertexElement {

    final TemplateList<T> data = new TemplateList<T>();

    VertexElementTemplate(VertexElementType vt) {
        super(vt);
        indices.listener.next = attributes;
        data.tracker.next = attributes;
    }

    @Override
    final int dataCount() {
        return this.data.size();
    }

    @Override
    final void removeAt(int vertexIdx) {
        this.data.setSize(vertexIdx);
    }

    /**
     * Relies on the equals and hashCode of T; for Boolean values true, false, true the result is
     * 2.
     */
    @Override
    final int distinctCount() {
        HashSet<T> set = new HashSet<T>();
        for (int i = 0; i < data.size(); i++) {
            set.add(this.data.get(i));
        }
        return set.size();
    }

    @Override
    final void copyElement(int sourceIdx, VertexElement sourceElement, int targetIdx) {
        this.data.set(sourceIdx, ((VertexElementTemplate<T>) sourceElement).data.get(targetIdx));
    }

    /**
     * Returns the size before the append, which is where the copied value lands: with 5 values
     * present the result is 5.
     */
    @Override
    final int appendElement(VertexElement source, int srcIdx) {
        int r = this.data.size();
        this.data.add((T) ((VertexElementTemplate) source).data.get(srcIdx));
        return r;
    }

    public void copyTo(VertexElementTemplate<T> another) {
        copyInto(another, true, true);
    }

    /**
     * Both target lists are cleared first, so passing false leaves that list empty.
     */
    final void copyInto(VertexElementTemplate<T> another, boolean includeData, boolean includeIndices) {
        another.indices.clear();
        if (includeIndices)
            another.indices.appendList(this.indices);
        another.data.clear();
        if (includeData) {
            another.data.addAll(this.data);
        }
        another.setMappingMode(this.getMappingMode());
        another.setReferenceMode(this.getReferenceMode());
        another.setName(this.getName());
    }

    public List<T> getData() {
        return data;
    }

    /**
     * Array clone is shallow: the array is copied but its elements are shared with the caller;
     * null is rejected.
     */
    public void setData(T[] data) {
        if (data == null)
            throw new IllegalArgumentException("Argument data cannot be null");
        this.data.setElements(data.clone());
    }

    @Override
    public void clear() {
        this.data.clear();
        this.indices.clear();
    }
}
