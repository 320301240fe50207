/*
 * Holds a mutable 2D float vector with public fields. The static helpers return new vectors and
 * leave their arguments unchanged, while copyFrom and direct field writes change this one. equals
 * and hashCode both follow Float.compare and Float.hashCode, so NaN equals NaN and 0.0 differs
 * from -0.0, unlike op_eq, which uses ==.
 */
package com.aspose.threed;

/**
 * A two-component vector of floats.
 */
public final class FVector2 implements Struct<FVector2>, Comparable<FVector2> {
    private static final long serialVersionUID = 481562936L;
    public float x;
    public float y;

    public FVector2() {
    }

    public FVector2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public FVector2(FVector2 v) {
        this(v.x, v.y);
    }

    public FVector2(Vector2 v) {
        // Each component is cast to float, so wider values lose precision.
        this((float) v.x, (float) v.y);
    }

    public static FVector2 sub(FVector2 a, FVector2 b) {
        return new FVector2(a.x - b.x, a.y - b.y);
    }

    /**
     * Component-wise product.
     */
    public static FVector2 div(FVector2 a, float s) {
        // Divides each component by s. An s of 0 gives infinite or NaN components.
        return new FVector2(a.x / s, a.y / s);
    }

    public static float dot(FVector2 a, FVector2 b) {
        return a.x * b.x + a.y * b.y;
    }

    public float dot(FVector2 v) {
        return dot(this, v);
    }

    public static boolean op_eq(FVector2 a, FVector2 b) {
        return a.x == b.x && a.y == b.y;
    }

    public float getLength2() {
        return dot(this, this);
    }

    public float getLength() {
        // The squared length is computed in float, so components above about 1.8e19 overflow to
        // infinity before the root is taken.
        return (float) Math.sqrt(getLength2());
    }

    /**
     * Returns this scaled to unit length; a zero vector comes back unchanged.
     */
    public FVector2 normalize() {
        float len = getLength();
        return len == 0 ? clone() : div(this, len);
    }

    public FVector2(FVector3 v) {
        // Keeps x and y and drops z.
        this(v.x, v.y);
    }

    @Override
    public FVector2 clone() {
        return new FVector2(this);
    }

    @Override
    public void copyFrom(FVector2 v) {
        if (v == null) return;
        this.x = v.x;
        this.y = v.y;
    }

    /**
     * Orders by x, then y.
     */
    @Override
    public int compareTo(FVector2 o) {
        int r;
        if ((r = Float.compare(x, o.x)) != 0) return r;
        return Float.compare(y, o.y);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FVector2 && compareTo((FVector2) obj) == 0;
    }

    @Override
    public int hashCode() {
        int h = 0;
        // Combines the components as 31 * hash(x) + hash(y), the same bit-level view that
        // compareTo uses for equality.
        h = h * 31 + Float.hashCode(x);
        h = h * 31 + Float.hashCode(y);
        return h;
    }

    @Override
    public String toString() {
        // %f prints six decimals in the default locale, e.g. FVector2(1.000000, 2.000000).
        return String.format("FVector2(%f, %f)", x, y);
    }
}
