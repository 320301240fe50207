/*
 * Adds specular and reflection colours and factors to the Lambert material, all held in fields
 * with plain getters and setters.
 */
package com.aspose.threed;

/**
 * Material with Phong shading: Lambert plus specular highlight and reflection.
 */
public class PhongMaterial extends LambertMaterial {
    /**
     * Package visible, unlike the factors. The colour setters call copyFrom on these instances
     * instead of replacing them, so the getters return the live vectors.
     */
    Vector3 specular = new Vector3();
    Vector3 reflectionColor = new Vector3();
    /**
     * Specular factor, shininess and reflection factor start at 0 until set.
     */
    private double specularFactor;
    private double shininess;
    private double reflectionFactor;

    public PhongMaterial() {
        this("");
    }

    public PhongMaterial(String name) {
        super(name);
    }

    public Vector3 getSpecularColor() {
        return specular;
    }

    public void setSpecularColor(Vector3 value) {
        specular.copyFrom(value);
    }

    public double getSpecularFactor() {
        return specularFactor;
    }

    public void setSpecularFactor(double value) {
        specularFactor = value;
    }

    public double getShininess() {
        return shininess;
    }

    public void setShininess(double value) {
        shininess = value;
    }

    public Vector3 getReflectionColor() {
        return reflectionColor;
    }

    public void setReflectionColor(Vector3 value) {
        reflectionColor.copyFrom(value);
    }

    public double getReflectionFactor() {
        return reflectionFactor;
    }

    public void setReflectionFactor(double value) {
        reflectionFactor = value;
    }
}
