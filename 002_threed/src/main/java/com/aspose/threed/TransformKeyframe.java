/*
 * Plain mutable record pairing a time with position, rotation and scale.
 */
package com.aspose.threed;

final class TransformKeyframe {
    float time;
    /**
     * Each vector and quaternion field starts as a fresh default object.
     */
    FVector3 position = new FVector3();
    Quaternion rotation = new Quaternion();
    FVector3 scale = new FVector3();
}
