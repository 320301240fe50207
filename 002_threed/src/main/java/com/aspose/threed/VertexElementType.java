/*
 * Enumerates the fifteen kinds a vertex element can have, passed by element constructors to their
 * base class.
 */
package com.aspose.threed;

/**
 * Type of a vertex element.
 */
public enum VertexElementType {
    BINORMAL,
    NORMAL,
    TANGENT,
    MATERIAL,
    POLYGON_GROUP,
    UV,
    VERTEX_COLOR,
    SMOOTHING_GROUP,
    VERTEX_CREASE,
    EDGE_CREASE,
    USER_DATA,
    VISIBILITY,
    SPECULAR,
    WEIGHT,
    HOLE
}
