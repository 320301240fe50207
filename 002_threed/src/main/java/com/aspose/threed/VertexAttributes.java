/*
 * Mutable bundle of a vertex's index, position, rotation, four UV sets, normal and binormal; each
 * object field starts as its own new instance.
 */
package com.aspose.threed;

final class VertexAttributes {
    int index;
    FVector3 position = new FVector3();
    Quaternion rotation = new Quaternion();
    FVector2 uv0 = new FVector2(), uv1 = new FVector2(),
            uv2 = new FVector2(), uv3 = new FVector2();
    FVector3 normal = new FVector3(), binormal = new FVector3();

    public VertexAttributes() {
    }
}
