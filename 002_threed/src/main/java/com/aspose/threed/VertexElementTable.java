/*
 * Groups vertex elements by their VertexElementType ordinal, so callers can fetch the index-th
 * element of a type or count them. One array per type is created lazily, with room for 15 type
 * ordinals. addElement appends in insertion order, so building from a Geometry keeps the
 * geometry's element order within each type. Lookups return null or 0 for an empty table, an
 * unknown type or an out-of-range index.
 */
package com.aspose.threed;

/**
 * Helper class corresponding to the geometry object for the vertex elements data query.
 */
final class VertexElementTable
{
    /**
     * Indexed by type ordinal; each inner array stays null until an element of that type is added.
     */
    private VertexElement[][] elementsByType;

    public VertexElementTable()
    {
    }

    public VertexElementTable(Geometry mesh)
    {
        for (VertexElement elem : mesh.vertexElements)
        {
            this.addElement(elem);
        }
    }

    /**
     * 通过参数获取一个VertexElement
     */
    public final VertexElement getElement(VertexElementType element, int index)
    {
        int x = element.ordinal();
        if (this.elementsByType == null || x < 0 || x >= this.elementsByType.length)
        {
            return null;
        }

        VertexElement[] vertexElementStores = this.elementsByType[x];
        if (vertexElementStores == null || index < 0 || index >= vertexElementStores.length)
        {
            return null;
        }

        return vertexElementStores[index];
    }

    /**
     * Get the element count of the VertexElementType
     */
    final int getCount(VertexElementType element)
    {
        int x = element.ordinal();
        if (this.elementsByType == null || x < 0 || x >= this.elementsByType.length)
        {
            return 0;
        }

        VertexElement[] vertexElements = this.elementsByType[x];
        if (vertexElements == null)
        {
            return 0;
        }

        return vertexElements.length;
    }

    /**
     * 添加一个顶点元素
     */
    public final void addElement(VertexElement obj)
    {
        // Elements whose type ordinal is 15 or more are not stored.
        if (this.elementsByType == null)
        {
            this.elementsByType = new VertexElement[15][];
        }
        int x = obj.elementType.ordinal();
        if (x < 0 || x >= this.elementsByType.length)
        {
            return;
        }

        VertexElement[] vertexElementStores = this.elementsByType[x];
        int length = vertexElementStores == null ? 0 : vertexElementStores.length;
        // Each add copies the type's array into a new one a slot longer; the third element of a
        // type copies the two before it.
        vertexElementStores = new VertexElement[length + 1];
        if (length > 0)
        {
            System.arraycopy(this.elementsByType[x], 0, vertexElementStores, 0, length);
        }

        vertexElementStores[length] = obj;
        this.elementsByType[x] = vertexElementStores;

    }
}
