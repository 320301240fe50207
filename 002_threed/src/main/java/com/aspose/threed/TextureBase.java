/*
 * Holds the sampling settings shared by texture subclasses: a UV transform, per-axis wrapping,
 * three filters and an alpha source with a fixed alpha. Each setting is a plain field behind a
 * getter and setter, with no validation or change tracking, so setters accept null and any number
 * as given.
 */
package com.aspose.threed;

/**
 * Base class of textures: UV transform, wrapping, filtering and alpha settings.
 */
public abstract class TextureBase extends A3DObject {
    /**
     * The defaults form an identity UV transform: scale (1, 1) with zero translation and rotation.
     */
    private Vector2 uvScale = new Vector2(1.0, 1.0);
    private Vector2 uvTranslation = new Vector2();
    private Vector3 uvRotation = new Vector3();
    /**
     * All three axes wrap by default, while the filters and the alpha source default to NONE.
     */
    private WrapMode wrapModeU = WrapMode.WRAP;
    private WrapMode wrapModeV = WrapMode.WRAP;
    private WrapMode wrapModeW = WrapMode.WRAP;
    private TextureFilter minFilter = TextureFilter.NONE;
    private TextureFilter magFilter = TextureFilter.NONE;
    private TextureFilter mipFilter = TextureFilter.NONE;
    private AlphaSource alphaSource = AlphaSource.NONE;
    private double alpha = 1.0;
    /**
     * This class never assigns it, so it stays 0 unless package code sets it.
     */
    int renderResourceId;

    protected TextureBase(String name) {
        super(name);
    }

    public Vector2 getUVScale() {
        // The stored reference is returned as it is, with no copy made here.
        return uvScale;
    }

    public void setUVScale(Vector2 value) {
        // The reference is kept as given, and null is accepted.
        uvScale = value;
    }

    public Vector2 getUVTranslation() {
        return uvTranslation;
    }

    public void setUVTranslation(Vector2 value) {
        uvTranslation = value;
    }

    /**
     * Rotation of the UV, in degrees around each axis.
     */
    public Vector3 getUVRotation() {
        return uvRotation;
    }

    public void setUVRotation(Vector3 value) {
        uvRotation = value;
    }

    public WrapMode getWrapModeU() {
        return wrapModeU;
    }

    public void setWrapModeU(WrapMode value) {
        wrapModeU = value;
    }

    public WrapMode getWrapModeV() {
        return wrapModeV;
    }

    public void setWrapModeV(WrapMode value) {
        wrapModeV = value;
    }

    public WrapMode getWrapModeW() {
        return wrapModeW;
    }

    public void setWrapModeW(WrapMode value) {
        wrapModeW = value;
    }

    public TextureFilter getMinFilter() {
        return minFilter;
    }

    public void setMinFilter(TextureFilter value) {
        minFilter = value;
    }

    public TextureFilter getMagFilter() {
        return magFilter;
    }

    public void setMagFilter(TextureFilter value) {
        magFilter = value;
    }

    public TextureFilter getMipFilter() {
        return mipFilter;
    }

    public void setMipFilter(TextureFilter value) {
        mipFilter = value;
    }

    public AlphaSource getAlphaSource() {
        return alphaSource;
    }

    public void setAlphaSource(AlphaSource value) {
        alphaSource = value;
    }

    /**
     * Fixed alpha value, used when the alpha source is FIXED_VALUE; 1 is opaque.
     */
    public double getAlpha() {
        // Defaults to 1.0, which is opaque.
        return alpha;
    }

    public void setAlpha(double value) {
        // The value is not clamped, so numbers outside 0 to 1 are stored unchanged.
        alpha = value;
    }
}
