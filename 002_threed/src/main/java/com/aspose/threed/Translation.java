/*
 * Sid-holding wrapper for a translation vector, initialised to a new Vector3.
 */
package com.aspose.threed;

final class Translation extends SidValueHolder {
    Vector3 translation = new Vector3();

    public Translation() {
    }
}
