package com.aspose.threed;

/**
 * Storage behind a Transform. keyIndex tells the kind: 0 keeps Euler angles with pivots and
 * offsets (TransformState), 1 keeps a quaternion rotation (DefaultTransformImpl), 2 keeps a plain
 * matrix (MatrixTransform). forKeyIndex converts between them.
 */
abstract class TransformImpl
{
    int keyIndex;

    TransformImpl(int keyIndex)
    {
        this.keyIndex = keyIndex;
    }

    public abstract void reset();

    public abstract Matrix4 toMatrix();

    public abstract void setMatrix(Matrix4 value);

    /**
     * The local matrix of the owning node.
     */
    final Matrix4 getLocalMatrix()
    {
        return toMatrix();
    }

    public abstract Vector3 getTranslation();

    public abstract void setTranslation(Vector3 value);

    public abstract Vector3 getScaling();

    public abstract void setScaling(Vector3 value);

    public abstract Vector3 getScalingOffset();

    public abstract void setScalingOffset(Vector3 value);

    public abstract Vector3 getScalingPivot();

    public abstract void setScalingPivot(Vector3 value);

    public abstract Vector3 getRotationOffset();

    public abstract void setRotationOffset(Vector3 value);

    public abstract Vector3 getRotationPivot();

    public abstract void setRotationPivot(Vector3 value);

    public abstract Vector3 getPreRotation();

    public abstract void setPreRotation(Vector3 value);

    public abstract Vector3 getPostRotation();

    public abstract void setPostRotation(Vector3 value);

    public abstract Vector3 getEulerRotation();

    public abstract void setEulerRotation(Vector3 value);

    public abstract Quaternion getRotation();

    public abstract void setRotation(Quaternion value);

    /**
     * Returns this when it already has the given key index, else a converted copy.
     */
    public final TransformImpl forKeyIndex(int index)
    {
        if (index == this.keyIndex) return this;
        return this.createKeyframe(index);
    }

    protected abstract TransformImpl createKeyframe(int index);
}
