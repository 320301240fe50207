package com.aspose.threed;

/** 
 Predefined profile: Circle shape, parameterized by radius
*/
public class CircleShape extends ParameterizedProfile
{
    private double radius = 5.0;

    public double getRadius()
    {
        return this.radius;
    }

    /** 
     Set the radius of the circle.
    */
    public void setRadius(double value)
    {
        // Zero or negative radii are rejected. bumpVersion lets the edges be rebuilt with the new
        // radius.
        if (value <= 0)
        {
            throw new IllegalArgumentException("Invalid radius");
        }

        this.radius = value;
        bumpVersion();
    }

    /** 
     Create an new blank instance of circle profile with default radius 5
    */
    public CircleShape()
    {
        this.radius = 5.0;
    }

    /** 
     Create an instance of Circle Profile with specified radius.
     @param radius The radius of the circle
    */
    public CircleShape(double radius)
    {
        this.radius = radius;
    }

    @Override
    public Vector2 getExtent()
    {
        // The extent is the diameter on both axes; radius 5 gives 10 x 10.
        double diameter = this.radius * 2;
        return new Vector2(diameter, diameter);
    }

    @Override
    ProfileData[] buildOutline()
    {
        PathBuilder pb = new PathBuilder();
        EllipseShape.buildEllipsePath(pb, this.radius, this.radius);
        return pb.build();
    }
}
