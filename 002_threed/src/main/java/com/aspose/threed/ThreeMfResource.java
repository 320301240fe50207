/*
 * Base for 3MF resources, tagged with a kind fixed at construction.
 */
package com.aspose.threed;

class ThreeMfResource {
    /**
     * Set only by the constructor and never changed.
     */
    private NodeKind kind;

    public final NodeKind getKind() {
        return kind;
    }

    public ThreeMfResource(NodeKind k) {
        this.kind = k;
    }
}
