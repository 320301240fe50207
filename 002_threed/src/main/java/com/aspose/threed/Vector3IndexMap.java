/*
 * Deduplicates 3D float points. getOrAddIndex looks a point up in a TreeMap ordered by this
 * class's own tolerant comparison and returns the stored index, or appends the point to points and
 * records its new index. Two points compare equal when each component differs by no more than
 * epsilon (default 1e-9, sign dropped), checked x first, then y, then z.
 */
package com.aspose.threed;

import java.util.Comparator;
import java.util.TreeMap;

final class Vector3IndexMap implements Comparator
{
    /**
     * 顶点缓冲
     */
    private TreeMap<FVector3, Integer> index;
    private CurveData points;
    private float epsilon = 1e-9f;
    private float negEpsilon = -1e-9f;

    public final CurveData getPoints()
    {
        return points;
    }

    public Vector3IndexMap(float e)
    {
        this(CurveData.ofVector3(10), e);
    }

    public Vector3IndexMap()
    {
        this(1e-9f);
    }

    /**
     * @param p 顶点坐标，浮点数
     * @param e 顶点坐标偏差
     */
    public Vector3IndexMap(CurveData p, float e)
    {
        this.points = p;
        this.epsilon = Math.abs(e);
        this.negEpsilon = -this.epsilon;

        // The map uses this object as its comparator, so lookups follow compare rather than
        // FVector3.equals.
        this.index = new TreeMap<>(this);
    }

    public Vector3IndexMap(CurveData positions)
    {
        this(positions, 1e-9f);
    }

    /**
     * 比较两个坐标
     */
    private int compareFloats(float x, float y)
    {
        // With epsilon 0.01, 1.005 against 1.0 gives 0 (equal), while 1.02 against 1.0 gives 1.
        float v = x - y;
        if (v > this.epsilon)
        {
            return 1;
        }

        if (v < this.negEpsilon)
        {
            return -1;
        }

        return 0;
    }

    /**
     * 查找顶点，不存在时追加
     *
     * @param v 纹理顶点or模型顶点
     * @return 顶点引用
     */
    public final int getOrAddIndex(FVector3 v)
    {
        Integer[] z = new Integer[1];
        //在顶点缓冲中寻找
        if (PathUtils.tryGetValue(this.index, v, z))
        {
            // A null mapped value is reported as 0.
            return z[0] == null ? 0 : z[0];
        }

        //追加顶点
        int i = points.size();
        // The new index is the size of points just before the append, so new points get
        // consecutive indices after those already present.
        points.addVector3(v);
        this.index.put(Struct.byVal(v), i);
        return i;
    }

    /**
     * 比较大小
     */
    @Override
    public final int compare(Object x, Object y)
    {
        FVector3 a = (FVector3) x, b = (FVector3) y;
        int stateCompare;

        stateCompare = this.compareFloats(a.x, b.x);
        if (stateCompare != 0)
        {
            return stateCompare;
        }

        stateCompare = this.compareFloats(a.y, b.y);
        if (stateCompare != 0)
        {
            return stateCompare;
        }

        stateCompare = this.compareFloats(a.z, b.z);
        if (stateCompare != 0)
        {
            return stateCompare;
        }

        return 0;
    }
}
