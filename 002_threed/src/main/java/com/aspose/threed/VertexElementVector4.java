/*
 * Deprecated element that holds four-component vectors in a PointCollector beside the inherited
 * indices. Its constructor is private, so instances come from inside the class, as clone does.
 * copyTo and clone both go through copyInto.
 */
package com.aspose.threed;

import java.util.HashSet;
import java.util.List;

/**
 * The holder of vertex elements
 */
@Deprecated
public class VertexElementVector4 extends VertexElement {

    PointCollector data = new PointCollector();

    /**
     * Sets the collector's defaultW from the type: 1.0 for SPECULAR and VERTEX_COLOR, 0 for every
     * other type.
     */
    private VertexElementVector4(VertexElementType type) {
        super(type);
        this.indices.listener.next = attributes;
        switch (type) {
            case SPECULAR:
            case VERTEX_COLOR:
                data.defaultW = 1.0;
                break;
            default:
                data.defaultW = 0;
                break;
        }
    }

    @Override
    final int dataCount() {
        return this.data.size();
    }

    /**
     * vertexIdx is passed to setCount as the count, not used as one position to delete.
     */
    @Override
    final void removeAt(int vertexIdx) {
        this.data.setCount(vertexIdx);
    }

    /**
     * Each vector goes through Struct.byVal before entering the set, and the result is how many
     * distinct entries remain; an empty collector gives 0.
     */
    @Override
    final int distinctCount() {
        HashSet<Vector4> set = new HashSet<Vector4>();
        for (int i = 0; i < data.size(); i++) {
            set.add(Struct.byVal(this.data.getVector(i)));
        }
        return set.size();
    }

    @Override
    final void copyElement(int sourceIdx, VertexElement sourceElement, int targetIdx) {
    }

    /**
     * Returns the count before appending, which is the index of the new vector. The source must be
     * another VertexElementVector4.
     */
    @Override
    final int appendElement(VertexElement source, int srcIdx) {
        int r = this.data.count;
        this.data.addVector(((VertexElementVector4) source).data.getVector(srcIdx));
        return r;
    }

    /**
     * Copy all elements to another VertexElement
     */
    public void copyTo(VertexElementVector4 another) {
        copyInto(another, true, true);
    }

    /**
     * Both target lists are cleared first, so a false flag leaves that list empty; mapping mode,
     * reference mode and name are always copied.
     */
    private void copyInto(VertexElementVector4 another, boolean includeData, boolean includeIndices) {
        another.indices.clear();
        if (includeIndices)
            another.indices.appendList(this.indices);
        another.data.clear();
        if (includeData) {
            another.data.appendAll(this.data);
        }
        another.setMappingMode(this.getMappingMode());
        another.setReferenceMode(this.getReferenceMode());
        another.setName(this.getName());
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementVector4 r = new VertexElementVector4(this.elementType);
        r.mappingMode = this.mappingMode;
        r.referenceMode = this.referenceMode;
        copyInto(r, cloneDirect, cloneIndice);
        return r;
    }

    /**
     * Returns the data, only available when ReferenceMode is DIRECT
     */
    public List<Vector4> getData() {
        return data;
    }

    /**
     * Sets the data of vertex color element
     */
    public void setData(Vector4[] data) {
        if (data == null)
            throw new IllegalArgumentException("Argument data cannot be null");
        this.data.setFromVectors(data.clone());
    }

    @Override
    public void clear() {
        this.data.clear();
        this.indices.clear();
    }
}
