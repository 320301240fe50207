/*
 * Holds optional transform parts (pre and post rotation, scaling, translation, pivot offset) or a
 * whole matrix, and turns them into one Matrix4. copyFrom merges another instance's non-null parts
 * into this one by cloning them. toMatrix returns a clone of matrix when it is set; otherwise it
 * feeds the set parts to a TransformBuilder in a fixed order.
 */
package com.aspose.threed;

final class InventorTransform {
    public Quaternion preRotation = null;
    public Quaternion postRotation = null;
    public Vector3 scaling = null;
    public Vector3 translation = null;
    public Vector3 pivotOffset = null;
    public Matrix4 matrix = null;

    /**
     * Fields that are null in other keep their current value here, so this merges rather than
     * replaces. A null other throws NullPointerException.
     */
    public final void copyFrom(InventorTransform other) {
        if (other.preRotation != null) {
            this.preRotation = other.preRotation == null ? null : other.preRotation.clone();
        }
        if (other.scaling != null) {
            this.scaling = other.scaling == null ? null : other.scaling.clone();
        }
        if (other.translation != null) {
            this.translation = other.translation == null ? null : other.translation.clone();
        }
        if (other.postRotation != null) {
            this.postRotation = other.postRotation == null ? null : other.postRotation.clone();
        }
        if (other.pivotOffset != null) {
            this.pivotOffset = other.pivotOffset == null ? null : other.pivotOffset.clone();
        }
        if (other.matrix != null) {
            this.matrix = other.matrix == null ? null : other.matrix.clone();
        }
    }

    public final Matrix4 toMatrix() {
        // A set matrix wins outright, and every other field is ignored.
        if (this.matrix != null) {
            return this.matrix == null ? null : this.matrix.clone();
        }
        TransformBuilder builder = new TransformBuilder();
        if (this.translation != null) {
            builder.translate(this.translation);
        }
        // pivotOffset is added before the rotations and scaling and subtracted after them, so on
        // its own it cancels out and only moves the centre they act around.
        if (this.pivotOffset != null) {
            builder.translate(this.pivotOffset);
        }
        if (this.preRotation != null) {
            builder.rotate(this.preRotation);
        }
        if (this.postRotation != null) {
            builder.rotate(this.postRotation);
        }
        if (this.scaling != null) {
            builder.scale(this.scaling);
        }
        // The inverse brackets the scaling with postRotation, so without scaling the two rotations
        // cancel.
        if (this.postRotation != null) {
            builder.rotate(this.postRotation.inverse());
        }
        if (this.pivotOffset != null) {
            builder.translate(Vector3.negative(this.pivotOffset));
        }
        return builder.getMatrix();
    }
}
