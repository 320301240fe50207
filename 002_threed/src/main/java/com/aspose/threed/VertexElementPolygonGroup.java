/*
 * Integer element of fixed POLYGON_GROUP type; clone delegates to copyInto, so each false flag
 * leaves that part of the copy empty.
 */
package com.aspose.threed;

public class VertexElementPolygonGroup extends VertexElementIntsTemplate {
    public VertexElementPolygonGroup() {
        super(VertexElementType.POLYGON_GROUP);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementPolygonGroup r = new VertexElementPolygonGroup();
        this.copyInto(r, cloneDirect, cloneIndice);
        return r;
    }
}
