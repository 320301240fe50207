package com.aspose.threed;

import java.io.Serializable;

/**
 * 3x3 float matrix value, with field mRC holding row R, column C. clone and copyFrom copy all nine
 * values, so copies never share state.
 */
final class Matrix3 implements Struct, Serializable {
    /**
     * The first element of the first row.
     */
    private float m00;
    /**
     * The second element of the first row.
     */
    private float m01;
    /**
     * The third element of the first row.
     */
    private float m02;
    /**
     * The first element of the second row.
     */
    private float m10;
    /**
     * The second element of the second row.
     */
    private float m11;
    /**
     * The third element of the second row.
     */
    private float m12;
    /**
     * The first element of the third row.
     */
    private float m20;
    /**
     * The second element of the third row.
     */
    private float m21;
    /**
     * The third element of the third row.
     */
    private float m22;
    static final long serialVersionUID = -1015606045L;

    /**
     * Copy constructor used by clone.
     */
    private Matrix3(Matrix3 src) {
        this.m00 = src.m00;
        this.m01 = src.m01;
        this.m02 = src.m02;
        this.m10 = src.m10;
        this.m11 = src.m11;
        this.m12 = src.m12;
        this.m20 = src.m20;
        this.m21 = src.m21;
        this.m22 = src.m22;
    }

    public final int hashCode() {
        HashCodeBuilder sb = new HashCodeBuilder();
        sb.append(m00);
        sb.append(m01);
        sb.append(m02);
        sb.append(m10);
        sb.append(m11);
        sb.append(m12);
        sb.append(m20);
        sb.append(m21);
        sb.append(m22);
        return sb.hashCode();
    }

    /**
     * Uses float ==, so a matrix containing NaN is not equal even to itself, while 0.0 and -0.0
     * components count as equal.
     */
    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof Matrix3)) {
            return false;
        }
        Matrix3 dst = (Matrix3) o;
        if (this.m00 != dst.m00) {
            return false;
        }
        if (this.m01 != dst.m01) {
            return false;
        }
        if (this.m02 != dst.m02) {
            return false;
        }
        if (this.m10 != dst.m10) {
            return false;
        }
        if (this.m11 != dst.m11) {
            return false;
        }
        if (this.m12 != dst.m12) {
            return false;
        }
        if (this.m20 != dst.m20) {
            return false;
        }
        if (this.m21 != dst.m21) {
            return false;
        }
        if (this.m22 != dst.m22) {
            return false;
        }
        return true;
    }

    /**
     * All nine fields start at 0, so a new matrix is the zero matrix, not the identity.
     */
    /** The 2D transform held here (axes in the first two rows, origin in the last) as a Matrix4. */
    Matrix4 toMatrix4() {
        return new Matrix4(m00, m01, 0, 0, m10, m11, 0, 0, 0, 0, 1, 0, m20, m21, 0, 1);
    }

    public Matrix3() {
    }

    /** The nine values, row by row. */
    final double[] toArray() {
        return new double[] {m00, m01, m02, m10, m11, m12, m20, m21, m22};
    }

    /** Builds the matrix from its nine values, row by row. */
    public Matrix3(double m00, double m01, double m02, double m10, double m11, double m12, double m20, double m21, double m22) {
        this(new Vector3(m00, m01, m02), new Vector3(m10, m11, m12), new Vector3(m20, m21, m22));
    }

    /**
     * Builds the matrix from its three rows.
     */
    public Matrix3(Vector3 r0, Vector3 r1, Vector3 r2) {
        this.m00 = (float) r0.x; this.m01 = (float) r0.y; this.m02 = (float) r0.z;
        this.m10 = (float) r1.x; this.m11 = (float) r1.y; this.m12 = (float) r1.z;
        this.m20 = (float) r2.x; this.m21 = (float) r2.y; this.m22 = (float) r2.z;
    }

    @Override
    public final Object clone() {
        return new Matrix3(this);
    }

    /**
     * A non-Matrix3 argument throws ClassCastException; null leaves this matrix unchanged.
     */
    @Override
    public final void copyFrom(Object o) {
        Matrix3 src = (Matrix3) o;
        if (null == src) {
            return;
        }
        this.m00 = src.m00;
        this.m01 = src.m01;
        this.m02 = src.m02;
        this.m10 = src.m10;
        this.m11 = src.m11;
        this.m12 = src.m12;
        this.m20 = src.m20;
        this.m21 = src.m21;
        this.m22 = src.m22;
    }
}
