/*
 * Plain mutable holder for a 2D box's minimum and maximum corner coordinates.
 */
package com.aspose.threed;

final class Bounds2D {
    float minX;
    float minY;
    float maxX;
    float maxY;
}
