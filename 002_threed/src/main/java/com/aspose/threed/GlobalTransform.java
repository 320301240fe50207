package com.aspose.threed;

/**
 * Holds the world transform matrix and its decomposed translation, scale and rotation.
 */
public class GlobalTransform
{

    private Vector3 translation;
    private Vector3 scale;
    private Quaternion rotation;

    /**
     * The global transform matrix, including the translation, scaling and rotation.
     */
    Matrix4 transformMatrix;

    private Matrix4 tempMatrix;
    private Matrix4 parentMatrix;

    /**
     * Starts as identity with unit scale, so a transform that was never updated reads as no
     * transformation.
     */
    GlobalTransform()
    {
        this.translation = new Vector3();
        this.scale = new Vector3();
        this.rotation = new Quaternion();
        this.transformMatrix = new Matrix4();
        this.tempMatrix = new Matrix4();
        this.parentMatrix = new Matrix4();
        TransformMatrices.setIdentity(this.transformMatrix);
        TransformMatrices.setIdentity(this.tempMatrix);
        TransformMatrices.setIdentity(this.parentMatrix);
        TransformMatrices.setOne(scale);
        TransformMatrices.setIdentity(rotation);
    }
    
    /**
     * Get the global translation;
     */
    public Vector3 getTranslation()
    {
        return Struct.byVal(translation);
    }

    /**
     * Get the global scale of this Node.
     */
    public Vector3 getScale()
    {
        return Struct.byVal(scale);
    }

    /**
     * @return Decomposed EulerAngles in degrees
     */
    public Vector3 getEulerAngles()
    {
        return MathUtils.toDegree(this.rotation.eulerAngles());
    }

    /**
     * Get the rotation in quaternion which calculated from its
     * {@link #getTransformMatrix()}.
     */
    public Quaternion getRotation()
    {
        return Struct.byVal(rotation);
    }

    public Matrix4 getTransformMatrix()
    {
        return Struct.byVal(this.transformMatrix);
    }

    /**
     * Copies both matrices into instances owned by this object; the decomposition is recomputed
     * from the new matrix.
     */
    final void update(Matrix4 transformMatrix, Matrix4 parentMatrix)
    {
        this.transformMatrix.copyFrom(transformMatrix);
        this.parentMatrix.copyFrom(parentMatrix);
        TransformMatrices.decompose(transformMatrix, this.translation, this.scale, this.rotation);
    }
}
