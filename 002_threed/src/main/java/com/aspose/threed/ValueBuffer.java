/*
 * Mutable holder of a double array, an object array and a count; the count starts at -1 rather
 * than 0.
 */
package com.aspose.threed;

final class ValueBuffer
{
    private double[] doubles;
    
    public final double[] getDoubles()
    {
        return doubles;
    }
    
    public final void setDoubles(double[] value)
    {
        doubles = value;
    }
    
    private Object[] objects;
    
    public final Object[] getObjects()
    {
        return objects;
    }
    
    public final void setObjects(Object[] value)
    {
        objects = value;
    }
    
    private int count;
    
    public final int getCount()
    {
        return count;
    }
    
    public final void setCount(int value)
    {
        count = value;
    }
    
    public ValueBuffer()
    {
        // Because of the -1 start, a count of zero is only seen after setCount(0) has been called.
        this.count = -1;
    }
}
