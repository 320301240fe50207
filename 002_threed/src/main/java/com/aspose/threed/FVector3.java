/*
 * Holds a mutable 3D float vector. The arithmetic helpers build new vectors, while set, copyFrom
 * and the public fields change this one. Constructors convert from FVector2, FVector4 and Vector3
 * by adding or dropping components. Equality and hashing follow Float.compare, so NaN equals
 * itself and 0.0 differs from -0.0, while op_eq and nearlyEquals use plain float comparison.
 */
package com.aspose.threed;

/**
 * A three-component vector of floats.
 */
public final class FVector3 implements Struct<FVector3>, Comparable<FVector3> {
    private static final long serialVersionUID = 658634352L;
    public float x;
    public float y;
    public float z;

    public FVector3() {
    }

    public FVector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public FVector3(FVector3 v) {
        this(v.x, v.y, v.z);
    }

    public FVector3(Vector3 v) {
        // Each component is cast to float, so wider values lose precision.
        this((float) v.x, (float) v.y, (float) v.z);
    }

    public static FVector3 add(FVector3 a, FVector3 b) {
        return new FVector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static FVector3 sub(FVector3 a, FVector3 b) {
        return new FVector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * Component-wise product.
     */
    public static FVector3 mul(FVector3 a, FVector3 b) {
        return new FVector3(a.x * b.x, a.y * b.y, a.z * b.z);
    }

    public static FVector3 mul(FVector3 a, float s) {
        return new FVector3(a.x * s, a.y * s, a.z * s);
    }

    public static FVector3 div(FVector3 a, float s) {
        // Dividing by 0 gives infinite or NaN components rather than throwing.
        return new FVector3(a.x / s, a.y / s, a.z / s);
    }

    public static FVector3 negative(FVector3 a) {
        return new FVector3(-a.x, -a.y, -a.z);
    }

    public static float dot(FVector3 a, FVector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public float dot(FVector3 v) {
        return dot(this, v);
    }

    public static boolean op_eq(FVector3 a, FVector3 b) {
        return a.x == b.x && a.y == b.y && a.z == b.z;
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
    public FVector3 normalize() {
        float len = getLength();
        return len == 0 ? clone() : div(this, len);
    }

    public FVector3(FVector2 v, float z) {
        this(v.x, v.y, z);
    }

    public FVector3(FVector4 v) {
        // Keeps x, y and z as they are and drops w.
        this(v.x, v.y, v.z);
    }

    /**
     * Reads three numbers separated by white space, as in "1 2.5 -3".
     */
    static FVector3 parse(String text) {
        // Trimming first stops leading white space from making an empty first part. Parts after
        // the third are ignored, fewer than three throw ArrayIndexOutOfBoundsException, and a
        // non-number throws NumberFormatException. For example, " 1  2.5 -3 " gives (1, 2.5, -3).
        String[] parts = text.trim().split("\\s+");
        return new FVector3(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]), Float.parseFloat(parts[2]));
    }

    public static FVector3 getZero() {
        // Returns a new vector on every call, so callers may modify the result freely.
        return new FVector3();
    }

    public static FVector3 getUnitX() {
        return new FVector3(1, 0, 0);
    }

    public float get(int i) {
        // Index 0, 1 and 2 map to x, y and z. Any other index throws.
        switch (i) {
            case 0: return x;
            case 1: return y;
            case 2: return z;
            default: throw new IndexOutOfBoundsException("Index out of range");
        }
    }

    public void set(int i, float v) {
        switch (i) {
            case 0: x = v; break;
            case 1: y = v; break;
            case 2: z = v; break;
            default: throw new IndexOutOfBoundsException("Index out of range");
        }
    }

    public float innerProduct(FVector3 v) {
        return dot(this, v);
    }

    /**
     * True when every component differs from v's by at most tolerance.
     */
    public boolean nearlyEquals(FVector3 v, float tolerance) {
        // A NaN in any component makes its test false, so such vectors are never nearly equal.
        return Math.abs(x - v.x) <= tolerance && Math.abs(y - v.y) <= tolerance && Math.abs(z - v.z) <= tolerance;
    }

    public FVector3 cross(FVector3 v) {
        // Computes the standard cross product of this and v; e.g. (1,0,0) crossed with (0,1,0)
        // gives (0,0,1).
        return new FVector3(y * v.z - z * v.y, z * v.x - x * v.z, x * v.y - y * v.x);
    }

    @Override
    public FVector3 clone() {
        return new FVector3(this);
    }

    @Override
    public void copyFrom(FVector3 v) {
        if (v == null) return;
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    /**
     * Orders by x, then y, then z.
     */
    @Override
    public int compareTo(FVector3 o) {
        int r;
        // Float.compare places -0.0 before 0.0 and NaN after every other value, which gives a
        // total order usable for sorting.
        if ((r = Float.compare(x, o.x)) != 0) return r;
        if ((r = Float.compare(y, o.y)) != 0) return r;
        return Float.compare(z, o.z);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FVector3 && compareTo((FVector3) obj) == 0;
    }

    @Override
    public int hashCode() {
        int h = 0;
        h = h * 31 + Float.hashCode(x);
        h = h * 31 + Float.hashCode(y);
        h = h * 31 + Float.hashCode(z);
        return h;
    }

    @Override
    public String toString() {
        // %f prints six decimals in the default locale.
        return String.format("FVector3(%f, %f, %f)", x, y, z);
    }
}
