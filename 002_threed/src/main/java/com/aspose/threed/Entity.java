package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of everything a node can hold (meshes, cameras, lights...). One entity can be held by
 * several nodes; the nodes' entity lists keep parentNodes up to date.
 */
public abstract class Entity extends SceneObject {
    /**
     * Bit 1 marks an entity whose cached data depends on its node's global transform, so the node
     * invalidates it when the transform changes.
     */
    int features;
    /**
     * The entity is skipped when exporting.
     */
    boolean excluded;
    final ArrayList<Node> parentNodes = new ArrayList<Node>(1);

    protected Entity() {
        this("");
    }

    protected Entity(String name) {
        super(name);
    }

    /**
     * The nodes that hold this entity.
     */
    public List<Node> getParentNodes() {
        return parentNodes;
    }

    /**
     * The first node that holds this entity, or null.
     */
    public Node getParentNode() {
        return parentNodes.isEmpty() ? null : parentNodes.get(0);
    }

    /**
     * Detaches this entity from every node that holds it and attaches it to the given node.
     */
    public void setParentNode(Node value) {
        for (Node node : new ArrayList<Node>(parentNodes))
            node.getEntities().remove(this);
        if (value != null)
            value.addEntity(this);
    }

    /**
     * Drops data cached from the node's global transform.
     */
    void invalidate() {
    }

    /**
     * Lets an entity attach itself to a node in its own way; true means it did, and the node does
     * not add it to its entity list.
     */
    boolean tryAttachTo(Node node) {
        return false;
    }

    /**
     * The bounds of this entity under the given transform. An entity that can be turned into a mesh
     * is bounded by that mesh; any other has empty bounds.
     */
    BoundingBox getBoundingBox(Matrix4 transform) {
        if (this instanceof IMeshConvertible)
            return ((IMeshConvertible) this).toMesh().getBoundingBox(transform);
        return new BoundingBox();
    }

    BoundingBox computeBoundingBox(Matrix4 transform) {
        return getBoundingBox(transform);
    }

    /**
     * Gets the bounding box of this entity in its own coordinates.
     */
    public BoundingBox getBoundingBox() {
        return computeBoundingBox(Matrix4.getIdentity());
    }
}
