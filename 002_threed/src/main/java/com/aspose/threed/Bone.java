package com.aspose.threed;

/**
 * A bone of a skin deformer: the node it follows, its bind transforms and one weight per control
 * point of the skinned geometry.
 */
public class Bone extends A3DObject {
    private Node node;
    private Matrix4 transform = new Matrix4();
    /**
     * The node's global transform at binding time.
     */
    Matrix4 boneTransform = new Matrix4();
    double[] weights = new double[0];
    int numWeights;

    public Bone() {
        this("");
    }

    public Bone(String name) {
        super(name);
    }

    public Node getNode() {
        return node;
    }

    public void setNode(Node value) {
        this.node = value;
    }

    public Matrix4 getTransform() {
        return transform;
    }

    public void setTransform(Matrix4 value) {
        this.transform = value;
    }

    /**
     * The bind transform writers write: the one a reader filled in, or, while it is still the zero
     * matrix (a bone built in code), the node's global transform.
     */
    Matrix4 getBoneTransform() {
        return node != null && boneTransform.equals(new Matrix4()) ? node.evaluateGlobalTransform(true) : boneTransform;
    }

    /**
     * Sets the number of control points the weights cover; weights already set are kept.
     */
    public void setVertexCount(int count) {
        if (count > weights.length)
            weights = java.util.Arrays.copyOf(weights, count);
        numWeights = count;
    }

    public double getWeight(int index) {
        return index < numWeights ? weights[index] : 0;
    }

    /**
     * Sets the weight of a control point, growing the weight table when needed.
     */
    public void setWeight(int index, double weight) {
        if (index >= numWeights)
            setVertexCount(index + 1);
        weights[index] = weight;
    }
}
