package com.aspose.threed;

/**
 * How a camera or light keeps its orientation.
 */
public enum RotationMode {
    /**
     * The entity turns to look at its target node.
     */
    FIXED_TARGET,
    /**
     * The direction stays as set; the target is ignored.
     */
    FIXED_DIRECTION
}
