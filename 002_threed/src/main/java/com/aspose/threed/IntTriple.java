package com.aspose.threed;

import java.io.Serializable;

/**
 * Mutable value type of three ints. Equality and hash both use all three fields, so equal triples
 * can be used as keys in hash maps.
 */
final class IntTriple implements Struct, Serializable
{
    public int first;

    public int second;

    public int third;

    public IntTriple(int first, int second, int third) {
        super();
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Index 0, 1 and 2 map to first, second and third; any other index throws
     * IndexOutOfBoundsException.
     */
    final int component(int index) {
        switch (index) {
            case 0:
                return first;
            case 1:
                return second;
            case 2:
                return third;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    public IntTriple() {
        super();
    }

    /**
    * Implicitly initialize new instance by clone fields from specified instance
    *
    * @param copy
    */
    private IntTriple(IntTriple copy) {
        super();
        this.first = copy.first;
        this.second = copy.second;
        this.third = copy.third;
    }

    /** 
     Get a hash code for this instance.
     
     @return Hash code
    */
    @Override
    public final int hashCode() {
        // Fields are combined in a fixed order, so (1,2,3) and (3,2,1) are hashed from different
        // sequences.
        HashCodeBuilder builder = new HashCodeBuilder();

        builder.append(first);
        builder.append(second);
        builder.append(third);


        return builder.hashCode();
    }

    /** 
     Determine whether this instance and another specified object have the same value.
     
     @param other The object to compare to this instance.
     @return <code>true</code> if specified object is an IntTriple and has the same value; otherwise,
             <code>false</code>
    */
    @Override
    public final boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof IntTriple)) {
            return false;
        }

        IntTriple that = (IntTriple) other;

        if (this.first != that.first)
            return false;

        if (this.second != that.second)
            return false;

        if (this.third != that.third)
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
        return new IntTriple(this);
    }

    /** 
     Copy from specified instance to this instance
     
     @param from Instance to copy from
    */
    @Override
    public final void copyFrom(Object from) {
        // A null argument leaves this instance unchanged; an argument of another type fails the
        // cast with ClassCastException.
        IntTriple src = (IntTriple) from;
        if (src != null) {
            first = src.first;
            second = src.second;
            third = src.third;
        }
    }
    static final long serialVersionUID = -17044816;
}
