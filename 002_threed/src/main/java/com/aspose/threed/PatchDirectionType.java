package com.aspose.threed;

/**
 * The curve type of a patch direction.
 */
public enum PatchDirectionType {
    BEZIER,
    QUADRATIC_BEZIER,
    BASIS_SPLINE,
    CARDINAL_SPLINE,
    LINEAR
}
