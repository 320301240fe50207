package com.aspose.threed;

/**
 * The FBX level-of-detail group node attribute ("NodeAttribute", "LodGroup").
 */
class LodGroup extends Entity {
    public LodGroup(String name) {
        super(name);
    }
}
