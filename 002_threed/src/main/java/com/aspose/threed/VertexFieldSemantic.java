/*
 * Fourteen enum constants naming the meanings a vertex field's data can have; declaration order
 * sets each ordinal.
 */
package com.aspose.threed;

public enum VertexFieldSemantic {
    POSITION,
    BINORMAL,
    NORMAL,
    TANGENT,
    UV,
    VERTEX_COLOR,
    VERTEX_CREASE,
    EDGE_CREASE,
    USER_DATA,
    VISIBILITY,
    SPECULAR,
    WEIGHT,
    MORPH_POSITION,
    MORPH_NORMAL
}
