/*
 * A value-style pair of a node and an entity, with equality and hashing over both members so it
 * can serve as a map key. copy, clone and copyFrom duplicate the two references only, never the
 * node or entity objects.
 */
package com.aspose.threed;

import java.io.Serializable;

final class NodeEntityPair implements Struct, Serializable
{
    Node node;
    Entity entity;
    static final long serialVersionUID = -2020257454L;
    
    public NodeEntityPair(final Node node, final Entity entity) {
        this.node = node;
        this.entity = entity;
    }
    
    public NodeEntityPair() {
    }
    
    private NodeEntityPair(final NodeEntityPair nodeEntityPair) {
        this.node = nodeEntityPair.node;
        this.entity = nodeEntityPair.entity;
    }
    
    public final NodeEntityPair copy() {
        return new NodeEntityPair(this);
    }
    
    /**
     * Both members feed the same builder, so pairs that compare equal member by member give the
     * same hash.
     */
    @Override
    public final int hashCode() {
        final HashCodeBuilder hashCodeBuilder;
        (hashCodeBuilder = new HashCodeBuilder()).append(this.node);
        hashCodeBuilder.append(this.entity);
        return hashCodeBuilder.hashCode();
    }
    
    @Override
    public final boolean equals(final Object o) {
        if (!(o instanceof NodeEntityPair)) {
            return false;
        }
        final NodeEntityPair nodeEntityPair;
        // Both members must match under PathUtils.areEqual. A non-pair argument, including null,
        // fails the instanceof test and returns false.
        if (!PathUtils.areEqual(this.node, (nodeEntityPair = (NodeEntityPair)o).node) || !PathUtils.areEqual(this.entity, nodeEntityPair.entity)) {
            return false;
        }
        return true;
    }
    
    @Override
    public final Object clone() {
        return this.copy();
    }
    
    @Override
    public final void copyFrom(final Object o) {
        final NodeEntityPair nodeEntityPair = (NodeEntityPair)o;
        // A null argument leaves this pair unchanged, and an argument that is not a NodeEntityPair
        // throws ClassCastException at the cast.
        if (nodeEntityPair != null) {
            this.node = nodeEntityPair.node;
            this.entity = nodeEntityPair.entity;
        }
    }
}
