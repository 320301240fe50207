package com.aspose.threed;

/**
 * The Accessibility mode for the mapped pixels.
 */
public enum PixelMapMode
{
    /**
     * Read only.
     */
    READ_ONLY,

    /**
     * Read and write.
     */
    READ_WRITE,

    /**
     * Write only.
     */
    WRITE_ONLY,
}
