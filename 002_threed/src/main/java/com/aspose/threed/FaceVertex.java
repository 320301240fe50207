/*
 * Holds the vertex, texture-coordinate and normal indices of one face corner as a mutable value;
 * the OBJ importer reads these fields to build polygons and per-corner UV and normal indices.
 * Equality and hashing both use all three fields, so corners that compare equal also hash alike.
 * clone and copyFrom copy the three ints, so a copy is independent of its source.
 */
package com.aspose.threed;

import java.io.Serializable;

final class FaceVertex implements Struct, Serializable
{
    static final long serialVersionUID = 1365899396L;
    public int vertexIndex;
    public int texCoordIndex;
    public int normalIndex;

    @Override
    public String toString() {
        // A corner with vertex 3, no texture coordinate and normal 5 prints as "3/0/5".
        return String.format("%d/%d/%d", vertexIndex, texCoordIndex, normalIndex);
    }
    
    public FaceVertex() {
    }
    
    private FaceVertex(final FaceVertex other) {
        this.vertexIndex = other.vertexIndex;
        this.texCoordIndex = other.texCoordIndex;
        this.normalIndex = other.normalIndex;
    }
    
    /**
     * A null argument leaves all three indices unchanged.
     */
    public void set(final FaceVertex other) {
        if (null == other) {
            return;
        }
        this.vertexIndex = other.vertexIndex;
        this.texCoordIndex = other.texCoordIndex;
        this.normalIndex = other.normalIndex;
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof FaceVertex)) {
            return false;
        }
        final FaceVertex faceVertex = (FaceVertex)o;
        return this.vertexIndex == faceVertex.vertexIndex && this.texCoordIndex == faceVertex.texCoordIndex && this.normalIndex == faceVertex.normalIndex;
    }
    
    @Override
    public int hashCode() {
        final HashBuilder hashBuilder = new HashBuilder();
        hashBuilder.append(this.vertexIndex);
        hashBuilder.append(this.texCoordIndex);
        hashBuilder.append(this.normalIndex);
        return hashBuilder.hashCode();
    }
    
    @Override
    public Object clone() {
        return new FaceVertex(this);
    }

	/**
	 * The cast throws ClassCastException for any non-FaceVertex argument, while a null argument
	 * passes through to set and is ignored.
	 */
	@Override
	public void copyFrom(Object obj) {
		this.set((FaceVertex)obj);
	}
}
