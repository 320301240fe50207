/*
 * Mutable pair of ints compared by value: equals and hashCode use only x and y, so equal pairs
 * hash alike. clone builds a new pair through the private copy constructor, and copyFrom(Object)
 * casts its argument and copies both fields, doing nothing when it is null.
 */
package com.aspose.threed;

import java.io.Serializable;

final class IntXYPair implements Struct, Serializable {
    static final long serialVersionUID = -922674797L;
    public int x;
    public int y;

    public IntXYPair(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public IntXYPair() {
    }

    private IntXYPair(IntXYPair t) {
        x = t.x;
        y = t.y;
    }

    @Override
    public final int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(this.x);
        builder.append(this.y);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof IntXYPair)) {
            return false;
        }
        IntXYPair another = (IntXYPair) o;
        if (this.x != another.x) {
            return false;
        }
        if (this.y != another.y) {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone() {
        return new IntXYPair(this);
    }

    @Override
    public final void copyFrom(Object s) {
        this.copyFrom((IntXYPair) s);
    }

    private void copyFrom(IntXYPair other) {
        IntXYPair target = this;
        if (other == null) {
            return;
        }
        target.x = other.x;
        target.y = other.y;
    }
}
