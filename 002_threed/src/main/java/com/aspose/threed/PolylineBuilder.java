/*
 * Appends points to a PointCollector, each with w set to 1, while a current position (lastX,
 * lastY, lastZ) lets moveTo place the pen without drawing and emit or moveTo2D add a point there.
 * Arcs, closing and duplicate removal also work on the same collector. restart moves savedCount to
 * the current end, and undoIf passes only the points added since then to reverseRange.
 */
package com.aspose.threed;

/**
 * Builds a polyline into a PointCollector and gives every added point w = 1. savedCount marks the
 * start of the current run.
 */
final class PolylineBuilder {
    private double lastX;
    private double lastY;
    private double lastZ;
    private PointCollector path;
    final PointCollector getPath() {
        return this.path;
    }
    private int savedCount;
    private PolylineListener listener;
    public PolylineBuilder() {
        this(PointCollector.ofOnes());
    }
    PolylineBuilder(PointCollector target) {
        this.path = target;
        // When continuing an existing collector, its last point becomes the current position, so
        // the next emit starts from it, and savedCount starts after its points.
        this.savedCount = target.count;
        if (target.count > 0) {
            Vector4 last = this.path.getVector(this.path.count - 1);
            this.setPoint(last.x, last.y, last.z);
        }
    }
    public final void attachCurve(Curve curve) {
        if (this.listener != null) {
        }
    }
    public final void finishCurve() {
        if (this.listener != null) {
        }
    }
    public final PolylineBuilder restart() {
        this.savedCount = this.path.count;
        return this;
    }
    final PolylineBuilder addArc(double cx, double cy, double r, double a0, double sweep) {
        // A non-positive radius adds just one point at the origin instead of an arc.
        if (r <= 0) {
            addPoint(0, 0, 0);
            return this;
        }
        // Uses one point per ten degrees of sweep, rounded, at least one; e.g. a sweep of pi/2 is
        // 90 degrees, giving 9.5 truncated to 9 points, with da = (pi/2)/8 so the first point sits
        // at a0 and the last at a0 + sweep.
        int n = Math.max(1, (int)(Math.abs(sweep) * 180 / Math.PI / 10 + 0.5));
        double a = a0;
        final double da = sweep / (n - 1);
        for (int i = 0; i < n; i++) {
            // the arc is emitted around (cx, cy)
            double x = r * Math.cos(a) + cx;
            double y = r * Math.sin(a) + cy;
            addPoint(x, y, 0.0);
            a += da;
        }
        return this;
    }
    public final PolylineBuilder closePath() {
        // Paths with fewer than three points are left open.
        if (this.path.count < 3) return this;
        Vector3 first = this.path.getVector3(0);
        Vector3 last = this.path.getVector3(this.path.count - 1);
        double cdx = first.x - last.x;
        double cdy = first.y - last.y;
        double cd2 = cdx * cdx + cdy * cdy;
        // Only x and y are compared: ends under about 1e-5 apart count as closed; otherwise a copy
        // of the first point, z included, is appended.
        if (cd2 < 1e-10) return this;
        addPoint(first.x, first.y, first.z);
        return this;
    }
    static PolylineBuilder create() {
        return new PolylineBuilder(PointCollector.ofOnes());
    }
    static PolylineBuilder of(PointCollector target) {
        return new PolylineBuilder(target);
    }
    public final PolylineBuilder undoIf(boolean kept) {
        if (kept) return this;
        return this.rollback();
    }
    private PolylineBuilder rollback() {
        this.path.reverseRange(this.savedCount, this.path.count - this.savedCount);
        return this;
    }
    public final PolylineBuilder moveTo(Vector3 p) {
        return this.setPoint(p.x, p.y, p.z);
    }
    private PolylineBuilder setPoint(double x, double y, double z) {
        this.lastX = x;
        this.lastY = y;
        this.lastZ = z;
        return this;
    }
    public final PolylineBuilder moveTo2D(double x, double y) {
        // Keeps the current z and adds the point right away, unlike moveTo, which only moves.
        return this.setPoint(x, y, this.lastZ).emit();
    }
    public final PolylineBuilder emit() {
        this.addPoint(this.lastX, this.lastY, this.lastZ);
        return this;
    }
    private void addPoint(double x, double y, double z) {
        this.path.addPoint4d(x, y, z, 1);
    }
    public final void addVector4Point(Vector4 p) {
        this.addPoint(p.x, p.y, p.z);
    }
    /**
     * Drops each point within epsilon of the last kept point. The first point is always kept.
     */
    public final void removeDuplicates(double epsilon) {
        // Compares squared distances with epsilon squared to avoid square roots, e.g. with epsilon
        // 0.1 a step of 0.05 gives 0.0025 < 0.01 and is dropped; fewer than two points need no
        // work.
        if (this.path.count < 2) return;
        PointCollector kept = new PointCollector(this.path.count, this.path.defaultW);
        Vector4 prev = this.path.getVector(0);
        kept.addVector(prev);
        for (int i = 1; i < this.path.count; i++) {
            Vector4 p = this.path.getVector(i);
            double dx = p.x - prev.x;
            double dy = p.y - prev.y;
            double dz = p.z - prev.z;
            double d2 = dx * dx + dy * dy + dz * dz;
            if (d2 < epsilon * epsilon) continue;
            kept.addVector(p);
            prev.copyFrom(p);
        }
        this.path.assignFrom(kept);
    }
}
