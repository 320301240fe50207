package com.aspose.threed;


import java.io.Serializable;

/** Define a 2-D rectangle */
public final class Rect implements Struct<Rect>, Serializable
{
    /**
     * Changing this value breaks deserialization of Rect instances stored earlier.
     */
    static final long serialVersionUID = -613734885L;

    /** Gets or sets the width */
    private int width;
    public int getWidth()
    {
        return this.width;
    }
    public void setWidth(int value)
    {
        this.width = value;
    }

    /** Gets or sets the height */
    private int height;
    public int getHeight()
    {
        return this.height;
    }
    public void setHeight(int value)
    {
        this.height = value;
    }

    /** Gets or sets the x coordinate of the position */
    private int originX;
    public int getX()
    {
        return this.originX;
    }
    public void setX(int value)
    {
        this.originX = value;
    }

    /** Gets or sets the y coordinate of the position */
    private int originY;
    public int getY()
    {
        return this.originY;
    }
    public void setY(int value)
    {
        this.originY = value;
    }

    /** Returns the left(or the x coordinate) of the rectangle */
    public int getLeft()
    {
        return getX();
    }

    /** Return the right of the rectangle(x + width) */
    public int getRight()
    {
        // The int addition wraps on overflow when x + width exceeds Integer.MAX_VALUE.
        return getX() + getWidth();
    }

    /** Returns the top(or the y coordinate) of the rectangle */
    public int getTop()
    {
        return getY();
    }

    /** Return the bottom of the rectangle(y + height) */
    public int getBottom()
    {
        return getY() + getHeight();
    }

    /** Initializes a new instance of the Rect structure. */
    public Rect()
    {
    }

    private Rect(Rect rhs)
    {
        this.width = rhs.width;
        this.height = rhs.height;
        this.originX = rhs.originX;
        this.originY = rhs.originY;
    }

    /** Deep clone the object */
    @Override
    public Rect clone()
    {
        return new Rect(this);
    }

    /** Deep copy member fields from the given object */
    @Override
    public void copyFrom(Rect rhs)
    {
        if (rhs == null)
            return;
        this.width = rhs.width;
        this.height = rhs.height;
        this.originX = rhs.originX;
        this.originY = rhs.originY;
    }

    @Override
    public int hashCode()
    {
        // The hash uses the same four fields that equals compares, so equal rectangles hash the
        // same.
        HashBuilder hashBuilder = new HashBuilder();
        hashBuilder.append(this.width);
        hashBuilder.append(this.height);
        hashBuilder.append(this.originX);
        hashBuilder.append(this.originY);
        return hashBuilder.hashCode();
    }

    /**
     Initializes a new instance of the Rect structure.
     
     @param x The x coordinate
     @param y The y coordinate
     @param width The width of rect
     @param height The height of rect
    */
    public Rect(int x, int y, int width, int height)
    {
        // Values are stored without validation, so negative width or height is accepted.
        setX(x);
        setY(y);
        setWidth(width);
        setHeight(height);
    }

    /**
     Returns whether the coordinates specified are contained by the rectangle.
     
     @param x The x coordinate
     @param y The y coordinate
     \return true if the coordinates specified are contained by this rectangle, and false if it is not.
    */
    public boolean contains(int x, int y)
    {
        // The comparisons are strict, so all four edges are excluded. For Rect(0,0,10,10),
        // contains(5,5) is true, while contains(0,5) and contains(10,5) are false. With a negative
        // width or height the result is always false.
        if (x > this.getX() && y > this.getY())
        {
            if (x < this.getRight() && y < this.getBottom())
            {
                return true;
            }
        }
        return false;
    }

    /**
     Returns whether two <see cref="Rect"/> instances are equal.
     
     @param obj The object with which to compare.
     \return true if obj is a Rectangle with the same components as this rectangle; otherwise, false.
    */
    @Override
    public boolean equals(Object obj)
    {
        // A null argument fails instanceof and returns false.
        if ((obj instanceof Rect) == false)
        {
            return false;
        }
        Rect rect = (Rect)obj;
        if (this.width != rect.width)
        {
            return false;
        }
        if (this.height != rect.height)
        {
            return false;
        }
        if (this.originX != rect.originX)
        {
            return false;
        }
        if (this.originY != rect.originY)
        {
            return false;
        }
        return true;
    }
}
