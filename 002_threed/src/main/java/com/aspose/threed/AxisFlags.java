/*
 * Holds one boolean per axis (X, Y, Z) as a mutable value with field-by-field equality, copying
 * and cloning under the Struct contract. The constructors set all three flags to one value, leave
 * them false, or copy another instance.
 */
package com.aspose.threed;

import java.io.Serializable;

final class AxisFlags implements Struct, Serializable {
    private boolean xFlag;
    private boolean yFlag;
    private boolean zFlag;

    /**
     * Gives every axis the same value, e.g. new AxisFlags(true) sets X, Y and Z.
     */
    public AxisFlags(boolean flag) {
        this.xFlag = flag;
        this.yFlag = flag;
        this.zFlag = flag;
    }

    public AxisFlags() {
    }

    private AxisFlags(AxisFlags source) {
        this.xFlag = source.xFlag;
        this.yFlag = source.yFlag;
        this.zFlag = source.zFlag;
    }

    /**
     * Copy x, y, z flags from the specified boolean flags into this boolean flags.
     */
    public final void copyValues(AxisFlags source) {
        // A null source leaves the flags unchanged instead of throwing.
        if (source == null) {
            return;
        }
        this.xFlag = source.xFlag;
        this.yFlag = source.yFlag;
        this.zFlag = source.zFlag;
    }

    @Override
    public final int hashCode() {
        var hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(this.xFlag);
        hashCodeBuilder.append(this.yFlag);
        hashCodeBuilder.append(this.zFlag);
        // The hash is built from the same three fields that equals compares, so equal instances
        // hash alike.
        return hashCodeBuilder.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(other instanceof AxisFlags)) {
            return false;
        }
        AxisFlags rhs = (AxisFlags) other;
        if (this.xFlag != (rhs.xFlag)) {
            return false;
        }
        if (this.yFlag != (rhs.yFlag)) {
            return false;
        }
        if (this.zFlag != (rhs.zFlag)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone() {
        return new AxisFlags(this);
    }

    @Override
    public final void copyFrom(Object other) {
        // The cast throws ClassCastException when other is not an AxisFlags; a null passes the
        // cast and copyValues then ignores it.
        copyValues((AxisFlags) other);
    }

    static final long serialVersionUID = -2070143622L;
}
