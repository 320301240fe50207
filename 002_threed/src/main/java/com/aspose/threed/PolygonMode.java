package com.aspose.threed;

/**
 * Option types for polygon mode.
 */
public enum PolygonMode {
    /**
     * Draw points.
     */
    POINT,
    /**
     * Draw lines.
     */
    LINE,
    /**
     * Fill polygons.
     */
    FILL,
}
