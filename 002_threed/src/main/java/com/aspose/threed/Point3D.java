/*
 * Holds a mutable point of three public doubles with value equality, copied through assign,
 * copyFrom or clone.
 */
package com.aspose.threed;

import java.io.Serializable;

final class Point3D implements Struct, Serializable {
    private static final long serialVersionUID = -1770635769L;

    public double x;
    public double y;
    public double z;

    public final void assign(com.aspose.threed.Point3D other) {
        // A null argument leaves this point unchanged; copyFrom reaches here too, after its cast.
        if (other == null) return;
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

    @Override
    public final int hashCode() {
        HashBuilder builder = new HashBuilder();
        builder.append(this.x);
        builder.append(this.y);
        builder.append(this.z);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object right) {
        if (!(right instanceof com.aspose.threed.Point3D)) return false;
        com.aspose.threed.Point3D party = (com.aspose.threed.Point3D) right;
        // Primitive comparison means a NaN coordinate never matches, so such a point is not equal
        // to itself, while 0.0 and -0.0 match.
        if (this.x != (party).x) return false;
        if (this.y != (party).y) return false;
        if (this.z != (party).z) return false;
        return true;
    }

    @Override
    public final Object clone() {
        // Uses the private copy constructor, so the copy's coordinates are independent of this
        // point.
        return new com.aspose.threed.Point3D(this);
    }

    @Override
    public final void copyFrom(Object source) {
        // Throws ClassCastException for any source that is not a Point3D.
        assign((com.aspose.threed.Point3D) source);
    }

    public Point3D()
    {
    }

    private Point3D(com.aspose.threed.Point3D other)
    {
        this.x = other.x;
        this.y = other.y;
        this.z = other.z;
    }

}
