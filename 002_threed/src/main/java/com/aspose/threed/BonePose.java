/*
 * Pairs a scene node with a bone matrix and a flag saying whether that matrix is local.
 */
package com.aspose.threed;

public class BonePose {
    private Node node;

    public Node getNode() {
        return this.node;
    }

    public void setNode(Node value) {
        this.node = value;
    }

    private Matrix4 matrix = new Matrix4();

    /**
     * The bone matrix
     */
    public Matrix4 getMatrix() {
        return Struct.byVal(this.matrix);
    }

    /**
     * Copies into the matrix created with the object instead of replacing the field.
     */
    public void setMatrix(Matrix4 value) {
        this.matrix.copyFrom(value);
    }

    private boolean local;

    public boolean isLocal() {
        return this.local;
    }

    public void setLocal(boolean value) {
        this.local = value;
    }

}
