/*
 * Orders positions in the merged vertex list while a bridge vertex is chosen for a cutout. Each
 * Integer is resolved through merged, lists and vertices to a point. Points nearer to origin rank
 * first, and equal distances fall back to IntArrayMerger.compareAlongAxis. merged is read at
 * compare time, so it must not change while a queue ordered by this comparator is in use.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.Comparator;

/**
 * Compares merged vertices by distance to the origin, then along the sweep axis
 */
final class AngleDistanceComparator implements Comparator
{
    private Vector2[] vertices;
    private ArrayList lists;
    private ArrayList merged;
    private Vector2 origin;
    private int axis;

    AngleDistanceComparator(Vector2[] vertices, ArrayList lists, ArrayList merged, Vector2 origin, int axis) {
        this.vertices = vertices;
        this.lists = lists;
        this.merged = merged;
        this.origin = origin;
        this.axis = axis;
    }

    @Override
    public final int compare(Object l, Object r)
    {
        int leftIndex = (Integer)l;
        int rightIndex = (Integer)r;
        Vector2 la = this.vertices[((int[])this.lists.get(((IntArrayMerger.VertexRef)this.merged.get(leftIndex)).listIndex))[((IntArrayMerger.VertexRef)this.merged.get(leftIndex)).itemIndex]];
        Vector2 lb = this.vertices[((int[])this.lists.get(((IntArrayMerger.VertexRef)this.merged.get(rightIndex)).listIndex))[((IntArrayMerger.VertexRef)this.merged.get(rightIndex)).itemIndex]];

        double dl = Vector2.sub(la, this.origin).getLength(), dr = Vector2.sub(lb, this.origin).getLength();
        // A positive dd means the right point is farther, giving -1 so the left sorts first; e.g.
        // distances 2 and 5 give dd = 3 and a result of -1.
        double dd = dr - dl;
        if (dd != 0.0)
        {
            return -(int)Math.signum(dd);
        }
        return IntArrayMerger.compareAlongAxis(la, lb, this.axis);
    }

}
