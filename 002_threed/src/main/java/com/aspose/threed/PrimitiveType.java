/*
 * Kinds of primitive a PrimitiveSet can hold, from lines to triangle strips.
 */
package com.aspose.threed;

enum PrimitiveType {
    LINES,
    LINESTRIPS,
    POLYGONS,
    POLYLIST,
    TRIANGLES,
    TRIANGLE_FANS,
    TRIANGLE_STRIPS
}
