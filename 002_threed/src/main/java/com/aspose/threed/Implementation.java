package com.aspose.threed;

/**
 * An FBX shader implementation (group "Implementation").
 */
class Implementation extends A3DObject {
    public Implementation(String name) {
        super(name);
    }
}
