/*
 * Light source built on Frustum. It holds its type, colour, intensity, cone angles, attenuation
 * and shadow settings as plain fields with accessors, and the setters store values without range
 * checks. The two colour vectors are held as owned instances: getters return clone() results and
 * setters write into the held vector through copyFrom, so neither field is reassigned after
 * construction.
 */
package com.aspose.threed;

public class Light extends Frustum {
    private LightType lightType;
    private boolean castLight;
    private double intensity;
    private double hotSpot;
    private double falloff;
    /**
     * Constant attenuation starts at 1, while linear and quadratic attenuation start at 0.
     */
    private double constantAttenuation = 1;
    private double linearAttenuation;
    private double quadraticAttenuation;
    private boolean castShadows;
    private Vector3 shadowColor = new Vector3();
    private Vector3 color = new Vector3();

    public Vector3 getColor() {
        return this.color.clone();
    }

    public void setColor(Vector3 value) {
        this.color.copyFrom(value);
    }

    /**
     * Get the type of this light
     */
    public LightType getLightType() {
        return this.lightType;
    }

    /**
     * Set the type of this light
     */
    public void setLightType(LightType value) {
        this.lightType = value;
    }

    public boolean getCastLight() {
        return this.castLight;
    }

    public void setCastLight(boolean value) {
        this.castLight = value;
    }

    public double getIntensity() {
        return this.intensity;
    }

    public void setIntensity(double value) {
        this.intensity = value;
    }

    public double getHotSpot() {
        return this.hotSpot;
    }

    public void setHotSpot(double value) {
        this.hotSpot = value;
    }

    public double getFalloff() {
        return this.falloff;
    }

    public void setFalloff(double value) {
        this.falloff = value;
    }

    public double getConstantAttenuation() {
        return this.constantAttenuation;
    }

    public void setConstantAttenuation(double value) {
        this.constantAttenuation = value;
    }

    public double getLinearAttenuation() {
        return this.linearAttenuation;
    }

    public void setLinearAttenuation(double value) {
        this.linearAttenuation = value;
    }

    public double getQuadraticAttenuation() {
        return this.quadraticAttenuation;
    }

    public void setQuadraticAttenuation(double value) {
        this.quadraticAttenuation = value;
    }

    /**
     * Indicate if the light casts shadows.
     */
    public boolean getCastShadows() {
        return this.castShadows;
    }

    public void setCastShadows(boolean value) {
        this.castShadows = value;
    }

    public Vector3 getShadowColor() {
        return this.shadowColor.clone();
    }

    public void setShadowColor(Vector3 value) {
        this.shadowColor.copyFrom(value);
    }

    /**
     * Both shorter constructors chain down to Light("", POINT).
     */
    public Light() {
        this("");
    }

    public Light(String name) {
        this(name, LightType.POINT);
    }

    /**
     * Defaults set here: colour (1, 1, 1), castLight true, intensity 100, falloff 45, hotSpot 0
     * and shadows off.
     */
    public Light(String name, LightType lightType) {
        super(name);
        try {
            // This replaces the vector assigned by the field initialiser, which runs first. Any
            // exception is rethrown unchecked.
            color = new Vector3(1, 1, 1);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.castLight = true;
        this.intensity = 100;
        this.falloff = 45;
        this.lightType = lightType;
    }
}
