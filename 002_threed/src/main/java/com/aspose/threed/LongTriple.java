/*
 * Mutable value struct holding three long fields, with copying, field-wise equality and hashing
 * built on the same three fields.
 */
package com.aspose.threed;

import java.io.Serializable;

final class LongTriple implements Struct, Serializable {
    public long first;
    public long second;
    public long third;
    static final long serialVersionUID =            483557270l;

    public LongTriple(long first, long second, long third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Two-value form for pairs; third is fixed at zero, so it equals a three-value triple whose
     * last field is 0.
     */
    public LongTriple(long first, long second){
        this.first = first;
        this.second = second;
        this.third = 0L;
    }

    public LongTriple() {
    }

    private LongTriple(LongTriple rhs) {
        this.first = rhs.first;
        this.second = rhs.second;
        this.third = rhs.third;
    }

    
    public final void assign(LongTriple rhs) {
        // A null source leaves this triple unchanged instead of throwing.
        if(rhs == null) return;
        this.first = rhs.first;
        this.second = rhs.second;
        this.third = rhs.third;

    }

    @Override
    public final int hashCode() {
        HashBuilder hb = new HashBuilder();
        hb.append(this.first);
        hb.append(this.second);
        hb.append(this.third);
        return hb.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality needs all three fields to match, which keeps it consistent with hashCode, built
        // from the same fields in the same order.
        if (!(obj instanceof LongTriple))
            return false;

        LongTriple another = (LongTriple)obj;
        if (this.first != another.first) return false;

        if (this.second != another.second) return false;

        if (this.third != another.third) return false;

        return true;
    }

    @Override
    public final Object clone() {
        return new LongTriple(this);
    }

    @Override
    public final void copyFrom(Object rhs) {
        // The cast throws on a non-LongTriple, while a null passes through to assign and changes
        // nothing.
        assign((LongTriple)rhs);
    }
}
