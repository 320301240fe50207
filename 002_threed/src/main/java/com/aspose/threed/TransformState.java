/*
 * Holds a node transform as separate components, with rotations kept as Euler angles in degrees,
 * and turns them into a matrix or a keyframe on demand. Setters copy the given vector into the
 * component's own field, and pre- and post-rotation are cloned on the way in and out. toMatrix
 * composes translation, rotation and scaling with optional offsets and pivots. setRotation and
 * setMatrix throw, so rotation can only be changed through the Euler angles.
 */
package com.aspose.threed;

final class TransformState extends TransformImpl
{
    private Vector3 eulerRotation = new Vector3();
    /**
     * Pre- and post-rotation stay null until they are set. While they are null, toMatrix skips
     * their factors.
     */
    private Vector3 preRotation = null;
    private Vector3 postRotation = null;
    private Vector3 translation = new Vector3();
    private Vector3 scaling = new Vector3();

    @Override
    public final void reset()
    {
        // Restores zero translation and rotation, unit scaling, and no pre- or post-rotation.
        TransformMatrices.setZero(this.eulerRotation);
        TransformMatrices.setZero(this.translation);

        this.preRotation = null;
        this.postRotation = null;

        setRotationPivot(null);
        setRotationOffset(null);
        setScalingPivot(null);
        setScalingOffset(null);

        TransformMatrices.setOne(this.scaling);
    }

    public TransformState()
    {
        super(0);
        // Scaling starts at one here, the same value reset restores.
        TransformMatrices.setOne(this.scaling);
    }

    @Override
    public final Vector3 getPreRotation()
    {
        if (this.preRotation == null)
        {
            return null;
        }
        return this.preRotation.clone();
    }

    @Override
    public final void setPreRotation(Vector3 value)
    {
        this.preRotation = value == null ? null : value.clone();
    }

    @Override
    public final Vector3 getPostRotation()
    {
        if (this.postRotation == null)
        {
            return null;
        }
        return this.postRotation.clone();
    }

    @Override
    public final void setPostRotation(Vector3 value)
    {
        this.postRotation = value == null ? null : value.clone();
    }

    @Override
    public final Vector3 getTranslation()
    {
        return Struct.byVal(this.translation);
    }

    @Override
    public final void setTranslation(Vector3 value)
    {
        this.translation.copyFrom(value);
    }

    @Override
    public final Vector3 getScaling()
    {
        return Struct.byVal(this.scaling);
    }

    @Override
    public final void setScaling(Vector3 value)
    {
        this.scaling.copyFrom(value);
    }

    private Vector3 rotationPivot = new Vector3();

    @Override
    public final Vector3 getRotationPivot()
    {
        return Struct.byVal(this.rotationPivot);
    }

    @Override
    public final void setRotationPivot(Vector3 value)
    {
        this.rotationPivot.copyFrom(value);
    }

    private Vector3 rotationOffset = new Vector3();

    @Override
    public final Vector3 getRotationOffset()
    {
        return Struct.byVal(this.rotationOffset);
    }

    @Override
    public final void setRotationOffset(Vector3 value)
    {
        this.rotationOffset.copyFrom(value);
    }

    private Vector3 scalingPivot = new Vector3();

    @Override
    public final Vector3 getScalingPivot()
    {
        return Struct.byVal(this.scalingPivot);
    }

    @Override
    public final void setScalingPivot(Vector3 value)
    {
        this.scalingPivot.copyFrom(value);
    }

    private Vector3 scalingOffset = new Vector3();

    @Override
    public final Vector3 getScalingOffset()
    {
        return Struct.byVal(this.scalingOffset);
    }

    @Override
    public final void setScalingOffset(Vector3 value)
    {
        this.scalingOffset.copyFrom(value);
    }

    @Override
    public final Vector3 getEulerRotation()
    {
        return Struct.byVal(this.eulerRotation);
    }

    @Override
    public final void setEulerRotation(Vector3 value)
    {
        this.eulerRotation.copyFrom(value);
    }

    @Override
    public final Quaternion getRotation()
    {
        // The degrees are converted to radians first, so an Euler rotation of (90, 0, 0) becomes
        // (pi/2, 0, 0) before the quaternion is built.
        return Quaternion.fromEulerAngle(MathUtils.toRadian(this.eulerRotation));
    }

    @Override
    public final void setRotation(Quaternion value)
    {
        throw new IllegalStateException();
    }

    @Override
    public final Matrix4 toMatrix()
    {
        // Every optional component becomes a translation or rotation matrix. A null entry is
        // skipped in the product below. Each is read from the slot that Transform stores it in:
        // rotation offset in PostRotation, rotation pivot in PreRotation, pre-rotation in RotationPivot,
        // post-rotation in ScalingPivot and scaling pivot in RotationOffset.
        Matrix4 ro = Struct.byVal(this.getPostRotation() != null ? TransformMatrices.translation(this.getPostRotation()) : null);
        Matrix4 rp = Struct.byVal(this.getPreRotation() != null ? TransformMatrices.translation(this.getPreRotation()) : null);
        Matrix4 preRotationM = Struct.byVal(this.getRotationPivot() != null ? TransformMatrices.rotationDegrees(this.getRotationPivot()) : null);
        Matrix4 postRotationM = Struct.byVal(this.getScalingPivot() != null ? TransformMatrices.rotationDegrees(this.getScalingPivot()) : null);
        Matrix4 so = Struct.byVal(this.getScalingOffset() != null ? TransformMatrices.translation(this.getScalingOffset()) : null);
        Matrix4 sp = Struct.byVal(this.getRotationOffset() != null ? TransformMatrices.translation(this.getRotationOffset()) : null);
        Matrix4 rotationM = TransformMatrices.rotationDegrees(this.eulerRotation);

        // The factors are multiplied in a fixed order. It runs: translation, the rotation offset
        // and pivot factors, the pre-rotation, the Euler rotation, the inverse post-rotation, the
        // inverse pivot, the scaling offset, the scaling pivot, the scale, and the inverse scaling
        // pivot. Reordering any step changes the result, because matrix products do not commute.
        Matrix4 transform = Matrix4.getIdentity();
        transform.multiplyBy(TransformMatrices.translation(this.translation));

        if (ro != null)
        {
            transform.multiplyBy(ro);
        }

        if (rp != null)
        {
            // Pairing a pivot translation with its inverse after the rotation makes the rotation
            // turn about the pivot rather than the origin. A pivot of (1, 0, 0) adds a move by (1,
            // 0, 0) before the rotation and by (-1, 0, 0) after it.
            transform.multiplyBy(rp);
        }

        if (preRotationM != null)
        {
            transform.multiplyBy(preRotationM);
        }

        transform.multiplyBy(rotationM);

        if (postRotationM != null)
        {
            // The post-rotation enters inverted, so its rotation is undone after the main one.
            transform.multiplyBy(postRotationM.inverse());
        }

        if (rp != null)
        {
            transform.multiplyBy(rp.inverse());
        }

        if (so != null)
        {
            transform.multiplyBy(so);
        }

        if (sp != null)
        {
            transform.multiplyBy(sp);
        }

        // The scaling pivot wraps the scale the same way, so scaling happens about that point.
        transform.multiplyBy(TransformMatrices.scale(this.scaling));

        if (sp != null)
        {
            transform.multiplyBy(sp.inverse());
        }

        return transform;
    }

    @Override
    public final void setMatrix(Matrix4 value)
    {
        throw new IllegalStateException();
    }

    @Override
    protected final TransformImpl createKeyframe(int espTranslation)
    {
        // With espTranslation 1, the keyframe keeps the pivots, the translation, the scaling and
        // the rotation as a quaternion, but not the offsets or the pre- and post-rotation. Any
        // other value bakes the full transform into a matrix through toMatrix.
        if (espTranslation == 1)
        {
            DefaultTransformImpl n = new DefaultTransformImpl();
            n.setScalingPivot(this.scalingPivot);
            n.setRotationPivot(this.rotationPivot);
            n.setTranslation(this.translation);
            n.setScaling(this.scaling);
            n.setRotation(Quaternion.fromEulerAngle(MathUtils.toRadian(this.eulerRotation)));
            return n;
        }
        else
        {
            MatrixTransform n = new MatrixTransform();
            n.setMatrix(this.toMatrix());
            return n;
        }
    }
}
