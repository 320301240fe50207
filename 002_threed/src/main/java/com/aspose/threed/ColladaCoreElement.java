/*
 * An Instance subclass with an empty constructor and no state.
 */
package com.aspose.threed;

final class ColladaCoreElement extends Instance {
    public ColladaCoreElement() {

    }
}
