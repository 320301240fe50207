/*
 * Adds nothing to Instance but a distinct type and a no-argument constructor.
 */
package com.aspose.threed;

final class GeometryElement extends Instance {
    public GeometryElement() {
    }
}
