/*
 * Implements a transform backed by a single 4x4 matrix rather than separate components.
 * Translation is read from and written to m30, m31 and m32, scaling is taken as the lengths of the
 * first three rows, and rotation is recovered by decomposing the matrix. Pivots, offsets and
 * pre/post rotations do not exist here: their getters return null, and their setters throw
 * IllegalStateException, as do the rotation setters. Rotation therefore changes only through
 * setMatrix. createKeyframe splits the matrix into translation, scale and rotation for a
 * component-based transform.
 */
package com.aspose.threed;

final class MatrixTransform extends TransformImpl
{
    /**
     * Replaced with the identity in the constructor; reset restores the identity.
     */
    private Matrix4 matrix = new Matrix4();

    public MatrixTransform()
    {
        super(2);
        try {
            matrix = Matrix4.getIdentity();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void reset() {
        TransformMatrices.setIdentity(matrix);
    }

    @Override
    public Vector3 getTranslation() {
        return new Vector3(matrix.m30, matrix.m31, matrix.m32);
    }

    @Override
    public void setTranslation(Vector3 value) {
        matrix.m30 = value.x;
        matrix.m31 = value.y;
        matrix.m32 = value.z;
    }

    @Override
    public Vector3 getRotationPivot() {
        return null;
    }

    @Override
    public void setRotationPivot(Vector3 value) {
        throw new IllegalStateException();
    }

    @Override
    public Vector3 getRotationOffset() {
        return null;
    }

    @Override
    public void setRotationOffset(Vector3 value) {
        throw new IllegalStateException();
    }

    @Override
    public Vector3 getScalingPivot() {
        return null;
    }

    @Override
    public void setScalingPivot(Vector3 value) {
        throw new IllegalStateException();
    }

    @Override
    public Vector3 getScalingOffset() {
        return null;
    }

    @Override
    public void setScalingOffset(Vector3 value) {
        throw new IllegalStateException();
    }

    @Override
    public Vector3 getPreRotation() {
        return null;
    }

    @Override
    public void setPreRotation(Vector3 value) {
        throw new IllegalStateException();
    }

    @Override
    public Vector3 getPostRotation() {
        return null;
    }

    @Override
    public void setPostRotation(Vector3 value) {
        throw new IllegalStateException();
    }

    @Override
    public Vector3 getScaling() {
        // Each scale factor is the length of one of rows 0 to 2, so a row 0 of (0, 3, 4) reports
        // an x scale of 5.
        double a = Vector3.norm(matrix.m00, matrix.m01, matrix.m02);
        double b = Vector3.norm(matrix.m10, matrix.m11, matrix.m12);
        double c = Vector3.norm(matrix.m20, matrix.m21, matrix.m22);
        return new Vector3(a, b, c);
    }

    /// <summary>
    /// Store the future scale in the transform matrix, it will be applied using the source scale data
    /// </summary>
    @Override
    public void setScaling(Vector3 value) {
        double wx = Vector3.norm(matrix.m00, matrix.m01, matrix.m02);
        double wy = Vector3.norm(matrix.m10, matrix.m11, matrix.m12);
        double wz = Vector3.norm(matrix.m20, matrix.m21, matrix.m22);
        // The factor is the new scale divided by the current one, so a current 2 and a new 4 give
        // 2, and the product below rescales the matrix in place. A zero-length row uses factor 1
        // and is then set directly on the diagonal below.
        double x_scale = wx == 0 ? 1 : 1 / wx * value.x;
        double y_scale = wy == 0 ? 1 : 1 / wy * value.y;
        double z_scale = wz == 0 ? 1 : 1 / wz * value.z;
        matrix.copyFrom(Matrix4.mul(matrix, TransformMatrices.scale(x_scale, y_scale, z_scale)));
        if (wx == 0) matrix.m00 = value.x;
        if (wy == 0) matrix.m11 = value.y;
        if (wz == 0) matrix.m22 = value.z;
    }

    /// <summary>
    /// Return the stored future euler angles in the transform matrix
    /// </summary>
    @Override
    public Vector3 getEulerRotation() {
        Vector3 scale = new Vector3();
        Vector3 skew = new Vector3();
        Vector4 perspective = new Vector4();
        Point3D translation = new Point3D();
        Quaternion rotation = new Quaternion();
        // When decomposition fails, the angles are computed straight from the matrix entries with
        // atan2; the identity matrix gives (0, 0, 0).
        if (TransformMatrices.decomposeMatrix(matrix, scale, skew, rotation, translation, perspective)) {
            return MathUtils.toDegree(rotation.eulerAngles());
        }
        return MathUtils.toDegree(new Vector3(Math.atan2(matrix.m21, matrix.m22), Math.atan2(-matrix.m20, Math.sqrt(matrix.m21 * matrix.m21 + matrix.m22 * matrix.m22)), Math.atan2(matrix.m10, matrix.m00)));
    }

    @Override
    public void setEulerRotation(Vector3 value) {
        throw new IllegalStateException();
    }

    @Override
    public Quaternion getRotation() {
        return TransformMatrices.decomposeRotation(matrix);
    }

    @Override
    public void setRotation(Quaternion value) {
        throw new IllegalStateException();
    }

    @Override
    public Matrix4 toMatrix() {
        return Struct.byVal(matrix);
    }

    @Override
    public void setMatrix(Matrix4 value) {
        matrix.copyFrom(value);
    }

    @Override
    protected TransformImpl createKeyframe(int id) {
        // An id of 0 yields a TransformState holding Euler angles in degrees. Any other id yields
        // a DefaultTransformImpl holding the quaternion. Both start from the same decomposition of
        // the current matrix.
        if (id == 0) {
            TransformState clip = new TransformState();
            Vector3 translation = new Vector3();
            Vector3 scale = new Vector3();
            Quaternion rotation = new Quaternion();
            TransformMatrices.decompose(toMatrix(), translation, scale, rotation);
            clip.setTranslation(translation);
            clip.setScaling(scale);
            clip.setEulerRotation(MathUtils.toDegree(rotation.eulerAngles()));
            return clip;
        } else {
            DefaultTransformImpl clip = new DefaultTransformImpl();
            Vector3 translation = new Vector3();
            Vector3 scale = new Vector3();
            Quaternion rotation = new Quaternion();
            TransformMatrices.decompose(toMatrix(), translation, scale, rotation);
            clip.setTranslation(translation);
            clip.setScaling(scale);
            clip.setRotation(rotation);
            return clip;
        }
    }
}
