package com.aspose.threed;

/**
 * Define the type of projection for the camera.
 */

public enum ProjectionType {
    /**
     * Perspective projection.
     */
    PERSPECTIVE,

    /**
     * Orthographic (also known as parallel) projection.
     */
    ORTHOGRAPHIC
}
