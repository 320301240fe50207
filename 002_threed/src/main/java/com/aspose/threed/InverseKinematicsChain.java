/*
 * A named constraint holding four scene-object references (root, base, mid and end) through plain
 * getters and setters. It also holds an up vector that starts as (0, 1, 0) and carries the fixed
 * type label "Single Chain IK".
 */
package com.aspose.threed;

/**
 * Represents a Single Chain IK
 */
class InverseKinematicsChain extends Constraint {
    private A3DObject root;

    public final A3DObject getRoot() {
        return this.root;
    }

    public final void setRoot(A3DObject value) {
        this.root = value;
    }

    /**
     * Has no accessor; only the constructor sets it.
     */
    private Vector3 upVector;
    private A3DObject end;

    public final A3DObject getEnd() {
        return this.end;
    }

    public final void setEnd(A3DObject value) {
        this.end = value;
    }

    private A3DObject mid;

    public final A3DObject getMid() {
        return this.mid;
    }

    public final void setMid(A3DObject value) {
        this.mid = value;
    }

    private A3DObject base;

    public final A3DObject getBase() {
        return this.base;
    }

    public final void setBase(A3DObject value) {
        this.base = value;
    }

    /**
     * The default constructor gives the chain an empty name.
     */
    public InverseKinematicsChain() {
        this("");
    }

    /**
     * Create a single ik
     */
    public InverseKinematicsChain(String name) {
        super(name);
        this.upVector = new Vector3();
        this.typeName = "Single Chain IK";
        Vector3 vec = new Vector3(0, 1, 0);
        // Copied from a temporary, so upVector keeps the instance created just above.
        this.upVector.copyFrom(vec);
    }
}
