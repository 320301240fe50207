package com.aspose.threed;

/**
 * Accessor of transform components bound to a key index.
 */
abstract class TransformAccessor
{
    int keyIndex;

    public TransformAccessor(int idx)
    {
        this.keyIndex = idx;
    }

    /**
     Reset model and rotation.
     */
    public abstract void reset();

    /**
     * the current translation of the scene node.
     * @return The translation offset.
     */
    public abstract Vector3 getTranslation();

    public abstract void setTranslation(Vector3 value);

    /**
     * the rotation of the scene node in euler angles.
     * @return the rotation of the node.
     */
    public abstract Vector3 getRotation();

    public abstract void setRotation(Vector3 value);

    /**
     * the scale of the scene node.
     * @return the scale factor.
     */
    public abstract Vector3 getScale();

    public abstract void setScale(Vector3 value);

    /**
     * the pivot point of the scene node.
     * @return the pivot of the scene node.
     */
    public abstract Vector3 getPivot();

    public abstract void setPivot(Vector3 value);

    /**
     * the shear of the scene node.
     * @return the shear of the scene node.
     */
    public abstract Vector3 getShear();

    public abstract void setShear(Vector3 value);

    /**
     * the eye position of the camera.
     * @return The eye position of the camera.
     */
    public abstract Vector3 getOrigin();

    public abstract void setOrigin(Vector3 value);

    /**
     * the center point of the camera.
     * @return the center point of the camera.
     */
    public abstract Vector3 getCenter();

    public abstract void setCenter(Vector3 value);

    /**
     * the up direction of the camera.
     * @return the up direction of the camera.
     */
    public abstract Vector3 getUp();

    public abstract void setUp(Vector3 value);

    /**
     * the normal direction of the camera.
     * @return the normal of the camera.
     */
    public abstract Vector3 getNormal();

    public abstract void setNormal(Vector3 value);

    /**
     * The rotation of current scene node, represented by quaternion.
     * @return Quaternion represents the node's rotation.
     */
    public abstract Quaternion getRotationQuaternion();

    public abstract void setRotationQuaternion(Quaternion value);

    public abstract Matrix4 getMatrix();

    public abstract void setMatrix(Matrix4 value);

    public final TransformAccessor forKeyIndex(int unit)
    {
        if (unit == this.keyIndex) return this;
        return this.createKeyframe(unit);
    }

    /**
     * Creates an accessor bound to another key index.
     * @param unit the key index the accessor is bound to.
     * @return Return an accessor for the given key index.
     */
    protected abstract TransformAccessor createKeyframe(int unit);
}
