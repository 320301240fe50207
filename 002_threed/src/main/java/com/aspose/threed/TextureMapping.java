package com.aspose.threed;

/**
 * The material property that a texture is applied to.
 */
public enum TextureMapping
{
    /**
     * Mapping the texture to the ambient reflectance
     */
    AMBIENT,
    /**
     * Mapping the texture to the emissive color of a material
     */
    EMISSIVE,
    /**
     * Mapping the texture to the diffuse reflectance
     */
    DIFFUSE,
    /**
     * Mapping the texture to opacity
     */
    OPACITY,
    /**
     * Mapping the texture to the bump
     */
    BUMP,
    /**
     * Mapping the texture to the normal of a material
     */
    NORMAL,
    /**
     * Mapping the texture to the specular param of a material
     */
    SPECULAR,
    /**
     * Mapping the texture to the glow effect
     */
    GLOW,
    /**
     * Mapping the texture to the reflection color of a material
     */
    REFLECTION,
    /**
     * Mapping the texture to the shadow reflectance of a material
     */
    SHADOW,
    /**
     * Mapping the texture to the shininess of a material
     */
    SHININESS,

    /**
     * Mapping the texture as the displacement for the object
     */
    DISPLACEMENT
}
