/*
 * Turns a polygon with holes into one vertex loop by cutting a bridge from each inner cutout to a
 * visible vertex of the loop built so far. computeVertexOrder places the outer shell at list 0 and
 * the cutouts after it. sweepPolygon works on (list, item) VertexRef pairs held in merged, and
 * insertChain splices each cutout and a return bridge into merged. At the end, the refs are
 * resolved back to vertex indexes.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Merges the inner cutouts of a polygon into its outer shell
 */
class IntArrayMerger
{
    /**
     * ArrayFactory for VertexRef whose createArray fills every slot with a new instance instead of
     * leaving it null; copyOf passes each element through Struct.byVal.
     */
    public static final ArrayFactory<IntArrayMerger.VertexRef> vertexRefFactory = new ArrayFactory<IntArrayMerger.VertexRef>() {
        @Override
        public final Object createArray(int k) {
            IntArrayMerger.VertexRef[] vertexRefs = new IntArrayMerger.VertexRef[k];
            for (int i = 0; i < vertexRefs.length; i++) {
                vertexRefs[i] = new IntArrayMerger.VertexRef();
            }
            return vertexRefs;
        }

        @Override
        public final Class<IntArrayMerger.VertexRef> elementType() {
            return IntArrayMerger.VertexRef.class;
        }

        @Override
        public final Object newElement() {
            return new IntArrayMerger.VertexRef();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            IntArrayMerger.VertexRef[] vertexRefs = new IntArrayMerger.VertexRef[source.length];
            for (int i = 0; i < source.length; i++) {
                vertexRefs[i] = Struct.byVal((IntArrayMerger.VertexRef) source[i]);
            }
            return vertexRefs;
        }
    };

    Material material;
    String name;
    int index;

    public IntArrayMerger() {
        try {
            this.index = -1;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Merges the inner cutouts into the outer shell
     *
     * @param vertices polygon vertices
     * @param outer vertex indexes of the outer shell
     * @param innerCutouts vertex indexes of every inner cutouts
     * @return Vertex indexes of the merged polygon
     */
    public static int[] computeVertexOrder(Vector2[] vertices, int[] outer, int[][] innerCutouts)
    {

        // merged holds the result as references into lists. lists keeps the outer shell at 0 and
        // cutout k at k + 1, which is what innerIndices records.
        ArrayList<VertexRef> merged = new ArrayList<VertexRef>();
        ArrayList<int[]> lists = new ArrayList<int[]>();
        int[] innerIndices = new int[innerCutouts.length];
        lists.add(outer);
        for (int i = 0; i < innerCutouts.length; i++)
        {
            lists.add(innerCutouts[i]);
            innerIndices[i] = i + 1;
        }
        // Example: outer [0,1,2,3] with one cutout [4,5,6] yields a 9-entry result: the 4 outer
        // refs plus 3 + 2 for the cutout and its bridge ends, so some indexes repeat.
        sweepPolygon(vertices, lists, merged, 0, innerIndices);
        int[] result = new int[merged.size()];
        for (int i = 0; i < result.length; i++)
        {
            VertexRef vi = merged.get(i);
            result[i] = lists.get(vi.listIndex)[vi.itemIndex];
        }
        return result;
    }

    /**
     * Points at lists[listIndex][itemIndex]. Equality and hashing use both fields, and toString
     * prints them as list.item, e.g. 1.3.
     */
    static final class VertexRef implements Struct, Serializable
    {
        public int listIndex;
        public int itemIndex;
        static final long serialVersionUID = 1484851157L;

        public VertexRef(int listIndex, int itemIndex) {
            this.listIndex = listIndex;
            this.itemIndex = itemIndex;
        }

        @Override
        public final String toString()
        {
            return String.format("%s.%s", listIndex, itemIndex);
        }

        public VertexRef() {
        }

        private VertexRef(VertexRef from) {
            listIndex = from.listIndex;
            itemIndex = from.itemIndex;
        }

        @Override
        public final int hashCode()
        {
            HashCodeBuilder builder = new HashCodeBuilder();
            builder.append(this.listIndex);
            builder.append(this.itemIndex);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object obj)
        {
            if (!(obj instanceof VertexRef))
            {
                return false;
            }
            VertexRef right = (VertexRef)obj;
            if (this.listIndex != right.listIndex)
            {
                return false;
            }
            if (this.itemIndex != right.itemIndex)
            {
                return false;
            }
            return true;
        }

        @Override
        public final Object clone()
        {
            return new VertexRef(this);
        }

        @Override
        public final void copyFrom(Object src) {
            VertexRef copyFrom = (VertexRef) src;
            VertexRef _this = this;
            if (copyFrom == null) return;
            {
                _this.listIndex = copyFrom.listIndex;
                _this.itemIndex = copyFrom.itemIndex;
            }
        }
    }

    private static void sweepPolygon(Vector2[] vertices, ArrayList<int[]> lists, ArrayList<VertexRef> merged, int begin, int[] indexes)
    {
        // Exact final size: the outer shell plus, for each cutout, its own vertices and two more
        // for the repeated start vertex and the repeated bridge vertex that insertChain adds.
        int mergedCapacity = lists.get(0).length;
        for (int i = 0; i < indexes.length; i++)
        {
            mergedCapacity += 2 + lists.get(indexes[i]).length;
        }

        merged.clear();
        merged.ensureCapacity(mergedCapacity);
        for (int i = 0; i < lists.get(0).length; i++)
        {
            VertexRef vi = new VertexRef(0, i);
            merged.add(vi);
        }

        // With no cutouts, merged is just the outer shell in order.
        if (indexes.length == 0) return;

        // The bounding box covers cutout vertices only and is seeded from the first vertex of the
        // first cutout, so that cutout must be non-empty.
        Vector2 max = Struct.byVal(vertices[lists.get(indexes[0])[0]]), min = Struct.byVal(max);
        for (int i = 0; i < indexes.length; i++)
        {
            int[] shell = lists.get(indexes[i]);
            for (int j = 0; j < shell.length; j++)
            {
                Vector2 current = Struct.byVal(vertices[shell[j]]);
                if (current.x < min.x) min.x = current.x;
                if (current.y < min.y) min.y = current.y;
                if (current.x > max.x) max.x = current.x;
                if (current.y > max.y) max.y = current.y;
            }
        }

        // Sweeps along x only when the x extent is strictly greater, else along y; e.g. a box 4
        // wide and 2 tall gives axis 0, and a square gives axis 1.
        int sweepAxis = max.x - min.x > max.y - min.y ? 0 : 1;
        int[][] sortedIndexes = new int[indexes.length][];
        for (int i = 0; i < indexes.length; i++)
        {
            int[] list;
            int index = 0;
            for (int j = 0; j < (list = lists.get(indexes[i])).length; j++)
            {
                // Finds each cutout's least vertex along the axis, with ties broken by the other
                // coordinate; the strict < keeps the earliest of identical points. Cutouts are
                // then bridged in ascending order of that vertex.
                if (compareAlongAxis(vertices[list[j]], vertices[list[index]], sweepAxis) < 0) index = j;
            }
            sortedIndexes[i] = new int[] { indexes[i], index };
        }
        Arrays.sort(sortedIndexes, new IndexPairComparator(vertices, lists, sweepAxis));


        // One queue is reused for every cutout; its comparator is replaced each time because the
        // origin point changes.
        SortedQueue<Integer> heap = new SortedQueue<Integer>(mergedCapacity, null);
        for (int ki = 0; ki < sortedIndexes.length; ki++)
        {
            int li = sortedIndexes[ki][0], ii = sortedIndexes[ki][1];
            Vector2 inner = Struct.byVal(vertices[lists.get(li)[ii]]);
            heap.clear();
            heap.setComparator(new AngleDistanceComparator(vertices, lists, merged, inner, sweepAxis));
            // Candidates are the merged positions whose coordinate on the sweep axis is no greater
            // than inner's. These include vertices of cutouts bridged earlier.
            if (sweepAxis == 0)
            {
                for (int i = 0; i < merged.size(); i++)
                {
                    VertexRef vi = merged.get(i);
                    Vector2 v = vertices[lists.get(vi.listIndex)[vi.itemIndex]];
                    if (v.x <= inner.x) heap.add(i);
                }
            }
            else
            {
                for (int i = 0; i < merged.size(); i++)
                {
                    VertexRef vi = merged.get(i);
                    Vector2 v = vertices[lists.get(vi.listIndex)[vi.itemIndex]];
                    if (v.y <= inner.y) heap.add(i);
                }
            }
            // merged.size() acts as a sentinel meaning no bridge vertex has been accepted yet.
            int index = merged.size();
            while (heap.size() > 0)
            {
                Integer d = heap.poll();
                int i = d;
                {

                    // inner must lie in the angle at vertex i between its next and previous
                    // neighbours. Adding merged.size() before subtracting 1 keeps the previous
                    // index non-negative at i = 0.
                    if (MathUtils.isInsideAngle(
                        resolvePoint(vertices, lists, merged.get((i + 1) % merged.size())),
                        resolvePoint(vertices, lists, merged.get(i)),
                        resolvePoint(vertices, lists, merged.get((i + merged.size() - 1) % merged.size())), inner))
                    {
                        boolean intersect = false;
                        // When inner coincides with vertex i the bridge has zero length, so the
                        // crossing test is skipped.
                        if (Vector2.op_eq(inner, resolvePoint(vertices, lists, merged.get(i))))
                        {
                            //避免与最近角点相交
                        }
                        else
                        {
                            Vector2 edgeBegin = Struct.byVal(inner), edgeEnd = resolvePoint(vertices, lists, merged.get(i));
                            // Walks every edge of merged, starting with the closing edge from the
                            // last entry to entry 0, and carries the sideOfLine value of each
                            // edge's start.
                            int vis = merged.size() - 1;
                            double visd = MathUtils.sideOfLine(edgeBegin, edgeEnd, resolvePoint(vertices, lists, merged.get(vis)));
                            for (int j = 0; j != merged.size(); j++)
                            {
                                double d0 = MathUtils.sideOfLine(edgeBegin, edgeEnd, resolvePoint(vertices, lists, merged.get(j)));
                                // Only edges whose ends give different sideOfLine values are
                                // tested. Edges touching vertex i's position are excluded, since
                                // they meet the bridge at its own end.
                                if (visd != d0)
                                {
                                    Vector2 s = resolvePoint(vertices, lists, merged.get(vis)), e = resolvePoint(vertices, lists, merged.get(j));
                                    if (Vector2.op_ne(s, resolvePoint(vertices, lists, merged.get(i))) &&
                                        Vector2.op_ne(e, resolvePoint(vertices, lists, merged.get(i))) &&
                                        MathUtils.segmentsIntersect(edgeBegin, edgeEnd, s, e))
                                    {
                                        intersect = true;
                                        break;
                                    }
                                }
                                vis = j;
                                visd = d0;
                            }
                        }
                        if (!intersect)
                        {

                            index = i;
                            break;
                        }
                    }
                }
                //目前对照的点不行，再要一个
            }
            // Every cutout must find a visible bridge vertex, otherwise merging stops with
            // IllegalStateException.
            if (index == merged.size()) throw new IllegalStateException();
            // The splice comes after the queue loop ends, since the comparator reads merged.
            insertChain(merged, index, li, ii, lists.get(li).length);

        }     // for each inner cutout

    }//sweep


    /**
     * Inserts after position offset the cutout refs from item j to the end, then from 0 back to j,
     * then dst[offset] again, for len + 2 refs. Example: len 3, j 1 and ref B at offset give B,
     * (i,1), (i,2), (i,0), (i,1), B.
     */
    private static void insertChain(ArrayList<VertexRef> dst, int offset, int i, int j, int len)
    {
        //1.1 将内壳的每个点插入到当前节点的最近点后面
        VertexRef[] chain = vertexRefFactory.newArray(len + 2);
        int vi = 0;
        for (int k = 0; k < len - j; k++)
        {
            chain[vi++] = new VertexRef(i, j + k);
        }
        for (int k = 0; k <= j; k++)
        {
            chain[vi++] = new VertexRef(i, k);
        }
        chain[vi] = dst.get(offset);
        dst.addAll(offset + 1, Arrays.asList(chain));
    }

    private static Vector2 resolvePoint(Vector2[] vertices, ArrayList<int[]> lists, VertexRef vi)
    {
        return Struct.byVal(vertices[lists.get(vi.listIndex)[vi.itemIndex]]);
    }

    /**
     * Compare 2d vector along with axis
     */
    static int compareAlongAxis(Vector2 a, Vector2 b, int axis)
    {
        // Lexicographic order with the chosen axis first: axis 0 compares x then y, and any other
        // value compares y then x. Double.compare is used, so -0.0 sorts before 0.0 and NaN after
        // every number. Example: with axis 0, (1, 5) against (1, 2) is positive.
        if (axis == 0)
        {
            int r = 0;
            if ((r = Double.compare(a.x, b.x)) == 0) r = Double.compare(a.y, b.y);
            return r;
        }
        else
        {
            int r = 0;
            if ((r = Double.compare(a.y, b.y)) == 0) r = Double.compare(a.x, b.x);
            return r;
        }
    }
}
