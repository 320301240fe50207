/*
 * Enumerates five aim targets a constraint can use, the last being none.
 */
package com.aspose.threed;

enum ConstraintAim {
    AIM_AT_SCENE_UP,
    AIM_AT_OBJECT_UP,
    AIM_AT_OBJECT_ROTATION_UP,
    AIM_AT_VECTOR,
    AIM_AT_NONE;

}
