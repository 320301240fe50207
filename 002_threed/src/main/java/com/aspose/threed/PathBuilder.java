package com.aspose.threed;

import java.util.ArrayList;

/**
 * Traces the closed outlines of a profile or a glyph, either with absolute moves, lines and curves
 * (font outlines, ellipses) or with a turtle that advances along a heading and turns by a right
 * angle, optionally rounding the corner. build() sorts the outlines into ProfileData entries, each
 * outline with the holes that lie inside it.
 */
final class PathBuilder {
    /** Glyph origin in font units; Text moves it along the line. */
    float cursorX;
    float cursorY;
    private final double scale;
    private final ArrayList<VectorPath> paths = new ArrayList<VectorPath>();
    private VectorPath current;
    // turtle: pen, heading and the corners traced since the last moveTo as (x, y, radius)
    private double startX, startY, penX, penY, headX = 1, headY;
    private final ArrayList<double[]> corners = new ArrayList<double[]>();

    PathBuilder() {
        this.scale = 1;
    }

    /** Glyph outlines in font units, scaled so that the font's vertical extent becomes fontSize. */
    PathBuilder(float fontSize, int xExtent, int yExtent) {
        this.scale = fontSize / (double) Math.max(1, yExtent > 0 ? yExtent : xExtent);
    }

    private float tx(double x) {
        return (float) ((cursorX + x) * scale);
    }

    private float ty(double y) {
        return (float) ((cursorY + y) * scale);
    }

    PathBuilder moveTo(double x, double y) {
        close();
        current = new VectorPath();
        paths.add(current);
        penX = startX = x;
        penY = startY = y;
        current.addSegment(0, tx(x), ty(y), 0, 0, 0, 0);
        return this;
    }

    PathBuilder lineTo(double x, double y) {
        current.addSegment(1, tx(x), ty(y), 0, 0, 0, 0);
        return this;
    }

    /** Quadratic curve to (x, y) with control point (cx, cy). */
    PathBuilder quadTo(double x, double y, double cx, double cy) {
        current.addSegment(3, tx(x), ty(y), tx(cx), ty(cy), 0, 0);
        return this;
    }

    /** Cubic curve with control points (x1, y1), (x2, y2) to (x, y). */
    PathBuilder curveTo(double x1, double y1, double x2, double y2, double x, double y) {
        current.addSegment(2, tx(x1), ty(y1), tx(x2), ty(y2), tx(x), ty(y));
        return this;
    }

    PathBuilder setHeading(double dx, double dy) {
        headX = dx;
        headY = dy;
        return this;
    }

    PathBuilder advance(double length) {
        penX += headX * length;
        penY += headY * length;
        corners.add(new double[] {penX, penY, 0});
        return this;
    }

    PathBuilder turnRight() {
        return bendRight(0);
    }

    /** Turns clockwise by a right angle; a positive radius rounds the corner just passed. */
    PathBuilder bendRight(double radius) {
        return bend(radius, headY, -headX);
    }

    PathBuilder bendLeft(double radius) {
        return bend(radius, -headY, headX);
    }

    private PathBuilder bend(double radius, double dx, double dy) {
        if (!corners.isEmpty())
            corners.get(corners.size() - 1)[2] = radius;
        return setHeading(dx, dy);
    }

    /** Ends the current outline; the outline always counts as closed. */
    PathBuilder close() {
        double[] prev = {startX, startY};
        for (int i = 0; i < corners.size(); i++) {
            double[] c = corners.get(i);
            double[] next = i + 1 < corners.size() ? corners.get(i + 1) : null;
            double ax = prev[0] - c[0], ay = prev[1] - c[1], la = Math.hypot(ax, ay);
            double bx = next == null ? 0 : next[0] - c[0], by = next == null ? 0 : next[1] - c[1], lb = Math.hypot(bx, by);
            if (c[2] > 0 && la > 0 && lb > 0) {
                // right-angle fillet: tangent points at r along both edges, centre at their sum
                double r = Math.min(c[2], Math.min(la, lb));
                ax /= la; ay /= la; bx /= lb; by /= lb;
                double ox = c[0] + (ax + bx) * r, oy = c[1] + (ay + by) * r;
                double a0 = Math.atan2(-by, -bx), sweep = Math.atan2(-ay, -ax) - a0;
                if (sweep > Math.PI) sweep -= 2 * Math.PI;
                if (sweep < -Math.PI) sweep += 2 * Math.PI;
                for (int k = 0; k <= 8; k++) {
                    double a = a0 + sweep * k / 8;
                    lineTo(ox + r * Math.cos(a), oy + r * Math.sin(a));
                }
            } else {
                lineTo(c[0], c[1]);
            }
            prev = c;
        }
        corners.clear();
        return this;
    }

    void endGlyph() {
        paths.clear();
        current = null;
    }

    /**
     * Every outline inside an odd number of others is a hole of the smallest one around it; the
     * outlines are consumed.
     */
    ProfileData[] build() {
        close();
        for (VectorPath p : paths)
            p.buildVertexArray();
        for (VectorPath p : paths) {
            for (VectorPath q : paths) {
                if (q != p && q.getArea() > p.getArea() && q.relationTo(p) == 1 && (p.parent == null || q.getArea() < p.parent.getArea()))
                    p.parent = q;
            }
        }
        for (VectorPath p : paths) {
            int depth = 0;
            for (VectorPath q = p.parent; q != null; q = q.parent)
                depth++;
            p.isHole = (depth & 1) == 1;
        }
        ArrayList<ProfileData> ret = new ArrayList<ProfileData>();
        for (VectorPath p : paths) {
            if (p.isHole)
                continue;
            ProfileData pd = new ProfileData(toPoints(p));
            ArrayList<PointCollector> holes = new ArrayList<PointCollector>();
            for (VectorPath q : paths) {
                if (q.isHole && q.parent == p)
                    holes.add(toPoints(q));
            }
            if (!holes.isEmpty())
                pd.pointBuckets = holes.toArray(new PointCollector[0]);
            ret.add(pd);
        }
        endGlyph();
        return ret.toArray(new ProfileData[0]);
    }

    private static PointCollector toPoints(VectorPath p) {
        PointCollector ret = PointCollector.ofOnes();
        for (Vector2 v : p.flatten(false))
            ret.addPoint4d(v.x, v.y, 0, 1);
        return ret;
    }

    Relative relative() {
        return new Relative();
    }

    /** Pen for CFF charstrings, whose moves, lines and curves are relative to the current point. */
    final class Relative {
        private double x, y;

        void moveTo(double dx, double dy) {
            PathBuilder.this.moveTo(x += dx, y += dy);
        }

        void lineTo(double dx, double dy) {
            PathBuilder.this.lineTo(x += dx, y += dy);
        }

        void curveTo(double dx1, double dy1, double dx2, double dy2, double dx3, double dy3) {
            double x1 = x + dx1, y1 = y + dy1, x2 = x1 + dx2, y2 = y1 + dy2;
            PathBuilder.this.curveTo(x1, y1, x2, y2, x = x2 + dx3, y = y2 + dy3);
        }

        void closePath() {
            close();
        }
    }
}
