package com.aspose.threed;

/// A small vertex list helper for triangulation
final class PolygonVertex {
    public Vector2 position;
    public int index;
    public boolean isEar;
    private boolean convex;
    public PolygonVertex prev;
    public PolygonVertex next;
    /// The ear cut score.
    public float score;

    ///  Constructs a PolygonVertex from a point and given nodeIndex.

    public PolygonVertex(Vector2 v, int nodeIndex) {
        this.position = new Vector2();
       this.position.copyFrom(v);
       this.index = nodeIndex;
    }

    /**
     * Shallow copy: the copy links to the same prev/next nodes as the original.
     */
    public final PolygonVertex copy() {
        PolygonVertex result = new PolygonVertex(this.position, this.index);
        result.isEar = this.isEar;
        result.convex = this.convex;
        result.prev = this.prev;
        result.next = this.next;
        result.score = this.score;
        return result;
    }

    ///  Is the node a convex vertex that is not an ear yet?
    public final  boolean isConvexNotEar()
    {
            return convex && !isEar;
        }

    ///  Identifies whether the vertex is an ear. Returns true if an ear, otherwise false.
    ///  An ear is found when no other vertex lies on or inside the triangle.
    public final boolean isEarValid()
    {
        // Walks backwards from prev.prev up to next. It tests every other vertex against the
        // triangle (next, this, prev).
        PolygonVertex holder = prev.prev;
        for (; holder != this.next; holder = holder.prev)
        {
            // Only reflex vertices can fall inside a convex ear. Vertices at the positions of the
            // ear's neighbours are ignored.
            if (holder.convex
                    || Vector2.op_eq(holder.position, this.next.position)
                    || Vector2.op_eq(holder.position, this.prev.position))
                continue;
            // A vertex at this same position, whose neighbours mirror this vertex's neighbours,
            // rejects the ear. If only one neighbour matches, it is skipped.
            if (Vector2.op_eq( holder.position , this.position))
            {
                if (Vector2.op_eq( holder.prev.position , this.next.position)
                    && Vector2.op_eq( holder.next.position , this . prev.position))
                return false;
                if ((Vector2.op_eq( holder.prev.position , this.next.position)
                    || Vector2.op_eq( holder.next.position , this . prev.position)))
                continue;
            }
            if (isTriangleEmpty(this.next, this, this.prev, holder))
                return false;
        }
        return true;
    }

    /**
     * The three vertices are always evaluated in index order, with the sign flipped for odd
     * permutations. The same triple therefore always gets the same floating-point result. Equal
     * indices fall through to the last branch.
     */
    private static boolean isCcwOrdered(PolygonVertex a, PolygonVertex b, PolygonVertex c)
    {
        if (a.index < b.index && b.index < c.index)
            return MathUtils.orientation(a.position, b.position, c.position) > 0d;
        else if (a.index < c.index && c.index < b.index)
            return MathUtils.orientation(a.position, c.position, b.position) < 0d;
        else if (b.index < a.index && a.index < c.index)
            return MathUtils.orientation(b.position, a.position, c.position) < 0d;
        else if (b.index < c.index && c.index < a.index)
            return MathUtils.orientation(b.position, c.position, a.position) > 0d;
        else if (c.index < a.index && a.index < b.index)
            return MathUtils.orientation(c.position, a.position, b.position) > 0d;
        else
            return MathUtils.orientation(c.position, b.position, a.position) < 0d;
    }

    ///  Indicates whether the triangle (v1.position, v2.position, v3.position) is empty or contains the given materialPoint.
    private static boolean isTriangleEmpty(PolygonVertex v1, PolygonVertex v2, PolygonVertex v3, PolygonVertex materialPoint)
    {
        // The ring runs v3, v2, v1 counter-clockwise. True when materialPoint is on or left of
        // each of its edges, and isEarValid then rejects the ear.
        return !isCcwOrdered(v2, v3, materialPoint) && !isCcwOrdered(v1, v2, materialPoint) && !isCcwOrdered(v3, v1, materialPoint);
    }

    /**
     * The removed node keeps its own prev and next links.
     */
    public final void removeFromList()
    {
        this.prev.next = this.next;
        this.next.prev = this.prev;
    }

    /**
     * Unlinks this node and rescores its two neighbours, whose triangles changed.
     */
    public final void remove()
    {
        removeFromList();
        this.prev.updateScore();
        this.next.updateScore();
    }

    /**
     * Follows prev links until it returns to this node, so the list must be closed.
     */
    public final int countNodes()
    {
        PolygonVertex it = this;
        int counter = 0;
        do
        {
            it = it.prev;
            ++counter;
        }
        while (it != this);
        return counter;
    }

    ///  Computes the vertex score or rather the triangle quality made by that node, based on the side lengths.
    private static float computeQuality(PolygonVertex a, PolygonVertex b, PolygonVertex c)
    {
        // a, b, c come against the counter-clockwise ring, so c, b, a is its order. Clockwise
        // triangles score -1e-5, just below the 0 of degenerate ones.
        boolean ccwOrdered =isCcwOrdered(c, b, a);
        if (!(ccwOrdered))
            return -1e-05f;
        double sideA = Vector2.sub(c.position , b.position).getLength();
        double sideB = Vector2.sub(a.position , c.position).getLength();
        double sideC = Vector2.sub(b.position , a.position).getLength();
        if (sideA < 1e-10 || sideB < 1e-10 || sideC < 1e-10) // len == 0
            return 0;
        else
        {
            // Example: an equilateral triangle gives 2-1 = 1. Collinear sides 1,1,2 give 0.
            return Math.max((float) (Math.min((sideA + sideB) / sideC, Math.min((sideA + sideC) / sideB, (sideB + sideC) / sideA)) - 1.0), 0f);
        }
    }

    /// Computes score for triangle separately and previous/next triangles to make a common score.
    final void updateScore()
    {
        // Own triangle quality plus 0.2 times the better neighbouring triangle quality. Also
        // resets isEar.
        this.score = computeQuality(this.next, this, this.prev) + 2f / 10 * Math.max(computeQuality(this.next, this.prev, this.prev.prev), computeQuality(this.next.next, this.next, this.prev));
        this.convex = isCcwOrdered(this.prev, this, this.next);
        this.isEar = false;
    }

    @Override
    public final String toString() {
        String next = this.next == null ? "NUL" : Integer.toString(this.next.index);
        String prev = this.prev == null ? "NUL" : Integer.toString(this.prev.index);
        return String.format("#%s %s P:%s N:%s", this.index, this.score, prev, next);
    }


    @Override
    public final Object clone() throws CloneNotSupportedException {
        return this.copy();
    }
}
