/*
 * Base for colored curve entities that subclasses tessellate into polylines.
 */
package com.aspose.threed;

public abstract class Curve extends Entity
{
    /** 
     Get the color of the curve.
    */
    public Vector3 getColor()
    {
        return this.color.clone();
    }

    public void setColor(Vector3 value)
    {
        this.color.copyFrom(value);
    }

    private Vector3 color = new Vector3();

    /**
     * Null endpoints and direction mean the whole curve; Circle then spans 0 to 2π forward.
     */
    final void tessellate(PolylineBuilder curve)
    {
        this.tessellate(null, null, null, curve);
    }

    abstract void tessellate(EndPoint pt1, EndPoint pt2, Boolean sameDirection, PolylineBuilder curve);
}
