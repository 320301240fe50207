/*
 * Perspective camera settings; the field-of-view and aspect values are nullable, while the clip
 * planes default to 0.
 */
package com.aspose.threed;

final class PerspectiveOptics extends SidValueHolder {
    Double xFov;
    Double yFov;
    Double aspectRatio;
    double zNear;
    double zFar;

    public PerspectiveOptics() {
    }
}
