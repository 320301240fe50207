package com.aspose.threed;

/**
 * Shading language.
 */
@Deprecated
public enum ShadingLanguage {
    /**
     * RenderMan
     */
    RENDER_MAN,
    /**
     * Houdini
     */
    HOUDINIVEX,
    /**
     * Gelato
     */
    GELATO,
    /**
     * Open Shading Language
     */
    OPEN_SHADING_LANGUAGE,
    /**
     * OpenGL Assembly Shader Language / OpenGL Assembler Language
     */
    ARB_ASSEMBLY,
    /**
     * HLSL(Low-Level) / ps_2_0, ps_3_0, vs_2_0, vs_3_0
     */
    DIRECTX_SHADER_ASSEMBLY,
    /**
     * High Level Shader Language / ps_4, ps_5, vs_4, vs_5
     */
    HLSL,
    /**
     * OpenGL Shading Language
     */
    GLSL,
    /**
     * Adobe Graphics Assembly Language
     */
    AGAL,
    /**
     * PlayStation Shader Language
     */
    PSSL,
    /**
     * Metal Shading Language
     */
    METAL,
    /**
     * C for Graphics
     */
    CGFX,
    /**
     * ShaderFX
     */
    SFX,
    /**
     * MentalRay
     */
    MENTAL_RAY,
}
