/*
 * Float-vector element of fixed SPECULAR type; clone makes a new instance and hands both flags to
 * copyFields.
 */
package com.aspose.threed;

public class VertexElementSpecular extends VertexElementFVector {
    public VertexElementSpecular() {
        super(VertexElementType.SPECULAR);
    }

    @Override
    public VertexElement clone(boolean cloneDirect, boolean cloneIndice) {
        VertexElementSpecular r = new VertexElementSpecular();
        copyFields(r, cloneDirect, cloneIndice);
        return r;
    }
}
