/*
 * Collects path segments while tracking a bounding box and a count of vertices, then turns them
 * into geometry in two ways. flatten expands curves and arcs into dense point lists and splices
 * hole contours in after their anchor segments. buildVertexArray packs one point per segment into
 * a flat array, and relationTo and pointInPolygon use that array for containment tests.
 * buildVertexArray must run after the last segment is added and before relationTo or toString,
 * which read the array.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class VectorPath
{
    String name; // path name
    boolean closed = true; // whether the path is closed

    /**
     * Index into segments; appendPoints reports where this segment's last emitted point lands,
     * which a parent path uses as its bridge point into a hole.
     */
    int markIndex;

    // bounding box and its area
    private float minX, minY, maxX, maxY, area;

    ArrayList<PathSegment> segments;

    /**
     * Incremented once for each stored segment of kinds 0 to 4; it sizes the packed array and
     * bounds the edge loop in pointInPolygon.
     */
    private int vertexCount = 0;
    /**
     * Interleaved x, y pairs, null until buildVertexArray runs.
     */
    private float[] vertices;

    // hole polygons
    VectorPath[] holes;
    // which segment the hole polygon starts from
    int anchorIndex;

    public boolean isHole;
    public VectorPath parent;

    public VectorPath()
    {
        segments = new ArrayList<PathSegment>();
    }

    /**
     * Bounding-box area, which stays 0 until buildVertexArray computes it.
     */
    public final float getArea()
    {
        return this.area;
    }

    public final PathSegment getSegment(int i)
    {
        // Returns the segment at index i.
        return segments.get(i);
    }

    public final void addSegment(int segType, float ax, float ay, float c1x, float c1y, float c2x, float c2y)
    {
        addSegmentWithSweep(segType, ax, ay, c1x, c1y, c2x, c2y, 0);
    }

    public final void addSegmentWithSweep(int segType, float ax, float ay, float c1x, float c1y, float c2x, float c2y, float sweep)
    {
        // The first segment seeds the box from its own point, so the box never includes the origin
        // by accident.
        if (segments.isEmpty())
        {
            maxX = minX = ax;
            maxY = minY = ay;
        }
        else
        {
            //skip duplicated point
            PathSegment last = segments.get(segments.size() - 1);
            // Only x and y are compared with the previous segment, and the early return leaves the
            // bounds and count untouched; LineTo(1,1) followed by LineTo(1,1) stores one segment.
            if (last.x == ax && last.y == ay)
            {
                return;
            }
        }
        PathSegment seg = new PathSegment();
        seg.kind = segType;
        seg.x = ax;
        seg.y = ay;
        seg.x2 = c1x;
        seg.y2 = c1y;
        seg.x3 = c2x;
        seg.y3 = c2y;
        seg.sweep = sweep;
        segments.add(Struct.<PathSegment>byVal(seg));

        // Kinds outside 0 to 4 are stored but neither counted nor bounded, and buildVertexArray
        // skips them too, so the array size still matches.
        switch (segType)
        {
            case 0:
            case 1:
                expandBounds(ax, ay);
                ++vertexCount;
                break;
            // The quadratic's control point enters the box, so the box can be larger than the
            // curve itself.
            case 3:
                expandBounds(ax, ay);
                expandBounds(c1x, c1y);
                ++vertexCount;
                break;
            // Only the arc's begin point enters the box; its center and end point do not.
            case 4:
                expandBounds(ax, ay);
                vertexCount++;
                break;
            case 2:
                expandBounds(ax, ay);
                expandBounds(c1x, c1y);
                expandBounds(c2x, c2y);
                vertexCount++;
                break;
            default:
                break;
        }
    }

    private void expandBounds(float x, float y)
    {
        if (x < minX)
        {
            minX = x;
        }
        if (x > maxX)
        {
            maxX = x;
        }
        if (y < minY)
        {
            minY = y;
        }
        if (y > maxY)
        {
            maxY = y;
        }
    }

    /**
     * The mark index from appendPoints is discarded here.
     */
    public final ArrayList<Vector2> flatten(boolean includeHoles)
    {
        ArrayList<Vector2> vertices = new ArrayList<Vector2>();
        appendPoints(vertices, includeHoles);

        return vertices;
    }

    /**
     * Returns the output position of the last point produced for segment this.markIndex; the local
     * markIndex shadows the field.
     */
    private int appendPoints(ArrayList<Vector2> vertices, boolean includeHoles)
    {
        int markIndex = 0;
        int holeIndex = 0;
        PathSegment seg;
        Vector2 lastPt;
        for (int i = 0; i < segments.size(); ++i)
        {
            // Set before the segment is handled, so it points to the segment's first new point;
            // the curve and arc cases below move it to their last point.
            if (i == this.markIndex)
            {
                markIndex = vertices.size();
            }
            seg = segments.get(i);
            switch (seg.kind)
            {
                case 0:
                case 1:
                    vertices.add(new Vector2(seg.x, seg.y));
                    break;
                case 2:
                    // Curves start from the last emitted point, so a path whose first segment is a
                    // curve or arc throws on an empty list.
                    lastPt = vertices.get(vertices.size() - 1);
                    // Subdivision appends only end points, so the start point is not duplicated;
                    // 0.1225 is a squared tolerance.
                    flattenCubic(vertices, (float)lastPt.x, (float)lastPt.y, seg.x, seg.y, seg.x2, seg.y2, seg.x3, seg.y3, 0.1225f, 0);
                    if (i == this.markIndex)
                    {
                        markIndex = vertices.size() - 1;
                    }
                    break;
                case 3:
                    lastPt = vertices.get(vertices.size() - 1);
                    // The quadratic's control point is (x2, y2) and its end is (x, y).
                    flattenQuad(vertices, (float)lastPt.x, (float)lastPt.y, seg.x2, seg.y2, seg.x, seg.y, 0.1225f, 0);
                    if (i == this.markIndex)
                    {
                        markIndex = vertices.size() - 1;
                    }
                    break;
                case 4:
                    FVector2 endPt = new FVector2(seg.x3, seg.y3);
                    FVector2 beginPt = new FVector2(seg.x, seg.y);
                    FVector2 center = new FVector2(seg.x2, seg.y2);
                    // remove previous point of current position
                    vertices.remove(vertices.size() - 1);
                    // v1 runs from the center to the end, v2 from the center to the begin point.
                    FVector2 v1 = FVector2.sub(endPt, center), v2 = FVector2.sub(beginPt, center);
                    // step 1: divide the vectors by the length of v1
                    float ln = v1.getLength();
                    // Both vectors are divided by v1's length, so their dot product is the cosine
                    // of the angle only when both radii are equal.
                    float invLn = 1f / ln;
                    v1.x *= invLn;
                    v1.y *= invLn;
                    v2.x *= invLn;
                    v2.y *= invLn;
                    //step 2: calculate the angle of the sector
                    double angleSign = seg.sweep;
                    //use dot product of two unit vectors to calculate the angle
                    double a = v2.dot(v1);
                    angleSign *= Math.acos(a);
                    //step 3: split the arc to line segments
                    int segments = (int)(Math.abs(angleSign) * 180 / Math.PI / 10.0f + 0.5f);
                    double step = angleSign / segments;
                    double cos = Math.cos(step);
                    double sin = Math.sin(step);
                    double mx = v1.x, my = v1.y;
                    // Emission starts at (x3, y3) and then rotates v1 away from it by step each
                    // iteration.
                    vertices.add(new Vector2(endPt));
                    for (int k = 0; k < segments; k++)
                    {
                        // Standard 2D rotation by step; multiplying by ln below restores the
                        // radius.
                        double mx2 = mx * cos - my * sin;
                        double my2 = mx * sin + my * cos;
                        vertices.add(new Vector2((double)center.x + mx2 * ln, (double)center.y + my2 * ln));
                        mx = mx2;
                        my = my2;
                    }
                    if (i == this.markIndex)
                    {
                        markIndex = vertices.size() - 1;
                    }
                    break;
                default:
                    break;
            }

            // Any holes anchored at this segment are spliced in right after its points, with
            // lastPt as the bridge vertex.
            if (holes != null && includeHoles)
            {
                lastPt = vertices.get(vertices.size() - 1);
                // Holes must be sorted by ascending anchorIndex, because the index only advances
                // while the head hole matches i, so an out-of-order hole blocks all later ones.
                while (holeIndex < holes.length && holes[holeIndex].anchorIndex == i)
                {
                    VectorPath hole = holes[holeIndex++];
                    if (hole.anchorIndex == i)
                    {
                        //TODO: handle hole of hole
                        ArrayList<Vector2> holePoints = new ArrayList<Vector2>();
                        // The hole is flattened without its own holes; its mark index picks the
                        // vertex used to enter it.
                        int subMarkIndex = hole.appendPoints(holePoints, false);
                        // reversed version

                        // walk back from subMarkIndex to the start, then from the end back to subMarkIndex
                        for (int k = subMarkIndex; k >= 0; --k)
                        {
                            vertices.add(Struct.<Vector2>byVal(holePoints.get(k)));
                        }
                        for (int k = holePoints.size() - 1; k >= subMarkIndex; --k)
                        {
                            vertices.add(Struct.<Vector2>byVal(holePoints.get(k)));
                        }

                        // Returning to the anchor point closes the bridge, so the outer contour
                        // carries on from where it left.
                        vertices.add(new Vector2(lastPt.x, lastPt.y));
                    }
                }
            }
        }
        return markIndex;
    }

    /**
     * Splits the quadratic at t = 0.5 until the curve midpoint lies within sqrt(0.1225) = 0.35 of
     * the chord midpoint. For a=(0,0), c1=(1,2), c2=(2,0) the sample is (1,1) and the error is
     * (0,-1), squared 1, so it splits. A call deeper than 16 returns without adding any point.
     */
    private void flattenQuad(ArrayList<Vector2> vertices, float ax, float ay, float c1x, float c1y, float c2x, float c2y, float resolution, int level)
    {
        float samplex = (ax + 2 * c1x + c2x) / 4, sampley = (ay + 2 * c1y + c2y) / 4;
        float errx = (ax + c2x) / 2 - samplex, erry = (ay + c2y) / 2 - sampley;
        // recursion depth limit
        if (level > 16)
        {
            return;
        }
        if (!(((errx * errx) + (erry * erry)) > resolution))
        {
            vertices.add(new Vector2(c2x, c2y));
            return;
        }
        flattenQuad(vertices, ax, ay, (ax + c1x) * 0.5f, (ay + c1y) * 0.5f, samplex, sampley, resolution, level + 1);
        flattenQuad(vertices, samplex, sampley, (c1x + c2x) * 0.5f, (c1y + c2y) * 0.5f, c2x, c2y, resolution, level + 1);
    }

    /**
     * Flatness is the control polygon's length squared minus the chord's length squared, which is
     * 0 when the control points lie in order on one line. The curve is split at t = 0.5 until that
     * value is at most the resolution.
     */
    private void flattenCubic(ArrayList<Vector2> vertices, float ax, float ay, float c1x, float c1y, float c2x, float c2y, float c3x, float c3y, float resolution, int level)
    {
        float abx = c1x - ax, aby = c1y - ay;
        float bcx = c2x - c1x, bcy = c2y - c1y;
        float cdx = c3x - c2x, cdy = c3y - c2y;
        float adx = c3x - ax, ady = c3y - ay;
        float c = (float)(Math.sqrt(abx * abx + aby * aby)
                + Math.sqrt(bcx * bcx + bcy * bcy)
                + Math.sqrt(cdx * cdx + cdy * cdy)),
                dad = (float)Math.sqrt(adx * adx + ady * ady);
        c *= c;
        c -= dad * dad;
        // recursion depth limit
        if (level > 16)
        {
            return;
        }
        if (!(c > resolution))
        {
            vertices.add(new Vector2(c3x, c3y));
            return;
        }
        float c01x = (ax + c1x) * 0.5f, c01y = (ay + c1y) * 0.5f;
        float c02x = (c1x + c2x) * 0.5f, c02y = (c1y + c2y) * 0.5f;
        float c03x = (c2x + c3x) * 0.5f, c03y = (c2y + c3y) * 0.5f;
        float c11x = (c01x + c02x) * 0.5f, c11y = (c01y + c02y) * 0.5f;
        float c12x = (c02x + c03x) * 0.5f, c12y = (c02y + c03y) * 0.5f;
        // (c21x, c21y) is the curve point at t = 0.5, shared as the end of the left half and the
        // start of the right.
        float c21x = (c11x + c12x) * 0.5f, c21y = (c11y + c12y) * 0.5f;
        flattenCubic(vertices, ax, ay, c01x, c01y, c11x, c11y, c21x, c21y, resolution, level + 1);
        flattenCubic(vertices, c21x, c21y, c12x, c12y, c03x, c03y, c3x, c3y, resolution, level + 1);

    }

    /**
     * Packs one point per counted segment with no subdivision: end points for lines and curves,
     * and the begin point for arcs. The result is a coarse polygon for the containment tests.
     */
    final void buildVertexArray()
    {
        area = (maxY - minY) * (maxX - minX);
        // Two floats per vertex; the kinds written below match those counted in
        // addSegmentWithSweep, so v ends exactly at the array length.
        vertices = new float[vertexCount << 1];
        int v = 0;
        for (int i = 0; i < segments.size(); ++i)
        {
            switch (segments.get(i).kind)
            {
                case 0:
                case 1:
                    vertices[v++] = segments.get(i).x;
                    vertices[v++] = segments.get(i).y;
                    break;
                case 3:
                    vertices[v++] = segments.get(i).x;
                    vertices[v++] = segments.get(i).y;
                    break;
                case 2:
                    vertices[v++] = segments.get(i).x3;
                    vertices[v++] = segments.get(i).y3;
                    break;
                case 4:
                    vertices[v++] = segments.get(i).x;
                    vertices[v++] = segments.get(i).y;
                    break;
                default:
                    break;
            }
        }
    }

    // returns 1 when b is inside, 2 when outside, 3 when intersected
    final int relationTo(VectorPath b)
    {
        int inside = 0, outside = 0;
        // non intersection
        if (b.maxX < minX || b.maxY < minY || b.minX > maxX || b.minY > maxY)
        {
            return 2;
        }
        // Each vertex of b is tested against this polygon: 3 inside and 1 outside gives 3. A b
        // with no vertices gives 2.
        for (int i = 0; i + 1 < b.vertices.length; i += 2)
        {
            float px = b.vertices[i];
            float py = b.vertices[i + 1];
            if(pointInPolygon(px, py))
            {
                ++inside;
            }
            else
            {
                ++outside;
            }
        }

        if (inside == 0)
        {
            return 2;
        }
        else if (outside == 0)
        {
            return 1;
        }
        else
        {
            return 3;
        }
    }

    /**
     * Even-odd ray casting toward +x over this path's packed vertices, after a quick bounding-box
     * rejection.
     */
    private boolean pointInPolygon(float px, float py)
    {
        // non intersection
        if (px < minX || py < minY || px > maxX || py > maxY)
        {
            return false;
        }
        // ray-casting algorithm (even-odd rule)
        boolean inside = false;
        for (int i = 0; i < vertexCount; i++)
        {
            int a = i << 1;
            // The modulo closes the polygon by joining the last vertex back to the first.
            int b = ((i + 1) % vertexCount) << 1;
            // A point lying on a horizontal or vertical edge counts as a hit.
            if (((vertices[a + 1] == py && vertices[b + 1] == py && px >= Math.min(vertices[a], vertices[b]) && px <= Math.max(vertices[a], vertices[b]))
                    || (vertices[a] == px && vertices[b] == px && py >= Math.min(vertices[a + 1], vertices[b + 1]) && py <= Math.max(vertices[a + 1], vertices[b + 1]))))
            {
                // for horizontal and vertical case
                return true;
            }
            // The half-open test counts a vertex shared by two edges only once and skips
            // horizontal edges, so the division below never has a zero denominator.
            if ((vertices[a + 1] > py) != (vertices[b + 1] > py))
            {
                float intersectX = (vertices[b] - vertices[a]) * (py - vertices[a + 1]) / (vertices[b + 1] - vertices[a + 1]) + vertices[a];
                if (intersectX > px)
                {
                    inside = !inside;
                }
            }
        }
        return inside;
    }

    @Override
    public final String toString()
    {
        String tag = isHole ? "Hole" : "", parent = this.parent != null ? "P:" + this.parent.name : "";
        // Reads vertices.length, so this throws until buildVertexArray has run.
        return String.format("%s VTX:%s Area:%s %s %s", name, vertices.length, area, tag, parent);
    }
}
