/*
 * Sid-holding wrapper for a scale vector, initialised to a new Vector3.
 */
package com.aspose.threed;

final class Scale extends SidValueHolder {
    Vector3 scale = new Vector3();

    public Scale() {
    }
}
