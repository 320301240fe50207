/*
 * Computes a union (ADD), subtraction (SUB) or intersection (INTERSECT) of two triangle meshes.
 * The constructor finds where edges of one mesh cross faces of the other. It classifies those
 * crossings and the vertices by signed crossing counts, then stores per-vertex copy counts and the
 * points where edges pierce faces. execute lays out the result vertices, cuts split edges and
 * face-to-face cut lines into sub-edges, and reconnects the untouched edges. It then carries
 * source face references and per-level interpolated floats into the result, reading only the
 * fields the constructor filled.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/** 
 
 Represents a group of two meshes operating on the boolean operation.*/
final class BooleanOperationTask
{
    /**
     * Mutable ordered pair of ints, used as a TreeMap key of the form (left polygon, right
     * polygon). Ordering and equality both look at the two fields, so pairs equal under equals
     * meet in the same map entry.
     */
    static final class IntPair implements Struct, Serializable, Comparable
    {
        public int first;
        public int second;
        
        public IntPair(int first, int second)
        {
            this.first = first;
            this.second = second;
        }
        
        /** 
         Writes object content to string
        
         @return String, which represents object content.*/
        @Override
        public final String toString()
        {
            return String.format("%s, %s", this.first, this.second);
        }
        
        /** 
         Get object hash code.
        
         @return Hash code.*/
        @Override
        public final int hashCode()
        {
            HashCodeBuilder builder;
            builder = new HashCodeBuilder();
            builder.append(this.first);
            builder.append(this.second);
            return builder.hashCode();
        }
        
        @Override
        public final boolean equals(Object obj)
        {
            // A null or non-IntPair argument is unequal. Otherwise both fields must match, which
            // is the same condition under which compareTo returns zero.
            if (!(obj instanceof IntPair))
            {
                return false;
            }
            
            IntPair other = (IntPair)obj;
            if (this.first != other.first)
            {
                return false;
            }
            
            if (this.second != other.second)
            {
                return false;
            }
            
            return true;
        }
        
        @Override
        public final Object clone()
        {
            return new IntPair(this);
        }
        
        @Override
        public final int compareTo(Object o)
        {
            // Orders by first, then by second: (1, 9) sorts before (2, 0), and (1, 5) before (1,
            // 7). The cast throws for other types. This order fixes the iteration order of the
            // face-pair map in execute.
            IntPair other = (IntPair)o;
            int r;
            if ((r = java.lang.Integer.compare(this.first, other.first)) != 0)
                return r;
            return java.lang.Integer.compare(this.second, other.second);
        }
        
        public IntPair()
        {
        }
        
        private IntPair(IntPair other)
        {
            first = other.first;
            second = other.second;
        }
        static final long serialVersionUID = 823436131L;
        
        @Override
        public final void copyFrom(Object o)
        {
            // The cast runs before the null check, so a null argument leaves this pair unchanged,
            // while an object of another type throws.
            var other = (IntPair)o;
            if (other == null)
            {
                return;
            }
            
            this.first = other.first;
            this.second = other.second;
        }
    }
    
    
    /**
     * A result-vertex index waiting to be paired into a sub-edge. value is filled just before
     * splitSegments runs, and isStart decides which half of the pairing the candidate joins.
     */
    static final class Candidate 
    {
        /** 
         Represents index of vertex.
        */
        public int index;
        /**
         Represents value which is used to sort when filtering.
        */
        public double value;
        /** 
         Whether the candidate starts a segment.
        */
        public boolean isStart;
        
        public Candidate(int index, double value, boolean isStart)
        {
            this.index = index;
            this.value = value;
            this.isStart = isStart;
        }
        
        @Override
        public final String toString()
        {
            return String.format("%s, %s, %s", this.index, this.value, this.isStart);
        }
    }
    

    /// Current processed operation.
    private BooleanOperation operation;

    /// Mesh on the left side.
    private MeshTopology left;

    /// Mesh on the right side.
    private MeshTopology right;

    /// Set to 1 in the case of addition, and -1 in the case of subtraction/intersection.
    private float sign;

    /**
     * Pairs returned by right.intersectEdges(left), sorted and de-duplicated. They are read as
     * (left edge, right polygon), and execute reads them in parallel with leftFlags.
     */
    private VertexIndexBuffer leftSplit;

    /**
     * Pairs returned by left.intersectEdges(right), read as (right edge, left polygon).
     */
    private VertexIndexBuffer rightSplit;

    /**
     * Signed crossing count per left split entry. Its absolute value is how many sample vertices
     * that entry adds to the result, and its sign decides whether those samples start or end
     * segments.
     */
    private int[] leftFlags;

    /**
     * Right-side counterpart of leftFlags, indexed like rightSplit.
     */
    private int[] rightFlags;

    /// For each vertex in the left mesh, the number of copies of the vertex in the result.
    private int[] leftOffsets;

    /// For each vertex in the right mesh, the number of copies of the vertex in the result.
    private int[] rightOffsets;

    /**
     * Points where a left edge pierces a right face, one per left split entry. An entry whose
     * count is zero is computed as NaN.
     */
    private TemplateList<FVector3> leftSamples;

    /**
     * Right-side counterpart of leftSamples.
     */
    private TemplateList<FVector3> rightSamples;

    /**
     * Runs the whole classification once, so execute can then be called any number of times. The
     * one-element arrays are out-parameters that the static helpers fill.
     */
    public BooleanOperationTask(MeshTopology left, MeshTopology right, BooleanOperation operation)
    {
        int[][] edgePairFlagsOut = new int[1][];
        TemplateList[] edgePairPointsOut = new TemplateList[1];
        int[][] leftCrossingsOut = new int[1][];
        float[][] leftDepthsOut = new float[1][];
        int[][] rightCrossingsOut = new int[1][];
        float[][] rightDepthsOut = new float[1][];
        int[][] leftFlagsOut = new int[1][];
        TemplateList[] leftSamplesOut = new TemplateList[1];
        int[][] rightFlagsOut = new int[1][];
        TemplateList[] rightSamplesOut = new TemplateList[1];
        this.operation = operation;
        this.left = left;
        this.right = right;
        // Multiplies every pseudo-normal tie breaker: ADD uses 1, while SUB and INTERSECT use -1.
        // As a result, near-equal coordinates are ordered the opposite way for those two
        // operations.
        this.sign = operation == BooleanOperation.ADD ? 1.0F : -1.0F;
        // Only two non-empty meshes with overlapping bounding boxes can cross. Every other case
        // drops to the no-crossing setup below.
        if (!left.isEmpty() && !right.isEmpty() && left.bounds.overlapsWith(right.bounds))
        {
            this.leftSplit = right.intersectEdges(left);
            this.rightSplit = left.intersectEdges(right);
            this.leftSplit.sortUnique();
            this.rightSplit.sortUnique();
            // Yields (left vertex, right polygon) pairs. The right-side call passes true and
            // yields (left polygon, right vertex), which is the column layout that later key
            // lookups pack.
            VertexIndexBuffer leftVertexCrossings = right.findVertexCrossings(left.vertices, false);
            leftVertexCrossings.sortUnique();
            VertexIndexBuffer rightVertexCrossings = left.findVertexCrossings(right.vertices, true);
            rightVertexCrossings.sortUnique();
            // every split edge is paired with the three edges of the crossed triangle
            VertexIndexBuffer edgePairs = new VertexIndexBuffer(3 * this.leftSplit.size() + 3 * this.rightSplit.size());
            // Split entry i fills slots 3i to 3i+2, pairing its edge with the three canonical
            // sides of the crossed triangle. Right entries follow the left ones and are inverted,
            // so every pair reads (left edge, right edge).
            remapEdgeEndpoints(false, 0, this.leftSplit, edgePairs, right.edges);
            remapEdgeEndpoints(true, this.leftSplit.size(), this.rightSplit, edgePairs, left.edges);
            // Sorting lets binarySearchLong find (left edge, right edge) keys later. It has to
            // come before classifyVertices so that flags and points follow the sorted order.
            edgePairs.sort();
            classifyVertices(edgePairs, left, right, this.sign, edgePairFlagsOut, edgePairPointsOut);
            int[] edgePairFlags = edgePairFlagsOut[0];
            TemplateList edgePairPoints = edgePairPointsOut[0];
            // isLeft true for left vertices and false for right ones selects the key columns, the
            // normal source and the direction of the depth test.
            classifyVertexCrossings(left, right, leftVertexCrossings, true, this.sign, leftCrossingsOut, leftDepthsOut);
            int[] leftCrossings = leftCrossingsOut[0];
            float[] leftDepths = leftDepthsOut[0];
            classifyVertexCrossings(right, left, rightVertexCrossings, false, this.sign, rightCrossingsOut, rightDepthsOut);
            int[] rightCrossings = rightCrossingsOut[0];
            float[] rightDepths = rightDepthsOut[0];
            computeIntersectionPoints(left, right, leftCrossings, leftVertexCrossings, edgePairFlags, edgePairs,
                    leftDepths, edgePairPoints, this.leftSplit, true, leftFlagsOut, leftSamplesOut);
            this.leftFlags = leftFlagsOut[0];
            this.leftSamples = leftSamplesOut[0];
            computeIntersectionPoints(right, left, rightCrossings, rightVertexCrossings, edgePairFlags, edgePairs,
                    rightDepths, edgePairPoints, this.rightSplit, false, rightFlagsOut, rightSamplesOut);
            this.rightFlags = rightFlagsOut[0];
            this.rightSamples = rightSamplesOut[0];
            // Keeps only the vertex column of each crossing. Combined with the crossing counts,
            // this lets sumPerVertex total the counts per vertex.
            int[] leftVertices = leftVertexCrossings.extractColumn(false);
            leftVertexCrossings.clear();
            int[] rightVertices = rightVertexCrossings.extractColumn(true);
            rightVertexCrossings.clear();
            // The right offsets are negated, giving the right side the opposite sign convention
            // when execute applies base and direction.
            this.leftOffsets = sumPerVertex(left, leftVertices, leftCrossings, false);
            this.rightOffsets = sumPerVertex(right, rightVertices, rightCrossings, true);
            return;
        }

        // Apart meshes cross nowhere: no splits, no samples, and every vertex keeps its one copy base.
        this.leftSplit = new VertexIndexBuffer();
        this.rightSplit = new VertexIndexBuffer();
        this.leftFlags = this.rightFlags = new int[0];
        this.leftSamples = new TemplateList<>();
        this.rightSamples = new TemplateList<>();
        this.leftOffsets = CoreUtils.resize(this.leftOffsets, left.vertices.size());
        this.rightOffsets = CoreUtils.resize(this.rightOffsets, right.vertices.size());
    }

    /**
     * NaN and both infinities count as not finite. Widening a float to double is exact, so these
     * double checks agree with float checks.
     */
    private static boolean isFinite(float f)
    {
        return !java.lang.Double.isNaN(f) && !java.lang.Double.isInfinite(f);
    }

    /// Interpolates the (y, z) position of the segment (start, end) at the given x co-ordinate.
    private static FVector2 intersectYZ(FVector3 start, FVector3 end, float planeX)
    {
        // The parameter is measured from whichever endpoint is nearer the plane. With start.x 0
        // and end.x 4, planeX 1 gives d0 = 1 and parameter 0.25 from the start, while planeX 3
        // gives d1 = -1 and parameter -0.25 from the end. Equal x values make the parameter
        // non-finite, and then the start's y and z are returned.
        float d0 = planeX - start.x;
        float d1 = planeX - end.x;
        boolean d0IsSmaller = Math.abs(d0) < Math.abs(d1);
        float parameter = (d0IsSmaller ? d0 : d1) / (end.x - start.x);
        if (!isFinite(parameter))
        {
            return new FVector2(start.y, start.z);
        }

        FVector2 result = new FVector2();
        result.x = (d0IsSmaller ? start.y : end.y) + parameter * (end.y - start.y);
        result.y = (d0IsSmaller ? start.z : end.z) + parameter * (end.z - start.z);
        return result;
    }

    /// Computes the crossing point of the segments (p0 p1) and (p2 p3) by their y co-ordinates.
    /// @return The crossing x and y in the x.y components, and the z values of both segments in the z.w components.
    private static FVector4 intersectQuad(FVector3 p0, FVector3 p1, FVector3 p2, FVector3 p3)
    {
        // h0 and h1 are the y gaps between the two segments at their first and last points. The
        // gap reaches zero at t = h0 / (h0 - h1). Starting from the end with the smaller gap keeps
        // the step short: h0 = 1 and h1 = -1 give t = 0.5, computed as p1 plus -0.5 times dx.
        // Equal gaps make the parameter non-finite, so it is reset to 0 and the chosen endpoint's
        // values are returned.
        float h0 = p2.y - p0.y;
        float h1 = p3.y - p1.y;
        boolean p02IsSmaller = Math.abs(h0) < Math.abs(h1);
        float dx = p1.x - p0.x;
        float heightParam = (p02IsSmaller ? h0 : h1) / (h0 - h1);
        if (!isFinite(heightParam))
        {
            heightParam = 0.0F;
        }

        FVector4 result = new FVector4();
        result.x = (p02IsSmaller ? p0.x : p1.x) + heightParam * dx;

        // y is taken along whichever segment has the smaller y span. z and w interpolate each
        // segment's own z at the same parameter, so callers can compare the two depths at the
        // crossing.
        float d0 = p1.y - p0.y;
        float d1 = p3.y - p2.y;
        boolean h0IsSmaller = Math.abs(d0) < Math.abs(d1);
        result.y = (p02IsSmaller ? (h0IsSmaller ? p0.y : p2.y) : (h0IsSmaller ? p1.y : p3.y))
                + heightParam * (h0IsSmaller ? d0 : d1);

        result.z = (p02IsSmaller ? p0.z : p1.z) + heightParam * (p1.z - p0.z);
        result.w = (p02IsSmaller ? p2.z : p3.z) + heightParam * (p3.z - p2.z);
        return result;
    }

    /**
     * Expands each (edge, polygon) entry into three (edge, side) pairs at output slots starting at
     * 3 * (i + oldTotal), using the twin index when the polygon's side is not canonical. invert
     * swaps every pair. The output buffer must already hold three slots per entry of every input.
     */
    private static void remapEdgeEndpoints(boolean invert, int oldTotal, VertexIndexBuffer endpoints0,
            VertexIndexBuffer endpoints1, TemplateList<HalfEdge> mappedEdges1)
    {
        for (int i = 0; i < endpoints0.size(); ++i)
        {
            int k = 3 * (i + oldTotal);
            int edge = endpoints0.getPart(i, false);
            int polygon = endpoints0.getPart(i, true);
            for (int j = 0; j < 3; ++j)
            {
                int epIndex = 3 * polygon + j;
                HalfEdge mapped = mappedEdges1.get(epIndex);
                int first = edge;
                int second = mapped.isCanonical() ? epIndex : mapped.twin;
                if (invert)
                {
                    int temp = first;
                    first = second;
                    second = temp;
                }

                endpoints1.setPair(k + j, first, second);
            }
        }
    }

    /// Sums the values per vertex index, the result is indexed by the vertices of the mesh.
    private static int[] sumPerVertex(MeshTopology mesh, int[] keys, int[] values, boolean negate)
    {
        int[] result = new int[mesh.vertices.size()];
        int[] order = new int[keys.length];
        for (int i = 0; i < order.length; i++)
        {
            order[i] = i;
        }

        CoreUtils.sortInts(order, new Comparator() {
            @Override
            public final int compare(Object o, Object o1)
            {
                Integer x = (Integer) o;
                Integer y = (Integer) o1;
                return Integer.compare(keys[x.intValue()], keys[y.intValue()]);
            }
        });
        int[] sortedKeys = permute(keys, order);
        int[] sortedValues = permute(values, order);
        // Both arrays are sized by the vertex count, which bounds the number of distinct keys.
        int[] sums = new int[result.length];
        int[] uniqueKeys = new int[result.length];
        int keyCount = 0;
        if (sortedKeys.length != 0)
        {
            int current = sortedKeys[0];
            keyCount = 1;
            int sumCount = 0;
            int sum = sortedValues[0];
            uniqueKeys[0] = sortedKeys[0];
            for (int i = 1; i < sortedKeys.length; i++)
            {
                int key = sortedKeys[i];
                if (current != key)
                {
                    uniqueKeys[keyCount++] = key;
                    sums[sumCount++] = sum;
                    current = key;
                    sum = sortedValues[i];
                }
                else
                {
                    sum += sortedValues[i];
                }
            }

            // No later key flushes the last run, so its sum is stored after the loop.
            sums[sumCount] = sum;
        }

        for (int i = 0; i < keyCount; i++)
        {
            result[uniqueKeys[i]] = sums[i];
        }

        if (negate)
        {
            for (int i = 0; i < result.length; i++)
            {
                result[i] = -result[i];
            }
        }

        return result;
    }

    /**
     * Gathers values in the given order, so result[i] = values[order[i]]. order must be a
     * permutation of the indices of values.
     */
    private static int[] permute(int[] values, int[] order)
    {
        int[] result = new int[values.length];
        for (int i = 0; i < order.length; i++)
        {
            result[i] = values[order[i]];
        }

        return result;
    }

    /// Compares two values, equal values are ordered by the sign of the tie breaker.
    private static boolean lessThanOrdered(double x, double y, double tieBreaker)
    {
        if (CoreUtils.nearlyEquals(x, y))
        {
            return tieBreaker < 0.0;
        }

        return x < y;
    }

    /**
     * Tests vertex A against edge indexB of the other mesh. The count is the difference of two
     * ordered comparisons between A's x and the edge's end x values, so it is 1 or -1 inside the
     * span and 0 outside. With ends at x 0 and 2 and A at 1 the result is 1; with the ends
     * reversed it is -1. swap selects the comparison form and which pseudo-normals break ties.
     */
    private static void computeEdgeCrossing(int indexA, int indexB, TemplateList<FVector3> vertices0,
            TemplateList<FVector3> vertices1, TemplateList<HalfEdge> indexedEdges1, float sign,
            TemplateList<FVector3> pseudoNormals1, boolean swap, int[] outCount, FVector2 outPoint)
    {
        int a = indexedEdges1.get(indexB).origin;
        int b = indexedEdges1.get(indexB).target;
        float xa = vertices0.get(indexA).x, xb = vertices1.get(a).x, xc = vertices1.get(b).x;
        outCount[0] = (swap
                ? (lessThanOrdered(xb, xa, sign * pseudoNormals1.get(a).x) ? 1 : 0)
                        - (lessThanOrdered(xc, xa, sign * pseudoNormals1.get(b).x) ? 1 : 0)
                : (lessThanOrdered(xa, xc, sign * pseudoNormals1.get(indexA).x) ? 1 : 0)
                        - (lessThanOrdered(xa, xb, sign * pseudoNormals1.get(indexA).x) ? 1 : 0));

        // A zero count leaves NaN in outPoint, and callers skip such results entirely. A count that is
        // reset to zero by the y test below keeps a finite point and is still recorded.
        outPoint.copyFrom(new FVector2(Float.NaN, Float.NaN));
        if (outCount[0] != 0)
        {
            // Stores the edge's y and z at A's x in the x and y components.
            outPoint.copyFrom(intersectYZ(vertices1.get(a), vertices1.get(b), vertices0.get(indexA).x));

            // In swap mode, A has to lie above the edge in y. The tie breaker is the y normal of
            // the edge end nearer to A.
            if (swap)
            {
                FVector3 direction = FVector3.sub(vertices1.get(a), vertices0.get(indexA));
                float sqrLengthA = direction.innerProduct(direction);
                direction.copyFrom(FVector3.sub(vertices1.get(b), vertices0.get(indexA)));
                float w = sqrLengthA < direction.innerProduct(direction) ? pseudoNormals1.get(a).y : pseudoNormals1.get(b).y;
                if (!lessThanOrdered(outPoint.x, vertices0.get(indexA).y, sign * w))
                    outCount[0] = 0;
                return;
            }

            // Otherwise A has to lie below the edge's y at that x, and A's own pseudo-normal y
            // breaks ties.
            if (!lessThanOrdered(vertices0.get(indexA).y, outPoint.x, sign * pseudoNormals1.get(indexA).y))
                outCount[0] = 0;
        }
    }

    /// Computes the crossing point and the crossing count of every pair of a left edge and a right edge.
    private static void classifyVertices(VertexIndexBuffer edges, MeshTopology leftMesh, MeshTopology rightMesh,
            float sign, int[][] outFlags, TemplateList<FVector4>[] outPoints)
    {
        // For each (left edge, right edge) pair, tests both left endpoints against the right edge
        // and both right endpoints against the left edge, summing origin results as -1 and target
        // results as +1. Up to two points where the in-span state flips are kept as matching
        // points on each edge at the same x. intersectQuad then finds where the projected edges
        // cross, and the pair keeps its count only if the left z is below the right z there.
        int i, j;
        int[] edgeSplitCrossings = new int[1];
        int[] edgeCrossings = new int[1];
        float w;

        outFlags[0] = new int[edges.size()];
        outPoints[0] = TemplateList.withSize(edges.size());

        for (i = 0; i < edges.size(); ++i)
        {
            FVector4 buffer = new FVector4();
            int edge0 = edges.getPart(i, false), edge1 = edges.getPart(i, true);
            int top = 0, total = 0;
            boolean winding = false;
            FVector3[] edgeGeometryA = (FVector3[]) ArrayFactory.fVector3Factory.create(2);
            FVector3[] edgeGeometryB = (FVector3[]) ArrayFactory.fVector3Factory.create(2);
            int[] originalEdgeIndices = new int[] { leftMesh.edges.get(edge0).origin, leftMesh.edges.get(edge0).target };
            FVector2 component = new FVector2();
            for (j = 0; j < 2; ++j)
            {
                computeEdgeCrossing(originalEdgeIndices[j], edge1, leftMesh.vertices, rightMesh.vertices,
                        rightMesh.edges, sign, leftMesh.normals, false, edgeSplitCrossings, component);
                int element = edgeSplitCrossings[0];
                if (!isFinite(component.x))
                {
                    continue;
                }

                // Because origins subtract and targets add, an edge whose two ends both test
                // inside the span cancels to 0.
                total += element * (j == 0 ? -1 : 1);
                if (top >= 2)
                {
                    continue;
                }

                // The first finite test always keeps a point, and later tests keep one only when
                // the in-span state flips. At most two points are kept, and these become the
                // segment ends that intersectQuad uses.
                if (top == 0 || (element != 0) != winding)
                {
                    winding = element != 0;
                    edgeGeometryA[top] = leftMesh.vertices.get(originalEdgeIndices[j]);
                    // The point on the right edge at the left vertex's x, built from the
                    // crossing's y and z.
                    edgeGeometryB[top] = new FVector3(edgeGeometryA[top].x, component.x, component.y);
                    ++top;
                }
            }

            // The same steps run with the roles reversed: right endpoints are tested against the
            // left edge, and the left edge's points are built from the crossing.
            originalEdgeIndices = new int[] { rightMesh.edges.get(edge1).origin, rightMesh.edges.get(edge1).target };
            for (j = 0; j < 2; ++j)
            {
                FVector2 crossing2 = new FVector2();
                computeEdgeCrossing(originalEdgeIndices[j], edge0, rightMesh.vertices, leftMesh.vertices, leftMesh.edges,
                        sign, leftMesh.normals, true, edgeCrossings, crossing2);
                int element = edgeCrossings[0];
                if (!isFinite(crossing2.x))
                {
                    continue;
                }

                total += element * (j == 0 ? -1 : 1);
                if (top >= 2)
                {
                    continue;
                }

                if (top == 0 || (element != 0) != winding)
                {
                    winding = element != 0;
                    edgeGeometryB[top] = rightMesh.vertices.get(originalEdgeIndices[j]);
                    edgeGeometryA[top] = new FVector3(edgeGeometryB[top].x, crossing2.x, crossing2.y);
                    ++top;
                }
            }

            // A zero total leaves NaN in the stored point, and later code treats that pair as
            // having no crossing.
            if (total == 0)
            {
                buffer.copyFrom(new FVector4(Float.NaN, Float.NaN, Float.NaN, Float.NaN));
            }
            else
            {
                buffer.copyFrom(intersectQuad(edgeGeometryA[0], edgeGeometryA[1], edgeGeometryB[0], edgeGeometryB[1]));
                int vertexA = leftMesh.edges.get(edge0).origin;
                int vertexB = leftMesh.edges.get(edge0).target;
                FVector3 directionA = FVector3.sub(leftMesh.vertices.get(vertexA), new FVector3(buffer));
                float sqrLengthA = directionA.innerProduct(directionA);
                FVector3 directionB = FVector3.sub(leftMesh.vertices.get(vertexB), new FVector3(buffer));
                float sqrLengthB = directionB.innerProduct(directionB);
                // Ties in z are broken by the z normal of whichever left endpoint is nearer the
                // crossing point.
                w = sqrLengthA < sqrLengthB ? leftMesh.normals.get(vertexA).z : leftMesh.normals.get(vertexB).z;
                if (!lessThanOrdered(buffer.z, buffer.w, sign * w))
                {
                    total = 0;
                }
            }

            outPoints[0].set(i, Struct.byVal(buffer));
            outFlags[0][i] = total;
        }

        edges.compactVector4(outPoints[0], outFlags);
    }

    /// Computes the crossing count and the depth of every vertex of the first mesh that hits a polygon of the second mesh.
    private static void classifyVertexCrossings(MeshTopology mesh0, MeshTopology mesh1, VertexIndexBuffer crossings,
            boolean isLeft, float sign, int[][] outCrossings, float[][] outDepths)
    {
        // For each (vertex, polygon) pair, tests the vertex against the triangle's three canonical
        // sides. Each count is flipped for a side that is not canonical relative to isLeft. When
        // the total is non-zero, the triangle's z under the vertex is interpolated as its depth,
        // and the vertex must lie below it (left) or above it (right), else its count becomes 0.
        // Zero totals get a NaN depth.
        int[] crossingOut = new int[1];
        outCrossings[0] = new int[crossings.size()];
        outDepths[0] = new float[crossings.size()];
        TemplateList<FVector3> normals = isLeft ? mesh0.normals : mesh1.normals;
        FVector3[] points = (FVector3[]) ArrayFactory.fVector3Factory.create(2);
        for (int i = 0; i < crossings.size(); i++)
        {
            // Left buffers hold (vertex, polygon) and right buffers hold (polygon, vertex), so
            // isLeft selects the columns to read.
            int vertex = crossings.getPart(i, !isLeft);
            int polygon = crossings.getPart(i, isLeft);
            int top = 0;
            int winding = 0;
            int nearest = -1;
            float nearestDistance = Float.POSITIVE_INFINITY;
            int total = 0;
            FVector3 position = mesh0.vertices.get(vertex);
            for (int j = 0; j < 3; j++)
            {
                int edgeIndex = 3 * polygon + j;
                HalfEdge edge = mesh1.edges.get(edgeIndex);
                int canonical = edge.isCanonical() ? edgeIndex : edge.twin;
                // Only right vertices track the nearest triangle corner, whose normal later breaks
                // depth ties. Left vertices use their own normal instead.
                if (!isLeft)
                {
                    int origin = mesh1.edges.get(canonical).origin;
                    FVector3 offset = FVector3.sub(position, mesh1.vertices.get(origin));
                    float distance = offset.innerProduct(offset);
                    if (distance < nearestDistance)
                    {
                        nearestDistance = distance;
                        nearest = origin;
                    }
                }

                FVector2 crossing = new FVector2();
                computeEdgeCrossing(vertex, canonical, mesh0.vertices, mesh1.vertices, mesh1.edges, sign, normals,
                        !isLeft, crossingOut, crossing);
                int element = crossingOut[0];
                if (isFinite(crossing.x))
                {
                    total += element * (isLeft == edge.isCanonical() ? -1 : 1);
                    if (top < 2 && (top == 0 || (element != 0 ? 1 : 0) != winding))
                    {
                        winding = element != 0 ? 1 : 0;
                        points[top++] = new FVector3(crossing.x, crossing.y, crossing.y);
                    }
                }
            }

            float depth;
            if (total == 0)
            {
                depth = Float.NaN;
            }
            else
            {
                FVector3 point = mesh0.vertices.get(vertex);
                // The kept points hold each side's y and z in their x and y components.
                // Interpolating at the vertex's y therefore returns the triangle's z at the
                // vertex.
                depth = intersectYZ(points[0], points[1], point.y).y;
                if (isLeft)
                {
                    if (!lessThanOrdered(point.z, depth, sign * normals.get(vertex).z))
                    {
                        total = 0;
                    }
                }
                else if (!lessThanOrdered(depth, point.z, sign * normals.get(nearest).z))
                {
                    total = 0;
                }
            }

            outCrossings[0][i] = total;
            outDepths[0][i] = depth;
        }

        crossings.compactFloats(outDepths, outCrossings);
    }

    /// Locates the index of the given key in a sorted key list.
    /// @return The index of the key, otherwise -1.
    private static int binarySearchLong(LongList keys, long key)
    {
        // Keys must be sorted ascending. Large ranges shrink by quarters, then by halves until at
        // most three candidates remain, which are checked from the top down. With keys [1, 3, 5,
        // 7, 9] and key 7, the halving step moves low to 2 with count 3, then index 4 misses and
        // index 3 matches. An empty list or a missing key returns -1.
        if (keys.size() == 0)
        {
            return -1;
        }

        int low = 0;
        int count = keys.size();
        while (count >= 65536)
        {
            int quarter = count / 4;
            count -= quarter * 3;
            if (key < keys.get(low + (quarter << 1)))
            {
                if (key >= keys.get(low + quarter))
                {
                    low += quarter;
                }
                continue;
            }

            low += quarter << 1;
            if (key >= keys.get(low + quarter))
            {
                low += quarter;
            }
        }

        int half;
        for (; count > 3; count -= half)
        {
            half = count / 2;
            if (key >= keys.get(low + half))
            {
                low += half;
            }
        }

        while (count-- != 0)
        {
            if (key == keys.get(low + count))
            {
                return low + count;
            }
        }

        return -1;
    }

    /// Computes the intersection point and the crossing count of every split edge.
    private static void computeIntersectionPoints(MeshTopology mesh0, MeshTopology mesh1, int[] vertexCrossings,
            VertexIndexBuffer vertexCrossingBuffer, int[] edgePairFlags, VertexIndexBuffer edgePairBuffer,
            float[] vertexDepths, TemplateList<FVector4> edgePairPoints, VertexIndexBuffer splitBuffer, boolean swapped,
            int[][] intersectionCounts, TemplateList<FVector3>[] outPoints)
    {
        // For each (edge, polygon) split entry, sums signed evidence from the edge's two endpoints
        // (vertex crossings and their depths) and from the edge's pairs with the triangle's three
        // sides (edge-pair flags and points). Kept points are stored as A = (x, this mesh's z, y)
        // and B = (x, other mesh's z, y), so intersectQuad finds where the two depths meet, which
        // is the point where the edge pierces the face.
        int i;
        int j;
        intersectionCounts[0] = new int[splitBuffer.size()];
        outPoints[0] = TemplateList.withSize(splitBuffer.size());
        FVector3[] edgeGeometryA = (FVector3[]) ArrayFactory.fVector3Factory.create(2);
        FVector3[] edgeGeometryB = (FVector3[]) ArrayFactory.fVector3Factory.create(2);
        for (i = 0; i < splitBuffer.size(); ++i)
        {
            FVector3 buffer = new FVector3();
            int a = splitBuffer.getPart(i, false), b = splitBuffer.getPart(i, true);
            int top = 0, total = 0;
            boolean winding = false;
            HalfEdge relevantEdge = mesh0.edges.get(a);
            for (j = 0; j < 2; ++j)
            {
                int b0 = j == 0 ? relevantEdge.origin : relevantEdge.target;
                // The key is packed in the column order its buffer stores, (left vertex, right
                // polygon) or (left polygon, right vertex), and swapped chooses between them.
                long k0 = swapped ? VertexIndexBuffer.pack(b0, b) : VertexIndexBuffer.pack(b, b0);
                int ind0 = binarySearchLong(vertexCrossingBuffer.keys(), k0);
                if (ind0 == -1)
                {
                    continue;
                }

                int element = vertexCrossings[ind0];
                // When swapped, the origin's count adds and the target's subtracts; otherwise the
                // signs are reversed.
                total += element * ((b0 == relevantEdge.origin) == swapped ? 1 : -1);
                if (top >= 2)
                {
                    continue;
                }

                if (top == 0 || (element != 0) != winding)
                {
                    winding = element != 0;
                    // Stores the vertex with y and z exchanged. B is then a copy of A whose y is
                    // replaced by the face depth under that vertex.
                    edgeGeometryA[top] = Struct.byVal(mesh0.vertices.get(b0));
                    float temp = edgeGeometryA[top].y;
                    edgeGeometryA[top].y = edgeGeometryA[top].z;
                    edgeGeometryA[top].z = temp;
                    edgeGeometryB[top] = Struct.byVal(edgeGeometryA[top]);
                    edgeGeometryB[top].y = vertexDepths[ind0];
                    ++top;
                }
            }

            for (j = 0; j < 3; ++j)
            {
                int epIndex = b * 3 + j;
                HalfEdge edge = mesh1.edges.get(epIndex);
                int opIndex = edge.isCanonical() ? epIndex : edge.twin;
                long k1 = swapped ? VertexIndexBuffer.pack(a, opIndex) : VertexIndexBuffer.pack(opIndex, a);
                int ind1 = binarySearchLong(edgePairBuffer.keys(), k1);
                if (ind1 == -1)
                {
                    continue;
                }

                int element = edgePairFlags[ind1];
                // Edge-pair counts are subtracted, with an extra sign flip for triangle sides that
                // are not canonical.
                total -= element * (edge.isCanonical() ? 1 : -1);
                if (top >= 2)
                {
                    continue;
                }

                if (top == 0 || (element != 0) != winding)
                {
                    winding = element != 0;
                    FVector4 s6 = edgePairPoints.get(ind1);
                    edgeGeometryA[top].x = s6.x;
                    edgeGeometryA[top].y = s6.z;
                    edgeGeometryA[top].z = s6.y;
                    edgeGeometryB[top] = Struct.byVal(edgeGeometryA[top]);
                    edgeGeometryB[top].y = s6.w;
                    // Edge-pair points carry the left z in z and the right z in w. For the right
                    // mesh the two are exchanged, so A always carries this mesh's z.
                    if (!swapped)
                    {
                        float temp = edgeGeometryA[top].y;
                        edgeGeometryA[top].y = edgeGeometryB[top].y;
                        edgeGeometryB[top].y = temp;
                    }

                    ++top;
                }
            }

            if (total == 0)
            {
                buffer.copyFrom(new FVector3(Float.NaN, Float.NaN, Float.NaN));
            }
            else
            {
                FVector4 result = intersectQuad(edgeGeometryA[0], edgeGeometryA[1], edgeGeometryB[0], edgeGeometryB[1]);
                // Reverses the y/z exchange so the piercing point is stored in (x, y, z) order.
                buffer.x = result.x;
                buffer.y = result.z;
                buffer.z = result.y;
            }

            intersectionCounts[0][i] = total;
            outPoints[0].set(i, Struct.byVal(buffer));
        }

        splitBuffer.compactVector3(outPoints[0], intersectionCounts);
    }

    /// Intersect and merge the left and right meshes with the given boolean operation.
    /// @return The merged mesh.
    public final MeshTopology execute()
    {
        return execute(operation);
    }

    /**
     * The operation may differ from the constructor's, but the classification and its tie-break
     * sign stay as the constructor computed them.
     */
    public final MeshTopology execute(BooleanOperation operation)
    {
        // Each vertex's copy count is base + direction * offset. For ADD, a left vertex with
        // offset 0 keeps 1 copy and one with offset 1 gets 0; INTERSECT gives those same vertices
        // 0 and 1. A negative count produces copies with reversed edge direction.
        int leftBase = operation == BooleanOperation.INTERSECT ? 0 : 1;
        int rightBase = operation == BooleanOperation.ADD ? 1 : 0;
        int direction = operation == BooleanOperation.INTERSECT ? 1 : -1;
        int[][] element = new int[1][];
        int[][] remaining = new int[1][];
        // Empty inputs return early. ADD returns the non-empty input object itself, or a new empty
        // mesh if both are empty. INTERSECT returns an empty mesh. SUB returns the left object, or
        // an empty mesh when the left side is empty.
        if (this.left.isEmpty())
        {
            if (!this.right.isEmpty() && operation == BooleanOperation.ADD)
            {
                return this.right;
            }

            return new MeshTopology();
        }

        if (this.right.isEmpty())
        {
            if (operation == BooleanOperation.INTERSECT)
            {
                return new MeshTopology();
            }

            return this.left;
        }

        int i;

        boolean inverseSubtraction = operation == BooleanOperation.SUB;

        int total;
        int[] flips;

        int[] leftSamplesRemapped = new int[this.leftFlags.length];
        int[] rightSamplesRemapped = new int[this.rightFlags.length];
        int[] leftOffsetsRemapped = new int[this.leftOffsets.length];
        int[] rightOffsetsRemapped = new int[this.rightOffsets.length];
        for (i = 0; i < this.leftFlags.length; ++i)
        {
            leftSamplesRemapped[i] = direction * this.leftFlags[i];
        }

        for (i = 0; i < this.rightFlags.length; ++i)
        {
            rightSamplesRemapped[i] = direction * this.rightFlags[i];
        }

        for (i = 0; i < this.leftOffsets.length; ++i)
        {
            leftOffsetsRemapped[i] = leftBase + direction * this.leftOffsets[i];
        }

        for (i = 0; i < this.rightOffsets.length; ++i)
        {
            rightOffsetsRemapped[i] = rightBase + direction * this.rightOffsets[i];
        }

        // Result vertex layout is left copies, then right copies, then left samples, then right
        // samples. Each prefix array holds every item's first slot, and total carries the running
        // end. Left counts [1, 0, 2] give starts [0, 1, 1] and a running total of 3.
        int[] leftOffsetsPrefixed = new int[this.left.vertices.size()];
        prefixSums(leftOffsetsRemapped, leftOffsetsPrefixed, 0);
        total = sumAbs(leftOffsetsPrefixed[leftOffsetsPrefixed.length - 1],
                leftOffsetsRemapped[leftOffsetsRemapped.length - 1]);
        int[] rightOffsetsPrefixed = new int[this.right.vertices.size()];
        prefixSums(rightOffsetsRemapped, rightOffsetsPrefixed, total);
        total = sumAbs(rightOffsetsPrefixed[rightOffsetsPrefixed.length - 1],
                rightOffsetsRemapped[rightOffsetsRemapped.length - 1]);
        int[] leftSamplesPrefixed = new int[this.leftSamples.size()];
        // An empty sample list has no slots to index, so its prefix pass is skipped and total is
        // carried forward unchanged.
        if (!this.leftSamples.isEmpty())
        {
            prefixSums(leftSamplesRemapped, leftSamplesPrefixed, total);
            total = sumAbs(leftSamplesPrefixed[leftSamplesPrefixed.length - 1],
                    leftSamplesRemapped[leftSamplesRemapped.length - 1]);
        }

        int[] rightSamplesPrefixed = new int[this.rightSamples.size()];
        if (!this.rightSamples.isEmpty())
        {
            prefixSums(rightSamplesRemapped, rightSamplesPrefixed, total);
            total = sumAbs(rightSamplesPrefixed[rightSamplesPrefixed.length - 1],
                    rightSamplesRemapped[rightSamplesRemapped.length - 1]);
        }

        MeshTopology result = new MeshTopology();
        // No vertex survives the operation, so an empty mesh is returned before any edge buffers
        // are sized.
        if (total == 0)
        {
            return result;
        }

        result.tolerance = Math.max(this.left.tolerance, this.right.tolerance);
        result.vertices.setSize(total);
        gatherVertices(leftOffsetsRemapped, leftOffsetsPrefixed, this.left.vertices, result);
        gatherVertices(rightOffsetsRemapped, rightOffsetsPrefixed, this.right.vertices, result);
        gatherVertices(leftSamplesRemapped, leftSamplesPrefixed, this.leftSamples, result);
        gatherVertices(rightSamplesRemapped, rightSamplesPrefixed, this.rightSamples, result);
        // Edge splits are keyed by source edge index, and face-pair cut lines by (left polygon,
        // right polygon). The TreeMaps keep iteration in key order.
        TreeMap<Integer, TemplateList<Candidate>> edgeSplitsLeft = new TreeMap<Integer, TemplateList<Candidate>>();
        TreeMap<Integer, TemplateList<Candidate>> edgeSplitsRight = new TreeMap<Integer, TemplateList<Candidate>>();
        TreeMap<IntPair, TemplateList<Candidate>> samplesSplit = new TreeMap<IntPair, TemplateList<Candidate>>();
        collectSplitEdges(edgeSplitsLeft, samplesSplit, this.leftSplit, leftSamplesRemapped,
                leftSamplesPrefixed, this.left.edges, true);
        collectSplitEdges(edgeSplitsRight, samplesSplit, this.rightSplit, rightSamplesRemapped,
                rightSamplesPrefixed, this.right.edges, false);
        // Sizes result.edges and yields two arrays: flips, the first edge slot of each kept
        // polygon, and operations, the new index of each source polygon.
        buildSide(result, this.left, this.right, leftOffsetsRemapped, rightOffsetsRemapped, leftSamplesRemapped,
                rightSamplesRemapped, this.leftSplit, this.rightSplit, inverseSubtraction, element, remaining);
        flips = element[0];
        int[] operations = remaining[0];
        // k0 is the per-polygon write cursor, advanced as each edge is placed. flips keeps the
        // starting slots for applyIndices.
        int[] k0 = copy(flips);
        // Every source edge starts out flagged for plain reconnection. applySplitsPrimary clears
        // the flag on split edges and their twins.
        boolean[] flippedEdges0 = new boolean[this.left.edges.size()];
        for (i = 0; i < flippedEdges0.length; ++i)
        {
            flippedEdges0[i] = true;
        }

        boolean[] flippedEdges1 = new boolean[this.right.edges.size()];
        for (i = 0; i < flippedEdges1.length; ++i)
        {
            flippedEdges1[i] = true;
        }

        // For each result edge slot, records the source mesh and polygon that the edge came from.
        TemplateList<PolygonReference> provenance = TemplateList.withSize(2 * result.pairedEdgeCount());
        // The order matters: split edges of both meshes, then face-pair cut lines, then unsplit
        // edges, all advancing the same cursors. Right polygons sit after the left ones in the
        // operations table.
        applySplitsPrimary(result, flippedEdges0, k0, edgeSplitsLeft, provenance, this.left, leftOffsetsRemapped,
                leftOffsetsPrefixed, OffsetIndex.wrapOffset(operations, 0), true);
        applySplitsPrimary(result, flippedEdges1, k0, edgeSplitsRight, provenance, this.right, rightOffsetsRemapped,
                rightOffsetsPrefixed, OffsetIndex.wrapOffset(operations, this.left.polygonCount()), false);
        applySplitsSecondary(result, k0, samplesSplit, provenance, operations, this.left.polygonCount());
        reconnectFaces(result, k0, provenance, this.left, flippedEdges0, leftOffsetsRemapped, leftOffsetsPrefixed,
                OffsetIndex.wrapRange(operations, 0, this.left.polygonCount()), true);
        reconnectFaces(result, k0, provenance, this.right, flippedEdges1, rightOffsetsRemapped, rightOffsetsPrefixed,
                OffsetIndex.wrapRange(operations, this.left.polygonCount(), this.right.polygonCount()), false);
        result.applyIndices(flips, provenance);
        // Source face references are resolved before clearTopology and then handed to the
        // per-level data pass.
        TemplateList<PolygonReference> outPolygons = buildFaceOrigins(result, this.left, this.right,
                inverseSubtraction);
        result.clearTopology();
        computeSplitNormals(result, outPolygons, this.left, this.right);
        result.sortEdges();
        result.rebuildIndex();
        return result;
    }

    private static int[] copy(int[] input)
    {
        int[] result = new int[input.length];
        System.arraycopy(input, 0, result, 0, result.length);
        return result;
    }

    private void buildSide(MeshTopology result, MeshTopology left, MeshTopology right, int[] leftOffsets,
            int[] rightOffsets, int[] leftSplits, int[] rightSplits, VertexIndexBuffer leftEdgeVertices,
            VertexIndexBuffer rightEdgeVertices, boolean inverseSubtraction, int[][] output,
            int[][] operations)
    {
        // Counts the edges each source polygon will own in the result: one per copy of each corner
        // vertex, plus one per sample of every split entry touching it. Polygons with a zero count
        // are dropped. Kept face normals are copied in polygon order, and right ones are negated
        // for SUB.
        int leftPolysStart = 0;
        int rightPolysStart = left.polygonCount();
        int[] counts = new int[left.polygonCount() + right.polygonCount()];
        OffsetIndex leftCounts = OffsetIndex.wrapRange(counts, leftPolysStart, left.polygonCount());
        OffsetIndex rightCounts = OffsetIndex.wrapRange(counts, rightPolysStart, right.polygonCount());
        accumulateFromOffsets(left, leftCounts, leftOffsets);
        accumulateFromOffsets(right, rightCounts, rightOffsets);
        accumulateCounts(leftSplits, leftCounts, rightCounts, leftEdgeVertices, left.edges);
        accumulateCounts(rightSplits, rightCounts, leftCounts, rightEdgeVertices, right.edges);
        // new index of every polygon that keeps at least one edge
        operations[0] = new int[left.polygonCount() + right.polygonCount() + 1];
        // operations[0][i + 1] counts the kept polygons among 0..i, so entry i is the new index of
        // polygon i. For example, counts [2, 0, 3] give [0, 1, 1, 2].
        operations[0][1] = counts[0] > 0 ? 1 : 0;
        for (int i = 1; i < counts.length; ++i)
        {
            operations[0][i + 1] = (counts[i] > 0 ? 1 : 0) + operations[0][i];
        }

        int[] info = operations[0];
        int totalPolygons = info[info.length - 1]
                + (counts[counts.length - 1] > 0 ? 1 : 0);
        result.faceNormals.ensureCapacity(totalPolygons);
        for (int i = 0; i < left.faceNormals.size(); ++i)
        {
            if (counts[i] > 0)
            {
                result.faceNormals.add(Struct.byVal(left.faceNormals.get(i)));
            }
        }

        if (inverseSubtraction)
        {
            int destinationIndex = left.polygonCount();
            for (int i = 0; i < right.faceNormals.size(); ++i)
            {
                if (counts[destinationIndex++] > 0)
                {
                    FVector3 normal = FVector3.negative(right.faceNormals.get(i));
                    result.faceNormals.add(Struct.byVal(normal));
                }
            }
        }
        else
        {
            int destinationIndex = left.polygonCount();
            for (int i = 0; i < right.faceNormals.size(); ++i)
            {
                if (counts[destinationIndex++] > 0)
                {
                    FVector3 normal = right.faceNormals.get(i);
                    result.faceNormals.add(Struct.byVal(normal));
                }
            }
        }

        // Counts are sums of absolute values and are never negative, so non-zero selects the same
        // kept polygons, in the same order, as above.
        int[] nonZeroValues = new int[counts.length];
        int nonZeroValuesCount = 0;
        for (int i = 0; i < counts.length; ++i)
        {
            int value = counts[i];
            if (value != 0)
            {
                nonZeroValues[nonZeroValuesCount++] = value;
            }
        }

        int[] temp = new int[nonZeroValuesCount];
        System.arraycopy(nonZeroValues, 0, temp, 0, nonZeroValuesCount);
        output[0] = new int[temp.length + 1];
        CoreUtils.prefixSum(temp, 0, temp.length, output[0], 1);
        // The last prefix entry gives the total number of result edges across all kept polygons.
        result.edges.setSize(output[0][output[0].length - 1]);
    }

    private static void accumulateCounts(int[] splits, OffsetIndex local, OffsetIndex remote, VertexIndexBuffer buffer,
            TemplateList<HalfEdge> edges)
    {
        // Each split entry (edge a, remote polygon b) adds its absolute sample count to polygon b
        // and to both polygons that share edge a.
        for (int i = 0; i < splits.length; ++i)
        {
            int a = buffer.getPart(i, false);
            int b = buffer.getPart(i, true);
            int count = Math.abs(splits[i]);
            remote.setAt(b, remote.getAt(b) + count);
            HalfEdge ij = edges.get(a);
            local.setAt(ij.polygon, local.getAt(ij.polygon) + count);
            local.setAt(edges.get(ij.twin).polygon, local.getAt(edges.get(ij.twin).polygon) + count);
        }
    }

    private static void accumulateFromOffsets(MeshTopology mesh, OffsetIndex dest, int[] offsets)
    {
        // Adds the absolute copy count of each half-edge's origin to that edge's polygon.
        TemplateList<HalfEdge> edges = mesh.edges;
        for (int i = 0; i < edges.size(); ++i)
        {
            HalfEdge ij = edges.get(i);
            dest.setAt(ij.polygon, dest.getAt(ij.polygon) + Math.abs(offsets[ij.origin]));
        }
    }

    private static void gatherVertices(int[] offsets0, int[] offsets1, TemplateList<FVector3> basis,
            MeshTopology target)
    {
        // Writes |offsets0[i]| copies of basis[i] into consecutive slots starting at offsets1[i].
        // The target's vertex list must already be sized to the total.
        TemplateList<FVector3> vertices = target.vertices;
        for (int i = 0; i < basis.size(); ++i)
        {
            int count = Math.abs(offsets0[i]);
            int start = offsets1[i];
            FVector3 basisVertex = basis.get(i);
            for (int j = 0; j < count; ++j)
            {
                vertices.set(start + j, Struct.byVal(basisVertex));
            }
        }
    }

    private static int sumAbs(int a, int b)
    {
        return Math.abs(a) + Math.abs(b);
    }

    private static void prefixSums(int[] x, int[] xp, int y)
    {
        // Exclusive running sum of absolute values, starting at y: x = [1, -2, 3] with y = 4 gives
        // [4, 5, 7]. xp needs at least one slot, and the caller adds the last |x| to get the end.
        xp[0] = y;
        for (int i = 1; i < x.length; ++i)
        {
            y = Math.abs(y) + Math.abs(x[i - 1]);
            xp[i] = y;
        }
    }

    /// Pairs the segment starts with the segment ends, both sorted by their values.
    private HalfEdge[] splitSegments(TemplateList<Candidate> v)
    {
        // Moves starts in front of ends, sorts each group by value, and pairs entry i with entry i
        // + size/2. This matches the i-th smallest start to the i-th smallest end when starts and
        // ends are equal in number. Starts at 0.0 and 0.6 with ends at 0.4 and 1.0 give sub-edges
        // 0.0 to 0.4 and 0.6 to 1.0. The list is reordered in place, and twin and polygon are left
        // at -1.
        int pairCount = v.size() / 2;
        Predicate isStart = new Predicate() {
            @Override
            public final boolean test(Object c) {
                return ((Candidate) c).isStart;
            }
        };
        int count = v.size;
        // moves the segment starts in front of the segment ends
        int lowerRange = 0;
        // Skips the leading run of starts. Each later start is then swapped into the first slot
        // after that run, which grows the run by one.
        while (lowerRange < count && isStart.test(v.get(lowerRange)))
        {
            lowerRange++;
        }

        if (lowerRange != count)
        {
            for (int i = lowerRange + 1; i != count; i++)
            {
                if (isStart.test(v.get(i)))
                {
                    Candidate swapped = v.get(i);
                    v.set(i, v.get(lowerRange));
                    v.set(lowerRange, swapped);
                    lowerRange++;
                }
            }
        }

        Comparator byValue = new Comparator() {
            @Override
            public final int compare(Object o1, Object o2) {
                Candidate x = (Candidate) o1;
                Candidate y = (Candidate) o2;
                return java.lang.Double.compare(x.value, y.value);
            }
        };
        CoreUtils.sortRange(v, 0, lowerRange, byValue);
        CoreUtils.sortRange(v, lowerRange, v.size() - lowerRange, byValue);
        HalfEdge[] result = (HalfEdge[]) StructArrays.HALF_EDGE.create(pairCount);
        for (int i = 0; i < pairCount; ++i)
        {
            result[i] = new HalfEdge(v.get(i).index, v.get(i + pairCount).index, -1, -1);
        }

        return result;
    }

    private static void collectSplitEdges(TreeMap<Integer, TemplateList<Candidate>> coincidenceEdgeSplits,
            TreeMap<IntPair, TemplateList<Candidate>> samplesSplits, VertexIndexBuffer samples, int[] samplesSplit,
            int[] samplesOffset, TemplateList<HalfEdge> edges, boolean startNonNegative)
    {
        // Each split entry (edge sideP, polygon sideQ of the other mesh) turns its |count|
        // samples, starting at samplesOffset[i], into candidates in three lists. These are the
        // edge's own list and the lists of the two face pairs formed by sideQ with each polygon
        // beside the edge. For the left side, a negative count starts segments in the edge list
        // and the twin-face pair, and ends them in the own-face pair.
        int j;
        TemplateList[] mainOut = new TemplateList[1];
        TemplateList[] opposite1Out = new TemplateList[1];
        TemplateList[] opposite2Out = new TemplateList[1];
        for (int i = 0; i < samples.size(); ++i)
        {
            int sideP = samples.getPart(i, false), sideQ = samples.getPart(i, true);
            int start = samplesOffset[i];
            int count = samplesSplit[i];
            HalfEdge other = edges.get(sideP);
            IntPair ij0 = new IntPair(edges.get(other.twin).polygon, sideQ);
            // Right-side entries name the right polygon first, so the key is swapped to keep
            // (left, right) order.
            if (!startNonNegative)
            {
                int temp = ij0.first;
                ij0.first = ij0.second;
                ij0.second = temp;
            }

            IntPair ij1 = new IntPair(other.polygon, sideQ);
            if (!startNonNegative)
            {
                int temp = ij1.first;
                ij1.first = ij1.second;
                ij1.second = temp;
            }

            boolean isNegative = count < 0;
            TemplateList<Candidate> samplesMain;
            if (!AsposeUtils.tryGetValue(coincidenceEdgeSplits, Integer.valueOf(sideP), mainOut))
            {
                coincidenceEdgeSplits.put(sideP, samplesMain = new TemplateList<>());
            }
            else
            {
                samplesMain = mainOut[0];
            }

            TemplateList<Candidate> samplesOpposite1;
            if (!AsposeUtils.tryGetValue(samplesSplits, ij1, opposite1Out))
            {
                samplesSplits.put(Struct.byVal(ij1), samplesOpposite1 = new TemplateList<>());
            }
            else
            {
                samplesOpposite1 = opposite1Out[0];
            }

            TemplateList<Candidate> samplesOpposite2;
            if (!AsposeUtils.tryGetValue(samplesSplits, ij0, opposite2Out))
            {
                samplesSplits.put(Struct.byVal(ij0), samplesOpposite2 = new TemplateList<>());
            }
            else
            {
                samplesOpposite2 = opposite2Out[0];
            }

            Tuple2[] targets = new Tuple2[] {
                    Tuple2.pair(Boolean.valueOf(isNegative), samplesMain),
                    Tuple2.pair(Boolean.valueOf(isNegative ^ !startNonNegative), samplesOpposite2),
                    Tuple2.pair(Boolean.valueOf(isNegative ^ startNonNegative), samplesOpposite1) };
            for (j = 0; j < 3; ++j)
            {
                Tuple2 target = targets[j];
                for (int k = 0; k < Math.abs(count); ++k)
                {
                    ((TemplateList) target.second()).add(new Candidate(start + k, 0.0, ((Boolean) target.first()).booleanValue()));
                }
            }
        }
    }

    private void applySplitsPrimary(MeshTopology result, boolean[] flippedEdges, int[] flips,
            TreeMap<Integer, TemplateList<Candidate>> edgeSplits, TemplateList<PolygonReference> localEdges,
            MeshTopology mesh, int[] offsets, int[] remain, OffsetIndex operations, boolean startNonNegative)
    {
        // For each split source edge, in index order, projects every candidate onto the edge
        // direction. It adds the copies of both endpoints (origin starts when its count is
        // positive, target starts when its count is negative) and pairs them with splitSegments.
        // Each sub-edge goes into the next slot of the edge's new polygon, and its reversed twin
        // into the twin polygon's next slot.
        int i;
        TemplateList<HalfEdge> resultEdges = result.edges;
        TemplateList<FVector3> meshVertices = mesh.vertices;
        TemplateList<HalfEdge> meshEdges = mesh.edges;
        for (Map.Entry<Integer, TemplateList<Candidate>> data : edgeSplits.entrySet())
        {
            int index = data.getKey();
            TemplateList<Candidate> candidates = data.getValue();
            HalfEdge currentEdge = meshEdges.get(index);
            // Both source half-edges are marked, so reconnectFaces does not emit this edge a
            // second time.
            flippedEdges[index] = false;
            flippedEdges[currentEdge.twin] = false;
            int a = currentEdge.origin;
            int b2 = currentEdge.target;
            FVector3 referenceVector = FVector3.sub(meshVertices.get(b2), meshVertices.get(a));
            for (i = 0; i < candidates.size(); ++i)
            {
                ((Candidate) candidates.elements[i]).value = result.vertices.get(((Candidate) candidates.elements[i]).index)
                        .innerProduct(referenceVector);
            }

            int flipA = offsets[a];
            // Every copy of an endpoint uses its first result slot, remain[a].
            Candidate origin = new Candidate(remain[a],
                    result.vertices.get(remain[a]).innerProduct(referenceVector), flipA > 0);
            for (i = 0; i < Math.abs(flipA); ++i)
            {
                candidates.add(origin);
            }

            int flipB = offsets[b2];
            Candidate end = new Candidate(remain[b2], result.vertices.get(remain[b2]).innerProduct(referenceVector), flipB < 0);
            for (i = 0; i < Math.abs(flipB); ++i)
            {
                candidates.add(end);
            }

            HalfEdge[] splits = splitSegments(candidates);
            int regionA = currentEdge.polygon;
            int positionA = operations.getAt(regionA);
            int regionB = meshEdges.get(currentEdge.twin).polygon;
            int positionB = operations.getAt(regionB);
            PolygonReference sourceA = new PolygonReference(startNonNegative ? 0 : 1, -1, regionA);
            PolygonReference sourceB = new PolygonReference(startNonNegative ? 0 : 1, -1, regionB);
            for (i = 0; i < splits.length; ++i)
            {
                HalfEdge newEdge = Struct.byVal(splits[i]);
                // Both slots are reserved before either edge is written, so each edge can name the
                // other as its twin.
                int edgeA = flips[positionA]++;
                int edgeB = flips[positionB]++;
                newEdge.polygon = positionA;
                newEdge.twin = edgeB;
                resultEdges.set(edgeA, Struct.byVal(newEdge));
                localEdges.set(edgeA, Struct.byVal(sourceA));
                int temp = newEdge.origin;
                newEdge.origin = newEdge.target;
                newEdge.target = temp;
                newEdge.polygon = positionB;
                newEdge.twin = edgeA;
                resultEdges.set(edgeB, Struct.byVal(newEdge));
                localEdges.set(edgeB, Struct.byVal(sourceB));
            }
        }
    }

    private void applySplitsSecondary(MeshTopology result, int[] provenance0,
            TreeMap<IntPair, TemplateList<Candidate>> samplesSplit, TemplateList<PolygonReference> provenance1,
            int[] operations, int rightOffset)
    {
        // Turns each (left polygon, right polygon) list, the samples on the line where those two
        // faces cut, into sub-edges. Candidates are sorted along their bounding box's longest
        // side, paired by splitSegments, and written as twin pairs into both new polygons.
        // rightOffset is the left polygon count, where right polygons begin in operations.
        TemplateList<HalfEdge> edges0 = result.edges;
        TemplateList<FVector3> vertices0 = result.vertices;
        for (Map.Entry<IntPair, TemplateList<Candidate>> e0 : samplesSplit.entrySet())
        {
            int sideP = e0.getKey().first;
            int sideQ = e0.getKey().second;
            TemplateList<Candidate> candidates = e0.getValue();
            BoundingBox bbox = new BoundingBox();
            for (int i = 0; i < candidates.size(); ++i)
            {
                bbox.merge(vertices0.get(candidates.get(i).index));
            }

            // sort the candidates along the longest side of their bounding box
            Vector3 bboxDir = bbox.getSize();
            // A size of (3, 1, 2) picks x. When the largest sides tie, the choice falls through to
            // y or z.
            int axisNumber = bboxDir.x > bboxDir.y && bboxDir.x > bboxDir.z ? 0
                    : (bboxDir.y > bboxDir.z ? 1 : 2);
            switch (axisNumber)
            {
                case 0:
                    for (int i = 0; i < candidates.size(); ++i)
                    {
                        ((Candidate) candidates.elements[i]).value = vertices0
                                .get(candidates.get(i).index).x;
                    }

                    break;
                case 1:
                    for (int i = 0; i < candidates.size(); ++i)
                    {
                        ((Candidate) candidates.elements[i]).value = vertices0
                                .get(candidates.get(i).index).y;
                    }

                    break;
                case 2:
                    for (int i = 0; i < candidates.size(); ++i)
                    {
                        ((Candidate) candidates.elements[i]).value = vertices0
                                .get(candidates.get(i).index).z;
                    }

                    break;
                default:
                    break;
            }

            HalfEdge[] subEdges = splitSegments(candidates);
            int startP = operations[sideP];
            int startQ = operations[rightOffset + sideQ];
            PolygonReference polyP = new PolygonReference(0, -1, sideP);
            PolygonReference polyQ = new PolygonReference(1, -1, sideQ);
            for (int i = 0; i < subEdges.length; ++i)
            {
                HalfEdge split = Struct.byVal(subEdges[i]);
                int i0 = provenance0[startP]++;
                int i1 = provenance0[startQ]++;
                split.polygon = startP;
                split.twin = i1;
                edges0.set(i0, Struct.byVal(split));
                provenance1.set(i0, Struct.byVal(polyP));
                int temp = split.origin;
                split.origin = split.target;
                split.target = temp;
                split.polygon = startQ;
                split.twin = i0;
                edges0.set(i1, Struct.byVal(split));
                provenance1.set(i1, Struct.byVal(polyQ));
            }
        }
    }

    private static void reconnectFaces(MeshTopology result, int[] provenance0,
            TemplateList<PolygonReference> provenance1, MeshTopology mesh, boolean[] flippedEdges,
            int[] flips, int[] offsets, OffsetIndex operations, boolean startNonPositive)
    {
        // Copies every unsplit source edge into the result once per copy of its origin. flips
        // holds the signed copy counts and offsets holds each vertex's first slot. Only canonical
        // halves are visited, and each emits both halves. A count of 2 with first slots 10 and 14
        // gives edges 10 to 14 and 11 to 15; a negative count reverses the edge first.
        TemplateList<HalfEdge> edges = mesh.edges;
        for (int i = 0; i < edges.size(); ++i)
        {
            if (!flippedEdges[i])
            {
                continue;
            }

            HalfEdge edge = Struct.byVal(edges.get(i));
            if (!edge.isCanonical())
            {
                continue;
            }

            int faceIndex = flips[edge.origin];
            // A zero count means the origin has no copy in the result, so the edge is not emitted.
            if (faceIndex == 0)
            {
                continue;
            }

            if (faceIndex < 0)
            {
                int temp = edge.origin;
                edge.origin = edge.target;
                edge.target = temp;
            }

            edge.origin = offsets[edge.origin];
            edge.target = offsets[edge.target];
            int v0Origin = edge.polygon;
            edge.polygon = operations.getAt(v0Origin);
            // The twin's source polygon is read before edge.twin is overwritten with a result slot
            // inside the loop.
            int v1Origin = edges.get(edge.twin).polygon;
            int v1Destination = operations.getAt(v1Origin);
            PolygonReference ref0 = new PolygonReference(startNonPositive ? 0 : 1, -1, v0Origin);
            PolygonReference ref1 = new PolygonReference(startNonPositive ? 0 : 1, -1, v1Origin);
            for (int j = 0; j < Math.abs(faceIndex); ++j)
            {
                int k0 = provenance0[edge.polygon]++;
                int k1 = provenance0[v1Destination]++;
                edge.twin = k1;
                result.edges.set(k0, Struct.byVal(edge));
                result.edges.set(k1, new HalfEdge(edge.target, edge.origin, k0, v1Destination));
                provenance1.set(k0, Struct.byVal(ref0));
                provenance1.set(k1, Struct.byVal(ref1));
                // Copies of a vertex occupy consecutive slots, so advancing both ends moves to the
                // next copy.
                edge.origin++;
                edge.target++;
            }
        }
    }

    private static TemplateList<PolygonReference> buildFaceOrigins(MeshTopology target,
            MeshTopology left, MeshTopology right, boolean inverseSubtraction)
    {
        // Replaces each result polygon's (mesh, polygon) reference with that source polygon's
        // stored reference, adding MeshTopology.sourceIdOffset to the mesh id of right-side ones.
        // Left child states are shared as they are. Right ones are copied, get their visibility
        // toggled for SUB, and have their keys shifted by the same offset. The list returned is
        // the one updated in place.
        TemplateList<PolygonReference> oldPolys = target.state.items;
        int rightPolysStart = MeshTopology.sourceIdOffset;
        for (int i = 0; i < target.polygonCount(); ++i)
        {
            PolygonReference pref = target.state.items.get(i);
            int j = pref.objectId;
            boolean leftSide = pref.meshId == 0;
            pref.assignFrom(leftSide ? left.state.items.get(j) : right.state.items.get(j));
            if (!leftSide)
            {
                pref.meshId += rightPolysStart;
            }

            target.state.items.set(i, Struct.byVal(pref));
        }

        for (Map.Entry data : left.state.children.entrySet())
        {
            target.state.children.put((Integer) data.getKey(), (NodeState) data.getValue());
        }

        for (Map.Entry data : right.state.children.entrySet())
        {
            NodeState items = ((NodeState) data.getValue()).copy();
            items.visible ^= inverseSubtraction;
            target.state.children.put(((Integer) data.getKey()).intValue() + rightPolysStart, items);
        }

        return oldPolys;
    }

    private static void computeSplitNormals(MeshTopology result, TemplateList<PolygonReference> faceOrigins,
            MeshTopology left, MeshTopology right)
    {
        // The result level becomes the larger source level, and nothing more happens when that is
        // 0. A first pass finds the barycentric weights of each result corner in its source
        // triangle. A second pass gives each distinct corner an index in result.state and appends
        // maxLevel floats for it, interpolated from the source triangle's floats, or zero beyond
        // the source's own level.
        int i;
        int j;
        int k;
        int originalLeftLevel = left.state.level, originalRightLevel = right.state.level;
        int maxLevel = Math.max(originalLeftLevel, originalRightLevel);
        result.state.level = maxLevel;
        if (maxLevel == 0)
        {
            return;
        }

        int polygonCount = result.polygonCount();
        result.state.points.setSize(polygonCount);
        // barycentric co-ordinates of every result corner in its source triangle
        TemplateList<FVector3> localVertexAxes = TemplateList.withSize(result.edges.size());
        for (i = 0; i < polygonCount; ++i)
        {
            PolygonReference ref = faceOrigins.get(i);
            // Polygons whose first edge has a negative origin are skipped here and in the second
            // pass.
            if (result.edges.get(3 * i).origin < 0)
            {
                continue;
            }

            int j0 = ref.objectId;
            boolean isLeft = ref.meshId == 0;
            TemplateList<FVector3> currentTriangle = isLeft ? left.vertices : right.vertices;
            TemplateList<HalfEdge> currentTopology = isLeft ? left.edges : right.edges;
            FVector3[] points = (FVector3[]) ArrayFactory.fVector3Factory.create(3);
            for (j = 0; j < 3; ++j)
            {
                points[j] = currentTriangle.get(currentTopology.get(3 * j0 + j).origin);
            }

            for (j = 0; j < 3; ++j)
            {
                int vertexIndex = result.edges.get(3 * i + j).origin;
                FVector3 p0 = result.vertices.get(vertexIndex);
                float tolerance = result.tolerance;
                FVector3[] edges = new FVector3[] {
                        FVector3.sub(points[2], points[1]),
                        FVector3.sub(points[0], points[2]),
                        FVector3.sub(points[1], points[0]) };
                FVector3 squaredLengths = new FVector3(edges[0].innerProduct(edges[0]),
                        edges[1].innerProduct(edges[1]), edges[2].innerProduct(edges[2]));
                int longestAxis = squaredLengths.x > squaredLengths.y && squaredLengths.x > squaredLengths.z
                        ? 0
                        : squaredLengths.y > squaredLengths.z ? 1 : 2;
                FVector3 faceNormal = edges[0].cross(edges[1]);
                float a = faceNormal.innerProduct(faceNormal);
                float toleranceSquare = tolerance * tolerance;
                FVector3 c2 = new FVector3(0.0F, 0.0F, 0.0F);
                FVector3 c3 = null;
                for (int i0 = 0; i0 < 3; ++i0)
                {
                    FVector3 match = FVector3.sub(p0, points[i0]);
                    // A corner within tolerance of a source vertex snaps to weight 1 at that
                    // vertex.
                    if (match.innerProduct(match) < toleranceSquare)
                    {
                        c2.set(i0, 1.0F);
                        c3 = c2;
                        break;
                    }
                }

                if (c3 == null)
                {
                    // A triangle whose longest side is within tolerance gets the unit x vector as
                    // its weights.
                    if (squaredLengths.get(longestAxis) < toleranceSquare)
                    {
                        c3 = FVector3.getUnitX();
                    }
                    else if (a > squaredLengths.get(longestAxis) * toleranceSquare)
                    {
                        // Weight k is the signed area opposite point k: edge k crossed with the
                        // offset from point k+1, dotted with the face normal. It is set to 0 when
                        // nearly collinear, and the three weights are then scaled to sum to 1.
                        for (int k0 = 0; k0 < 3; ++k0)
                        {
                            int k1 = (k0 + 1) % 3;
                            FVector3 match = edges[k0].cross(FVector3.sub(p0, points[k1]));
                            c2.set(k0, match.innerProduct(match) < squaredLengths.get(k0) * toleranceSquare ? 0.0F
                                    : match.innerProduct(faceNormal));
                        }

                        c2.copyFrom(FVector3.div(c2, c2.x + c2.y + c2.z));
                        c3 = c2;
                    }
                    else
                    {
                        // A sliver triangle is projected onto its longest side, which runs from
                        // point k1 to the next point. param 0.25 gives weights 0.75 at k1, 0.25 at
                        // the next point and 0 opposite.
                        int k1 = (longestAxis + 1) % 3;
                        float param = FVector3.sub(p0, points[k1]).innerProduct(edges[longestAxis])
                                / squaredLengths.get(longestAxis);
                        c2.set(longestAxis, 0.0F);
                        c2.set(k1, 1.0F - param);
                        c2.set((k1 + 1) % 3, param);
                        c3 = c2;
                    }
                }

                localVertexAxes.set(3 * i + j, c3);
            }
        }

        int correspondingVertices = result.vertices.size();
        // One bucket per result vertex, plus an extra bucket at index vertices.size() shared by
        // corners whose source has no level data.
        TemplateList[] pointList = new TemplateList[result.vertices.size() + 1];
        TemplateList<Float> floats = result.state.floats;
        floats.ensureCapacity(result.vertices.size() * maxLevel);
        int next = 0;
        for (i = 0; i < polygonCount; ++i)
        {
            if (result.edges.get(3 * i).origin < 0)
            {
                continue;
            }

            int j0 = faceOrigins.get(i).objectId;
            boolean isLeft = faceOrigins.get(i).meshId == 0;
            int thisLevel = isLeft ? originalLeftLevel : originalRightLevel;
            TemplateList<Float> otherFloats = isLeft ? left.state.floats : right.state.floats;
            IntTriple stuff = Struct.byVal(thisLevel == 0 ? new IntTriple(-1, -1, -1)
                    : isLeft ? left.state.points.get(j0) : right.state.points.get(j0));
            for (j = 0; j < 3; ++j)
            {
                int vertex = result.edges.get(3 * i + j).origin;
                FVector3 p0 = localVertexAxes.get(3 * i + j);
                // Fields are: side (1 for left, 0 for right), bucket, and either one source point
                // or the two sorted endpoints of a source edge, which together identify shared
                // data.
                IntQuadruple data = new IntQuadruple(isLeft ? 1 : 0, correspondingVertices, -1, -1);
                if (thisLevel > 0)
                {
                    data.second = vertex;
                    int i0 = -1;
                    for (k = 0; k < 3; ++k)
                    {
                        // A weight of exactly 1 pins the corner to source point k. Otherwise the
                        // last zero weight marks the opposite side, whose endpoints name the edge.
                        // Interior corners keep -1 and -1.
                        if (p0.get(k) == 1.0F)
                        {
                            data.third = stuff.component(k);
                            i0 = -1;
                            break;
                        }

                        if (p0.get(k) == 0.0F)
                        {
                            i0 = k;
                        }
                    }

                    // the corner lies on an edge of the source triangle
                    if (i0 >= 0)
                    {
                        int a = stuff.component((i0 + 1) % 3);
                        int b = stuff.component((i0 - 1 + 3) % 3);
                        data.third = Math.min(a, b);
                        data.fourth = Math.max(a, b);
                    }
                }

                if (pointList[data.second] == null)
                {
                    pointList[data.second] = new TemplateList<>();
                }

                TemplateList<IntQuadruple> vertexIndices = pointList[data.second];
                boolean found = false;
                for (k = 0; k < vertexIndices.size(); ++k)
                {
                    IntQuadruple q = vertexIndices.get(k);
                    // A corner with the same side and the same source point or edge in this bucket
                    // reuses that index, so the data are shared across result polygons.
                    if (q.first == data.first && q.second == data.third && q.third == data.fourth)
                    {
                        found = true;
                        result.state.setComponent(i, j, q.fourth);
                        break;
                    }
                }

                if (!found)
                {
                    vertexIndices.add(new IntQuadruple(data.first, data.third, data.fourth, next));
                    result.state.setComponent(i, j, next++);
                    // The first thisLevel floats interpolate the source points' floats (stored
                    // thisLevel per point) with the barycentric weights, and any levels above that
                    // are zero.
                    for (k = 0; k < maxLevel; ++k)
                    {
                        if (k < thisLevel)
                        {
                            FVector3 axis = new FVector3(otherFloats.get(thisLevel * stuff.component(0) + k).floatValue(),
                                    otherFloats.get(thisLevel * stuff.component(1) + k).floatValue(),
                                    otherFloats.get(thisLevel * stuff.component(2) + k).floatValue());
                            result.state.floats.add(Float.valueOf(p0.innerProduct(axis)));
                        }
                        else
                        {
                            result.state.floats.add(Float.valueOf(0.0F));
                        }
                    }
                }
            }
        }
    }
}
