/*
 * Splits polygons, with or without holes, into triangles of vertex indices. It projects each
 * polygon onto the plane of its dominant normal axis, then ear clips the 2D ring. addPolygon runs
 * prepare, which fills the reused index and point buffers and projects them, then triangulate,
 * which links a PolygonVertex ring, strips degenerate corners with removeEars and calls earClip;
 * earClip can fall back to splitting along a bridge and recursing. Every triangle goes through
 * emitTriangle, which appends to triangles and, when entries are kept, records the polygon number
 * and offset corner positions. The buffers are shared state, so polygons are added one at a time.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/// <summary>
/// A class used for triangulating polygons and keeping track of the original and new indices
/// </summary>
final class PolygonData
{
    /**
     * Per-triangle record kept when entries are on: the polygon number and three corner positions
     * shifted by vertexOffset, not vertex indices. It implements Struct with value equality,
     * cloning and copyFrom.
     */
    final static class PolygonEntry implements Struct, Serializable
    {
        static final long serialVersionUID = 1715642808L;

        int polygon;

        int first;

        int second;

        int third;

        public PolygonEntry(int polygon, int first, int second, int third) {
            this.polygon = polygon;
            this.first = first;
            this.second = second;
            this.third = third;
        }

        public PolygonEntry() {
        }

        private PolygonEntry(PolygonEntry other)
        {
            this.polygon = other.polygon;
            this.first = other.first;
            this.second = other.second;
            this.third = other.third;
        }

        /**
         * Combines all four fields in order, matching equals, so two entries with equal fields
         * hash alike as hash-based collections require.
         */
        public final int hashCode()
        {
            HashCodeBuilder __hb;
            (__hb = new HashCodeBuilder()).append(this.polygon);
            __hb.append(this.first);
            __hb.append(this.second);
            __hb.append(this.third);
            return __hb.hashCode();
        }

        /**
         * Value equality over all four fields; null or any non-PolygonEntry compares unequal.
         */
        public final boolean equals(Object obj)
        {
            if (!(obj instanceof PolygonEntry))
            {
                return false;
            }
            PolygonEntry that = (PolygonEntry)obj;
            if (this.polygon != that.polygon)
            {
                return false;
            }
            if (this.first != that.first)
            {
                return false;
            }
            if (this.second != that.second)
            {
                return false;
            }
            if (this.third != that.third)
            {
                return false;
            }
            return true;
        }

        /**
         * Returns a new entry built by the private copy constructor, not through Object.clone.
         */
        public final Object clone()
        {
            return new PolygonEntry(this);
        }

        /**
         * Overwrites all four fields from source. A null source leaves this entry unchanged, and a
         * source of another type throws ClassCastException at the cast.
         */
        public final void copyFrom(Object source)
        {
            PolygonEntry rhs = (PolygonEntry)source;
            PolygonEntry lhs = this;
            if (rhs == null)
            {
                return ;
            }

            lhs.polygon = rhs.polygon;
            lhs.first = rhs.first;
            lhs.second = rhs.second;
            lhs.third = rhs.third;
        }

    }

    /**
     * Output list of vertex-index triples, one int[3] per emitted triangle, appended in emission
     * order across all polygons.
     */
    private ArrayList<int[]> triangles;

    /**
     * Vertex positions looked up by index; only the x, y and z coordinates are read here, through
     * fields and getValue.
     */
    private List<Vector4> vertices;

    /**
     * Number of triangles emitted so far. It grows in step with triangles.size(), since
     * emitTriangle increments both.
     */
    public final int count()
    {
        return triangleCount;
    }

    /**
     * Projected 2D corners of the current polygon and its holes, reused between calls. It is
     * created through vector2Factory, so each slot already holds a Vector2 to write into.
     */
    private Vector2[] points;

    /**
     * For the current polygon, the vertex index at each buffer position; emitTriangle maps buffer
     * positions through it.
     */
    private int[] indices;

    private int triangleCount;

    /**
     * For each buffer position, the corner's place within its own ring: i for outer corners, and j
     * within its hole for hole corners.
     */
    private int[] sourceIndices;

    /**
     * Null unless the constructor was asked to keep entries; emitTriangle checks for null before
     * recording.
     */
    ArrayList<PolygonEntry> entries;

    /**
     * Number of polygons added so far, used as the polygon field of each entry.
     */
    private int polygonCount;

    /**
     * Sum of the outer-ring lengths of earlier polygons; hole lengths are not added.
     */
    private int vertexOffset;

    /**
     * The initial buffers hold 10 corners, and prepare replaces them when a polygon with its holes
     * needs more.
     */
    public PolygonData(List<Vector4> vertices, boolean keepEntries) {
        // Any exception raised here is rethrown unchecked, wrapped in RuntimeException.
        try {
            this.triangles = new ArrayList<int[]>();
            this.points = (Vector2[]) ArrayFactory.vector2Factory.create(10);
            this.indices = new int[10];
            this.sourceIndices = new int[10];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.vertices = vertices;
        if (keepEntries) {
            this.entries = new ArrayList<PolygonEntry>();
        }
    }

    /**
     * Same as passing null holes, which takes the path with no holes.
     */
    public final void addPolygon(OffsetIndex polygon) {
        addPolygon(polygon, null);
    }

    /**
     * Triangulates one polygon. The outer ring is an OffsetIndex of vertex indices, and each hole
     * is an array of vertex indices.
     */
    public final void addPolygon(OffsetIndex polygon, int[][] holes)
    {
        // An empty holes array counts as no holes.
        if (holes != null && holes.length > 0)
        {
            prepare(polygon, holes);
            // Buffer positions 0 to n-1 belong to the outer ring, matching the order in which
            // prepare wrote them.
            int[] first = new int[polygon.length()];
            int offset = 0;
            for (int i = 0; i < first.length; i++)
            {
                first[i] = offset++;
            }

            // Each hole takes the next run of buffer positions. With a 4-corner outer ring and a
            // 3-corner hole, the hole uses positions 4, 5 and 6.
            int[][] second = new int[holes.length][];
            for (int i = 0; i < holes.length; i++)
            {
                second[i] = new int[holes[i].length];
                int[] hole = second[i];
                for (int j = 0; j < hole.length; j++)
                {
                    hole[j] = offset++;
                }
                // prepare turns the outer ring counter-clockwise; a hole must turn the other way
                double area = 0;
                // Shoelace sum over the projected hole corners, giving twice the signed area. For
                // (0,0),(1,0),(1,1),(0,1) the terms are 0, 0, 1 and 1, summing to 2, so that hole
                // is reversed.
                for (int j = 0, k = hole.length - 1; j < hole.length; k = j++)
                    area += points[hole[k]].x * points[hole[j]].y - points[hole[j]].x * points[hole[k]].y;
                if (area > 0)
                    ArrayUtils.reverseInts(hole, 0, hole.length);
            }

            // computeVertexOrder combines the outer ring and the holes into one sequence of buffer
            // positions, which triangulate walks through its ids argument.
            int[] ordered = IntArrayMerger.computeVertexOrder(this.points, first, second);
            triangulate(this.points, ordered, ordered.length);
        }
        else
        {
            // Without holes the buffer positions are simply 0 to n-1, so ids is null.
            prepare(polygon, null);
            triangulate(this.points, null, polygon.length());
        }

        // The counters move after triangulation, so every entry of this polygon used the previous
        // values.
        this.polygonCount++;
        this.vertexOffset += polygon.length();
    }

    /**
     * Returns the live list, not a copy, so later addPolygon calls keep appending to the list a
     * caller holds.
     */
    public final ArrayList<int[]> getTriangles() {
        return triangles;
    }

    /**
     * Fills indices, sourceIndices and points for the outer ring and then for each hole, and
     * projects every corner onto two coordinate axes.
     */
    private void prepare(OffsetIndex polygon, int[][] holes)
    {
        int indexCount = polygon.length();
        if (holes != null)
        {
            for (int[] hole : holes)
                indexCount += hole.length;
        }

        // Buffers grow only when too small and are never shrunk; the new points array has twice
        // the needed length. Old contents are dropped, because everything is rewritten below.
        if (this.indices.length < indexCount)
        {
            this.points = (Vector2[]) ArrayFactory.vector2Factory.create(2 * indexCount);

            this.indices = new int[indexCount];
            this.sourceIndices = new int[indexCount];
        }

        int index = 0;
        for (int i = 0; i < polygon.length(); i++, index++)
        {
            this.indices[index] = polygon.getAt(i);
            this.sourceIndices[index] = i;
        }

        if (holes != null)
        {
            for (int[] hole : holes)
            {
                for (int j = 0; j < hole.length; j++, index++)
                {
                    this.indices[index] = hole[j];
                    this.sourceIndices[index] = j;
                }
            }

        }

        // The normal comes from the outer ring only; holes do not affect the projection.
        Vector3 normal = computeNormal(polygon);

        // Check the normal against X, Y, Z axes to find which one is the
        // most aligned with it
        int idx = Math.abs(normal.x) > Math.abs(normal.y)
                ? (Math.abs(normal.x) > Math.abs(normal.z) ? 0 : 2)
                : (Math.abs(normal.y) > Math.abs(normal.z) ? 1 : 2);

        // Set U to the next axis in the (X, Y, Z) sequence
        // Set V to the axis that comes after U
        int U = (idx + 1) % 3;
        // U and V follow the dominant axis cyclically. A normal of (0,0,1) gives idx 2, U 0 and V
        // 1, projecting onto x and y; (1,0,0) gives U 1 and V 2.
        int V = (U + 1) % 3;
        // The sign of the dominant component decides the swap below.
        double polygonNormal = idx == 0 ? normal.x : (idx == 1 ? normal.y : normal.z);

        // Swapping U and V mirrors the projection, so a ring facing the negative axis comes out
        // with the same winding as one facing the positive axis. For normal (0,0,-1), U becomes 1
        // and V becomes 0.
        if (polygonNormal < 0)
        {
            int temp = U;
            U = V;
            V = temp;
        }

        // points uses the same position order as indices, so points[p] is the projection of vertex
        // indices[p].
        index = 0;
        for (int i = 0; i < polygon.length(); i++, index++)
        {
            Vector4 coordinate = vertices.get(polygon.getAt(i));
            this.points[index].x = coordinate.getValue(U);
            this.points[index].y = coordinate.getValue(V);
        }

        if (holes != null && holes.length > 0)
        {
            for (int[] hole : holes)
            {
                for (int i = 0; i < hole.length; i++, index++)
                {
                    Vector4 coordinate = vertices.get(hole[i]);
                    this.points[index].x = coordinate.getValue(U);
                    this.points[index].y = coordinate.getValue(V);
                }
            }
        }
    }

    private Vector3 computeNormal(OffsetIndex polygon)
    {
        double X = 0;
        double Y = 0;
        double Z = 0;

        // Calculate face normal using Newell's method
        int A = 1;
        // A is one step ahead of B and C is two steps ahead, so on each pass B is the previous
        // corner of A and C is the next.
        int B = 0;
        int C = 2;

        // Sums, for each corner, one coordinate times the difference between the next and previous
        // corners on another axis.
        int pointCount = polygon.length();
        for (int i = 0; i < pointCount; ++i)
        {
            int A_index = polygon.getAt(A);
            int B_index = polygon.getAt(B);
            int C_index = polygon.getAt(C);
            X += vertices.get(A_index).x
                    * (vertices.get(C_index).y - vertices.get(B_index).y);
            Y += vertices.get(A_index).y
                    * (vertices.get(C_index).z - vertices.get(B_index).z);
            Z += vertices.get(A_index).z
                    * (vertices.get(C_index).x - vertices.get(B_index).x);
            A++;
            B++;
            C++;
            // A and C wrap back to 0 at the end of the ring, while B runs from 0 to n-1 and never
            // needs to. For a 3-corner ring the passes use (A,B,C) = (1,0,2), (2,1,0), (0,2,1).
            if (C >= pointCount) C -= pointCount;
            if (A >= pointCount) A -= pointCount;
        }

        // X holds the x-times-y-difference sum, which is the z component; Y holds the x component
        // and Z the y component, so the constructor receives them as (Y, Z, X). The vector is not
        // normalised, because only the relative size and sign of its components are used.
        return new Vector3(Y, Z, X);
    }

    /**
     * Takes buffer positions, records the matching vertex indices and, when entries are kept, the
     * ring positions shifted by vertexOffset with the current polygon number. For the second
     * polygon after a 4-corner first one, positions (0,1,2) give the entry (1, 4, 5, 6).
     */
    private void emitTriangle(int a, int b, int c)
    {
        int ia = this.indices[a];
        int ib = this.indices[b];
        int ic = this.indices[c];

        triangleCount++;
        triangles.add(new int[] { ia, ib, ic });

        if (entries != null)
        {
            int sa = this.sourceIndices[a];
            int sb = this.sourceIndices[b];
            int sc = this.sourceIndices[c];
            entries.add(new PolygonEntry(polygonCount, sa
                    + vertexOffset, sb + vertexOffset, sc + vertexOffset));
        }
    }

    /**
     * With ids null the ring is points[0..count-1]; otherwise the i-th ring vertex is
     * points[ids[i]]. Each PolygonVertex keeps that buffer position as its index.
     */
    private void triangulate(final Vector2[] points, int[] ids, int count)
    {
        // Fewer than three corners produce no triangle and no error.
        if (count < 3)
        {
            return;
        }
        else if (count == 3)
        {
            // A triangle is emitted directly in the given order, skipping the ring set-up.
            if (ids == null)
            {
                emitTriangle(0, 1, 2);
            }
            else
            {
                emitTriangle(ids[0], ids[1], ids[2]);
            }

            return;
        }

        ArrayList<PolygonVertex> rVertices = new ArrayList<PolygonVertex>();

        rVertices.ensureCapacity(count);
        if (ids == null)
        {
            for (int i = 0; i < count; i++)
            {
                rVertices.add(new PolygonVertex(points[i], i));
            }
        }
        else
        {
            for (int i = 0; i < count; i++)
            {
                int j = ids[i];
                rVertices.add(new PolygonVertex(points[j], j));
            }
        }

        // Link the adjacent Vertices
        PolygonVertex first;
        // Links the vertices into a circular doubly linked list in input order; the two lines
        // after the loop close the ring.
        PolygonVertex prev = first = rVertices.get(0);
        for (int i = 1; i < count; i++)
        {
            PolygonVertex current = rVertices.get(i);
            current.prev = prev;
            prev.next = current;
            prev = current;
        }

        prev.next = first;
        first.prev = prev;

        // Scores must be set before earClip compares them when choosing which neighbour to
        // requeue.
        for (int i = 0; i < rVertices.size(); i++)
        {
            rVertices.get(i).updateScore();
        }

        // The one-element array lets removeEars hand back a new start vertex when it removes the
        // old one.
        PolygonVertex[] head = new PolygonVertex[1];
        head[0] = first;
        removeEars(head);

        earClip(head[0]);
    }

    /**
     * Clips ears off the ring starting at rVertex until three vertices remain, emitting one
     * triangle per clip. If that stalls, it splits the ring along an internal bridge and clips
     * both halves. It returns false when no bridge is found, leaving that ring without triangles.
     */
    private boolean earClip(PolygonVertex rVertex)
    {
        // Only convex non-ear vertices are queued, and count measures the ring size during the
        // same walk.
        EdgeQueue edges = new EdgeQueue();
        int count = 0;

        PolygonVertex firstV = rVertex;
        do
        {
            if (rVertex.isConvexNotEar())
            {
                edges.add(rVertex);
            }

            rVertex = rVertex.next;
            count++;
        } while (rVertex != firstV);

        boolean finished = false;
        while (count > 3
                && edges.size() > 0
                && !finished)
        {
            rVertex = edges.poll();

            // A candidate that is no longer valid is flagged isEar and dropped without emitting a
            // triangle.
            if (!rVertex.isEarValid())
            {
                rVertex.isEar = true;
                continue;
            }
            PolygonVertex prevV = rVertex.next;
            PolygonVertex nextV = rVertex.prev;

            //Classical Ear Cutting procedure

            emitTriangle(rVertex.prev.index, rVertex.index, rVertex.next.index);

            // The ring shrinks by one. If the removed vertex was the start, the start moves to its
            // successor so later walks still begin on the ring.
            rVertex.remove();

            if (rVertex == firstV)
            {
                firstV = rVertex.next;
            }
            --count;

            // At three vertices the loop stops; the final triangle is emitted once, after the
            // fallback checks below.
            if (count == 3)
            {
                finished = true;
                continue;
            }

            // Both neighbours have changed shape, so they leave the queue, and at most one of them
            // is pushed back.
            edges.remove(prevV);
            edges.remove(nextV);

            // Orders the pair so the higher-scored neighbour is tried first. A vertex is pushed
            // only if its score exceeds 0.25 and it is still a convex, valid ear.
            if (prevV.score < nextV.score)
            {
                PolygonVertex temp = prevV;

                prevV = nextV;
                nextV = temp;
            }

            //Could the vertices be turned into Ears?
            if (prevV.score > 0.25f
                    && prevV.isConvexNotEar()
                    && prevV.isEarValid())
            {
                edges.push(prevV);
            }
            else
            {
                if (nextV.score > 0.25f
                        && nextV.isConvexNotEar()
                        && nextV.isEarValid())
                {
                    edges.push(nextV);
                }
            }
        }

        // Ear clipping ended with more than three vertices left, so degenerate corners are
        // stripped once more before bridging.
        if (count > 3)
        {
            //Did the Ear removal worked?
            PolygonVertex[] rVertex_16 = new PolygonVertex[1];
            rVertex_16[0] = firstV;
            // removeEars returns how many vertices it removed, which keeps count in step with the
            // ring.
            count -= removeEars(rVertex_16);
            firstV = rVertex_16[0];

            if (count > 3)
            {
                /**
                 * We did not succeed in clipping off the Ears
                needed for simple Ear Clipping
                Now, we use Ear clipping with bridges!
                 */
                //First, find a visible bridge pair!
                boolean bridgeFound = false;
                // Search for visible bridge
                PolygonVertex pointQ2[] = new PolygonVertex[1];
                // Single-element holders for the current vertex P and the candidate Q.
                PolygonVertex rVertex2[] = new PolygonVertex[1];

                // sort the query by distance
                SortedQueue<PolygonVertex> queue = new SortedQueue<PolygonVertex>(10,
                        new Comparator<PolygonVertex>()
                        {
                            // Placeholder order; setComparator replaces it for each P before
                            // anything is queued.
                            public int compare(PolygonVertex x, PolygonVertex y)
                            {
                                return 0;
                            }

                        });

                // Tries each ring vertex in turn as P until a bridge splits the ring.
                rVertex2[0] = (firstV);
                do
                {
                    queue.clear();
                    final PolygonVertex current = rVertex2[0];
                    // Candidates are polled nearest to P first, by Euclidean distance between
                    // positions.
                    queue.setComparator(new Comparator<PolygonVertex>()
                    {
                        public int compare(PolygonVertex p1, PolygonVertex p2)
                        {
                            return Double.compare(Vector2.sub(current.position, p1.position).getLength(), Vector2.sub(current.position, p2.position).getLength());
                        }
                    });
                    // Q runs from two steps after P up to, but not including, P's predecessor, so
                    // P's neighbours are never candidates. Q is kept only if it lies inside P's
                    // corner angle and P lies inside Q's.
                    pointQ2[0] = (rVertex2[0].next.next);
                    while (pointQ2[0] != rVertex2[0].prev)
                    {
                        if (MathUtils.isInsideAngle(rVertex2[0].next.position,
                                    rVertex2[0].position, rVertex2[0].prev.position, pointQ2[0].position)
                                && MathUtils.isInsideAngle(pointQ2[0].next.position, pointQ2[0].position,
                                    pointQ2[0].prev.position,
                                    rVertex2[0].position))
                        {
                            queue.add(pointQ2[0]);
                        }

                        pointQ2[0] = pointQ2[0].next;
                    }

                    bridgeFound = false;
                    while (queue.size() > 0
                            && !bridgeFound)
                    {
                        pointQ2[0] = queue.poll();
                        bridgeFound = true;
                        //Check if there is a ring edge in its interval
                        PolygonVertex tempV;

                        // Walks the edges from P.next to the edge ending at P.prev, so the two
                        // edges at P are not tested. Edges touching Q are skipped because they
                        // share Q as an endpoint.
                        for (tempV = rVertex2[0].next;
                                bridgeFound && tempV != rVertex2[0].prev;
                                tempV = tempV.next)
                        {
                            PolygonVertex tempV2 = tempV.next;

                            if (tempV == pointQ2[0] || tempV2 == pointQ2[0])
                            {
                                continue;
                            }

                            // Orientation of both edge ends relative to line PQ; when both ends
                            // are strictly on the same side, the edge cannot cross PQ.
                            double dirPrev = MathUtils.orientation(
                                    rVertex2[0].position,
                                    pointQ2[0].position, tempV.position);
                            double dirNext = MathUtils.orientation(
                                    rVertex2[0].position,
                                    pointQ2[0].position, tempV2.position);

                            // Skip edges lying entirely on one side of PQ
                            if (dirPrev > 0 && dirNext > 0)
                            {
                                continue;
                            }
                            else if (dirPrev < 0 && dirNext < 0)
                            {
                                continue;
                            }
                            // Check if PQ intersects any edge
                            double x1 = rVertex2[0].position.x
                                    - tempV.position.x;
                            double y1 = rVertex2[0].position.y
                                    - tempV.position.y;
                            double x2 = tempV2.position.x
                                    - tempV.position.x;
                            double y2 = tempV2.position.y
                                    - tempV.position.y;
                            double x3 = pointQ2[0].position.x
                                    - rVertex2[0].position.x;
                            double y3 = pointQ2[0].position.y
                                    - rVertex2[0].position.y;

                            // see if PQ intersects the current edge
                            double c1 = x2 * y1 - y2 * x1;
                            double c2 = x3 * y1 - y3 * x1;
                            // c1, c2 and d1 are 2D cross products, and d1 near zero means PQ and
                            // the edge are parallel.
                            double d1 = y2 * x3 - x2 * y3;

                            if (ValueHelpers.isNearZero(d1))
                            {
                                // Parallel and collinear: PQ is blocked when the bounding boxes of
                                // the edge and PQ overlap. Parallel lines that are apart never
                                // block.
                                if (ValueHelpers.isNearZero(c1))
                                {
                                    // collinear case
                                    double minX = Math.min(rVertex2[0].position.x,
                                            pointQ2[0].position.x);
                                    double maxX = Math.max(rVertex2[0].position.x,
                                            pointQ2[0].position.x);
                                    double minY = Math.min(rVertex2[0].position.y,
                                            pointQ2[0].position.y);
                                    double maxY = Math.max(rVertex2[0].position.y,
                                            pointQ2[0].position.y);
                                    if (Math.max(tempV.position.x, tempV2.position.x) >= minX
                                            && Math.min(tempV.position.x,
                                                tempV2.position.x) <= maxX
                                            && Math.max(tempV.position.y, tempV2.position.y) >= minY
                                            && Math.min(tempV.position.y,
                                                tempV2.position.y) <= maxY)
                                    {
                                        bridgeFound = false;
                                    }
                                }
                            }
                            else
                            {
                                // ab not parallel
                                double S = c1 / d1;
                                // S and T are the fractions along PQ and along the edge at which
                                // the two lines meet. Both within [0,1], endpoints included, means
                                // a crossing, so this Q is rejected.
                                double T = c2 / d1;
                                // see if PQ intersects
                                if (S >= 0 && S <= 1 && T >= 0 && T <= 1)
                                {
                                    bridgeFound = false;
                                }
                            }
                        }

                        if (!bridgeFound)
                        {
                            continue;
                        }

                        // Second test: the midpoint of PQ must lie inside the ring, so the bridge
                        // runs through the interior.
                        Vector2 bridgeCenter = Vector2.div((Vector2.add(rVertex2[0].position,
                                    pointQ2[0].position)), 2);
                        // Winding number of the midpoint: upward crossings add one and downward
                        // crossings subtract one, each counted only with the matching orientation
                        // sign.
                        int diff = 0;
                        // If bridge center is Inside!
                        tempV = firstV;
                        do
                        {
                            if (tempV.position.y <= bridgeCenter.y)
                            {
                                if (tempV.next.position.y > bridgeCenter.y)
                                {
                                    if (MathUtils.orientation(tempV.position,
                                            tempV.next.position, bridgeCenter) > 0)
                                    {
                                        diff++;
                                    }
                                }
                            }
                            else
                            {
                                if (tempV.next.position.y <= bridgeCenter.y)
                                {
                                    if (MathUtils.orientation(tempV.position,
                                            tempV.next.position, bridgeCenter) < 0)
                                    {
                                        diff--;
                                    }
                                }
                            }

                            tempV = tempV.next;
                        } while (tempV != firstV);

                        // Exactly one means the midpoint is inside; any other value rejects Q and
                        // moves on to the next-nearest candidate.
                        bridgeFound = (diff == 1);
                        if (!bridgeFound)
                        {
                            continue;
                        }
                        // bridge connecting is found! Split Polygons!
                        final PolygonVertex bridgeP = rVertex2[0];
                        final PolygonVertex bridgeQ = pointQ2[0];
                        // Copies of P and Q stand in for them in the second ring, so each original
                        // vertex ends up in one ring and its copy in the other.
                        PolygonVertex pq = bridgeP.copy();
                        PolygonVertex qp = bridgeQ.copy();

                        // First ring: P now links straight to Q, giving Q, Q's old successors, and
                        // so on around to P.
                        bridgeP.next = bridgeQ;
                        bridgeQ.prev = bridgeP;

                        // Second ring: pq keeps P's old successor and qp keeps Q's old
                        // predecessor, and they join each other, giving pq, old P.next, and so on
                        // to old Q.prev, then qp.
                        pq.next.prev = pq;
                        qp.prev.next = qp;
                        pq.prev = qp;
                        qp.next = pq;
                        // recursively clip....

                        boolean cut1 = earClip(bridgeP);
                        // Both halves are clipped even if the first one fails; the result is true
                        // only if both succeed.
                        boolean cut2 = earClip(pq);
                        return cut1 && cut2;
                    }
                } while ((rVertex2[0] = rVertex2[0].next) != firstV);

                //not found, no triangulations
                return false;
            }
        }

        // With exactly three vertices left, the last triangle is emitted from the current start.
        if (count == 3)
        {
            emitTriangle(firstV.index, firstV.next.index, firstV.next.next.index);
        }

        return true;
    }

    /// <summary>
    /// Remove useless vertex alignments
    /// </summary>
    private int removeEars(PolygonVertex[] first)
    {
        // Strips degenerate corners while four or more vertices remain, emitting a triangle for
        // each removed vertex and returning how many were removed. It stops after a full lap with
        // no removal.
        int vertexCount = first[0].countNodes();

        int removed = 0;

        PolygonVertex firstV = first[0];
        PolygonVertex rVertex = firstV;
        while (vertexCount >= 4)
        {
            boolean clip = false;
            // A next vertex at the same position is clipped. For positions A, A, B, C, the
            // triangle (A, A, B) is emitted and the second A is removed, leaving three vertices.
            if (Vector2.op_eq(rVertex.position, rVertex.next.position))
            {
                clip = true;
            }
            else if (Vector2.op_eq(rVertex.position, rVertex.next.next.position))
            {
                // P equals next.next, which forms a spike through next. next is clipped if it also
                // equals the vertex after it, or if that vertex lies outside P's angle.
                clip = (Vector2.op_eq(rVertex.next.position, rVertex.next.next.next.position)
                        || !MathUtils.isInsideAngle(rVertex.next.next.next.position, rVertex.position,
                            rVertex.prev.position, rVertex.next.position));
            }

            if (clip)
            {
                // The clipped vertex is rVertex.next, the middle corner of the emitted triangle.
                emitTriangle(rVertex.index, rVertex.next.index, rVertex.next.next.index);

                // If the start is about to be removed, the start moves two steps ahead, past the
                // removed vertex.
                if (rVertex.next == firstV)
                {
                    firstV = rVertex.next.next;
                }

                rVertex.next.remove();
                --vertexCount;
                ++removed;
            }
            else
            {
                rVertex = rVertex.next;
            }

            // rVertex does not advance after a clip, so the same corner is rechecked against its
            // new neighbours. The loop ends once it returns to the start without clipping.
            if (!clip && rVertex == firstV)
            {
                break;
            }
        }

        // Hands the possibly new start back through the holder array.
        first[0] = firstV;

        return removed;
    }

}
