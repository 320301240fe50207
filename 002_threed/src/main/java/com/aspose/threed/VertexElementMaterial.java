/*
 * Material element that keeps only indices and no per-vertex data. It starts with ALL_SAME mapping
 * and INDEX reference mode, and its single-value operations throw UnsupportedOperationException.
 */
package com.aspose.threed;

public class VertexElementMaterial extends VertexElement {

    public VertexElementMaterial() {
        super(VertexElementType.MATERIAL);
        this.mappingMode = MappingMode.ALL_SAME;
        this.referenceMode = ReferenceMode.INDEX;
        indices.listener.next = attributes;
    }

    /**
     * There is no data list, so data counts as present only when at least one index exists.
     */
    @Override
    final boolean hasData() {
        if (indices.size() > 0)
            return true;
        return false;
    }

    @Override
    final int dataCount() {
        return 0;
    }

    @Override
    final void removeAt(int vertexIdx) {
        throw new UnsupportedOperationException();
    }

    @Override
    final int distinctCount() {
        return 0;
    }

    @Override
    final int appendElement(VertexElement source, int srcIdx) {
        throw new UnsupportedOperationException();
    }

    @Override
    final void copyElement(int sourceIdx, VertexElement sourceElement, int targetIdx) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void clear() {
        this.indices.clear();
    }

    /**
     * cloneDirect has no effect since there is no data. Indices are copied only when cloneIndice
     * is true.
     */
    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementMaterial r = new VertexElementMaterial();
        if (cloneIndice)
            r.indices.appendList(this.indices);
        r.mappingMode = this.mappingMode;
        r.referenceMode = this.referenceMode;
        r.setName(this.getName());
        return r;
    }
}
