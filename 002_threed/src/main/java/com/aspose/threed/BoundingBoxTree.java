package com.aspose.threed;

final class BoundingBoxTree {
    BoundingBox[] boxes;
    private int[] parents;
    private IntXYPair[] children;

    private int leafCount() {
        return children.length + 1;
    }

    /// <summary>
    /// Builds a binary tree over the leaf boxes using their sorted codes.
    /// Leaves are stored at even positions, inner nodes at odd positions.
    /// </summary>
    public BoundingBoxTree(TemplateList<BoundingBox> boundingBoxes, long[] boxCodes) {
        this.keys = boxCodes;
        int totalBoxes = 2 * boundingBoxes.size() - 1;
        this.boxes = StructArrays.BOUNDING_BOX.newArray(totalBoxes);
        this.parents = new int[totalBoxes];
        for (int i = 0; i < this.parents.length; i++) {
            this.parents[i] = -1;
        }

        this.children = StructArrays.INT_PAIR.newArray(boundingBoxes.size() - 1);
        for (int i = 0; i < children.length; i++) {
            children[i] = new IntXYPair(-1, -1);
        }
        for (int node = 0; node < this.children.length; node++) {
            // find the other end of the range covered by this inner node
            int ni = this.findRangeEnd(node);
            int left = node, right = ni;
            if (left > right) {
                int tmp = left;
                left = right;
                right = tmp;
            }
            // Find the position that splits the { left,right } range into two halves:
            int barrier1 = this.findSplit(left, right);
            int barrier2 = barrier1 + 1;
            int leftChild, rightChild;
            if (barrier1 == left)
                leftChild = (barrier1 << 1);
            else
                leftChild = (barrier1 << 1) + 1;

            if (barrier2 == right)
                rightChild = barrier2 << 1;
            else
                rightChild = (barrier2 << 1) + 1;
            //  Update children and their parents:
            this.children[node].x = leftChild;
            this.children[node].y = rightChild;
            int boxPos1 = 2 * node + 1;
            int boxPos2 = 2 * node + 1;
            this.parents[leftChild] = boxPos1;
            this.parents[rightChild] = boxPos2;
        }
        this.update(boundingBoxes);
    }

    private long[] keys;

    // length of the common prefix of the keys at i and j, or -1 when j is out of range
    private int delta(int i, int j) {
        if (j < 0 || j >= keys.length)
            return -1;
        if (this.keys[i] == this.keys[j])
            return 32 + Integer.numberOfLeadingZeros(i ^ j);
        int ki = (int) this.keys[i];
        int kj = (int) this.keys[j];
        return Integer.numberOfLeadingZeros(ki ^ kj);
    }

    /**
     * // Find the last index of the range of keys that have a longer common
     * // prefix with the key at this branch node than the node's common prefix
     * // length.
     *
     * @param png
     */
    private int findRangeEnd(int png) {
        int step = 0;
        int lim = 128;
        int dir;
        int deltaMin;
        {
            int roundUp, roundDown;
            roundUp = this.delta(png, png + 1);
            roundDown = this.delta(png, png - 1);
            // sign of the difference gives the direction
            dir = (roundUp - roundDown > 0 ? 1 : 0) - (roundUp - roundDown < 0 ? 1 : 0);
            deltaMin = this.delta(png, png - dir);
            while (this.delta(png, (png + dir * lim)) > deltaMin) {
                lim = lim << 2;
            }
            // Then use binary search to find the end of the range
            lim = lim / 2;
            while (lim > 0) {
                int newStp = (step + lim);
                if (this.delta(png, (png + dir * newStp)) > deltaMin) {
                    step = newStp;
                }
                lim = lim / 2;
            }
        }
        return png + dir * step;
    }

    // Binary search in [first, last] for the last position whose common prefix
    // with keys[first] is longer than the common prefix of the whole range.
    private int findSplit(int first, int last) {
        int commonPrefix = this.delta(first, last);
        int split = first;
        int stride = last - first;
        do {
            stride = (stride + 1) >> 1;
            int middle = split + stride;
            int delta;
            if (middle < last) {
                delta = this.delta(first, middle);
                if (delta > commonPrefix) {
                    split = middle;
                }
            }
        }
        while (stride > 1);
        return split;
    }

    // recompute the inner boxes bottom-up from the updated leaf boxes
    public final void update(TemplateList<BoundingBox> boundingBoxes) {
        if (boundingBoxes.size() != this.leafCount())
            throw new IllegalStateException("must have the same number of updated boxes as original");
        // leaves are stored at even positions
        for (int i = 0; i < boundingBoxes.size(); i++)
            this.boxes[i << 1] = (boundingBoxes.get(i));

        int[] refs = new int[this.children.length];
        int rPoser = 0;
        while (rPoser < this.leafCount()) {
            int boxIndex = rPoser << 1;
            while (true) {
                boxIndex = this.parents[boxIndex];
                int pairIndex = (boxIndex - 1) / 2;
                if (refs[pairIndex]++ != 0) //  the first child to arrive stops here, the second one merges both children
                {
                    this.boxes[boxIndex] = Struct.byVal(this.boxes[this.children[pairIndex].x]);
                    this.boxes[boxIndex].merge(this.boxes[this.children[pairIndex].y]);

                    // stop at the root
                    if (boxIndex == 1) {
                        break;
                    }
                } else {
                    break;
                }

            }
            rPoser++;
        }
    }

    private static boolean isEven(int index) {
        return (index % 2 == 0);
    }

    private static boolean isOdd(int index) {
        return (index % 2 == 1);
    }

    // counts how many of the three values are near zero
    static int countInvalid(double vertexX, double vertexY, double vertexZ) {
        int invalid = 0;
        if (ValueHelpers.isNearZero(vertexX))
            invalid++;
        if (ValueHelpers.isNearZero(vertexY))
            invalid++;
        if (ValueHelpers.isNearZero(vertexZ))
            invalid++;
        return invalid;
    }

    public final VertexIndexBuffer findPointOverlaps(boolean checkForInvalidFaces, boolean sortResult,
                                                     TemplateList<FVector3> otherPositions) {
        VertexIndexBuffer result = new VertexIndexBuffer();
        int[] intStack = new int[64];
        for (int i = 0; i < otherPositions.size(); i++) {
            FVector3 p = otherPositions.get(i);
            // Recursion replaced
            int stackTop = -1;
            int lChild, rChild;
            int node = 1;
            do {
                int pairIndex = (node - 1) / 2;
                lChild = this.children[pairIndex].x;
                rChild = this.children[pairIndex].y;

                boolean l_check = this.testPointNode(result, sortResult, checkForInvalidFaces, lChild, i, p);
                boolean r_check = this.testPointNode(result, sortResult, checkForInvalidFaces, rChild, i, p);
                if (!l_check && !r_check) {
                    if (stackTop >= 0) {
                        node = intStack[stackTop--];
                    } else {
                        break;
                    }
                } else {
                    node = l_check ? lChild : rChild;
                    if (l_check && r_check) {
                        // remember the right child for later
                        intStack[++stackTop] = rChild;
                    }
                }
            }
            while (true);
        }
        return result;
    }

    public final VertexIndexBuffer findBoxOverlaps(boolean checkForInvalidFaces, boolean sortResult,
                                                   BoundingBox[] otherBoxes) {
        VertexIndexBuffer result = new VertexIndexBuffer();
        int[] intStack = new int[64];
        for (int i = 0; i < otherBoxes.length; i++) {
            BoundingBox p = Struct.byVal(otherBoxes[i]);
            // Recursion replaced
            int stackTop = -1;
            int lChild, rChild;
            int node = 1;
            do {
                int pairIndex = (node - 1) / 2;
                lChild = this.children[pairIndex].x;
                rChild = this.children[pairIndex].y;


                boolean l_overlap = this.testBoxNode(result, sortResult, checkForInvalidFaces, lChild, i, p);
                boolean r_overlap = this.testBoxNode(result, sortResult, checkForInvalidFaces, rChild, i, p);

                // Termination case:
                if (!l_overlap && !r_overlap) {
                    if (stackTop >= 0) {
                        node = intStack[stackTop--];
                    } else {
                        break;
                    }
                } else {
                    node = l_overlap ? lChild : rChild;
                    if (l_overlap && r_overlap) {
                        // remember the right child for later
                        intStack[++stackTop] = rChild;
                    }
                }
            }
            while (true);
        }
        return result;
    }

    // records a hit for leaves and tells whether an inner node has to be visited
    private boolean testBoxNode(VertexIndexBuffer result, boolean sortResult, boolean termIfInvalid, int child, int i, BoundingBox p) {
        boolean didIntersect = this.boxes[child].overlapsWith(p);
        if (didIntersect && isEven(child)) {

            int ahit = child / 2;
            if (!termIfInvalid || ahit != i) {
                if (sortResult)
                    result.add(ahit, i);
                else
                    result.add(i, ahit);
            }
        }
        return didIntersect && isOdd(child);
    }

    private boolean testPointNode(VertexIndexBuffer result, boolean sortResult, boolean termIfInvalid, int child, int i, FVector3 p) {
        boolean didIntersect = this.boxes[child].containsPoint(p);
        if (didIntersect && isEven(child)) {

            int ahit = child / 2;
            if (!termIfInvalid || ahit != i) {
                if (sortResult)
                    result.add(ahit, i);
                else
                    result.add(i, ahit);
            }
        }
        return didIntersect && isOdd(child);
    }

}
