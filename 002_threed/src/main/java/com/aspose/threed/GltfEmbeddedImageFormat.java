package com.aspose.threed;

/**
 * Chooses how images embedded in glTF output are encoded.
 */
public enum GltfEmbeddedImageFormat
{
    /**
     * Don't change the image format.
     */
    NO_CHANGE,

    /**
     * Always save the image in JPEG.
     */
    JPEG,

    /**
     * Always save the image in PNG.
     */
    PNG
}
