package com.aspose.threed;

/**
 * Angle conversions and small geometric helpers.
 */
public final class MathUtils {
    private MathUtils() {
    }

    public static double toDegree(double radian) {
        return radian * 180.0 / Math.PI;
    }

    public static float toDegree(float radian) {
        return (float) toDegree((double) radian);
    }

    public static Vector3 toDegree(Vector3 radian) {
        return new Vector3(toDegree(radian.x), toDegree(radian.y), toDegree(radian.z));
    }

    public static double toRadian(double degree) {
        return degree * Math.PI / 180.0;
    }

    public static float toRadian(float degree) {
        return (float) toRadian((double) degree);
    }

    public static Vector3 toRadian(Vector3 degree) {
        return new Vector3(toRadian(degree.x), toRadian(degree.y), toRadian(degree.z));
    }

    public static double clamp(double value, double min, double max) {
        return value < min ? min : value > max ? max : value;
    }

    /**
     * Twice the signed area of the triangle (a, b, c): positive when a, b, c turn counter-clockwise,
     * negative when clockwise, 0 when they lie on one line.
     */
    static double orientation(Vector2 a, Vector2 b, Vector2 c) {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    /**
     * Whether p lies strictly inside the corner at vertex of a counter-clockwise polygon running
     * prev, vertex, next. The interior is left of both edges; at a reflex corner left of either.
     */
    static boolean isInsideAngle(Vector2 next, Vector2 vertex, Vector2 prev, Vector2 p) {
        boolean leftOfOut = orientation(vertex, next, p) > 0;
        boolean leftOfIn = orientation(prev, vertex, p) > 0;
        if (orientation(prev, vertex, next) >= 0)
            return leftOfOut && leftOfIn;
        return leftOfOut || leftOfIn;
    }

    /**
     * The side of the line a, b that p lies on: 1 left, -1 right, 0 on the line.
     */
    static int sideOfLine(Vector2 a, Vector2 b, Vector2 p) {
        return (int) Math.signum(orientation(a, b, p));
    }

    /**
     * Whether the segments a-b and c-d cross each other at a point inside both.
     */
    static boolean segmentsIntersect(Vector2 a, Vector2 b, Vector2 c, Vector2 d) {
        return sideOfLine(a, b, c) * sideOfLine(a, b, d) < 0 && sideOfLine(c, d, a) * sideOfLine(c, d, b) < 0;
    }

    /**
     * Area of the triangle spanned by the x, y and z of the three points.
     */
    static double triangleArea(Vector4 a, Vector4 b, Vector4 c) {
        Vector3 ab = new Vector3(b.x - a.x, b.y - a.y, b.z - a.z);
        Vector3 ac = new Vector3(c.x - a.x, c.y - a.y, c.z - a.z);
        return ab.cross(ac).getLength() * 0.5;
    }
}
