package com.aspose.threed;

/**
 * Rendering API.
 */
@Deprecated
public enum RenderingAPI {
    /**
     * No specified APIs required
     */
    NONE,
    /**
     * Preview
     */
    PREVIEW,
    /**
     * DirectX
     */
    DIRECTX,
    /**
     * OpenGL
     */
    OPENGL,
    /**
     * OpenGL Embedded System
     */
    OPENGLES,
    /**
     * AMD Mantle
     */
    MANTLE,
    /**
     * Apple Metal
     */
    METAL,
    /**
     * Vulkan
     */
    VULKAN,
    /**
     * RenderMan
     */
    RENDER_MAN,
    /**
     * RenderWare
     */
    RENDER_WARE,
    /**
     * Stage3D
     */
    STAGE3D,
    /**
     * MentalRay
     */
    MENTAL_RAY,
    /**
     * Arnold
     */
    ARNOLD,
    /**
     * ShaderFX
     */
    SHADERFX,
    /**
     * Custom API
     */
    CUSTOM
}
