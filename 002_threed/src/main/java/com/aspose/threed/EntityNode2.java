package com.aspose.threed;

import java.util.ArrayList;

final class EntityNode2 extends NodeAnimationState {
    Entity entity;
    ArrayList<EntityNode2> children;
    boolean visible = true;
    int parentIndex;
    int chunkType;

    public EntityNode2() {
        this.children = new ArrayList<EntityNode2>();
    }
}
