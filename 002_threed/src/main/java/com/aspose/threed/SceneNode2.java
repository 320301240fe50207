package com.aspose.threed;

/**
 * Base for scene nodes. The kind is fixed by the constructor and has no setter.
 */
class SceneNode2 {
    private NodeKind kind;

    public final NodeKind getKind() {
        return kind;
    }

    public SceneNode2(NodeKind k) {
        this.kind = k;
    }
}
