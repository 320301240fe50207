package com.aspose.threed;

/**
 * An FBX display layer ("CollectionExclusive", "DisplayLayer").
 */
class DisplayLayer extends A3DObject {
    public DisplayLayer(String name) {
        super(name);
    }
}
