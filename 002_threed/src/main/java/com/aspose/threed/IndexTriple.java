/*
 * Mutable value type of three ints with field-wise equality and hashing, so two instances holding
 * the same numbers compare equal and hash alike. clone and copyFrom copy all three fields.
 */
package com.aspose.threed;

import java.io.Serializable;

final class IndexTriple implements Struct, Serializable
{

    public int first;
    public int second;
    public int third;
    static final long serialVersionUID = -677857781L;

    @Override
    public final int hashCode()
    {
        // Feeds the fields in the same fixed order in which equals compares them.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.first);
        builder.append(this.second);
        builder.append(this.third);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof IndexTriple))
        {
            return false;
        }
        IndexTriple right = (IndexTriple)obj;
        if (this.first != right.first)
        {
            return false;
        }
        if (this.second != right.second)
        {
            return false;
        }
        if (this.third != right.third)
        {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone()
    {
        return new IndexTriple(this);
    }

    private IndexTriple(IndexTriple from) {
        first = from.first;
        second = from.second;
        third = from.third;
    }

    public IndexTriple() {
    }

    @Override
    public final void copyFrom(Object src) {
        // The cast runs before the null check. A null source leaves this unchanged, while an
        // object of another type raises ClassCastException.
        IndexTriple copyFrom = (IndexTriple) src;
        IndexTriple _this = this;
        if (copyFrom == null) return;
        {
            _this.first = copyFrom.first;
            _this.second = copyFrom.second;
            _this.third = copyFrom.third;
        }
    }
}
