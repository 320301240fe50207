/*
 * Tracks a 2D axis-aligned region whose extent is in one of three states: NULL (empty), FINITE or
 * INFINITE. The two merge methods grow the box from points or other boxes, and each routes FINITE
 * results through setBounds. The shared NULL and INFINITE constants come from the private extent
 * constructor. clone, copyFrom, equals and hashCode all work on the same three fields: minimum,
 * maximum and extent.
 */
package com.aspose.threed;

import java.io.Serializable;

/// <summary>
/// An axis-aligned bounding box in 2D.
/// </summary>
public final class BoundingBox2D implements Struct<BoundingBox2D>, Serializable {
    /// <summary>
    /// A <see cref="BoundingBox2D"/> object represent null value.
    /// </summary>
    public static final BoundingBox2D NULL = new BoundingBox2D(com.aspose.threed.BoundingBoxExtent.NULL);
    /// <summary>
    /// A <see cref="BoundingBox2D"/> object represent infinite.
    /// </summary>
    public static final BoundingBox2D INFINITE = new BoundingBox2D(com.aspose.threed.BoundingBoxExtent.INFINITE);
    /**
     * The corners carry meaning only while extent is FINITE. In the NULL and INFINITE states they
     * hold leftover values.
     */
    private Vector2 minimum=new Vector2();
    private Vector2 maximum=new Vector2();
    private com.aspose.threed.BoundingBoxExtent extent;

    /// <summary>
    /// Extent of this bounding box: FINITE, INFINITE or NULL.
    /// </summary>
    public final BoundingBoxExtent getExtent()
	{return extent;}
    /// <summary>
    /// Minimum point of this BoundingBox.
    /// </summary>
    public final Vector2 getMinimum() {
    return Struct.byVal(minimum);
    }
    /// <summary>
    /// Maximum point of this BoundingBox.
    /// </summary>
    public final Vector2 getMaximum() {
    return Struct.byVal(maximum);
    }

    /**
     * Used for the NULL and INFINITE constants. The corners (0,0) and (1,1) are placeholders that
     * toString ignores, but equals and hashCode still compare them.
     */
    private BoundingBox2D(BoundingBoxExtent extent) {
        this.minimum.copyFrom(new Vector2(0, 0));
        this.maximum.copyFrom(new Vector2(1, 1));
        this.extent = extent;
    }
    public final void merge(Vector2 pt)
    {
        // An infinite box absorbs every point, so it stays unchanged.
        if (this.extent == BoundingBoxExtent.INFINITE)
            return;
        else if (this.extent == BoundingBoxExtent.NULL)
        {
            // The first point turns an empty box into a zero-size box at that point. For example,
            // merging (2,3) gives (2,3)~(2,3), and then merging (-1,5) widens it to (-1,3)~(2,5).
            this.minimum.copyFrom(pt);
            this.maximum.copyFrom(pt);
            this.extent = BoundingBoxExtent.FINITE;
        }
        else {
        	this.maximum.applyMax(pt);
        	this.minimum.applyMin(pt);
        }
    } public final void merge(BoundingBox2D bb)
    {
        // Checks run in order: an empty input or an infinite target is a no-op, an infinite input
        // makes this box infinite, and an empty target takes the input's corners.
        if (bb.extent == BoundingBoxExtent.NULL ||
            this.extent == BoundingBoxExtent.INFINITE )
            return;
        else if (bb.extent == BoundingBoxExtent.INFINITE)
            this.extent = BoundingBoxExtent.INFINITE;
        else if (this.extent == BoundingBoxExtent.NULL)
            this.setBounds(bb.minimum, bb.maximum);
        else
        {
            // Works on values taken through the getters, then stores the widened corners with
            // setBounds.
            Vector2 minimum = this.getMinimum();
            Vector2 maximum = this.getMaximum();

            maximum.applyMax(bb.maximum);

            minimum.applyMin(bb.minimum);

            this.setBounds(minimum, maximum);
        }
    } private void setBounds(Vector2 minimum, Vector2 maximum)
    {
        // Every call leaves the box FINITE, even if it was NULL before.
        this.extent = BoundingBoxExtent.FINITE;
        this.minimum.copyFrom(minimum);
        this.maximum.copyFrom(maximum);
    } @Override
    public final String toString() {
        // NULL and INFINITE print as words without their placeholder corners.
        if (extent == com.aspose.threed.BoundingBoxExtent.NULL)
            return "null";
        else if (extent == com.aspose.threed.BoundingBoxExtent.INFINITE)
            return "infinite";
        else
            return String.format("(%s) ~ (%s)", minimum, maximum);

    }
    private BoundingBox2D(BoundingBox2D rhs)
    {
        this.minimum = Struct.byVal(rhs.minimum);
        this.maximum = Struct.byVal(rhs.maximum);
        this.extent = rhs.extent;
    }

    /// <summary>
    /// Creates a copy of this Struct instance.
    /// </summary>

    @Override
    public final BoundingBox2D clone()
    {
        return new BoundingBox2D(this);
    }

    /// <summary>
    /// Copies the content of another instance to the current one.
    /// </summary>
    /// <param name="src">The source instance.</param>

    @Override
    public final void copyFrom(BoundingBox2D src)
    {
        // A null source leaves this box unchanged.
        if (src == null)return;
        this.minimum = Struct.byVal(src.minimum);
        this.maximum = Struct.byVal(src.maximum);
        this.extent = src.extent;
    }
    @Override
    public final int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal boxes get equal hashes.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.minimum);
        builder.append(this.maximum);
        builder.append(this.extent);
        return builder.hashCode();
    }
    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof BoundingBox2D))
            return false;
        BoundingBox2D o = (BoundingBox2D)obj;
        if (!PathUtils.areEqual(this.minimum, o.minimum))
            return false;
        if (!PathUtils.areEqual(this.maximum, o.maximum))
            return false;
        if (!PathUtils.areEqual(this.extent, o.extent))
            return false;
        return true;
    } public BoundingBox2D() { this.extent = com.aspose.threed.BoundingBoxExtent.NULL; }
    /**
     * A fixed serialization id that keeps serialized data compatible as long as the value stays
     * the same.
     */
    static final long serialVersionUID = -720111974;

}
