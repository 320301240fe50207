/*
 * Builds per-vertex adjacency for a U3D line set. For each recorded vertex pair it keeps a
 * reference count, the pair indices and the opposite vertices. build sizes the table from the
 * holder's vertex total and indexes the pairs seen so far. reset then appends only the pairs added
 * since, without growing the table. lookup hands out one vertex's lists.
 */
package com.aspose.threed;

final class SegmentIndex {
    /**
     * The line set whose segmentPairs and counts are indexed; kept from build for reset.
     */
    private U3dLineSet holder;

    /**
     * One entry per vertex, fixed at build time.
     */
    private Entry[] segments;

    /**
     * Vertex capacity set at build; reset rejects a larger vertex total.
     */
    private int count;

    /** Edges already recorded; reset adds the ones decoded since. */
    private int edgeCount;

    public final void build(U3dLineSet holder) {
        // A line set with no vertices is rejected.
        if (holder.vertexTotal <= 0) {
            throw new IndexOutOfBoundsException();
        }
        if (holder.vertexTotal < holder.vertexTotal) {
            throw new IndexOutOfBoundsException();
        }
        this.count = holder.vertexTotal;
        this.holder = holder;
        segments = new Entry[count];
        for (int i = 0; i < count; i++) {
            segments[i] = new Entry();
            // -1 marks a vertex no pair has touched yet.
            segments[i].refCount = -1;
        }
        buildAdjacency();
    }

    /**
     * Results come back through one-element out arrays and are the entry's own lists, not copies;
     * an ID outside 0 to count-1 throws ArrayIndexOutOfBoundsException.
     */
    public final void lookup(int vertexId, IndexList[] faces, IndexList[] vertices) {
        faces[0] = segments[vertexId].faces;
        vertices[0] = segments[vertexId].vertices;
    }

    /**
     * Every pair index i below shapeIndex adds to both endpoints. For pairs (0,1) and (1,2),
     * vertex 1 ends with refCount 2, faces [0, 1] and vertices [0, 2].
     */
    private void buildAdjacency() {
        IntPair pair = new IntPair();
        for (int i = 0; i < holder.shapeIndex; i++) {
            pair.set(holder.segmentPairs[i]);
            int segment0 = pair.first;
            int segment1 = pair.second;
            // The first touch lifts -1 to 0 so the increment below gives 1.
            if (segments[segment0].refCount == -1) {
                segments[segment0].refCount = 0;
            }
            if (segments[segment1].refCount == -1) {
                segments[segment1].refCount = 0;
            }
            segments[segment0].refCount++;
            segments[segment1].refCount++;
            // A self-pair (a, a) counts twice on the same entry and lists a as its own neighbour.
            segments[segment0].faces.appendInt(i);
            segments[segment1].faces.appendInt(i);
            segments[segment0].vertices.appendInt(segment1);
            segments[segment1].vertices.appendInt(segment0);
        }
        // Records how many pairs are indexed, so reset continues from here.
        edgeCount = holder.shapeIndex;
    }

    public final void reset() {
        U3dLineSet holder = this.holder;
        // Vertex count may not exceed the size set at build, since the entry array is not grown.
        if (count < holder.vertexTotal) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        // Fails if pairs were removed since the last indexing, because entries cannot be rolled
        // back.
        if (edgeCount > holder.shapeIndex) {
            throw new java.lang.IndexOutOfBoundsException();
        }
        IntPair pair = new IntPair();
        // Only pairs from edgeCount up to shapeIndex are added, so earlier pairs are not counted
        // twice.
        for (int i = edgeCount; i < holder.shapeIndex; i++) {
            pair.set(this.holder.segmentPairs[i]);
            int segment0 = pair.first;
            int segment1 = pair.second;
            if (segments[segment0].refCount == -1) {
                segments[segment0].refCount = 0;
            }
            if (segments[segment1].refCount == -1) {
                segments[segment1].refCount = 0;
            }
            segments[segment0].refCount++;
            segments[segment1].refCount++;
            segments[segment0].faces.appendInt(i);
            segments[segment1].faces.appendInt(i);
            segments[segment0].vertices.appendInt(segment1);
            segments[segment1].vertices.appendInt(segment0);
        }
        edgeCount = holder.shapeIndex;
        this.holder = holder;
    }

    static final class Entry {
        public int refCount;

        public IndexList faces = new IndexList();

        public IndexList vertices = new IndexList();
    }
}
