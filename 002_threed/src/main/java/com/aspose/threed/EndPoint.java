package com.aspose.threed;

/**
 * One end of a trimmed curve: either a point in space or a parameter value on the curve (an angle
 * for conics).
 */
public final class EndPoint implements Struct<EndPoint> {
    private boolean cartesianPoint;
    private Vector3 point = new Vector3();
    private double value;

    public EndPoint() {
    }

    public EndPoint(Vector3 point) {
        this.cartesianPoint = true;
        this.point.copyFrom(point);
    }

    public EndPoint(double value) {
        this.value = value;
    }

    /** True when this end is given as a point rather than a parameter. */
    public boolean isCartesianPoint() {
        return cartesianPoint;
    }

    public Vector3 getAsPoint() {
        return point.clone();
    }

    public double getAsValue() {
        return value;
    }

    @Override
    public EndPoint clone() {
        EndPoint r = new EndPoint();
        r.copyFrom(this);
        return r;
    }

    @Override
    public void copyFrom(EndPoint other) {
        this.cartesianPoint = other.cartesianPoint;
        this.point.copyFrom(other.point);
        this.value = other.value;
    }
}
