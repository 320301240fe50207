package com.aspose.threed;

import java.io.IOException;

/**
 * Default object type names for FBX version 7700.
 */
final class ObjectTypeNames7700 extends ObjectTypeNames {

    public ObjectTypeNames7700() throws IOException {
        // Overrides the 7500 set by the base constructor, which has already run. Only the header
        // version number differs.
        this.version = 7700;
    }
}
