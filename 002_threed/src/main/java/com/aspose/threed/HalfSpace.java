package com.aspose.threed;

/**
 * Represents an half space of the infinite plane defined by a point and a normal.
 */
public class HalfSpace extends Entity {
    /**
     * Gets the normal of the half space
     * @return
     */
    public Vector3 getNormal() {
        return Struct.byVal(this.normal);
    }

    /**
     * Sets the normal of the half space
     * @param value
     */
    public void setNormal(Vector3 value) {
        this.normal.copyFrom(value);
    }

    private Vector3 normal = new Vector3();

    /**
     * Gets a position that lie in the surface
     * @return
     */
    public Vector3 getPosition() {
        return Struct.byVal(this.position);
    }

    /**
     * Sets a position that lie in the surface
     * @param value
     */
    public void setPosition(Vector3 value) {
        this.position.copyFrom(value);
    }

    private Vector3 position = new Vector3();

    public HalfSpace() {
        // The default normal points along X.
        this.normal = Vector3.getUnitX();
    }

    /**
     * This is the signed offset of the plane along the unit normal, e.g. normal (0,0,2) and
     * position (1,2,3) give 3.
     */
    final float getDistance() {
        return (float)this.getNormal().normalize().dot(this.getPosition());
    }
}
