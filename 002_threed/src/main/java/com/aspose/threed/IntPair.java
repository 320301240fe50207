package com.aspose.threed;

import java.io.Serializable;

/**
 * Mutable value type of two ints. Equality and hash both use both fields, so equal pairs can be
 * used as keys in hash maps.
 */
final class IntPair implements Struct, Serializable {
    public int first;

    public int second;

    public IntPair(int first, int second) {
        super();
        this.first = first;
        this.second = second;
    }

    /** 
     Returns the two values joined by a dash.
     
     @return A string in the form first-second.
    */
    @Override
    public final String toString() {

        // For example, (3, 7) prints as 3-7, and (-1, 2) prints as -1-2.
        return String.format("%d-%d", this.first, this.second);
    }

    public IntPair() {
        super();
    }

    /** 
     Implicitly initialize new instance by clone fields from specified instance
     
     @param copy
    */
    private IntPair(IntPair copy) {
        super();
        this.first = copy.first;
        this.second = copy.second;
    }

    /** 
     Copy from specified instance to this instance
     
     @param from Instance to copy from
    */
    public final void set(IntPair from) {
        // A null argument leaves this instance unchanged.
        if (from == null)
            return;

        first = from.first;
        second = from.second;

    }

    /** 
     Get a hash code for this instance.
     
     @return Hash code
    */
    @Override
    public final int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();

        builder.append(first);
        builder.append(second);


        return builder.hashCode();
    }

    /** 
     Determine whether this instance and another specified object have the same value.
     
     @param other The object to compare to this instance.
     @return <code>true</code> if specified object is an IntPair and has the same value; otherwise,
             <code>false</code>
    */
    @Override
    public final boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof IntPair)) {
            return false;
        }

        IntPair that = (IntPair) other;

        if (this.first != that.first)
            return false;

        if (this.second != that.second)
            return false;

        return true;
    }

    /** 
     Create a new instance of this object struct by clone current object to new instance.
     
     @return Clone of this instance
    */
    @Override
    public final Object clone() {
        // Copies the fields through the private constructor instead of calling Object.clone, so
        // CloneNotSupportedException is never thrown here.
        return new IntPair(this);
    }

    /** 
     Copy from specified instance to this instance
     
     @param from Instance to copy from
    */
    @Override
    public final void copyFrom(Object from) {
        set((IntPair) from);
    }
    static final long serialVersionUID = -79034185;
}
