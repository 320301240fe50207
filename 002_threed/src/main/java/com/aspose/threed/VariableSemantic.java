package com.aspose.threed;

/**
 * Describes shader parameter declarations.
 */
public enum VariableSemantic {
    /**
     * Constants are declared in this order, so ordinal() and values() follow it. Inserting or
     * reordering entries shifts every later ordinal if anything depends on them.
     */
    MATRIX_WORLD,
    MATRIX_VIEW,
    MATRIX_PROJ,
    MATRIX_VIEW_PROJ,
    MATRIX_WORLD_VIEW_PROJ,
    MATRIX_LIGHT_SPACE,

    MATERIAL_DIFFUSE,
    MATERIAL_DIFFUSE_TEXTURE,
    MATERIAL_EMISSIVE,
    MATERIAL_EMISSIVE_TEXTURE,
    MATERIAL_AMBIENT,
    MATERIAL_SPECULAR,
    MATERIAL_SPECULAR_FACTOR,
    MATERIAL_SPECULAR_TEXTURE,
    MATERIAL_SHININESS,
    MATERIAL_ALPHA,
    MATERIAL_NORMAL_TEXTURE,
    ENABLE_NORMAL_MAP,
    MATERIAL_TEXTURE_TRANSFORM,

    MATERIAL_METALLIC,
    MATERIAL_ROUGHNESS,
    MATERIAL_METALLIC_ROUGHNESS_TEXTURE,
    ENABLE_METALLIC_ROUGHNESS_TEXTURE,

    MATERIAL_OCCLUSION,
    MATERIAL_OCCLUSION_TEXTURE,

    MAP_SHADOW,
    RECEIVE_SHADOWS,
    /**
     * Indicates a shadow caster which will project vertex to the light space
     */
    SHADOW_CASTER,
    /**
     * Depth bias when performing the depth testing
     */
    DEPTH_BIAS,
    WORLD_TIME,
    WORLD_AMBIENT,

    CAMERA_POSITION,
    VIEWPORT_SIZE,
    INVERSE_VIEWPORT_SIZE,
    POINT_LIGHTS,
    POINT_LIGHT_COUNT,
}
