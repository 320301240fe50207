package com.aspose.threed;

/**
 * Material with Lambert shading: ambient, diffuse, emissive and transparency.
 */
public class LambertMaterial extends Material {
    Vector3 ambient = new Vector3();
    Vector3 diffuse = new Vector3();
    Vector3 emissive = new Vector3();
    Vector3 transparentColor = new Vector3();
    /**
     * Name of the shading model the material was read with (e.g. "Blinn"), or null.
     */
    String shadingModel;

    public LambertMaterial() {
        this("");
    }

    public LambertMaterial(String name) {
        super(name);
    }

    public Vector3 getAmbientColor() {
        return ambient;
    }

    public void setAmbientColor(Vector3 value) {
        ambient.copyFrom(value);
    }

    public Vector3 getDiffuseColor() {
        return diffuse;
    }

    public void setDiffuseColor(Vector3 value) {
        diffuse.copyFrom(value);
    }

    public Vector3 getEmissiveColor() {
        return emissive;
    }

    public void setEmissiveColor(Vector3 value) {
        emissive.copyFrom(value);
    }

    public Vector3 getTransparentColor() {
        return transparentColor;
    }

    public void setTransparentColor(Vector3 value) {
        transparentColor.copyFrom(value);
    }

    /**
     * Transparency factor, 0 for opaque and 1 for fully transparent.
     */
    public double getTransparency() {
        return _transparencyFactor;
    }

    public void setTransparency(double value) {
        _transparencyFactor = value;
    }
}
