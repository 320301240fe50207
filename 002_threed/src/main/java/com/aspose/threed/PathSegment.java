/*
 * Holds one step of a vector path as a kind code, up to three coordinate pairs and a sweep value,
 * all as public mutable fields. VectorPath builds these with addSegmentWithSweep and reads them
 * when flattening and building its vertex array. Equality and hashing cover all eight fields, and
 * clone and copyFrom copy each of them.
 */
package com.aspose.threed;

import java.io.Serializable;

/** 
 A single segment of a vector path.
*/
final class PathSegment implements Struct, Serializable
{
    /** 
     Segment kind: 0 MoveTo, 1 LineTo, 2 Cubic, 3 Curve, 4 ArcTo.
    */
	public int kind;
    /**
     * For kinds 0, 1 and 3 (x, y) is the end point; for kind 2 it is the first control point, and
     * for kind 4 the arc's begin point. Only arcs use sweep, and flattening multiplies the arc
     * angle by it.
     */
    public float x, y, sweep;
    /**
     * (x2, y2) is the quadratic control point, the cubic's second control point or the arc center;
     * (x3, y3) is the cubic or arc end point.
     */
    public float x2, y2, x3, y3;
    
    @Override
    public final String toString() {
    	// Only x and y are printed, so a cubic shows its first control point rather than its end;
    	// an unknown kind falls back to Object.toString.
    	switch(kind) {
    	case 4:
    		return String.format("ArcTo(%s, %s)",x,y);
    	case 2:
    		return String.format("Cubic(%s, %s)",x,y);
    	case 1:
    		return String.format("LineTo(%s, %s)",x,y);
    	case 0:
    		return String.format("MoveTo(%s, %s)",x,y);
    	case 3:
    		return String.format("Curve(%s, %s)",x,y);
    	}
    	return super.toString();
    }

    public PathSegment()
    {
    }

    private PathSegment(PathSegment other)
    {
        this.kind = other.kind;
        this.x = other.x;
        this.y = other.y;
        this.x2 = other.x2;
        this.y2 = other.y2;
        this.x3 = other.x3;
        this.y3 = other.y3;
        this.sweep = other.sweep;
    }

    @Override
    public final int hashCode()
    {
        // Hashes the same eight fields that equals compares; a new field must be added to both or
        // equal segments could hash differently.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.kind);
        builder.append(this.x);
        builder.append(this.y);
        builder.append(this.x2);
        builder.append(this.y2);
        builder.append(this.x3);
        builder.append(this.y3);
        builder.append(this.sweep);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        // The class is final, so instanceof admits only real PathSegments and rejects null.
        if (!(obj instanceof PathSegment))
        {
            return false;
        }
        PathSegment other = (PathSegment)obj;
        if (this.kind != other.kind)
        {
            return false;
        }
        if (this.x != other.x)
        {
            return false;
        }
        if (this.y != other.y)
        {
            return false;
        }
        if (this.x2 != other.x2)
        {
            return false;
        }
        if (this.y2 != other.y2)
        {
            return false;
        }
        if (this.x3 != other.x3)
        {
            return false;
        }
        if (this.y3 != other.y3)
        {
            return false;
        }
        if (this.sweep != other.sweep)
        {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone()
    {
        // return a distinct copy
        return new PathSegment(this);
    }

    @Override
    public final void copyFrom(Object t)
    {
        // A non-PathSegment argument throws ClassCastException at the cast; null leaves this
        // segment unchanged.
        PathSegment value = (PathSegment)t;
        if (value != null)
        {
            this.kind = value.kind;
            this.x = value.x;
            this.y = value.y;
            this.x2 = value.x2;
            this.y2 = value.y2;
            this.x3 = value.x3;
            this.y3 = value.y3;
            this.sweep = value.sweep;
        }
    }

    static final long serialVersionUID = -1367552133L;
}
