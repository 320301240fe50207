/*
 * Holds animation data for one node: the node, its source and target indices, sorted position,
 * scale and rotation key arrays, and a working position and transform. toString labels the state
 * by name and both indices.
 */
package com.aspose.threed;

class NodeAnimationState {

    public Node node;

    public int index;

    public Vector3 position = new Vector3();

    public String name;

    public int sourceIndex;

    public int targetIndex;

    public SortedArray<Vector3> positionKeys;

    public SortedArray<Vector3> scaleKeys;

    public SortedArray<Quaternion> rotationKeys;

    public Matrix4 transform = new Matrix4();


    public NodeAnimationState() {
    }

    public NodeAnimationState(int hierarchyTime, Node node, int sourceIndex, int targetIndex) {
        // A state built this way starts at index 0, and its name stays null until set, so toString
        // prints "null" for the name.
        this.index = 0;
        this.node = node;
        this.sourceIndex = sourceIndex;
        this.targetIndex = targetIndex;
    }


    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // Produces "name/H<sourceIndex>/I<targetIndex>", e.g. "hip/H2/I5" for source
        // index 2 and target index 5.
        sb.append(String.format("%s/H%d/I%d", name, this.sourceIndex, this.targetIndex));
        return sb.toString();
    }
}
