package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

/**
 * A polyline: control points joined by segments, each segment a run of control point indices.
 */
public class Line extends Curve {
    final PointCollector controlPoints = PointCollector.ofOnes();
    final ArrayList<int[]> segments = new ArrayList<int[]>();
    /**
     * Each segment is drawn as one connected strip.
     */
    boolean lineStrip = true;

    public Line() {
        this("");
    }

    public Line(String name) {
        setName(name);
    }

    public List<Vector4> getControlPoints() {
        return controlPoints;
    }

    public List<int[]> getSegments() {
        return segments;
    }

    /**
     * Replace the segments by one that runs through every control point in order.
     */
    public void makeDefaultIndices() {
        int[] all = new int[controlPoints.size()];
        for (int i = 0; i < all.length; i++) {
            all[i] = i;
        }
        segments.clear();
        segments.add(all);
    }

    /**
     * A line through the given points, one segment in their order.
     */
    public static Line fromPoints(List<Vector4> points) {
        Line line = new Line();
        for (Vector4 p : points) {
            line.controlPoints.addVector(p);
        }
        line.makeDefaultIndices();
        return line;
    }

    @Override
    final void tessellate(EndPoint pt1, EndPoint pt2, Boolean sameDirection, PolylineBuilder curve) {
        for (int[] segment : segments) {
            for (int index : segment) {
                curve.addVector4Point(controlPoints.getVector(index));
            }
        }
    }
}
