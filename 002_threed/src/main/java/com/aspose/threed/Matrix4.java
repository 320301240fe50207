/*
 * A 4x4 double matrix for 3D transforms, stored as sixteen public row-major fields. Points are
 * treated as row vectors multiplied on the left, so rows 0 to 2 carry the axes, row 3 the
 * translation, and column 3 the projective w. Matrices are built from arrays, rows, a 3x3
 * (transposed on entry) or factory methods that delegate to TransformMatrices and Quaternion. Most
 * operations (concatenate, transpose, inverse, the mul overloads) return new instances, while
 * setRow, multiplyBy, setTRS and copyFrom overwrite this one. mul(a, b) is b × a in standard
 * notation, so b's transform is applied first.
 */
package com.aspose.threed;

import java.io.Serializable;

/**
 * 4x4 matrix structure that determines rotation, scaling, translation and perspective in three dimensional space.
 */
public final class Matrix4 implements Struct<Matrix4>, Serializable
{
    /**
     * Each field mRC is row R, column C; mul(Matrix4, Vector3) scales row 0 by the input x, row 1
     * by y, row 2 by z and then adds row 3.
     */
    public double m00;
    public double m01;
    public double m02;
    /**
     * Column 3 (m03, m13, m23, m33) produces the w that mul(Matrix4, Vector3) divides by; for an
     * affine matrix it is (0, 0, 0, 1), which gives w = 1.
     */
    public double m03;

    public double m10;
    public double m11;
    public double m12;
    public double m13;

    public double m20;
    public double m21;
    public double m22;
    public double m23;

    /**
     * Row 3 is added unscaled to every transformed point, so it acts as the translation.
     */
    public double m30;
    public double m31;
    public double m32;
    public double m33;
    /**
     * Serialization writes the sixteen public doubles; changing this value makes matrices
     * serialized earlier fail to deserialize.
     */
    static final long serialVersionUID = 190418654L;

    /**
     * The 3x3 is transposed on the way in (mat.m10 lands in m01), and the fourth row and column
     * are set to identity, so the result has no translation and keeps w at 1.
     */
    Matrix4(Matrix3x3 mat)
    {
        m00 = mat.m00;
        m01 = mat.m10;
        m02 = mat.m20;
        m03 = 0;

        m10 = mat.m01;
        m11 = mat.m11;
        m12 = mat.m21;
        m13 = 0;

        m20 = mat.m02;
        m21 = mat.m12;
        m22 = mat.m22;
        m23 = 0;

        m30 = 0;
        m31 = 0;
        m32 = 0;
        m33 = 1;
    }

    /**
     * Each vector becomes one row, with x, y, z and w filling columns 0 to 3.
     */
    public Matrix4(Vector4 row0, Vector4 row1, Vector4 row2, Vector4 row3)
    {
        this.m00 = row0.x; this.m01 = row0.y; this.m02 = row0.z; this.m03 = row0.w;
        this.m10 = row1.x; this.m11 = row1.y; this.m12 = row1.z; this.m13 = row1.w;
        this.m20 = row2.x; this.m21 = row2.y; this.m22 = row2.z; this.m23 = row2.w;
        this.m30 = row3.x; this.m31 = row3.y; this.m32 = row3.z; this.m33 = row3.w;
    }

    /**
     * Arguments are in row-major order, the same order toArray returns.
     */
    public Matrix4(double m00, double m01, double m02, double m03,
                   double m10, double m11, double m12, double m13,
                   double m20, double m21, double m22, double m23,
                   double m30, double m31, double m32, double m33)
    {
        this.m00 = m00; this.m01 = m01; this.m02 = m02; this.m03 = m03;
        this.m10 = m10; this.m11 = m11; this.m12 = m12; this.m13 = m13;
        this.m20 = m20; this.m21 = m21; this.m22 = m22; this.m23 = m23;
        this.m30 = m30; this.m31 = m31; this.m32 = m32; this.m33 = m33;
    }

    public Matrix4(double[] m)
    {
        // Null or any length other than 16 is rejected before reading, so a short array fails with
        // IllegalArgumentException, not ArrayIndexOutOfBoundsException; elements are read as
        // m[r*4+c] into row r, column c.
        if (m == null || m.length != 16)
            throw new IllegalArgumentException("Input matrix must have length of 16 elements.");
        this.m00 = m[0]; this.m01 = m[1]; this.m02 = m[2]; this.m03 = m[3];
        this.m10 = m[4]; this.m11 = m[5]; this.m12 = m[6]; this.m13 = m[7];
        this.m20 = m[8]; this.m21 = m[9]; this.m22 = m[10]; this.m23 = m[11];
        this.m30 = m[12]; this.m31 = m[13]; this.m32 = m[14]; this.m33 = m[15];
    }

    /**
     * The identity transformation that specifies no translation, rotation, or scaling of an object.
     */
    public static Matrix4 getIdentity()
    {
        // A new instance is built on each call, so callers may change the returned fields freely.
        return new Matrix4(1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1);
    }

    /**
     * Computes m2 × this: result row i, column j is row i of m2 dotted with column j of this.
     * Under the row-vector rule of mul(Matrix4, Vector3), a point transformed by the result passes
     * through m2 first and then this. Neither operand is modified.
     */
    public final Matrix4 concatenate(Matrix4 m2)
    {
        // The default constructor leaves all entries zero; each one is overwritten below.
        Matrix4 matrix = new Matrix4();
        matrix.m00 = m2.m00 * this.m00 + m2.m01 * this.m10 + m2.m02 * this.m20 + m2.m03 * this.m30;
        matrix.m01 = m2.m00 * this.m01 + m2.m01 * this.m11 + m2.m02 * this.m21 + m2.m03 * this.m31;
        matrix.m02 = m2.m00 * this.m02 + m2.m01 * this.m12 + m2.m02 * this.m22 + m2.m03 * this.m32;
        matrix.m03 = m2.m00 * this.m03 + m2.m01 * this.m13 + m2.m02 * this.m23 + m2.m03 * this.m33;
        matrix.m10 = m2.m10 * this.m00 + m2.m11 * this.m10 + m2.m12 * this.m20 + m2.m13 * this.m30;
        matrix.m11 = m2.m10 * this.m01 + m2.m11 * this.m11 + m2.m12 * this.m21 + m2.m13 * this.m31;
        matrix.m12 = m2.m10 * this.m02 + m2.m11 * this.m12 + m2.m12 * this.m22 + m2.m13 * this.m32;
        matrix.m13 = m2.m10 * this.m03 + m2.m11 * this.m13 + m2.m12 * this.m23 + m2.m13 * this.m33;
        matrix.m20 = m2.m20 * this.m00 + m2.m21 * this.m10 + m2.m22 * this.m20 + m2.m23 * this.m30;
        matrix.m21 = m2.m20 * this.m01 + m2.m21 * this.m11 + m2.m22 * this.m21 + m2.m23 * this.m31;
        matrix.m22 = m2.m20 * this.m02 + m2.m21 * this.m12 + m2.m22 * this.m22 + m2.m23 * this.m32;
        matrix.m23 = m2.m20 * this.m03 + m2.m21 * this.m13 + m2.m22 * this.m23 + m2.m23 * this.m33;
        matrix.m30 = m2.m30 * this.m00 + m2.m31 * this.m10 + m2.m32 * this.m20 + m2.m33 * this.m30;
        matrix.m31 = m2.m30 * this.m01 + m2.m31 * this.m11 + m2.m32 * this.m21 + m2.m33 * this.m31;
        matrix.m32 = m2.m30 * this.m02 + m2.m31 * this.m12 + m2.m32 * this.m22 + m2.m33 * this.m32;
        matrix.m33 = m2.m30 * this.m03 + m2.m31 * this.m13 + m2.m32 * this.m23 + m2.m33 * this.m33;
        return matrix;
    }

    /**
     * The vector fills columns 0 to 2 of the chosen row and w goes in column 3; for example, row 3
     * with w = 1 sets the translation of an affine matrix.
     */
    final void setRow(int row, Vector3 vector, double w)
    {
        setRow(row, vector.x, vector.y, vector.z, w);
    }

    final void setRow(int row, Vector4 vector)
    {
        setRow(row, vector.x, vector.y, vector.z, vector.w);
    }

    /**
     * The parameter names shadow the fields, so the assignments use this. to reach them; any row
     * outside 0 to 3 throws IllegalArgumentException with nothing changed.
     */
    private void setRow(int row, double m00, double m01, double m02, double m03)
    {
        switch (row)
        {
            case 0:
            {
                this.m00 = m00;
                this.m01 = m01;
                this.m02 = m02;
                this.m03 = m03;
                break;
            }
            case 1:
            {
                this.m10 = m00;
                this.m11 = m01;
                this.m12 = m02;
                this.m13 = m03;
                break;
            }
            case 2:
            {
                this.m20 = m00;
                this.m21 = m01;
                this.m22 = m02;
                this.m23 = m03;
                break;
            }
            case 3:
            {
                this.m30 = m00;
                this.m31 = m01;
                this.m32 = m02;
                this.m33 = m03;
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid row");
        }
    }

    /**
     * Returns a new matrix whose row i is column i of this one; this is left unchanged.
     */
    public final Matrix4 transpose()
    {
        return new Matrix4(m00, m10, m20, m30, m01, m11, m21, m31, m02, m12, m22, m32, m03, m13, m23, m33);
    }

    /**
     * All sixteen entries are multiplied by 1/m33, so m33 becomes 1 up to rounding; for example,
     * m33 = 2 halves every entry. With m33 zero the double division yields infinite or NaN entries
     * instead of throwing.
     */
    public final Matrix4 normalize()
    {
        double invW = 1.0 / m33;
        return new Matrix4(m00 * invW, m01 * invW, m02 * invW, m03 * invW,
                m10 * invW, m11 * invW, m12 * invW, m13 * invW,
                m20 * invW, m21 * invW, m22 * invW, m23 * invW,
                m30 * invW, m31 * invW, m32 * invW, m33 * invW);
    }

    /**
     * Inverts through the adjugate: every cofactor is built, the result is divided by the
     * determinant, and a new matrix is returned with this unchanged.
     */
    public final Matrix4 inverse()
    {
        // k0 to k17 are 2x2 minors taken from rows 1 to 3; for example, k0 uses rows 2-3 and
        // columns 2-3, and k1 uses rows 1 and 3 with columns 2-3.
        double k0 = m22 * m33 - m32 * m23;
        double k1 = m12 * m33 - m32 * m13;
        double k2 = m12 * m23 - m22 * m13;

        double k3 = m21 * m33 - m31 * m23;
        double k4 = m11 * m33 - m31 * m13;
        double k5 = m11 * m23 - m21 * m13;

        double k6 = m21 * m32 - m31 * m22;
        double k7 = m11 * m32 - m31 * m12;
        double k8 = m11 * m22 - m21 * m12;

        double k9 = m20 * m33 - m30 * m23;
        double k10 = m10 * m33 - m30 * m13;
        double k11 = m10 * m23 - m20 * m13;

        double k12 = m20 * m32 - m30 * m22;
        double k13 = m10 * m32 - m30 * m12;
        double k14 = m10 * m22 - m20 * m12;

        double k15 = m20 * m31 - m30 * m21;
        double k16 = m10 * m31 - m30 * m11;
        double k17 = m10 * m21 - m20 * m11;

        // Lanes x and y of each c repeat the same rows 2-3 minor, because both lanes expand a 3x3
        // that omits rows 0 or 1; lanes z and w carry the rows 1-3 and rows 1-2 minors.
        Vector4 c0 = new Vector4(k0, k0, k1, k2);
        Vector4 c1 = new Vector4(k3, k3, k4, k5);
        Vector4 c2 = new Vector4(k6, k6, k7, k8);
        Vector4 c3 = new Vector4(k9, k9, k10, k11);
        Vector4 c4 = new Vector4(k12, k12, k13, k14);
        Vector4 c5 = new Vector4(k15, k15, k16, k17);

        // r0 to r3 hold columns 0 to 3, with row 1 in lane x and row 0 in lanes y to w, since the
        // minor that deletes row 0 must expand along row 1 and the others along row 0.
        Vector4 r0 = new Vector4(m10, m00, m00, m00);
        Vector4 r1 = new Vector4(m11, m01, m01, m01);
        Vector4 r2 = new Vector4(m12, m02, m02, m02);
        Vector4 r3 = new Vector4(m13, m03, m03, m03);

        // Each lane is a three-term expansion that yields the 3x3 minor for one deleted row and
        // column; t0 deletes column 0 and rows 0 to 3 in lanes x to w, t1 deletes column 1, and so
        // on.
        Vector4 t0 = Vector4.add(Vector4.sub(Vector4.mul(r1, c0), Vector4.mul(r2, c1)), Vector4.mul(r3, c2));
        Vector4 t1 = Vector4.add(Vector4.sub(Vector4.mul(r0, c0), Vector4.mul(r2, c3)), Vector4.mul(r3, c4));
        Vector4 t2 = Vector4.add(Vector4.sub(Vector4.mul(r0, c1), Vector4.mul(r1, c3)), Vector4.mul(r3, c5));
        Vector4 t3 = Vector4.add(Vector4.sub(Vector4.mul(r0, c2), Vector4.mul(r1, c4)), Vector4.mul(r2, c5));

        // signA and signB apply the checkerboard sign (-1)^(i+j), which turns minors into
        // cofactors; because t0 holds column 0's cofactors as a row, the constructed matrix is the
        // adjugate, the transposed cofactor matrix.
        Vector4 signA = new Vector4(1, -1, 1, -1);
        Vector4 signB = new Vector4(-1, 1, -1, 1);
        Matrix4 inverse = new Matrix4(Vector4.mul(t0, signA), Vector4.mul(t1, signB), Vector4.mul(t2, signA), Vector4.mul(t3, signB));
        // Column 0 of the adjugate holds the cofactors of row 0, so multiplying them by row 0 and
        // summing is the Laplace expansion of the determinant. For diag(2, 2, 2, 1), lane x is 4 ×
        // 2 = 8 and the other lanes are 0, giving det 8 and inverse diag(0.5, 0.5, 0.5, 1).
        Vector4 r = new Vector4(inverse.m00, inverse.m10, inverse.m20, inverse.m30);
        r.x *= m00;
        r.y *= m01;
        r.z *= m02;
        r.w *= m03;
        // A singular matrix gives a zero sum here; the double division then makes oneOverDet
        // infinite, and the result holds infinite or NaN entries without an exception.
        double oneOverDet = 1.0 / (r.x + r.y + (r.z + r.w));
        return Matrix4.mul(inverse, oneOverDet);
    }

    /**
     * Expands along row 0 using 2x2 minors of rows 2 and 3 (k0 to k5) without building the
     * inverse. For a pure translation (identity with row 3 = (tx, ty, tz, 1)), k0 = 1, the first
     * cofactor is 1 and the determinant is 1.
     */
    public final double getDeterminant()
    {
        double k0 = m22 * m33 - m32 * m23;
        double k1 = m21 * m33 - m31 * m23;
        double k2 = m21 * m32 - m31 * m22;
        double k3 = m20 * m33 - m30 * m23;
        double k4 = m20 * m32 - m30 * m22;
        double k5 = m20 * m31 - m30 * m21;
        // Lanes y and w are negated to give the alternating cofactor signs along row 0.
        Vector4 cofactors = new Vector4((m11 * k0 - m12 * k1 + m13 * k2), -(m10 * k0 - m12 * k3 + m13 * k4),
                m10 * k1 - m11 * k3 + m13 * k5, -(m10 * k2 - m11 * k4 + m12 * k5));
        return m00 * cofactors.x + m01 * cofactors.y + m02 * cofactors.z + m03 * cofactors.w;
    }

    /**
     * Same as lhs.concatenate(rhs): the product is rhs × lhs, so a row vector is transformed by
     * rhs first and lhs second; mul(a, mul(b, c)) applies c, then b, then a.
     */
    public static Matrix4 mul(Matrix4 lhs, Matrix4 rhs)
    {
        return lhs.concatenate(rhs);
    }

    /**
     * In-place form of concatenate: this becomes matrix × this. All sixteen results go to
     * temporaries before any field is written, because each entry reads entries of this that must
     * still hold their old values, and matrix may be this itself.
     */
    final void multiplyBy(Matrix4 matrix)
    {
        double tmp_m00 = matrix.m00 * m00 + matrix.m01 * m10 + matrix.m02 * m20 + matrix.m03 * m30;
        double tmp_m01 = matrix.m00 * m01 + matrix.m01 * m11 + matrix.m02 * m21 + matrix.m03 * m31;
        double tmp_m02 = matrix.m00 * m02 + matrix.m01 * m12 + matrix.m02 * m22 + matrix.m03 * m32;
        double tmp_m03 = matrix.m00 * m03 + matrix.m01 * m13 + matrix.m02 * m23 + matrix.m03 * m33;
        double tmp_m10 = matrix.m10 * m00 + matrix.m11 * m10 + matrix.m12 * m20 + matrix.m13 * m30;
        double tmp_m11 = matrix.m10 * m01 + matrix.m11 * m11 + matrix.m12 * m21 + matrix.m13 * m31;
        double tmp_m12 = matrix.m10 * m02 + matrix.m11 * m12 + matrix.m12 * m22 + matrix.m13 * m32;
        double tmp_m13 = matrix.m10 * m03 + matrix.m11 * m13 + matrix.m12 * m23 + matrix.m13 * m33;
        double tmp_m20 = matrix.m20 * m00 + matrix.m21 * m10 + matrix.m22 * m20 + matrix.m23 * m30;
        double tmp_m21 = matrix.m20 * m01 + matrix.m21 * m11 + matrix.m22 * m21 + matrix.m23 * m31;
        double tmp_m22 = matrix.m20 * m02 + matrix.m21 * m12 + matrix.m22 * m22 + matrix.m23 * m32;
        double tmp_m23 = matrix.m20 * m03 + matrix.m21 * m13 + matrix.m22 * m23 + matrix.m23 * m33;
        double tmp_m30 = matrix.m30 * m00 + matrix.m31 * m10 + matrix.m32 * m20 + matrix.m33 * m30;
        double tmp_m31 = matrix.m30 * m01 + matrix.m31 * m11 + matrix.m32 * m21 + matrix.m33 * m31;
        double tmp_m32 = matrix.m30 * m02 + matrix.m31 * m12 + matrix.m32 * m22 + matrix.m33 * m32;
        double tmp_m33 = matrix.m30 * m03 + matrix.m31 * m13 + matrix.m32 * m23 + matrix.m33 * m33;
        this.m00 = tmp_m00;
        this.m01 = tmp_m01;
        this.m02 = tmp_m02;
        this.m03 = tmp_m03;
        this.m10 = tmp_m10;
        this.m11 = tmp_m11;
        this.m12 = tmp_m12;
        this.m13 = tmp_m13;
        this.m20 = tmp_m20;
        this.m21 = tmp_m21;
        this.m22 = tmp_m22;
        this.m23 = tmp_m23;
        this.m30 = tmp_m30;
        this.m31 = tmp_m31;
        this.m32 = tmp_m32;
        this.m33 = tmp_m33;
    }

    /**
     * Treats v as the row vector (x, y, z, 1): columns 0-2 give x, y and z, row 3 is added as the
     * translation, and column 3 gives w, which all three results are divided by. For example,
     * identity with row 3 = (10, 0, 0, 1) maps (1, 2, 3) to (11, 2, 3) with w = 1, while w = 0
     * gives infinite or NaN components.
     */
    public static Vector3 mul(Matrix4 lhs, Vector3 v)
    {
        Vector3 result = new Vector3();
        double invW = 1.0 / (lhs.m03 * v.x + lhs.m13 * v.y + lhs.m23 * v.z + lhs.m33);

        result.x = (lhs.m00 * v.x + lhs.m10 * v.y + lhs.m20 * v.z + lhs.m30) * invW;
        result.y = (lhs.m01 * v.x + lhs.m11 * v.y + lhs.m21 * v.z + lhs.m31) * invW;
        result.z = (lhs.m02 * v.x + lhs.m12 * v.y + lhs.m22 * v.z + lhs.m32) * invW;
        return result;
    }

    /**
     * Same projection as the Vector3 overload; the arithmetic runs in double and each component is
     * narrowed to float only at the end.
     */
    public static FVector3 mul(Matrix4 lhs, FVector3 v)
    {
        FVector3 result = new FVector3();
        double invW = 1.0 / (lhs.m03 * v.x + lhs.m13 * v.y + lhs.m23 * v.z + lhs.m33);

        result.x = (float) ((lhs.m00 * v.x + lhs.m10 * v.y + lhs.m20 * v.z + lhs.m30) * invW);
        result.y = (float) ((lhs.m01 * v.x + lhs.m11 * v.y + lhs.m21 * v.z + lhs.m31) * invW);
        result.z = (float) ((lhs.m02 * v.x + lhs.m12 * v.y + lhs.m22 * v.z + lhs.m32) * invW);
        return result;
    }

    /**
     * Set a transformation matrix with translation, rotation and scaling data
     *
     * @param translation translation data
     * @param rotation    rotation data, the unit is degree.
     * @param scale       scaling data
     */
    public final void setTRS(Vector3 translation, Vector3 rotation, Vector3 scale)
    {
        // Rotation arrives in degrees and is converted to radians before R is built; scale and
        // translation are used as given.
        Matrix4 R = TransformMatrices.rotationEuler(MathUtils.toRadian(rotation));
        Matrix4 S = TransformMatrices.scale(scale.x, scale.y, scale.z);
        // mul(R, S) applies S then R, and wrapping it with the translation applies that last, so
        // points are scaled, then rotated, then translated; copyFrom then replaces every entry of
        // this.
        this.copyFrom(mul(TransformMatrices.translation(translation.x, translation.y, translation.z), mul(R, S)));
    }

    /**
     * v is multiplied as a row vector, with v.w weighting row 3 and no division by w, so w = 0
     * moves a direction without translating it; the results are computed in double and narrowed to
     * float.
     */
    public static FVector4 mul(Matrix4 lhs, FVector4 v)
    {
        return new FVector4(
                (float) (lhs.m00 * v.x + lhs.m10 * v.y + lhs.m20 * v.z + lhs.m30 * v.w),
                (float) (lhs.m01 * v.x + lhs.m11 * v.y + lhs.m21 * v.z + lhs.m31 * v.w),
                (float) (lhs.m02 * v.x + lhs.m12 * v.y + lhs.m22 * v.z + lhs.m32 * v.w),
                (float) (lhs.m03 * v.x + lhs.m13 * v.y + lhs.m23 * v.z + lhs.m33 * v.w)
        );
    }

    /**
     * Double counterpart of the FVector4 overload: the fourth component is returned as computed,
     * not divided out.
     */
    public static Vector4 mul(Matrix4 lhs, Vector4 v)
    {
        return new Vector4(
                lhs.m00 * v.x + lhs.m10 * v.y + lhs.m20 * v.z + lhs.m30 * v.w,
                lhs.m01 * v.x + lhs.m11 * v.y + lhs.m21 * v.z + lhs.m31 * v.w,
                lhs.m02 * v.x + lhs.m12 * v.y + lhs.m22 * v.z + lhs.m32 * v.w,
                lhs.m03 * v.x + lhs.m13 * v.y + lhs.m23 * v.z + lhs.m33 * v.w
        );
    }

    /**
     * All sixteen entries are scaled, including m33, so for a nonzero factor the scaling cancels
     * in the w divide of mul(Matrix4, Vector3); inverse uses this to divide the adjugate by the
     * determinant.
     */
    public static Matrix4 mul(Matrix4 lhs, double v)
    {
        return new Matrix4(lhs.m00 * v, lhs.m01 * v, lhs.m02 * v, lhs.m03 * v,
                lhs.m10 * v, lhs.m11 * v, lhs.m12 * v, lhs.m13 * v,
                lhs.m20 * v, lhs.m21 * v, lhs.m22 * v, lhs.m23 * v,
                lhs.m30 * v, lhs.m31 * v, lhs.m32 * v, lhs.m33 * v);
    }

    /**
     * Element r*4+c is row r, column c, the order the double[] constructor reads, so new
     * Matrix4(m.toArray()) reproduces m.
     */
    public final double[] toArray()
    {
        return new double[]{
                m00, m01, m02, m03,
                m10, m11, m12, m13,
                m20, m21, m22, m23,
                m30, m31, m32, m33
        };
    }

    /**
     * Fills b[0] to b[15] in toArray order; b needs at least 16 elements, or the writes stop
     * partway with ArrayIndexOutOfBoundsException.
     */
    final void copyTo(double[] b, int i)
    {
        b[0] = this.m00;
        b[1] = this.m01;
        b[2] = this.m02;
        b[3] = this.m03;
        b[4] = this.m10;
        b[5] = this.m11;
        b[6] = this.m12;
        b[7] = this.m13;
        b[8] = this.m20;
        b[9] = this.m21;
        b[10] = this.m22;
        b[11] = this.m23;
        b[12] = this.m30;
        b[13] = this.m31;
        b[14] = this.m32;
        b[15] = this.m33;
    }

    public final boolean decompose(Vector3 translation, Vector3 scaling, Quaternion rotation)
    {
        // Hands this matrix and the three caller-supplied objects to TransformMatrices.decompose
        // and returns its boolean as is.
        return TransformMatrices.decompose(this, translation, scaling, rotation);
    }

    @Override
    public final String toString()
    {
        // Entries are written row-major: a space precedes each entry within a row, including the
        // first, and a semicolon takes its place before indices 4, 8 and 12, so the identity
        // begins "[ 1.0000000 0.0000000 0.0000000 0.0000000; 0.0000000 1.0000000".
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        double[] elements = this.toArray();
        for (int i = 0; i < 16; ++i)
        {
            if (i == 4 || i == 8 || i == 12)
            { sb.append(";"); } else
            { sb.append(" "); }
            // String.format without a Locale uses the default locale, so the decimal separator can
            // differ between systems; seven digits follow it.
            sb.append(String.format("%.7f", elements[i]));
        }
        sb.append("]");
        return sb.toString();
    }

    /**
     * Create a matrix to represent translation
     */
    public static Matrix4 translate(Vector3 t)
    {
        // Only the three components of t are passed on, so the matrix keeps no reference to t.
        return TransformMatrices.translation(t.x, t.y, t.z);
    }

    /**
     * Create a matrix to represent translation
     */
    public static Matrix4 translate(double tx, double ty, double tz)
    {
        return TransformMatrices.translation(tx, ty, tz);
    }

    /**
     * Create a matrix to represent scaling transformation
     */
    public static Matrix4 scale(Vector3 s)
    {
        return scale(s.x, s.y, s.z);
    }

    /**
     * Create a matrix to represent scaling transformation
     */
    public static Matrix4 scale(double s)
    {
        // Uniform scaling puts the same factor on all three axes, so scale(2) builds the same
        // matrix as scale(2, 2, 2).
        return scale(s, s, s);
    }

    /**
     * Create a matrix to represent scaling transformation
     */
    public static Matrix4 scale(double sx, double sy, double sz)
    {
        return TransformMatrices.scale(sx, sy, sz);
    }

    /**
     * @param eul rotation data, in radians
     */
    public static Matrix4 rotateFromEuler(Vector3 eul)
    {
        // Takes radians, unlike setTRS, which accepts degrees and converts them.
        return TransformMatrices.rotationEuler(eul);
    }

    /**
     * Create a rotation matrix from euler angles (rx, ry, rz).
     *
     * @param rx rotation angle around X axis
     * @param ry rotation angle around Y axis
     * @param rz rotation angle around Z axis
     */
    public static Matrix4 rotateFromEuler(double rx, double ry, double rz)
    {
        return TransformMatrices.rotationEuler(rx, ry, rz);
    }

    /**
     * Rotate along axis by angle
     *
     * @param angle rotate angle
     * @param axis  rotate axis
     * @return result matrix
     */
    public static Matrix4 rotate(double angle, Vector3 axis)
    {
        return TransformMatrices.axisAngle(angle, axis);
    }

    /**
     * Create a rotation matrix from a quaternion
     *
     * @param q quaternion
     * @return result matrix
     */
    public static Matrix4 rotate(Quaternion q)
    {
        return q.toMatrix();
    }


    /**
     * Columns 0 to 2 are copied unchanged, including row 3 (the translation), and column 3 becomes
     * (0, 0, 0, 1).
     */
    final Matrix4 getAffine()
    {
        // Because column 3 becomes (0, 0, 0, 1), mul(Matrix4, Vector3) on the result divides
        // finite points by exactly 1, dropping any perspective effect.
        return new Matrix4(this.m00, this.m01, this.m02, 0,
                this.m10, this.m11, this.m12, 0,
                this.m20, this.m21, this.m22, 0,
                this.m30, this.m31, this.m32, 1);
    }

    final boolean isIdentity()
    {
        // Comparison is exact with no tolerance, so a matrix that is identity only up to rounding
        // reports false; -0.0 passes, since == treats it as equal to 0.
        return this.m00 == 1 && this.m01 == 0 && this.m02 == 0 && this.m03 == 0 &&
                this.m10 == 0 && this.m11 == 1 && this.m12 == 0 && this.m13 == 0 &&
                this.m20 == 0 && this.m21 == 0 && this.m22 == 1 && this.m23 == 0 &&
                this.m30 == 0 && this.m31 == 0 && this.m32 == 0 && this.m33 == 1;
    }

    /**
     * Every entry stays 0 by Java's default, which gives the zero matrix, not the identity;
     * getIdentity builds the identity.
     */
    public Matrix4()
    {

    }

    /**
     * Copy constructor behind clone.
     */
    private Matrix4(Matrix4 other)
    {
        this.m00 = other.m00;
        this.m01 = other.m01;
        this.m02 = other.m02;
        this.m03 = other.m03;
        this.m10 = other.m10;
        this.m11 = other.m11;
        this.m12 = other.m12;
        this.m13 = other.m13;
        this.m20 = other.m20;
        this.m21 = other.m21;
        this.m22 = other.m22;
        this.m23 = other.m23;
        this.m30 = other.m30;
        this.m31 = other.m31;
        this.m32 = other.m32;
        this.m33 = other.m33;
    }

    @Override
    public final Matrix4 clone()
    {
        // All entries are primitives, so the copy shares no state with this.
        return new Matrix4(this);
    }

    @Override
    public final void copyFrom(Matrix4 src)
    {
        // A null source is ignored and this keeps its values instead of throwing.
        if (src == null) return;
        this.m00 = src.m00;
        this.m01 = src.m01;
        this.m02 = src.m02;
        this.m03 = src.m03;
        this.m10 = src.m10;
        this.m11 = src.m11;
        this.m12 = src.m12;
        this.m13 = src.m13;
        this.m20 = src.m20;
        this.m21 = src.m21;
        this.m22 = src.m22;
        this.m23 = src.m23;
        this.m30 = src.m30;
        this.m31 = src.m31;
        this.m32 = src.m32;
        this.m33 = src.m33;
    }

    @Override
    public final int hashCode()
    {
        // All sixteen entries are fed in row-major order, the same fields equals compares.
        HashBuilder hb = new HashBuilder();
        hb.append(m00); hb.append(m01); hb.append(m02); hb.append(m03);
        hb.append(m10); hb.append(m11); hb.append(m12); hb.append(m13);
        hb.append(m20); hb.append(m21); hb.append(m22); hb.append(m23);
        hb.append(m30); hb.append(m31); hb.append(m32); hb.append(m33);
        return hb.hashCode();
    }

    @Override
    public final boolean equals(Object obj)
    {
        // Entries are compared with !=, so 0.0 and -0.0 count as equal, and a matrix holding NaN
        // is not equal even to itself; null fails the instanceof test and returns false.
        if (!(obj instanceof Matrix4)) return false;
        Matrix4 other = (Matrix4) obj;
        if (this.m00 != other.m00) return false;
        if (this.m01 != other.m01) return false;
        if (this.m02 != other.m02) return false;
        if (this.m03 != other.m03) return false;
        if (this.m10 != other.m10) return false;
        if (this.m11 != other.m11) return false;
        if (this.m12 != other.m12) return false;
        if (this.m13 != other.m13) return false;
        if (this.m20 != other.m20) return false;
        if (this.m21 != other.m21) return false;
        if (this.m22 != other.m22) return false;
        if (this.m23 != other.m23) return false;
        if (this.m30 != other.m30) return false;
        if (this.m31 != other.m31) return false;
        if (this.m32 != other.m32) return false;
        if (this.m33 != other.m33) return false;
        return true;
    }
}
