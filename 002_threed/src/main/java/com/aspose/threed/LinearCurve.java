/*
 * An infinite line given by a start point and a direction (unit X by default), tessellated as one
 * segment between two optional end points.
 */
package com.aspose.threed;

final class LinearCurve extends Curve
{

    private Vector3 getStart()
    {
        return Struct.<Vector3>byVal(this.start);
    }

    private Vector3 start = new Vector3();

    private Vector3 getDirection()
    {
        return Struct.<Vector3>byVal(this.direction);
    }

    private void setDirection(Vector3 value)
    {
        this.direction.copyFrom(value);
    }
    private Vector3 direction = new Vector3();

    public LinearCurve()
    {
        this.setDirection(Vector3.getUnitX());
    }

    public LinearCurve(Vector3 start, Vector3 direction)
    {
        Vector3 myStart = start;
        this.start.copyFrom(myStart);
        this.setDirection(direction);
    }

    @Override
    final void tessellate(EndPoint s, EndPoint e, Boolean clockwise, PolylineBuilder pb)
    {
        Vector3 start = this.getStart();
        Vector3 direction = this.getDirection().normalize();
        // A null start end point keeps the line's start. A null end falls back to start plus the
        // raw, unnormalized direction.
        if (s != null)
            start.copyFrom(pointAt(s, direction));
        Vector3 end = new Vector3();
        if (e != null)
            end.copyFrom(pointAt(e, direction));
        else
            end.copyFrom(Vector3.add(this.getStart(), this.getDirection()));
        pb.moveTo(start);
        pb.emit();
        pb.moveTo2D(end.x, end.y);
        if (clockwise != null)
        { {
            pb.undoIf((boolean) clockwise);
        } }
    }

    /**
     * A Cartesian end point is used as is. A parameter is a distance along the normalized
     * direction, so start (1,0,0), direction (2,0,0) and value 3 give (4,0,0).
     */
    private Vector3 pointAt(EndPoint p, Vector3 direction)
    {
        if (p.isCartesianPoint())
            return p.getAsPoint();
        else
        {
            double s = p.getAsValue();
            return Vector3.add(this.getStart(), Vector3.mul(direction, s));
        }
    }
}
