/*
 * Forwards size, count, value, index and diamond queries to one transform object created in the
 * constructor, and can reconfigure that transform from an odd input. A nested value type holds 2D
 * integer points with component-wise add and subtract, plus copying, equality and hashing on both
 * coordinates.
 */
package com.aspose.threed;


import java.io.Serializable;

class PredictionSchemeNormalOctahedronTransformBase extends iS {
    /**
     * Shared by every forwarding method below, so any change to it changes what all of them
     * report.
     */
    protected hU transform;

    /**
     * A 2D integer point.
     */
    protected static final class Point2 implements Struct<Point2>, Serializable {
        public int x;
        public int y;

        public Point2(int x, int y) {
            this.x = x;
            this.y = y;
        }

        /**
         * Returns a new point and leaves both operands unchanged, e.g. (5,3) minus (2,7) gives
         * (3,-4).
         */
        public static Point2 sub(Point2 left, Point2 right) {
            return new Point2(left.x - right.x, left.y - right.y);
        }

        public static Point2 add(Point2 left, Point2 right) {
            return new Point2(left.x + right.x, left.y + right.y);
        }

        public Point2() {

        }

        @Override
        public final Point2 clone() {
            // Built through the private copy constructor, so later changes to the clone do not
            // touch this point.
            return new Point2(this);
        }

        /**
         * Copies the fields of the given point to this one.
         *
         * @param other the point to copy from; ignored when null
         */
        @Override
        public final void copyFrom(Point2 other) {
            if (other == null) {
                return;
            }

            this.x = other.x;
            this.y = other.y;
        }

        @Override
        public final int hashCode() {
            // Hashes the same two fields that equals compares, keeping equal points on equal hash
            // codes.
            HashBuilder hash = new HashBuilder();
            hash.hash(this.x);
            hash.hash(this.y);
            return hash.hashCode();
        }

        /**
         * Unlike copyFrom, this dereferences other directly, so it needs a non-null argument.
         */
        private Point2(Point2 other) {
            this.x = other.x;
            this.y = other.y;
        }

        @Override
        public final boolean equals(Object other_) {
            // The instanceof test also makes a null argument return false.
            if (!(other_ instanceof Point2)) {
                return false;
            }

            Point2 other = (Point2) other_;
            if (!(this.x == other.x)) {
                return false;
            }

            if (!(this.y == other.y)) {
                return false;
            }

            return true;
        }

        static final long serialVersionUID = 34146559L;
    }

    public final int getSize() {
        return this.transform.b();
    }

    public final int getCount() {
        return this.transform.a;
    }

    // Even values are rejected; otherwise the transform is configured from the value.
    protected final boolean advanceIfOdd(int i) {
        // Negative odd values pass, since -3 % 2 is -1, not 0.
        if (i % 2 == 0) {
            return false;
        }

        int bits = a.b(i) + 1;
        this.transform.a(bits);
        return true;
    }

    protected final int getValue(int i) {
        return this.transform.c(i);
    }

    protected final int getIndex(int i) {
        return this.transform.b(i);
    }

    protected final boolean isInDiamond(int i, int i2) {
        return this.transform.a(i, i2);
    }

    @Override
    public final boolean d() {
        return true;
    }

    public PredictionSchemeNormalOctahedronTransformBase() {
        // Any exception from creating the transform is wrapped in a RuntimeException, so the
        // constructor declares no checked exceptions.
        try {
            this.transform = new hU();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
