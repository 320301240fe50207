package com.aspose.threed;

/**
 * Static matrix builders and decomposition. Translation lives in the bottom row (m30, m31, m32),
 * which getTranslation and decomposeMatrix read back.
 */
final class TransformMatrices
{
    /**
     * Negates X and swaps Y with Z. The determinant is +1, so handedness is preserved.
     */
    static final Matrix4 FLIP_X = new Matrix4(-1, 0, 0, 0,
            0, 0, 1, 0,
            0, 1, 0, 0,
            0, 0, 0, 1);

    /**
     * Applies the same mapping in place: (1, 2, 3) becomes (-1, 3, 2). The old z is saved because
     * z is overwritten before y is set.
     */
    public static void convertToZUp(FVector3 source)
    {
        float oz = source.z;
        source.x = -source.x;
        source.z = source.y;
        source.y = oz;
    }

    public static Matrix4 translation(Vector3 v)
    {
        return translation(v.x, v.y, v.z);
    }

    public static Matrix4 translation(double x, double y, double z)
    {
        return new Matrix4(
                1, 0, 0, 0,
                0, 1, 0, 0,
                0, 0, 1, 0,
                x, y, z, 1);
    }

    public static Matrix4 scale(Vector3 scale)
    {
        return scale(scale.x, scale.y, scale.z);
    }

    public static Matrix4 scale(double x, double y, double z)
    {
        return new Matrix4(x, 0, 0, 0,
                0, y, 0, 0,
                0, 0, z, 0,
                0, 0, 0, 1);
    }

    public static Matrix4 rotationEuler(Vector3 v)
    {
        return rotationEuler(v.x, v.y, v.z);
    }

    /**
     * Each component is converted from degrees before calling the radian overload.
     */
    public static Matrix4 rotationDegrees(Vector3 v)
    {
        return rotationEuler(MathUtils.toRadian(v.x), MathUtils.toRadian(v.y), MathUtils.toRadian(v.z));
    }

    /**
     * Rotate objects in xyz order, this function accepts arguments in radians
     *
     * @param rx Rotation in x axis
     * @param ry Rotation in y axis
     * @param rz Rotation in z axis
     * @return The rotation matrix.
     */
    public static Matrix4 rotationEuler(double rx, double ry, double rz)
    {
        double crx = Math.cos(rx);
        double cry = Math.cos(ry);
        double crz = Math.cos(rz);
        double srx = Math.sin(rx);
        double sry = Math.sin(ry);
        double srz = Math.sin(rz);

        // Zero angles give the identity. With rx = ry = 0 and rz = pi/2, rows 0 and 1 are (0, 1,
        // 0) and (-1, 0, 0), the same as rotationZ(pi/2).
        Matrix4 matrix = new Matrix4(cry * crz, cry * srz, -sry, 0,
                sry * (srx * crz) - crx * srz, sry * (srx * srz) + crx * crz, cry * srx, 0,
                sry * (crx * crz) + srx * srz, sry * (crx * srz) - srx * crz, cry * crx, 0,
                0, 0, 0, 1);
        return matrix;
    }

    /**
     * Generate a matrix which can rotate the object around x axis to some degree
     *
     * @param rx The rotation angle to rotate about the X axis, measured in radians. Use {@link MathUtils#toRadian(double)} or {@link MathUtils#toRadian(float)} to convert degree to radian.
     * @return The rotation matrix.
     */
    public static Matrix4 rotationX(double rx)
    {
        double crx = Math.cos(rx);
        double srx = Math.sin(rx);
        // For rx = pi/2, row 1 becomes (0, 0, 1) and row 2 becomes (0, -1, 0).
        Matrix4 matrix = new Matrix4(1, 0, 0, 0,
                0, crx, srx, 0,
                0, -srx, crx, 0,
                0, 0, 0, 1);
        return matrix;
    }

    /**
     * Generate a matrix which can rotate the object around y axis to some degree
     *
     * @param ry The rotation angle to rotate about the Y axis, measured in radians. Use {@link MathUtils#toRadian(double)} or {@link MathUtils#toRadian(float)} to convert degree to radian.
     * @return The rotation matrix.
     */
    public static Matrix4 rotationY(double ry)
    {
        double cry = Math.cos(ry);
        double sry = Math.sin(ry);
        // The -sin term sits in row 0 here, while rotationX and rotationZ put it in the lower row.
        Matrix4 matrix = new Matrix4(cry, 0, -sry, 0,
                0, 1, 0, 0,
                sry, 0, cry, 0,
                0, 0, 0, 1);
        return matrix;
    }

    /**
     * Generate a matrix which can rotate the object around z axis to some degree
     *
     * @param rz The rotation angle to rotate about the Z axis, measured in radians. Use {@link MathUtils#toRadian(double)} or {@link MathUtils#toRadian(float)} to convert degree to radian.
     * @return The rotation matrix.
     */
    public static Matrix4 rotationZ(double rz)
    {
        double crz = Math.cos(rz);
        double srz = Math.sin(rz);
        Matrix4 matrix = new Matrix4(crz, srz, 0, 0,
                -srz, crz, 0, 0,
                0, 0, 1, 0,
                0, 0, 0, 1);
        return matrix;
    }

    /**
     * Rotates the transformation matrix about an arbitrary axis.
     *
     * @param angle The rotation angle
     * @param axis  The axis
     * @return The rotation matrix.
     */
    public static Matrix4 axisAngle(double angle, Vector3 axis)
    {
        // A null axis becomes the zero vector. A given axis is cloned, so normalizing it leaves
        // the caller's vector alone.
        if (axis == null)
        {
            axis = new Vector3();
        }
        else
        {
            axis = axis.clone();
        }
        double cosA = Math.cos(angle);
        double sinA = Math.sin(angle);
        axis.copyFrom(axis.normalize());
        // temp = (1 - cos) * axis is the shared factor of every term. At angle 0, temp is zero and
        // sin is 0, so the result is the identity.
        Vector3 temp = Vector3.mul(new Vector3(1 - cosA), axis);
        Matrix4 m = new Matrix4();
        m.m00 = cosA + temp.x * axis.x;
        m.m01 = 0 + temp.x * axis.y + sinA * axis.z;
        m.m02 = 0 + temp.x * axis.z - sinA * axis.y;
        m.m10 = 0 + temp.y * axis.x - sinA * axis.z;
        m.m11 = cosA + temp.y * axis.y;
        m.m12 = 0 + temp.y * axis.z + sinA * axis.x;
        m.m20 = 0 + temp.z * axis.x + sinA * axis.y;
        m.m21 = 0 + temp.z * axis.y - sinA * axis.x;
        m.m22 = cosA + temp.z * axis.z;
        m.m33 = 1;
        return m;
    }

    public static Matrix4 quaternionToMatrix(Quaternion q)
    {
        return q.toMatrix();
    }

    /**
     * 从变换矩阵中获取XYZ三个轴的旋转角用来计算欧拉角
     *
     * @param m   The transformation matrix
     * @param ret Receives the negated roll, pitch and yaw
     */
    static void extractEulerAngles(Matrix4 m, double[] ret)
    {
        double roll, pitch, yaw;
        double cosPitch, cosRoll, sinRoll;
        // The pitch denominator cosPitch is never negative, so pitch stays within [-pi/2, pi/2].
        // ret needs at least three elements, and all three results are negated.
        roll = Math.atan2(m.m21, m.m22);

        cosPitch = Math.sqrt(m.m00 * m.m00 + m.m10 * m.m10);
        pitch = Math.atan2(-m.m20, cosPitch);

        sinRoll = Math.sin(roll);
        cosRoll = Math.cos(roll);
        yaw = Math.atan2(sinRoll * m.m02 - cosRoll * m.m01, cosRoll * m.m11 - sinRoll * m.m12);
        ret[0] = -roll;
        ret[1] = -pitch;
        ret[2] = -yaw;
    }

    public static boolean decompose(Matrix4 value, Vector3 translation, Vector3 scaling, Quaternion rotation)
    {
        // Skew and perspective are computed only to satisfy decomposeMatrix and are then dropped.
        Vector4 perspective = new Vector4();
        Point3D skew = new Point3D();
        return decomposeMatrix(value, translation, scaling, rotation, skew, perspective);
    }

    /**
     * Extract rotation from transformation matrix
     *
     * @param transform Transformation matrix
     * @return The detected rotation
     */
    static Quaternion decomposeRotation(Matrix4 transform)
    {
        Vector3 position = new Vector3();
        Vector3 scale = new Vector3();
        Vector4 perspective = new Vector4();
        Point3D skew = new Point3D();
        Quaternion rotation = new Quaternion();
        // decomposeMatrix returns false for m33 == 0 or a singular upper 3x3. That case is
        // reported here as IllegalStateException.
        if (!decomposeMatrix(transform, position, scale, rotation, skew, perspective))
        {
            throw new IllegalStateException("Invalid matrix");
        }
        return rotation;
    }

    static boolean decomposeMatrix(Matrix4 value, Vector3 translation, Vector3 scaling, Quaternion rotation, Point3D skew, Vector4 perspective)
    {
        // Later in-place edits are made on this clone, not on the argument. null is replaced by a
        // default-constructed matrix.
        if (value == null) value = new Matrix4();
        else value = value.clone();
        // Outputs are reset first, so on a false return they hold defaults rather than caller
        // values.
        translation.copyFrom(new Vector3());
        scaling.copyFrom(new Vector3());
        rotation.copyFrom(new Quaternion());
        skew.assign(new Point3D());
        perspective.copyFrom(new Vector4());
        Matrix4 matrix = value;
        if (matrix.m33 == 0.0)
        {
            return false;
        }
        matrix.copyFrom(matrix.normalize());

        Matrix4 localMatrix = Struct.byVal(matrix);

        // The perspective column is cleared and m33 set to 1, so the determinant tests only the
        // affine part. A zero determinant means an axis collapsed and the matrix cannot be
        // decomposed.
        localMatrix.m03 = 0;
        localMatrix.m13 = 0;
        localMatrix.m23 = 0;
        localMatrix.m33 = 1;

        if (localMatrix.getDeterminant() == 0.0)
        {
            return false;
        }
        //perspective

        if (matrix.m03 != 0 || matrix.m13 != 0 || matrix.m23 != 0)
        {
            // rightHandSide is the right hand side of the equation.
            Vector4 rightHandSide = new Vector4();
            rightHandSide.x = matrix.m03;
            rightHandSide.y = matrix.m13;
            rightHandSide.z = matrix.m23;
            rightHandSide.w = matrix.m33;

            // Solve the equation by inverting matrix and multiplying rightHandSide by the inverse.
            // (the inverse of matrix is matrixA)
            Matrix4 matrixA = new Matrix4();
            Matrix4 transposedMatrixA = new Matrix4();
            matrixA.copyFrom(localMatrix.inverse());
            transposedMatrixA.copyFrom(matrixA.transpose());
            // perspective = transpose(inverse(localMatrix)) * (m03, m13, m23, m33).
            Vector4 perspectivePoint = Matrix4.mul(transposedMatrixA, rightHandSide);

            perspective.x = perspectivePoint.x;
            perspective.y = perspectivePoint.y;
            perspective.z = perspectivePoint.z;
            perspective.w = perspectivePoint.w;

            // Clear the perspective partition
            matrix.m23 = matrix.m13 = matrix.m03 = 0;
            matrix.m33 = 1;
        }
        else
        {
            // No perspective.
            perspective.copyFrom(new Vector4());
            // Without perspective, the output is (0, 0, 0, 1).
            perspective.w = 1;
        }

        // Next take care of translation
        translation.x = matrix.m30;
        // Each translation entry is zeroed once read, so only scale, shear and rotation remain.
        matrix.m30 = 0;
        translation.y = matrix.m31;
        matrix.m31 = 0;
        translation.z = matrix.m32;
        matrix.m32 = 0;

        Vector3 row0 = new Vector3();
        Vector3 row1 = new Vector3();
        Vector3 row2 = new Vector3();
        Vector3 pDum3 = new Vector3();

        row0.copyFrom(new Vector3(matrix.m00, matrix.m01, matrix.m02));
        row1.copyFrom(new Vector3(matrix.m10, matrix.m11, matrix.m12));
        row2.copyFrom(new Vector3(matrix.m20, matrix.m21, matrix.m22));

        // Compute X scale factor and normalize row0.
        scaling.x = row0.getLength();
        normalizeInPlace(row0, 1.0);

        // Compute XY shear factor and make row1 orthogonal to row0.
        skew.x = row0.dot(row1);
        // Removes row0's share from row1. Example: row0 (2, 0, 0) gives scale.x 2. With row1 (1,
        // 3, 0), skew.x is 1, row1 becomes (0, 3, 0), scale.y is 3, and skew.x ends as 1/3.
        combineVectors(row1, row0, row1, 1.0f, -skew.x);

        // Now, compute Y scale and normalize 2nd row.
        scaling.y = row1.getLength();
        normalizeInPlace(row1, 1.0);
        // Shears are divided by the later axis scale, so they are relative to that scale.
        skew.x /= scaling.y;

        // Compute XZ and YZ shears, orthogonalize 3rd row
        skew.y = row0.dot(row2);
        combineVectors(row2, row0, row2, 1.0, -skew.y);
        skew.z = row1.dot(row2);
        combineVectors(row2, row1, row2, 1.0, -skew.z);

        // Next, get Z scale and normalize 3rd row.
        scaling.z = row2.getLength();
        normalizeInPlace(row2, 1.0);
        skew.y /= scaling.z;
        skew.z /= scaling.z;

        // At this point, the matrix (in rows[]) is orthonormal.
        // Check for a coordinate system flip. If the determinant
        // is -1, then negate the matrix and the scaling factors.
        pDum3.copyFrom(row1.cross(row2));
        // All three scaling factors take the sign. Example: scale(1, 1, -1) comes back with scaling
        // (-1, -1, -1) and a half-turn about Z.
        if (row0.dot(pDum3) < 0)
        {
            scaling.x = -scaling.x;
            scaling.y = -scaling.y;
            scaling.z = -scaling.z;
            row0.x = -row0.x;
            row0.y = -row0.y;
            row0.z = -row0.z;

            row1.x = -row1.x;
            row1.y = -row1.y;
            row1.z = -row1.z;

            row2.x = -row2.x;
            row2.y = -row2.y;
            row2.z = -row2.z;
        }

        // Compute the quaternion from the rotation matrix.
        double qx, qy, qz, qw, s, trace1;
        // trace1 equals 4*qw^2. Below 1e-4, s would be near zero, so the branch with the largest
        // diagonal is used instead. For the identity, trace1 = 4, s = 0.25, qw = 1, and x, y, z
        // are 0.
        trace1 = row0.x + row1.y + row2.z + 1.0F;
        if (trace1 > 1.0e-4f)
        {
            s = 0.5f / Math.sqrt(trace1);
            qw = 0.25f / s;
            qx = (row2.y - row1.z) * s;
            qy = (row0.z - row2.x) * s;
            qz = (row1.x - row0.y) * s;
        }
        else
        {
            if (row0.x > row1.y && row0.x > row2.z)
            {
                s = 2.0f * Math.sqrt(1.0f + row0.x - row1.y - row2.z);
                qx = 0.25f * s;
                qy = (row0.y + row1.x) / s;
                qz = (row0.z + row2.x) / s;
                qw = (row2.y - row1.z) / s;
            }
            else if (row1.y > row2.z)
            {
                s = 2.0f * Math.sqrt(1.0 + row1.y - row0.x - row2.z);
                qx = (row0.y + row1.x) / s;
                qy = 0.25f * s;
                qz = (row1.z + row2.y) / s;
                qw = (row0.z - row2.x) / s;
            }
            else
            {
                s = 2.0f * Math.sqrt(1.0 + row2.z - row0.x - row1.y);
                qx = (row0.z + row2.x) / s;
                qy = (row1.z + row2.y) / s;
                qz = 0.25f * s;
                qw = (row1.x - row0.y) / s;
            }
        }
        // The vector part is negated and w kept, so the stored rotation is the conjugate of the
        // quaternion built from the rows.
        rotation.x = -qx;
        rotation.y = -qy;
        rotation.z = -qz;
        rotation.w = qw;
        return true;
    }

    static void transformPoints(PointCollector points, Matrix4 matrix)
    {
        // Each point is replaced by matrix * point through setPoint.
        int count = points.size();
        for (int i = 0; i < count; i++)
        {
            Vector4 v = points.getVector(i);
            v = Matrix4.mul(matrix, v);
            points.setVector(i, v);
        }
    }

    static void transformVectors(CurveData data, Matrix4 matrix)
    {
        int count = data.size();
        // Component counts other than 2, 3 and 4 leave the data unchanged.
        switch (data.getComponents())
        {
            case 2:
                for (int i = 0; i < count; i++)
                {
                    FVector2 v = data.getVector2(i);
                    // 2D vectors are lifted with z = 0 before the multiply.
                    FVector3 result = new FVector3(v, 0.0F);
                    result = Matrix4.mul(matrix, result);
                    data.setVector3(i, result);
                }
                break;
            case 3:
                for (int i = 0; i < count; i++)
                {
                    FVector3 v = data.getVector3(i);
                    FVector3 result = Matrix4.mul(matrix, v);
                    data.setVector3(i, result);
                }
                break;
            case 4:
                for (int i = 0; i < count; i++)
                {
                    FVector4 v = data.getVector4(i);
                    FVector4 result = Matrix4.mul(matrix, v);
                    data.setVector4Floats(i, result.x, result.y, result.z, result.w);
                }
                break;
        }
    }

    public static void transformVector4s(Vector4[] v, Matrix4 matrix)
    {
        for (int i = 0; i < v.length; i++)
        {
            v[i] = Matrix4.mul(matrix, v[i]);
        }
    }

    /**
     * Combine two vector
     * out = a * adjustA + b * adjustB
     */
    private static void combineVectors(Vector3 a, Vector3 b, Vector3 out, double adjustA, double adjustB)
    {
        // out may be the same object as a (row1 is passed as both), so the whole sum is built
        // before copying.
        out.copyFrom(Vector3.add(Vector3.mul(a, adjustA), Vector3.mul(b, adjustB)));
    }

    /**
     * Normalize the vector in place, zero-length vectors are left unchanged
     */
    private static void normalizeInPlace(Vector3 value, double maxLength)
    {
        double len;
        if ((len = value.getLength()) != 0)
        {
            double m = 1.0 / len;
            value.x *= m;
            value.y *= m;
            value.z *= m;
        }
    }

    static Vector3 getTranslation(Matrix4 value)
    {
        Vector3 vector = new Vector3();
        vector.x = value.m30;
        vector.y = value.m31;
        vector.z = value.m32;
        return vector;
    }

    static void setZero(Vector3 value)
    {
        value.x = 0;
        value.y = 0;
        value.z = 0;
    }

    static void setOne(Vector3 value)
    {
        value.x = 1;
        value.y = 1;
        value.z = 1;
    }

    static void setIdentity(Quaternion value)
    {
        value.w = 1.0;
        value.x = 0.0;
        value.y = 0.0;
        value.z = 0.0;
    }

    static void setIdentity(Matrix4 value)
    {
        value.m00 = 1;
        value.m01 = 0;
        value.m02 = 0;
        value.m03 = 0;
        value.m10 = 0;
        value.m11 = 1;
        value.m12 = 0;
        value.m13 = 0;
        value.m20 = 0;
        value.m21 = 0;
        value.m22 = 1;
        value.m23 = 0;
        value.m30 = 0;
        value.m31 = 0;
        value.m32 = 0;
        value.m33 = 1;
    }

    /**
     * Calculate the change matrix from source to target coordinate
     *
     * @param sourceCoord The source coordinate system
     * @param targetCoord The target coordinate system
     * @return ChangeMatrix
     */
    static Matrix4 conversionMatrix(AxisSystem sourceCoord, AxisSystem targetCoord)
    {
        Matrix4 sourceMatrix = axisSystemMatrix(sourceCoord);
        Matrix4 targetMatrix = axisSystemMatrix(targetCoord);
        // Maps source-system coordinates to the target: target * inverse(source). Identical
        // systems give the identity.
        return Matrix4.mul(targetMatrix, sourceMatrix.inverse());
    }

    private static Matrix4 axisSystemMatrix(AxisSystem c)
    {
        Vector3 up = Vector3.fromAxis(c.getUp());
        Vector3 front = Vector3.fromAxis(c.getFront());
        // The columns are right, up and front, with right = up x front.
        Vector3 right = up.cross(front);
        // flip right vector for left-handed systems
        int flip = 1;
        // Left-handed systems negate the right column, which turns the basis into a mirror image.
        if (c.getCoordinateSystem() == CoordinateSystem.RIGHT_HANDED)
        {
            flip = 1;
        }
        else
        {
            flip = -1;
        }
        Matrix4 m = new Matrix4(flip * right.x, up.x, front.x, 0,
                flip * right.y, up.y, front.y, 0,
                flip * right.z, up.z, front.z, 0,
                0, 0, 0, 1);
        return m;
    }
}
