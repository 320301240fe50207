package com.aspose.threed;

/**
 * The shape of Marker object
 */
enum MarkerShape {
    /**
     * CUBE is the shape MarkerEntity's constructor picks.
     */
    CUBE,
    HARD_CROSS,
    LIGHT_CROSS,
    SPHERE,
    CAPSULE,
    BOX,
    BONE,
    CIRCLE,
    SQUARE,
    STICK,
    NONE
}
