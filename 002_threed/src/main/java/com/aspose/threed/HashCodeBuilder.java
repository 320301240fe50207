/*
 * Accumulates a polynomial hash, starting at 0, by multiplying the running value by 31 and adding
 * each appended value; every append returns this builder for chaining.
 */
package com.aspose.threed;

class HashCodeBuilder
{
    private int hash;

    private HashCodeBuilder combine(int i)
    {
        // int overflow wraps silently; e.g. append(1) then append(2) gives 1, then 1*31+2 = 33.
        hash = hash * 31 + i;
        return this;
    }

    public final HashCodeBuilder append(Object o)
    {
        return combine(o == null ? 0 : o.hashCode());
    }

    public final HashCodeBuilder append(boolean b)
    {
        return combine(b ? 1 : 0);
    }

    public final HashCodeBuilder append(byte b)
    {
        return combine(b);
    }

    public final HashCodeBuilder append(short s)
    {
        return combine(s);
    }

    public final HashCodeBuilder append(int i)
    {
        return combine(i);
    }

    public final HashCodeBuilder append(long l)
    {
        // The low 32 bits go in first, then the high 32 bits, so a long counts as two steps.
        combine((int)l);
        return combine((int)(l >>> 32));
    }

    public final HashCodeBuilder append(float f)
    {
        // Raw bits keep distinct NaN bit patterns apart.
        return combine(Float.floatToRawIntBits(f));
    }

    public final HashCodeBuilder append(double d)
    {
        return append(Double.doubleToRawLongBits(d));
    }

    @Override
    public final int hashCode()
    {
        return hash;
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Equality compares only the accumulated hash, not the values appended.
        if (!(obj instanceof HashCodeBuilder)) return false;
        HashCodeBuilder other = (HashCodeBuilder)obj;
        if (hash != other.hash) return false;
        return true;
    }
}
