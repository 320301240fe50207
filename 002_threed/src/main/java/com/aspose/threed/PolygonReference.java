package com.aspose.threed;

import java.io.Serializable;

/// <summary>
/// Reference to a triangle by mesh, object and triangle index
/// </summary>
final class PolygonReference implements Struct, Serializable {
    /**
     * The index of the mesh that this polygon belongs to
     */
    public int meshId;
    /**
     * The ID of the object that this polygon belongs to
     */
    public int objectId;

    /**
     * The index of the triangle
     */
    public int triangleIndex;
    static final long serialVersionUID = -670415534L;

    /// <summary>
    /// Create a PolygonReference with given ids
    /// </summary>
    /// <param name="mesh_">The ID of the mesh that this polygon belong to</param>
    /// <param name="object_">The ID of the object that this polygon belong to</param>
    /// <param name="index_">The index of the triangle</param>
    public PolygonReference(int mesh_, int object_, int index_) {
        meshId = mesh_;
        objectId = object_;
        triangleIndex = index_;
    }

    /**
     * Return human readable representation of this instance
     *
     * @return Human readable representation string of the reference
     */
    public final String toString() {
        return String.format("mid=%s, oid=%s,tri=%s", meshId, objectId, triangleIndex);
    }

    public PolygonReference() {
    }

    private PolygonReference(PolygonReference other) {
        meshId = other.meshId;
        objectId = other.objectId;
        triangleIndex = other.triangleIndex;
    }

    /**
     * Copy all fields from the other reference, does nothing if it is null
     */
    public final void assignFrom(PolygonReference other) {
        if ((other) == (null)) return;
        meshId = other.meshId;
        objectId = other.objectId;
        triangleIndex = other.triangleIndex;
    }

    /**
     * <inheritdoc/>
     */
    public final int hashCode() {
        HashCodeBuilder hc = new HashCodeBuilder();
        hc.append(meshId);
        hc.append(objectId);
        hc.append(triangleIndex);
        return hc.hashCode();
    }

    /**
     * <inheritdoc/>
     */
    public final boolean equals(Object obj) {
        if (!(obj instanceof PolygonReference)) return false;

        PolygonReference other = (PolygonReference) obj;
        if ((meshId) != (other.meshId)) return false;
        if ((objectId) != (other.objectId)) return false;
        if ((triangleIndex) != (other.triangleIndex)) return false;
        return true;
    }

    /**
     * <inheritdoc/>
     */
    public final Object clone() {
        return new PolygonReference(this);
    }

    public final void copyFrom(Object source) {
        assignFrom((PolygonReference) source);
    }
}
