package com.aspose.threed;

/// <summary>
/// Defines the texture filtering to be used for a texture stage.
/// </summary>
public enum TextureFilter {
    /// <summary>
    /// No texture filtering.
    /// </summary>
    NONE,
    /// <summary>
    /// Point texture filtering.
    /// </summary>
    POINT,
    /// <summary>
    /// Linear texture filtering.
    /// </summary>
    LINEAR,
    /// <summary>
    /// Anisotropic texture filtering.
    /// </summary>
    ANISOTROPIC,
}
