package com.aspose.threed;

/**
 * A vertex of a {@link TriMesh}: a cursor at index in the mesh's vertex storage whose fields are
 * read through the mesh's vertex declaration.
 */
public abstract class Vertex implements Comparable<Vertex> {
    VertexStorage storage;
    int index;

    Vertex() {
    }

    /**
     * Read the vector3 field
     *
     * @param field The field with a Vector3/FVector3 data type
     * @return the field's value as FVector3
     */
    public FVector3 readFVector3(VertexField field) {
        return storage.readFVector3(index, field);
    }

    /**
     * Read the vector2 field
     *
     * @param field The field with a Vector2/FVector2 data type
     * @return the field's value as FVector2
     */
    public FVector2 readFVector2(VertexField field) {
        return storage.readFVector2(index, field);
    }
}
