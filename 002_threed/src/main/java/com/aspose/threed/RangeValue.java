/*
 * Orthographic range: optional x and y magnification and aspect ratio, plus near and far planes.
 */
package com.aspose.threed;

final class RangeValue extends SidValueHolder
{
    Double xMag;
    Double yMag;
    Double aspectRatio;
    double zNear;
    double zFar;

    public RangeValue() {
    }
}
