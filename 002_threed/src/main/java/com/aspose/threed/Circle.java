package com.aspose.threed;

/** 
 Represent a circle curve entity
*/
public class Circle extends Curve
{
    private double radius;

    public double getRadius()
    {
        return this.radius;
    }

    public void setRadius(double value)
    {
        this.radius = value;
    }

    /** 
     Construct an instance of {@link Circle} class with radius 10.
    */
    public Circle()
    {
        this.setRadius(10d);
    }

    /** 
     Construct an instance of {@link Circle} class with a circle using specified radius
    
     @param radius The radius of circle
    */
    public Circle(double radius)
    {
        this.setRadius(radius);
    }

    @Override
    final void tessellate(EndPoint pt1, EndPoint pt2, Boolean direction, PolylineBuilder curve)
    {
        // Compute the trim angle
        // Add the arc.
        double startAngle = pt1 == null ? 0 : this.angleOf(pt1);
        // Null end points mean the whole circle from 0 to 2π.
        double endAngle = pt2 == null ? Math.PI * 2 : this.angleOf(pt2);
        // A null direction counts as the same direction.
        boolean inSameDirection = direction == null ? true : (boolean)direction;
        double delta;
        if (inSameDirection)
        {
            delta = endAngle - startAngle;
            // Wraps forward: start 3π/2 and end π/2 give -π + 2π = π. Equal angles give a full 2π
            // turn.
            if (startAngle >= endAngle)
            {
                // If inSameDirection, then make delta always to be positive
                delta += Math.PI * 2;
            }

        }
        else
        {
            delta = endAngle - startAngle;
            // Wraps backward, so a reverse arc always has a negative sweep.
            if (startAngle <= endAngle)
            {
                // Otherwise make the result negative
                delta += -(Math.PI * 2);
            }

        }

        // Shrink delta to the range of [-2pi, 2pi]
        while (delta > Math.PI * 2)
        {
            delta -= Math.PI * 2;
        }

        while (delta < -(Math.PI * 2))
        {
            delta += Math.PI * 2;
        }

        // The arc is centred on the origin.
        curve.addArc(0, 0, this.getRadius(), startAngle, delta).undoIf(inSameDirection);
    }

    private double angleOf(EndPoint ep)
    {
        // Non-Cartesian end points carry the angle directly.
        if (!(ep.isCartesianPoint()))
        {
            return ep.getAsValue();
        }

        Vector3 v = ep.getAsPoint();
        double magnitude = v.getLength2();
        // A point off the circle has no angle on it.
        if (Math.abs(magnitude - this.getRadius() * this.getRadius()) >= 1e-4)
        {
            return -1.0;
        }

        // After normalizing, x is the cosine. y >= 0 maps to [0, π] and y < 0 maps to (π, 2π).
        v.copyFrom(v.normalize());
        double x = v.x;
        if (Math.abs(x) < 1e-4)
        {
            if (v.y > 0)
            {
                return Math.PI / 2;
            }
            else if (v.y < 0)
            {
                return Math.PI * 3 / 2;
            }

        }
        else if (v.y >= 0)
        {
            return Math.acos(x);
        }
        else if (v.y < 0)
        {
            return Math.PI * 2 - Math.acos(x);
        }

        return -1.0;
    }
}
