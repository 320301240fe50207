/*
 * Holds the specular-glossiness material. Diffuse, specular and emissive colours and the
 * glossiness factor are fields, textures go to the inherited Material slots by fixed name, and
 * transparency reads and writes the inherited _transparencyFactor. Unlike PbrMaterial it offers no
 * conversion from another material, and culling and fallback are package fields set directly.
 */
package com.aspose.threed;

/**
 * Physically based material of the specular-glossiness workflow.
 */
public class PbrSpecularMaterial extends Material {
    /**
     * Diffuse and specular start white and glossiness at 1. Each Vector3 setter hands the value to
     * the field's copyFrom, so the fields never change instance and the getters return the live
     * vectors.
     */
    private Vector3 diffuse = new Vector3(1.0, 1.0, 1.0);
    private Vector3 specular = new Vector3(1.0, 1.0, 1.0);
    private Vector3 emissiveColor = new Vector3();
    private double glossinessFactor = 1.0;
    /**
     * Whether back faces are culled; false means the material is double sided.
     */
    boolean culling = true;
    /**
     * Material used by readers that do not know the specular-glossiness workflow, or null.
     */
    Material fallback;

    public PbrSpecularMaterial() {
        this("");
    }

    public PbrSpecularMaterial(String name) {
        super(name);
    }

    public Vector3 getDiffuse() {
        return diffuse;
    }

    public void setDiffuse(Vector3 value) {
        diffuse.copyFrom(value);
    }

    public Vector3 getSpecular() {
        return specular;
    }

    public void setSpecular(Vector3 value) {
        specular.copyFrom(value);
    }

    public Vector3 getEmissiveColor() {
        return emissiveColor;
    }

    public void setEmissiveColor(Vector3 value) {
        emissiveColor.copyFrom(value);
    }

    public double getGlossinessFactor() {
        return glossinessFactor;
    }

    public void setGlossinessFactor(double value) {
        glossinessFactor = value;
    }

    public TextureBase getDiffuseTexture() {
        // DiffuseColor and EmissiveColor are the same slot names PbrMaterial uses for its albedo
        // and emissive textures.
        return getTexture("DiffuseColor");
    }

    public void setDiffuseTexture(TextureBase value) {
        setTexture("DiffuseColor", value);
    }

    public TextureBase getSpecularGlossinessTexture() {
        // Specular colour and glossiness share this one slot.
        return getTexture("SpecularGlossiness");
    }

    public void setSpecularGlossinessTexture(TextureBase value) {
        setTexture("SpecularGlossiness", value);
    }

    public TextureBase getNormalTexture() {
        return getTexture("NormalMap");
    }

    public void setNormalTexture(TextureBase value) {
        setTexture("NormalMap", value);
    }

    public TextureBase getEmissiveTexture() {
        return getTexture("EmissiveColor");
    }

    public void setEmissiveTexture(TextureBase value) {
        setTexture("EmissiveColor", value);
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
