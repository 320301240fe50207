/*
 * Holds one Vector3, created as a new default vector in the constructor.
 */
package com.aspose.threed;

final class OffsetVector extends GeometryVertexAccess {
    Vector3 vector;

    public OffsetVector() {
        this.vector = new Vector3();
    }
}
