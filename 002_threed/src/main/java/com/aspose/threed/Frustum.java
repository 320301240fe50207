package com.aspose.threed;

/**
 * The base of entities that look into the scene: cameras and lights. Up, look-at point and
 * direction are in the space of the node that holds the entity, whose origin is the entity.
 */
public abstract class Frustum extends Entity {
    private RotationMode rotationMode = RotationMode.FIXED_DIRECTION;
    private double nearPlane = 1;
    private double farPlane = 1000;
    private double aspect = 1;
    private double orthoHeight = 100;
    private Vector3 up = new Vector3(0, 1, 0);
    private Vector3 lookAt = new Vector3(0, 0, -1);
    private Node target;

    protected Frustum(String name) {
        super(name);
    }

    public RotationMode getRotationMode() {
        return rotationMode;
    }

    public void setRotationMode(RotationMode value) {
        this.rotationMode = value;
    }

    public double getNearPlane() {
        return nearPlane;
    }

    public void setNearPlane(double value) {
        this.nearPlane = value;
    }

    public double getFarPlane() {
        return farPlane;
    }

    public void setFarPlane(double value) {
        this.farPlane = value;
    }

    /**
     * Width divided by height of the view.
     */
    public double getAspect() {
        return aspect;
    }

    public void setAspect(double value) {
        this.aspect = value;
    }

    public double getOrthoHeight() {
        return orthoHeight;
    }

    public void setOrthoHeight(double value) {
        this.orthoHeight = value;
    }

    public Vector3 getUp() {
        return up.clone();
    }

    public void setUp(Vector3 value) {
        this.up.copyFrom(value);
    }

    /**
     * The point looked at. In FIXED_TARGET mode with a target node it is the target's position.
     */
    public Vector3 getLookAt() {
        Node parent = getParentNode();
        if (rotationMode == RotationMode.FIXED_TARGET && target != null && parent != null)
            return Vector3.sub(target.getGlobalTransform().getTranslation(),
                    parent.getGlobalTransform().getTranslation());
        return lookAt.clone();
    }

    public void setLookAt(Vector3 value) {
        this.lookAt.copyFrom(value);
    }

    /**
     * The unit vector towards the look-at point.
     */
    public Vector3 getDirection() {
        return getLookAt().normalize();
    }

    public void setDirection(Vector3 value) {
        this.lookAt.copyFrom(value);
    }

    /**
     * The node looked at in FIXED_TARGET mode.
     */
    public Node getTarget() {
        return target;
    }

    public void setTarget(Node value) {
        this.target = value;
    }
}
