/*
 * Sorts {listIndex, itemIndex} pairs, as built in IntArrayMerger.sweepPolygon, by the vertex each
 * pair names. lists[pair[0]][pair[1]] is an index into vertices, and the resulting points are
 * compared with compareAlongAxis on the given axis.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Compares (list, item) index pairs by vertex position along the sweep axis
 */
final class IndexPairComparator implements Comparator<int[]>
{
    private Vector2[] vertices;
    private ArrayList lists;
    private int axis;

    IndexPairComparator(Vector2[] vertices, ArrayList lists, int axis) {
        this.vertices = vertices;
        this.lists = lists;
        this.axis = axis;
    }

    @Override
    public final int compare(int[] l, int[] r)
    {
        int li = ((int[])this.lists.get(l[0]))[l[1]];
        int ri = ((int[])this.lists.get(r[0]))[r[1]];
        return IntArrayMerger.compareAlongAxis(this.vertices[li], this.vertices[ri], this.axis);
    }
}
