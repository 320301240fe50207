/*
 * Holds a 3x3 matrix of doubles as nine public fields, where mRC is row R and column C. Every
 * constructor and toArray order these fields column by column. It offers transpose and a product
 * of the matrix with a single-precision vector. It also offers value equality, a hash built from
 * the same nine fields, and copying through clone, copyFrom and assignFrom.
 */
package com.aspose.threed;

import java.io.Serializable;

final class Matrix3x3 implements Struct, Serializable
{
    public double m00;
    public double m10;
    public double m20;

    public double m01;
    public double m11;
    public double m21;

    public double m02;
    public double m12;
    public double m22;
    static final long serialVersionUID = 2045184486L;

    public Matrix3x3()
    {
    }

    /**
     * Arguments come column by column: m00, m10 and m20 form the first column.
     */
    public Matrix3x3(double m00, double m10, double m20, double m01, double m11, double m21, double m02, double m12, double m22)
    {
        this.m00 = m00;
        this.m10 = m10;
        this.m20 = m20;

        this.m01 = m01;
        this.m11 = m11;
        this.m21 = m21;

        this.m02 = m02;
        this.m12 = m12;
        this.m22 = m22;
    }


    /**
     * Construct a Matrix3x3 from three column vectors.
     *
     * @param x the first column.
     * @param y the second column.
     * @param z the third column.
     */
    public Matrix3x3(Vector3 x, Vector3 y, Vector3 z)
    {
        this.m00 = x.x;
        this.m10 = x.y;
        this.m20 = x.z;

        this.m01 = y.x;
        this.m11 = y.y;
        this.m21 = y.z;

        this.m02 = z.x;
        this.m12 = z.y;
        this.m22 = z.z;
    }

    final double[] toArray()
    {
        // Column-major: element index is row + 3 * column, so m12 lands at 1 + 3 * 2 = 7.
        return new double[]{
                m00, m10, m20,
                m01, m11, m21,
                m02, m12, m22
        };
    }


    public final Matrix3x3 transpose()
    {
        // Passes this matrix's rows as the new columns, so the new m10 is the old m01.
        return new Matrix3x3(
                this.m00, this.m01, this.m02,
                this.m10, this.m11, this.m12,
                this.m20, this.m21, this.m22);
    }

    public static FVector3 transform(Matrix3x3 matrix, FVector3 vector)
    {
        FVector3 result = new FVector3();
        // Each component is a matrix row dotted with the vector, computed in double and narrowed
        // to float; with m00 = 2 and all else zero, (1, 1, 1) gives (2, 0, 0).
        result.x = (float) (matrix.m00 * vector.x + matrix.m01 * vector.y + matrix.m02 * vector.z);
        result.y = (float) (matrix.m10 * vector.x + matrix.m11 * vector.y + matrix.m12 * vector.z);
        result.z = (float) (matrix.m20 * vector.x + matrix.m21 * vector.y + matrix.m22 * vector.z);
        return result;
    }


    @Override
    public final int hashCode()
    {
        // Hashes the nine fields in the same column order that equals compares them.
        HashCodeBuilder builder = new HashCodeBuilder();
        builder.append(m00);
        builder.append(m10);
        builder.append(m20);
        builder.append(m01);
        builder.append(m11);
        builder.append(m21);
        builder.append(m02);
        builder.append(m12);
        builder.append(m22);
        return builder.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        if (!(obj instanceof Matrix3x3))
            return false;
        Matrix3x3 other = ((Matrix3x3) obj);
        // Comparison uses !=, so 0.0 equals -0.0, and a field holding NaN makes a matrix unequal
        // even to itself.
        if (this.m00 != other.m00)
            return false;
        if (this.m10 != other.m10)
            return false;
        if (this.m20 != other.m20)
            return false;
        if (this.m01 != other.m01)
            return false;
        if (this.m11 != other.m11)
            return false;
        if (this.m21 != other.m21)
            return false;
        if (this.m02 != other.m02)
            return false;
        if (this.m12 != other.m12)
            return false;
        if (this.m22 != other.m22)
            return false;
        return true;
    }


    /**
     * Field-by-field copy, used only by clone.
     */
    private Matrix3x3(Matrix3x3 duplicatedMatrix)
    {
        this.m00 = duplicatedMatrix.m00;
        this.m10 = duplicatedMatrix.m10;
        this.m20 = duplicatedMatrix.m20;
        this.m01 = duplicatedMatrix.m01;
        this.m11 = duplicatedMatrix.m11;
        this.m21 = duplicatedMatrix.m21;
        this.m02 = duplicatedMatrix.m02;
        this.m12 = duplicatedMatrix.m12;
        this.m22 = duplicatedMatrix.m22;
    }

    /**
     * Returns an independent copy.
     */
    @Override
    public final Object clone()
    {
        return new Matrix3x3(this);
    }

    @Override
    public final void copyFrom(Object rhs)
    {
        // A non-Matrix3x3 argument throws ClassCastException; null passes the cast and leaves this
        // matrix unchanged.
        this.assignFrom((Matrix3x3) rhs);
    }

    public final void assignFrom(Matrix3x3 other)
    {
        // Null is ignored, leaving all nine fields as they were.
        if (other == null) return;
        this.m00 = other.m00;
        this.m10 = other.m10;
        this.m20 = other.m20;
        this.m01 = other.m01;
        this.m11 = other.m11;
        this.m21 = other.m21;
        this.m02 = other.m02;
        this.m12 = other.m12;
        this.m22 = other.m22;
    }

}
