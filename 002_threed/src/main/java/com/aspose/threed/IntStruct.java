/*
 * Wraps a mutable int as a value-style struct whose equality, hash, clone and copyFrom all work on
 * that single field.
 */
package com.aspose.threed;

import java.io.Serializable;

final class IntStruct implements Struct, Serializable
{
    int value;
    static final long serialVersionUID = 440747752L;

    public IntStruct(int value)
    {
        this.value = value;
    }

    public IntStruct()
    {
    }

    private IntStruct(IntStruct other)
    {
        this.value = other.value;
    }

    @Override
    public final int hashCode()
    {
        // Starting from 0, the builder gives 0*31+value, so the hash equals the value, e.g. 7
        // hashes to 7.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.value);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof IntStruct)) return false;
        IntStruct other = (IntStruct)obj;
        if (this.value != other.value) return false;
        return true;
    }

    @Override
    public final Object clone()
    {
        return new IntStruct(this);
    }

    /**
     * A null argument leaves the value unchanged; an argument of another type fails the cast with
     * ClassCastException.
     */
    @Override
    public final void copyFrom(Object o)
    {
        IntStruct self = this;
        IntStruct other = (IntStruct)o;
        if (other == null)
            return;
        self.value = other.value;
    }
}
