/*
 * A SidValueHolder subclass that adds no fields or methods.
 */
package com.aspose.threed;

final class ImagerElement extends SidValueHolder {
    public ImagerElement() {
    }
}
