/*
 * Accumulates a hash like HashCodeBuilder, multiplying the running value by 31 and adding each
 * value, but as a Struct value with clone and copyFrom; equals and hashCode use only that running
 * value.
 */
package com.aspose.threed;

import java.io.Serializable;

final class StructHashBuilder implements Struct, Serializable
{
    private int hash;
    static final long serialVersionUID = -1892434312L;

    public final StructHashBuilder append(int value)
    {
        this.hash = this.hash * 31 + value;
        return Struct.byVal(this);
    }

    public final StructHashBuilder append(Object value)
    {
        // null adds 0, so append(null) then append(5) gives 0, then 5.
        if (value == null)
            append(0);
        else
            append(value.hashCode());

        return Struct.byVal(this);
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof StructHashBuilder)) return false;
        if (this.hash != ((StructHashBuilder)obj).hash) return false;
        return true;
    }

    public StructHashBuilder()
    {
    }

    private StructHashBuilder(StructHashBuilder other)
    {
        this.hash = other.hash;
    }

    @Override
    public final int hashCode()
    {
        return this.hash;
    }

    @Override
    public final Object clone()
    {
        return new StructHashBuilder(this);
    }

    @Override
    public final void copyFrom(Object o)
    {
        StructHashBuilder self = this;
        StructHashBuilder other = (StructHashBuilder)o;
        if (other == null)
            return;
        self.hash = other.hash;
    }
}
