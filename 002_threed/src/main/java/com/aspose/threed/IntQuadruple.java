package com.aspose.threed;

import java.io.Serializable;

/**
 * Mutable value type of four ints. Equality and hash both use all four fields, so equal quads can
 * be used as keys in hash maps.
 */
final class IntQuadruple implements Struct, Serializable {
    public int first;
    public int second;
    public int third;
    public int fourth;

    public IntQuadruple(int first, int second, int third, int fourth) {
        super();
        this.first = first;
        this.second = second;
        this.third = third;
        this.fourth = fourth;
    }

    public IntQuadruple() {
        super();
    }

    /** 
     Implicitly initialize new instance by clone fields from specified instance
     
     @param copy
    */
    private IntQuadruple(IntQuadruple copy) {
        super();
        this.first = copy.first;
        this.second = copy.second;
        this.third = copy.third;
        this.fourth = copy.fourth;
    }

    /** 
     Get a hash code for this instance.
     
     @return Hash code
    */
    @Override
    public final int hashCode() {
        // Fields are combined in a fixed order, so the same values in another order are hashed
        // from a different sequence.
        HashCodeBuilder builder = new HashCodeBuilder();

        builder.append(first);
        builder.append(second);
        builder.append(third);
        builder.append(fourth);


        return builder.hashCode();
    }

    /** 
     Determine whether this instance and another specified object have the same value.
     
     @param other The object to compare to this instance.
     @return <code>true</code> if specified object is an IntQuadruple and has the same value; otherwise,
             <code>false</code>
    */
    @Override
    public final boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof IntQuadruple)) {
            return false;
        }

        IntQuadruple that = (IntQuadruple) other;

        if (this.first != that.first)
            return false;

        if (this.second != that.second)
            return false;

        if (this.third != that.third)
            return false;

        if (this.fourth != that.fourth)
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
        return new IntQuadruple(this);
    }

    /** 
     Copy from specified instance to this instance
     
     @param from Instance to copy from
    */
    @Override
    public final void copyFrom(Object from) {
        // A null argument leaves this instance unchanged; an argument of another type fails the
        // cast with ClassCastException.
        IntQuadruple src = (IntQuadruple) from;
        if (src != null) {
            first = src.first;
            second = src.second;
            third = src.third;
            fourth = src.fourth;
        }
    }
    static final long serialVersionUID = 1972857691;
}
