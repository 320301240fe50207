/*
 * Sid-holding look-at data: a position plus nullable yaw, pitch and roll.
 */
package com.aspose.threed;

final class LookAt extends SidValueHolder {
    Vector3 position = new Vector3();
    Double yaw;
    Double pitch;
    Double roll;

    public LookAt() {
    }
}
