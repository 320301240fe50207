/*
 * Arithmetic on 2D double vectors. Static add, sub, mul, div and dot each return a new Vector2 and
 * leave their inputs unchanged, while applyMax, applyMin and copyFrom change this in place.
 * Equality compares components exactly, and hashCode folds negative zero into zero to stay
 * consistent with it.
 */
package com.aspose.threed;

/**
 * A two-component vector of doubles.
 */
public final class Vector2 implements Struct<Vector2> {
    private static final long serialVersionUID = 820977561L;
    public double x;
    public double y;

    public Vector2() {
    }

    public Vector2(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public Vector2(Vector2 v) {
        this(v.x, v.y);
    }

    public Vector2(FVector2 v) {
        this(v.x, v.y);
    }

    public static Vector2 add(Vector2 a, Vector2 b) {
        return new Vector2(a.x + b.x, a.y + b.y);
    }

    public static Vector2 sub(Vector2 a, Vector2 b) {
        return new Vector2(a.x - b.x, a.y - b.y);
    }

    /**
     * Component-wise product.
     */
    public static Vector2 mul(Vector2 a, double s) {
        return new Vector2(a.x * s, a.y * s);
    }

    /**
     * Scalar-first form that delegates, so both argument orders give the same result.
     */
    public static Vector2 mul(double s, Vector2 a) {
        return mul(a, s);
    }

    public static Vector2 div(Vector2 a, double s) {
        return new Vector2(a.x / s, a.y / s);
    }

    public static double dot(Vector2 a, Vector2 b) {
        return a.x * b.x + a.y * b.y;
    }

    public double dot(Vector2 v) {
        return dot(this, v);
    }

    public static boolean op_eq(Vector2 a, Vector2 b) {
        return a.x == b.x && a.y == b.y;
    }

    public static boolean op_ne(Vector2 a, Vector2 b) {
        return !op_eq(a, b);
    }

    /**
     * Squared length, which avoids the square root; for example (3, 4) gives 25.
     */
    public double getLength2() {
        return dot(this, this);
    }

    public double getLength() {
        return Math.sqrt(getLength2());
    }

    boolean isZero() {
        return x == 0 && y == 0;
    }

    /**
     * Returns this scaled to unit length; a zero vector comes back unchanged.
     */
    public Vector2 normalize() {
        // For example (3, 4) has length 5 and becomes (0.6, 0.8); a zero length takes the clone
        // branch, so no 0/0 NaN appears.
        double len = getLength();
        return len == 0 ? clone() : div(this, len);
    }

    /**
     * The zero vector. Callers clone it before changing it.
     */
    public static final Vector2 ZERO = new Vector2();

    /**
     * Raises each component to the matching one of v where v's is larger.
     */
    public void applyMax(Vector2 v) {
        // Suited to a running bound: applying (1, 5) to (2, 3) gives (2, 5).
        x = Math.max(x, v.x);
        y = Math.max(y, v.y);
    }

    public void applyMin(Vector2 v) {
        x = Math.min(x, v.x);
        y = Math.min(y, v.y);
    }

    @Override
    public Vector2 clone() {
        return new Vector2(this);
    }

    @Override
    public void copyFrom(Vector2 v) {
        // A null source is ignored and leaves this unchanged.
        if (v == null) return;
        this.x = v.x;
        this.y = v.y;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Vector2 && op_eq(this, (Vector2) obj);
    }

    @Override
    public int hashCode() {
        int h = 0;
        // op_eq treats -0.0 and 0.0 as equal but their Double hashes differ, so zero is mapped to
        // 0.0 to give equal vectors equal hashes.
        h = h * 31 + Double.hashCode(x == 0 ? 0.0 : x);
        h = h * 31 + Double.hashCode(y == 0 ? 0.0 : y);
        return h;
    }

    @Override
    public String toString() {
        return String.format("Vector2(%f, %f)", x, y);
    }
}
