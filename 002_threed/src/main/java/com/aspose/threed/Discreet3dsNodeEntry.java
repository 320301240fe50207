/*
 * Node record over inherited animation state; children start empty and visible starts true.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class Discreet3dsNodeEntry extends NodeAnimationState {
    Entity entity;
    ArrayList<Discreet3dsNodeEntry> children;
    boolean visible = true;
    int parentIndex;
    int chunkType;

    public Discreet3dsNodeEntry() {
        this.children = new ArrayList<Discreet3dsNodeEntry>();
    }
}
