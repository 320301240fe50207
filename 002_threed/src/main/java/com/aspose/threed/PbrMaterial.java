/*
 * Holds the metallic-roughness material. Colours and factors live in fields, while every texture
 * is kept in the inherited Material slots under a fixed name per getter and setter pair.
 * Transparency reads and writes the inherited _transparencyFactor. fromMaterial converts any
 * Material into this type by copying that factor, the Lambert colours when present, and all
 * texture slots by name.
 */
package com.aspose.threed;

/**
 * Physically based material of the metallic-roughness workflow.
 */
public class PbrMaterial extends Material {
    /**
     * Starts white. setAlbedo passes the value to this instance's copyFrom rather than replacing
     * the field, so getAlbedo hands out the live vector, and changing that vector changes the
     * material.
     */
    private Vector3 albedo = new Vector3(1.0, 1.0, 1.0);
    private Vector3 emissiveColor = new Vector3();
    /**
     * Metallic and roughness start at 0 and occlusion at 1, and fromMaterial leaves all three at
     * these defaults.
     */
    private double metallicFactor;
    private double roughnessFactor;
    private double occlusionFactor = 1.0;
    /**
     * Whether back faces are culled; false means the material is double sided.
     */
    boolean culling = true;

    public PbrMaterial() {
        this("");
    }

    public PbrMaterial(String name) {
        super(name);
    }

    /**
     * Builds a PBR material from another material: diffuse colour becomes albedo, emissive colour
     * and transparency are kept, and every texture slot is copied.
     */
    public static PbrMaterial fromMaterial(Material material) {
        PbrMaterial ret = new PbrMaterial(material.getName());
        // Copied for every source type, since transparency is a Material field rather than a
        // Lambert one.
        ret._transparencyFactor = material._transparencyFactor;
        // Only Lambert sources and their subclasses carry colours over. For any other source,
        // albedo stays white and the emissive colour keeps its default.
        if (material instanceof LambertMaterial) {
            LambertMaterial m = (LambertMaterial) material;
            ret.setAlbedo(m.getDiffuseColor());
            ret.setEmissiveColor(m.getEmissiveColor());
        }
        // Slots keep their names, so a source texture named DiffuseColor is what getAlbedoTexture
        // returns afterwards.
        for (TextureSlot slot : material) {
            ret.setTexture(slot.slotName, slot.texture);
        }
        return ret;
    }

    public Vector3 getAlbedo() {
        return albedo;
    }

    public void setAlbedo(Vector3 value) {
        albedo.copyFrom(value);
    }

    public TextureBase getAlbedoTexture() {
        // Albedo uses the DiffuseColor slot name rather than a name of its own.
        return getTexture("DiffuseColor");
    }

    public void setAlbedoTexture(TextureBase value) {
        setTexture("DiffuseColor", value);
    }

    public TextureBase getNormalTexture() {
        return getTexture("NormalMap");
    }

    public void setNormalTexture(TextureBase value) {
        setTexture("NormalMap", value);
    }

    /**
     * Texture holding metallic (blue) and roughness (green) factors.
     */
    public TextureBase getMetallicRoughness() {
        return getTexture("MetallicRoughness");
    }

    public void setMetallicRoughness(TextureBase value) {
        setTexture("MetallicRoughness", value);
    }

    public TextureBase getOcclusionTexture() {
        return getTexture("Occlusion");
    }

    public void setOcclusionTexture(TextureBase value) {
        setTexture("Occlusion", value);
    }

    public TextureBase getEmissiveTexture() {
        return getTexture("EmissiveColor");
    }

    public void setEmissiveTexture(TextureBase value) {
        setTexture("EmissiveColor", value);
    }

    public TextureBase getSpecularTexture() {
        return getTexture("SpecularColor");
    }

    public void setSpecularTexture(TextureBase value) {
        setTexture("SpecularColor", value);
    }

    public Vector3 getEmissiveColor() {
        return emissiveColor;
    }

    public void setEmissiveColor(Vector3 value) {
        emissiveColor.copyFrom(value);
    }

    public double getMetallicFactor() {
        return metallicFactor;
    }

    public void setMetallicFactor(double value) {
        metallicFactor = value;
    }

    public double getRoughnessFactor() {
        return roughnessFactor;
    }

    public void setRoughnessFactor(double value) {
        roughnessFactor = value;
    }

    public double getOcclusionFactor() {
        return occlusionFactor;
    }

    public void setOcclusionFactor(double value) {
        occlusionFactor = value;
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
