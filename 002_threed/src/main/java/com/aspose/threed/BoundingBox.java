/*
 * Keeps an axis-aligned box as minimum and maximum corners plus an extent: NULL for empty, FINITE,
 * or INFINITE. Merging a point turns a NULL box into a one-point box, grows a FINITE one and
 * leaves an INFINITE one alone. Box merging, point sets and matrix transforms are all built on
 * point merging. Corner getters hand out clones, so callers cannot alter the box through them.
 */
package com.aspose.threed;

/**
 * An axis-aligned bounding box in 3D. A new box has the NULL extent and takes the shape of what is
 * merged into it.
 */
public final class BoundingBox implements Struct<BoundingBox> {
    private static final long serialVersionUID = 731455937L;
    private Vector3 minimum = new Vector3();
    private Vector3 maximum = new Vector3();
    private BoundingBoxExtent extent = BoundingBoxExtent.NULL;

    public BoundingBox() {
    }

    public BoundingBox(Vector3 minimum, Vector3 maximum) {
        this(minimum.x, minimum.y, minimum.z, maximum.x, maximum.y, maximum.z);
    }

    public BoundingBox(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        // The corners are taken as given, without checking that minimum is not greater than
        // maximum, and the box is marked FINITE.
        minimum = new Vector3(minX, minY, minZ);
        maximum = new Vector3(maxX, maxY, maxZ);
        extent = BoundingBoxExtent.FINITE;
    }

    public static BoundingBox getNull() {
        return new BoundingBox();
    }

    public static BoundingBox getInfinite() {
        BoundingBox ret = new BoundingBox();
        ret.extent = BoundingBoxExtent.INFINITE;
        return ret;
    }

    public BoundingBoxExtent getExtent() {
        return extent;
    }

    public Vector3 getMinimum() {
        return minimum.clone();
    }

    public Vector3 getMaximum() {
        return maximum.clone();
    }

    /**
     * maximum - minimum; zero unless the box is FINITE.
     */
    public Vector3 getSize() {
        return extent == BoundingBoxExtent.FINITE ? Vector3.sub(maximum, minimum) : new Vector3();
    }

    public Vector3 getCenter() {
        // Unlike getSize, this does not check the extent, so it returns the midpoint of whatever
        // corners a NULL or INFINITE box holds.
        return Vector3.mul(Vector3.add(minimum, maximum), 0.5);
    }

    public void merge(double x, double y, double z) {
        if (extent == BoundingBoxExtent.INFINITE)
            return;
        // The first point gives a zero-size box; merging (1,2,3) and then (-1,5,0) leaves minimum
        // (-1,2,0) and maximum (1,5,3).
        if (extent == BoundingBoxExtent.NULL) {
            minimum = new Vector3(x, y, z);
            maximum = new Vector3(x, y, z);
            extent = BoundingBoxExtent.FINITE;
            return;
        }
        minimum = new Vector3(Math.min(minimum.x, x), Math.min(minimum.y, y), Math.min(minimum.z, z));
        maximum = new Vector3(Math.max(maximum.x, x), Math.max(maximum.y, y), Math.max(maximum.z, z));
    }

    public void merge(Vector3 pt) {
        merge(pt.x, pt.y, pt.z);
    }

    public void merge(Vector4 pt) {
        merge(pt.x, pt.y, pt.z);
    }

    public void merge(FVector3 pt) {
        merge(pt.x, pt.y, pt.z);
    }

    /** Whether the boxes share a point, borders included; a NULL box shares none, an INFINITE one all. */
    public boolean overlapsWith(BoundingBox box) {
        // The NULL test comes first, so a NULL box paired with an INFINITE one does not overlap.
        if (extent == BoundingBoxExtent.NULL || box.extent == BoundingBoxExtent.NULL)
            return false;
        if (extent == BoundingBoxExtent.INFINITE || box.extent == BoundingBoxExtent.INFINITE)
            return true;
        return minimum.x <= box.maximum.x && box.minimum.x <= maximum.x && minimum.y <= box.maximum.y
                && box.minimum.y <= maximum.y && minimum.z <= box.maximum.z && box.minimum.z <= maximum.z;
    }

    /** Whether the point lies in the box, borders included. */
    public boolean containsPoint(FVector3 p) {
        // Without finite corners the answer depends on the extent alone: an INFINITE box holds
        // every point and a NULL box holds none.
        if (extent != BoundingBoxExtent.FINITE)
            return extent == BoundingBoxExtent.INFINITE;
        return minimum.x <= p.x && p.x <= maximum.x && minimum.y <= p.y && p.y <= maximum.y && minimum.z <= p.z && p.z <= maximum.z;
    }

    /**
     * A NULL box adds nothing; an INFINITE one makes this box infinite.
     */
    public void merge(BoundingBox bb) {
        if (bb == null || bb.extent == BoundingBoxExtent.NULL)
            return;
        if (bb.extent == BoundingBoxExtent.INFINITE) {
            extent = BoundingBoxExtent.INFINITE;
            return;
        }
        // For an axis-aligned box, merging its two opposite corners covers all of it.
        merge(bb.minimum);
        merge(bb.maximum);
    }

    /**
     * The box around the eight corners of box moved by mat.
     */
    public static BoundingBox mul(BoundingBox box, Matrix4 mat) {
        // NULL and INFINITE boxes are unchanged by any matrix and are returned as copies.
        if (box.extent != BoundingBoxExtent.FINITE)
            return box.clone();
        BoundingBox ret = new BoundingBox();
        for (int i = 0; i < 8; i++) {
            // Bits 0, 1 and 2 of i pick maximum over minimum for x, y and z, e.g. i = 5 (binary
            // 101) gives (max.x, min.y, max.z), so the eight values cover every corner.
            Vector3 corner = new Vector3((i & 1) == 0 ? box.minimum.x : box.maximum.x,
                    (i & 2) == 0 ? box.minimum.y : box.maximum.y, (i & 4) == 0 ? box.minimum.z : box.maximum.z);
            ret.merge(Matrix4.mul(mat, corner));
        }
        return ret;
    }

    /**
     * The box around the points moved by mat.
     */
    static BoundingBox fromPoints(Iterable<Vector4> points, Matrix4 mat) {
        // An empty sequence of points leaves the result NULL.
        BoundingBox ret = new BoundingBox();
        for (Vector4 pt : points)
            ret.merge(Matrix4.mul(mat, pt));
        return ret;
    }

    static BoundingBox fromPoints(Iterable<Vector4> points) {
        BoundingBox ret = new BoundingBox();
        for (Vector4 pt : points)
            ret.merge(pt);
        return ret;
    }

    static BoundingBox fromGeometry(Geometry geometry, Matrix4 mat) {
        return fromPoints(geometry.getControlPoints(), mat);
    }

    @Override
    public BoundingBox clone() {
        BoundingBox ret = new BoundingBox();
        ret.copyFrom(this);
        return ret;
    }

    @Override
    public void copyFrom(BoundingBox src) {
        // A null source is ignored, and the corners are cloned so the two boxes share no vectors.
        if (src == null)
            return;
        minimum = src.minimum.clone();
        maximum = src.maximum.clone();
        extent = src.extent;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof BoundingBox))
            return false;
        BoundingBox o = (BoundingBox) obj;
        return extent == o.extent && minimum.equals(o.minimum) && maximum.equals(o.maximum);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal boxes hash alike.
        return (extent.hashCode() * 31 + minimum.hashCode()) * 31 + maximum.hashCode();
    }

    @Override
    public String toString() {
        if (extent == BoundingBoxExtent.NULL)
            return "null";
        if (extent == BoundingBoxExtent.INFINITE)
            return "infinite";
        return String.format("(%s) ~ (%s)", minimum, maximum);
    }
}
