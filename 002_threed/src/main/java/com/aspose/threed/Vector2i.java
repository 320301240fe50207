/*
 * Mutable 2D int vector with value equality on x and y, and static add and subtract that return
 * new vectors. set copies both fields from another vector and ignores null; copyFrom casts and
 * delegates to set, and clone delegates to copy.
 */
package com.aspose.threed;

import java.io.Serializable;

final class Vector2i implements Struct, Serializable {
    static final long serialVersionUID = -901548998L;
    public int x;
    public int y;

    public Vector2i(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Component-wise a minus b in a new vector, e.g. (5,3) minus (2,7) gives (3,-4); int overflow
     * wraps around.
     */
    public static Vector2i subtract(Vector2i a, Vector2i b) {
        return new Vector2i(a.x - b.x, a.y - b.y);
    }

    public static Vector2i add(Vector2i a, Vector2i b) {
        return new Vector2i(a.x + b.x, a.y + b.y);
    }

    public Vector2i() {
    }

    private Vector2i(Vector2i s) {
        this.x = s.x;
        this.y = s.y;
    }

    public final Vector2i copy() {
        return new Vector2i(this);
    }

    public final void set(Vector2i other) {
        if (other == null) {
            return;
        }
        this.x = other.x;
        this.y = other.y;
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
        if (!(o instanceof Vector2i)) {
            return false;
        }
        Vector2i another = (Vector2i) o;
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
        return this.copy();
    }

    @Override
    public final void copyFrom(Object s) {
        this.set((Vector2i) s);
    }
}
