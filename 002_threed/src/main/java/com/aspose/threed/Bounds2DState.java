/*
 * Pairs a 2D vector with an int of flags and gives the pair value semantics: equals and hashCode
 * both use the vector and the flags, and clone and the copy constructor take the vector from its
 * clone() while the two-argument constructor copies into its own vector.
 */
package com.aspose.threed;

import java.io.Serializable;

final class Bounds2DState implements Struct, Serializable {

    static final long serialVersionUID = 123094532L;
    public FVector2 vector;
    public int flags;

    {
        // Runs before every constructor, so the two-argument constructor writes into this fresh
        // vector rather than keeping the caller's object.
        vector = new FVector2();
    }

    public Bounds2DState(FVector2 vector, int value) {
        this.vector.copyFrom(vector);
        this.flags = value;
    }

    public Bounds2DState() {
    }

    private Bounds2DState(Bounds2DState another) {
        this.vector = another.vector.clone();
        this.flags = another.flags;
    }

    @Override
    public int hashCode() {
        HashBuilder hashBuilder = new HashBuilder();
        hashBuilder.append(this.vector);
        hashBuilder.append(this.flags);
        return hashBuilder.hashCode();
    }

    @Override
    public boolean equals(Object target) {
        if (!(target instanceof Bounds2DState))
            return false;
        Bounds2DState another = (Bounds2DState) target;
        if (!PathUtils.areEqual(this.vector, another.vector))
            return false;
        if (this.flags != another.flags)
            return false;
        return true;
    }

    @Override
    public Object clone() {
        return new Bounds2DState(this);
    }

    @Override
    public void copyFrom(Object source) {
        Bounds2DState another = (Bounds2DState) source;
        // A null source leaves this state unchanged; a source of another type fails at the cast
        // above.
        if (another != null) {
            this.vector = another.vector.clone();
            this.flags = another.flags;
        }
    }
}
