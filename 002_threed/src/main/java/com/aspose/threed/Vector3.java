/*
 * Arithmetic on 3D double vectors: static operators return new instances, while set and copyFrom
 * change this in place. It also parses three numbers from text, builds unit vectors for signed
 * axes and tests two directions for parallelism through the cross product. getZero, getOne and the
 * unit getters each build a fresh instance, so callers may change the result freely. Equality
 * compares components exactly, and hashCode maps negative zero to zero to agree with it.
 */
package com.aspose.threed;

/**
 * A three-component vector of doubles.
 */
public final class Vector3 implements Struct<Vector3> {
    private static final long serialVersionUID = 850218011L;
    public double x;
    public double y;
    public double z;

    public Vector3() {
    }

    public Vector3(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /**
     * Sets every component to v.
     */
    public Vector3(double v) {
        this(v, v, v);
    }

    public Vector3(Vector3 v) {
        this(v.x, v.y, v.z);
    }

    public Vector3(FVector3 v) {
        this(v.x, v.y, v.z);
    }

    public static Vector3 add(Vector3 a, Vector3 b) {
        return new Vector3(a.x + b.x, a.y + b.y, a.z + b.z);
    }

    public static Vector3 sub(Vector3 a, Vector3 b) {
        return new Vector3(a.x - b.x, a.y - b.y, a.z - b.z);
    }

    /**
     * Component-wise product.
     */
    public static Vector3 mul(Vector3 a, Vector3 b) {
        return new Vector3(a.x * b.x, a.y * b.y, a.z * b.z);
    }

    public static Vector3 mul(Vector3 a, double s) {
        return new Vector3(a.x * s, a.y * s, a.z * s);
    }

    public static Vector3 mul(double s, Vector3 a) {
        return mul(a, s);
    }

    public static Vector3 div(Vector3 a, double s) {
        return new Vector3(a.x / s, a.y / s, a.z / s);
    }

    public static Vector3 negative(Vector3 a) {
        return new Vector3(-a.x, -a.y, -a.z);
    }

    public static double dot(Vector3 a, Vector3 b) {
        return a.x * b.x + a.y * b.y + a.z * b.z;
    }

    public double dot(Vector3 v) {
        return dot(this, v);
    }

    public static boolean op_eq(Vector3 a, Vector3 b) {
        return a.x == b.x && a.y == b.y && a.z == b.z;
    }

    public static boolean op_ne(Vector3 a, Vector3 b) {
        return !op_eq(a, b);
    }

    public double getLength2() {
        return dot(this, this);
    }

    public double getLength() {
        return Math.sqrt(getLength2());
    }

    boolean isZero() {
        return x == 0 && y == 0 && z == 0;
    }

    /**
     * Returns this scaled to unit length; a zero vector comes back unchanged.
     */
    public Vector3 normalize() {
        double len = getLength();
        // A zero length takes the clone branch, which avoids 0/0 NaN components; otherwise (0, 3,
        // 4), for example, becomes (0, 0.6, 0.8).
        return len == 0 ? clone() : div(this, len);
    }

    public Vector3(Vector4 v) {
        // Drops w without dividing by it.
        this(v.x, v.y, v.z);
    }

    /**
     * Reads three numbers separated by white space, as in "1 2.5 -3".
     */
    static Vector3 parse(String text) {
        // Surrounding space is trimmed first. Extra parts are ignored, fewer than three parts
        // throw ArrayIndexOutOfBoundsException, and an empty or non-numeric part throws
        // NumberFormatException.
        String[] parts = text.trim().split("\\s+");
        return new Vector3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
    }

    public static Vector3 getZero() {
        return new Vector3();
    }

    public static Vector3 getOne() {
        return new Vector3(1);
    }

    public static Vector3 getUnitX() {
        return new Vector3(1, 0, 0);
    }

    public static Vector3 getUnitY() {
        return new Vector3(0, 1, 0);
    }

    public static Vector3 getUnitZ() {
        return new Vector3(0, 0, 1);
    }

    /**
     * Length of the vector (x, y, z).
     */
    static double norm(double x, double y, double z) {
        // Static form of getLength for loose components; for example (2, 3, 6) gives 7.
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * The unit vector along a (possibly negative) axis.
     */
    static Vector3 fromAxis(Axis axis) {
        Vector3 ret = new Vector3();
        // Ordinals 0 to 2 set that component to 1, and ordinals 3 to 5 set the component at
        // ordinal minus 3 to -1; for example ordinal 4 yields (0, -1, 0).
        ret.set(axis.ordinal() % 3, axis.ordinal() < 3 ? 1 : -1);
        return ret;
    }

    public Vector3 cross(Vector3 v) {
        return crossComponents(v.x, v.y, v.z);
    }

    /** True when the two directions lie on one line (either sense), within a relative 1e-10. */
    boolean isParallelTo(Vector3 v) {
        // Since |a × b|² = |a|²|b|² sin²θ, this accepts |sin θ| ≤ 1e-5 without normalizing either
        // vector. A zero vector makes both sides 0, so it counts as parallel.
        return cross(v).getLength2() <= 1e-10 * getLength2() * v.getLength2();
    }

    Vector3 crossComponents(double vx, double vy, double vz) {
        // Cross product of this with (vx, vy, vz); for example, unit X with (0, 1, 0) gives (0, 0,
        // 1).
        return new Vector3(y * vz - z * vy, z * vx - x * vz, x * vy - y * vx);
    }

    public double get(int i) {
        switch (i) {
            case 0: return x;
            case 1: return y;
            case 2: return z;
            // Only 0 to 2 are valid, and set uses the same mapping.
            default: throw new IndexOutOfBoundsException("Index out of range");
        }
    }

    public void set(int i, double v) {
        switch (i) {
            case 0: x = v; break;
            case 1: y = v; break;
            case 2: z = v; break;
            default: throw new IndexOutOfBoundsException("Index out of range");
        }
    }

    @Override
    public Vector3 clone() {
        return new Vector3(this);
    }

    @Override
    public void copyFrom(Vector3 v) {
        if (v == null) return;
        this.x = v.x;
        this.y = v.y;
        this.z = v.z;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof Vector3 && op_eq(this, (Vector3) obj);
    }

    @Override
    public int hashCode() {
        int h = 0;
        // Maps -0.0 to 0.0 because op_eq treats them as equal while Double.hashCode does not.
        h = h * 31 + Double.hashCode(x == 0 ? 0.0 : x);
        h = h * 31 + Double.hashCode(y == 0 ? 0.0 : y);
        h = h * 31 + Double.hashCode(z == 0 ? 0.0 : z);
        return h;
    }

    @Override
    public String toString() {
        return String.format("Vector3(%f, %f, %f)", x, y, z);
    }
}
