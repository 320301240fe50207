package com.aspose.threed;

/// <summary>
/// Stores the TRS (translation, rotation, scale) data for the mesh/node
/// </summary>
public class Transform extends A3DObject
{
    TransformImpl impl;
    /**
     * Cached geometric matrix. Null means it must be rebuilt, so every geometric setter clears it.
     */
    Matrix4 geometricTransform = null;
    Vector3 geometricTranslation = new Vector3();
    Vector3 geometricScaling = new Vector3();
    Vector3 geometricRotation = new Vector3();

    /// <summary>
    /// Get the geometric translation.
    /// </summary>
    /// <seealso cref="GeometricScaling"/>
    /// <seealso cref="GeometricRotation"/>
    public Vector3 getGeometricTranslation()
    {
        return Struct.byVal(geometricTranslation);
    }

    /// <summary>
    /// Set the geometric translation.
    /// </summary>
    /// <seealso cref="GeometricScaling"/>
    /// <seealso cref="GeometricRotation"/>
    public void setGeometricTranslation(Vector3 value)
    {
        geometricTranslation.copyFrom(value);
        geometricTransform = null;
    }

    /// <summary>
    /// Get the geometric scaling.
    /// </summary>
    /// <seealso cref="GeometricTranslation"/>
    /// <seealso cref="GeometricRotation"/>
    public Vector3 getGeometricScaling()
    {
        return Struct.byVal(this.geometricScaling);
    }

    /// <summary>
    /// Set the geometric scaling.
    /// </summary>
    /// <seealso cref="GeometricTranslation"/>
    /// <seealso cref="GeometricRotation"/>
    public void setGeometricScaling(Vector3 value)
    {
        geometricScaling.copyFrom(value);
        geometricTransform = null;
    }

    /// <summary>
    /// Get the geometric rotation.
    /// </summary>
    /// <seealso cref="GeometricScaling"/>
    /// <seealso cref="GeometricTranslation"/>
    public Vector3 getGeometricRotation()
    {
        return Struct.byVal(this.geometricRotation);
    }

    public void setGeometricRotation(Vector3 value)
    {
        geometricRotation.copyFrom(value);
        geometricTransform = null;
    }

    /// <summary>
    /// Set the geometric translation.
    /// </summary>
    public Transform setGeometricTranslation(double tx, double ty, double tz)
    {
        setGeometricTranslation(new Vector3(tx, ty, tz));
        return this;
    }

    /// <summary>
    /// Set the geometric scaling.
    /// </summary>
    public Transform setGeometricScaling(double sx, double sy, double sz)
    {
        setGeometricScaling(new Vector3(sx, sy, sz));
        return this;
    }

    /// <summary>
    /// Set the geometric rotation.
    /// </summary>
    public Transform setGeometricRotation(double rx, double ry, double rz)
    {
        setGeometricRotation(new Vector3(rx, ry, rz));
        return this;
    }

    /**
     * Whether any property of the transform is bound to an animation.
     */
    final boolean hasBindings()
    {
        if (!hasProperties())
            return false;
        for (Property p : properties)
        {
            if (p.bindPoints != null && !p.bindPoints.isEmpty())
                return true;
        }
        return false;
    }

    /// <summary>
    /// Get the transform matrix for geometric TRS.
    /// geometricMatrix = Translation * Rotation * Scaling.
    /// </summary>
    final Matrix4 getGeometricMatrix()
    {
        if (geometricTransform == null)
        {
            Matrix4 rotation = eulerToQuaternion(geometricRotation).toMatrix();
            Matrix4 scaling = TransformMatrices.scale(this.geometricScaling);
            // The multiplication order is translation * rotation * scaling. Swapping the operands
            // changes the result.
            geometricTransform = Matrix4.mul(Matrix4.mul(TransformMatrices.translation(this.geometricTranslation), rotation), scaling);
        }
        if (geometricTransform == null)
        {
            return null;
        }
        return geometricTransform.clone();
    }

    Node owner;

    Transform(Node owner)
    {
        // Any failure while building the default implementation is rethrown unchecked, so the
        // constructor declares no exceptions.
        super("");
        try
        {
            this.impl = new DefaultTransformImpl();
            // Geometric scaling starts at one, so a fresh transform has no geometric scaling
            // effect.
            this.geometricScaling = Vector3.getOne();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
        this.owner = owner;
    }

    /**
     * A transform without an owner changes silently.
     */
    private void notifyOwner()
    {
        if (this.owner == null)
        {
            return;
        }

        this.owner.onTransformChanged();
    }

    /**
     * Get or set the cached local translation value
     */
    public Vector3 getTranslation()
    {
        return impl.getTranslation();
    }

    public void setTranslation(Vector3 value)
    {
        impl.setTranslation(value);
        notifyOwner();
    }

    /**
     * Set the translation of current Transform.
     */
    public Transform setTranslation(double x, double y, double z)
    {
        setTranslation(new Vector3(x, y, z));
        return this;
    }

    /**
     * Set the scaling by setting the different number for each axe.
     */
    public Transform setScale(double x, double y, double z)
    {
        setScaling(new Vector3(x, y, z));
        return this;
    }

    /**
     * Set the euler angles of current Transform.
     */
    public Transform setEulerAngles(double x, double y, double z)
    {
        setEulerAngles(new Vector3(x, y, z));
        return this;
    }

    /**
     * Set the local rotation
     */
    public Transform setRotation(double w, double x, double y, double z)
    {
        setRotation(new Quaternion(w, x, y, z));
        return this;
    }

    /**
     * Specifies a rotation applied before the local rotation.
     */
    public Transform setPreRotation(double x, double y, double z)
    {
        setPreRotation(new Vector3(x, y, z));
        return this;
    }

    /**
     * Specifies a rotation applied after the local rotation.
     */
    public Transform setPostRotation(double x, double y, double z)
    {
        setPostRotation(new Vector3(x, y, z));
        return this;
    }

    /**
     * Get or set the local scaling value.
     */
    public Vector3 getScaling()
    {
        return impl.getScaling();
    }

    public void setScaling(Vector3 value)
    {
        impl.setScaling(value);
        notifyOwner();
    }

    /**
     * A null value from the implementation is reported as a zero vector.
     */
    public Vector3 getScalingOffset()
    {
        Vector3 offset = impl.getScalingOffset();
        return Struct.byVal(offset != null ? offset : Vector3.getZero());
    }

    /**
     * Set the scaling offset
     *
     */
    public void setScalingOffset(Vector3 value)
    {
        // The pivot, offset and extra-rotation setters leave index 2, which setTransformMatrix
        // selects, for index 0 before they write.
        if (impl.keyIndex == 2)
        {
            switchImpl(0);
        }
        impl.setScalingOffset(value);
        notifyOwner();
    }

    public Vector3 getScalingPivot()
    {
        Vector3 p = impl.getRotationOffset();
        return Struct.byVal(p != null ? p : Vector3.getZero());
    }

    /**
     * Set the scaling pivot, the scale will be applied related to this value
     *
     */
    public void setScalingPivot(Vector3 value)
    {
        if (impl.keyIndex == 2)
        {
            switchImpl(0);
        }
        impl.setRotationOffset(value);
        notifyOwner();
    }

    public Vector3 getPreRotation()
    {
        Vector3 p = impl.getRotationPivot();
        return Struct.byVal(p != null ? p : Vector3.getZero());
    }

    public void setPreRotation(Vector3 value)
    {
        if (impl.keyIndex == 2)
        {
            switchImpl(0);
        }
        impl.setRotationPivot(value);
        notifyOwner();
    }

    public Vector3 getRotationOffset()
    {
        Vector3 p = impl.getPostRotation();
        return Struct.byVal(p != null ? p : Vector3.getZero());
    }

    public void setRotationOffset(Vector3 value)
    {
        if (impl.keyIndex == 2)
        {
            switchImpl(0);
        }
        impl.setPostRotation(value);
        notifyOwner();
    }

    public Vector3 getRotationPivot()
    {
        Vector3 p = impl.getPreRotation();
        return Struct.byVal(p != null ? p : Vector3.getZero());
    }

    public void setRotationPivot(Vector3 value)
    {
        if (impl.keyIndex == 2)
        {
            switchImpl(0);
        }
        impl.setPreRotation(value);
        notifyOwner();
    }

    public Vector3 getPostRotation()
    {
        Vector3 p = impl.getScalingPivot();
        return Struct.byVal(p != null ? p : Vector3.getZero());
    }

    public void setPostRotation(Vector3 value)
    {
        if (impl.keyIndex == 2)
        {
            switchImpl(0);
        }
        impl.setScalingPivot(value);
        notifyOwner();
    }

    public Vector3 getEulerAngles()
    {
        return this.impl.getEulerRotation();
    }

    /**
     * Euler angles always use implementation index 0, and quaternion rotation uses index 1.
     */
    public void setEulerAngles(Vector3 value)
    {
        switchImpl(0);
        this.impl.setEulerRotation(value);
        notifyOwner();
    }

    public Quaternion getRotation()
    {
        return this.impl.getRotation();
    }

    public void setRotation(Quaternion q)
    {
        switchImpl(1);
        this.impl.setRotation(q);
        notifyOwner();
    }

    /**
     * The pre-rotation is concatenated first, then the local rotation, then the post-rotation.
     * Reordering changes the combined result.
     */
    final Quaternion evaluateRotation()
    {
        Quaternion prex = eulerToQuaternion(getPreRotation());
        Quaternion post = eulerToQuaternion(getPostRotation());
        return prex.concat(this.getRotation()).concat(post);
    }

    public Matrix4 getTransformMatrix()
    {
        return impl.toMatrix();
    }

    /**
     * Set the new transform with a matrix.
     *
     */
    public void setTransformMatrix(Matrix4 value)
    {
        // Switches to index 2 before storing the matrix and clears the geometric cache.
        switchImpl(2);
        impl.setMatrix(value);
        geometricTransform = null;
        notifyOwner();
    }

    /**
     * Replaces the implementation only when the index differs, so repeated calls keep the current
     * instance.
     */
    final void switchImpl(int index)
    {
        if (impl.keyIndex == index)
        {
            //noop
        }
        else
        {
            impl = impl.forKeyIndex(index);
        }
    }

    // Converts euler angles given in degrees to a quaternion
    private static Quaternion eulerToQuaternion(Vector3 vector)
    {
        // Converts to radians first, for example 90 becomes π/2.
        Vector3 radian = MathUtils.toRadian(vector);
        return Quaternion.fromEulerAngle(radian.x, radian.y, radian.z);
    }
}
