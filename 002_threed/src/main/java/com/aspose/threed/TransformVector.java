/*
 * Holds one Vector3, created as a new default vector in the constructor.
 */
package com.aspose.threed;

final class TransformVector extends GeometryVertexAccess {
    Vector3 vector;

    public TransformVector() {
        this.vector = new Vector3();
    }
}
