package com.aspose.threed;

/**
 * The order in which Euler rotations about the axes are applied; XYZ turns about X first.
 */
enum RotationOrder {
    XYZ,
    YZX,
    ZXY,
    XZY,
    YXZ,
    ZYX
}
