/*
 * Builds a closed outline around a tessellated curve, offset to each side by half the given
 * thickness. getExtent and buildOutline each tessellate the curve again on every call. The outline
 * runs forward along one side and then back along the other, then closes.
 */
package com.aspose.threed;

/**
 * Profile made by thickening a curve: the outline runs along one side of the curve at half the
 * thickness and back along the other side.
 */
public class CenterLineProfile extends ParameterizedProfile {
    private final Curve curve;
    private final double thickness;

    public CenterLineProfile(Curve curve, double thickness) {
        this.curve = curve;
        this.thickness = thickness;
    }

    private PointCollector centerLine() {
        PolylineBuilder builder = new PolylineBuilder();
        curve.tessellate(builder);
        return builder.getPath();
    }

    @Override
    public Vector2 getExtent() {
        PointCollector points = centerLine();
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < points.count; i++) {
            Vector3 p = points.getVector3(i);
            minX = Math.min(minX, p.x);
            minY = Math.min(minY, p.y);
            maxX = Math.max(maxX, p.x);
            maxY = Math.max(maxY, p.y);
        }
        // Bounding box of the center line grown by the full thickness on each axis. Example: a
        // line from (0,0) to (10,0) with thickness 2 gives (12, 2).
        return new Vector2(maxX - minX + thickness, maxY - minY + thickness);
    }

    @Override
    final ProfileData[] buildOutline() {
        PointCollector points = centerLine();
        int n = points.count;
        double[] x = new double[n], y = new double[n], nx = new double[n], ny = new double[n];
        for (int i = 0; i < n; i++) {
            // Neighbours are clamped at the ends, so the first and last points use a one-sided
            // difference and inner points use the chord from i-1 to i+1.
            Vector3 a = points.getVector3(Math.max(0, i - 1)), b = points.getVector3(Math.min(n - 1, i + 1));
            double dx = b.x - a.x, dy = b.y - a.y, len = Math.hypot(dx, dy);
            x[i] = points.getVector3(i).x;
            y[i] = points.getVector3(i).y;
            // the side offset is half the thickness, square to the local direction
            nx[i] = len > 0 ? -dy / len * thickness / 2 : 0;
            // Example: dx 10, dy 0 and thickness 2 give an offset of (0, 1). When both neighbours
            // coincide, len is 0 and the offset is 0, so both sides touch the center line there.
            ny[i] = len > 0 ? dx / len * thickness / 2 : 0;
        }
        PathBuilder builder = new PathBuilder().moveTo(x[0] + nx[0], y[0] + ny[0]);
        for (int i = 1; i < n; i++)
            builder.lineTo(x[i] + nx[i], y[i] + ny[i]);
        // Walking back in reverse with the opposite offset joins the end of one side to the start
        // of the other.
        for (int i = n - 1; i >= 0; i--)
            builder.lineTo(x[i] - nx[i], y[i] - ny[i]);
        return builder.close().build();
    }
}
