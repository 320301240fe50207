/*
 * Arithmetic on 4D double vectors: static operators return new instances, and copyFrom changes
 * this in place. Constructors from a Vector3 either take an explicit w or set w to 1, and getValue
 * reads components by index 0 to 3. Equality compares components exactly, and hashCode folds
 * negative zero into zero to match it.
 */
package com.aspose.threed;

/**
 * A four-component vector of doubles.
 */
public final class Vector4 implements Struct<Vector4> {
    private static final long serialVersionUID = 155161680L;
    public double x;
    public double y;
    public double z;
    public double w;

    public Vector4() {
    }

    public Vector4(double x, double y, double z, double w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public Vector4(Vector4 v) {
        this(v.x, v.y, v.z, v.w);
    }

    public Vector4(FVector4 v) {
        this(v.x, v.y, v.z, v.w);
    }

    public static Vector4 add(Vector4 a, Vector4 b) {
        return new Vector4(a.x + b.x, a.y + b.y, a.z + b.z, a.w + b.w);
    }

    public static Vector4 sub(Vector4 a, Vector4 b) {
        return new Vector4(a.x - b.x, a.y - b.y, a.z - b.z, a.w - b.w);
    }

    /**
     * Component-wise product.
     */
    public static Vector4 mul(Vector4 a, Vector4 b) {
        return new Vector4(a.x * b.x, a.y * b.y, a.z * b.z, a.w * b.w);
    }

    public static Vector4 mul(Vector4 a, double s) {
        return new Vector4(a.x * s, a.y * s, a.z * s, a.w * s);
    }

    public static Vector4 div(Vector4 a, double s) {
        return new Vector4(a.x / s, a.y / s, a.z / s, a.w / s);
    }

    public static double dot(Vector4 a, Vector4 b) {
        // All four components count, w included; for example (1, 2, 3, 1)·(1, 1, 1, 1) = 7.
        return a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
    }

    public double dot(Vector4 v) {
        return dot(this, v);
    }

    public static boolean op_eq(Vector4 a, Vector4 b) {
        return a.x == b.x && a.y == b.y && a.z == b.z && a.w == b.w;
    }

    public double getLength2() {
        return dot(this, this);
    }

    public double getLength() {
        return Math.sqrt(getLength2());
    }

    /**
     * Returns this scaled to unit length; a zero vector comes back unchanged.
     */
    public Vector4 normalize() {
        double len = getLength();
        // Normalizes across all four components, w included. A zero length takes the clone branch,
        // so no 0/0 NaN appears.
        return len == 0 ? clone() : div(this, len);
    }

    /**
     * w is 1, which makes a point or an opaque color.
     */
    public Vector4(double x, double y, double z) {
        this(x, y, z, 1);
    }

    public Vector4(Vector3 v) {
        // Same as the three-number constructor: w becomes 1.
        this(v.x, v.y, v.z, 1);
    }

    public Vector4(Vector3 v, double w) {
        // Keeps the caller's w instead of the default 1.
        this(v.x, v.y, v.z, w);
    }

    public double getValue(int i) {
        switch (i) {
            case 0: return x;
            case 1: return y;
            case 2: return z;
            case 3: return w;
            // Any index outside 0 to 3 throws.
            default: throw new IndexOutOfBoundsException("Index out of range");
        }
    }

    @Override
    public Vector4 clone() {
        return new Vector4(this);
    }

    @Override
    public void copyFrom(Vector4 v) {
        // A null source is ignored and leaves this unchanged.
        if (v == null) return;
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
        this.w = v.w;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Vector4 && op_eq(this, (Vector4) obj);
    }

    @Override
    public int hashCode() {
        int h = 0;
        // -0.0 equals 0.0 under op_eq but hashes differently, so zero is mapped to 0.0 to keep the
        // hashes of equal vectors equal.
        h = h * 31 + Double.hashCode(x == 0 ? 0.0 : x);
        h = h * 31 + Double.hashCode(y == 0 ? 0.0 : y);
        h = h * 31 + Double.hashCode(z == 0 ? 0.0 : z);
        h = h * 31 + Double.hashCode(w == 0 ? 0.0 : w);
        return h;
    }

    @Override
    public String toString() {
        return String.format("Vector4(%f, %f, %f, %f)", x, y, z, w);
    }
}
