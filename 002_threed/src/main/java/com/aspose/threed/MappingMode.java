package com.aspose.threed;

/**
 * Determines how vertex element data is mapped to the geometry's surface.
 */
public enum MappingMode {
    /** One value per control point. */
    CONTROL_POINT,
    /** One value per vertex of each polygon. */
    POLYGON_VERTEX,
    /** One value per polygon. */
    POLYGON,
    /** One value per edge. */
    EDGE,
    /** One value for the whole geometry. */
    ALL_SAME
}
