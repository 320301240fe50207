/*
 * Holds a mutable 4D float vector, also used as an RGBA colour through fromColor. The helpers
 * build new vectors, while copyFrom and the public fields change this one. Equality and hashing
 * follow Float.compare, so NaN equals itself and 0.0 differs from -0.0, while op_eq uses ==.
 */
package com.aspose.threed;

/**
 * A four-component vector of floats.
 */
public final class FVector4 implements Struct<FVector4>, Comparable<FVector4> {
    private static final long serialVersionUID = 848928854L;
    public float x;
    public float y;
    public float z;
    public float w;

    public FVector4() {
    }

    public FVector4(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public FVector4(FVector4 v) {
        this(v.x, v.y, v.z, v.w);
    }

    public FVector4(Vector4 v) {
        this((float) v.x, (float) v.y, (float) v.z, (float) v.w);
    }

    /**
     * An opaque colour from its packed 0xRRGGBB form, each channel scaled to 0..1.
     */
    public static FVector4 fromColor(int rgb) {
        // Each shift selects one byte, which is then divided by 255. For example, 0xFF8000 gives
        // (1, 0.502, 0, 1). Bits above the low 24 are ignored, and alpha is always 1.
        return new FVector4((rgb >> 16 & 0xff) / 255.0f, (rgb >> 8 & 0xff) / 255.0f, (rgb & 0xff) / 255.0f, 1.0f);
    }

    public static FVector4 add(FVector4 a, FVector4 b) {
        return new FVector4(a.x + b.x, a.y + b.y, a.z + b.z, a.w + b.w);
    }

    /**
     * Component-wise product.
     */
    public static FVector4 mul(FVector4 a, float s) {
        // Multiplies all four components, w included, by the scalar s.
        return new FVector4(a.x * s, a.y * s, a.z * s, a.w * s);
    }

    public static FVector4 div(FVector4 a, float s) {
        // Dividing by 0 gives infinite or NaN components rather than throwing.
        return new FVector4(a.x / s, a.y / s, a.z / s, a.w / s);
    }

    public static float dot(FVector4 a, FVector4 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z + a.w * b.w;
    }

    public float dot(FVector4 v) {
        return dot(this, v);
    }

    public static boolean op_eq(FVector4 a, FVector4 b) {
        return a.x == b.x && a.y == b.y && a.z == b.z && a.w == b.w;
    }

    public float getLength2() {
        return dot(this, this);
    }

    public float getLength() {
        return (float) Math.sqrt(getLength2());
    }

    /**
     * Returns this scaled to unit length; a zero vector comes back unchanged.
     */
    public FVector4 normalize() {
        float len = getLength();
        // Because w is part of the length, a vector is scaled as a whole 4D quantity and not as
        // xyz alone.
        return len == 0 ? clone() : div(this, len);
    }

    public FVector4(FVector3 v, float w) {
        // Copies x, y and z from v and takes w from the argument.
        this(v.x, v.y, v.z, w);
    }

    @Override
    public FVector4 clone() {
        return new FVector4(this);
    }

    @Override
    public void copyFrom(FVector4 v) {
        if (v == null) return;
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
        this.w = v.w;
    }

    /**
     * Orders by x, then y, z, w.
     */
    @Override
    public int compareTo(FVector4 o) {
        int r;
        // Orders lexicographically: a later component is compared only when all earlier ones tie.
        if ((r = Float.compare(x, o.x)) != 0) return r;
        if ((r = Float.compare(y, o.y)) != 0) return r;
        if ((r = Float.compare(z, o.z)) != 0) return r;
        return Float.compare(w, o.w);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FVector4 && compareTo((FVector4) obj) == 0;
    }

    @Override
    public int hashCode() {
        int h = 0;
        // Folds the components in order with multiplier 31, so swapping two components usually
        // changes the hash.
        h = h * 31 + Float.hashCode(x);
        h = h * 31 + Float.hashCode(y);
        h = h * 31 + Float.hashCode(z);
        h = h * 31 + Float.hashCode(w);
        return h;
    }

    @Override
    public String toString() {
        return String.format("FVector4(%f, %f, %f, %f)", x, y, z, w);
    }
}
