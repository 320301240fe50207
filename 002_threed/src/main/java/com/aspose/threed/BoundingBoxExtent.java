package com.aspose.threed;

/**
 * The current state of a Bounding Box.
 */
public enum BoundingBoxExtent {
    /**
     * There is no current bounding box.
     */
    NULL,
    /**
     * The bounding box is finite, and has a known minimum and maximum.
     */
    FINITE,
    /**
     * The bounding box is infinite.
     */
    INFINITE
}
