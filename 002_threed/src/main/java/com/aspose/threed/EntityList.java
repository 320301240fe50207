package com.aspose.threed;

/**
 * A node's entities. Adding an entity records the node among the entity's parent nodes and moves
 * the entity into the node's scene; removing it takes the node out again.
 */
final class EntityList extends ObservableList<Entity> {
    private final Node node;

    EntityList(Node node) {
        super(1);
        this.node = node;
    }

    @Override
    protected void notifyAdd(int index, Entity entity) {
        // The list may hold nulls (findEntity skips them).
        if (entity != null) {
            entity.parentNodes.add(node);
            entity.scene = node.scene;
        }
        super.notifyAdd(index, entity);
    }

    @Override
    protected void notifyRemove(int index, Entity entity) {
        if (entity != null)
            entity.parentNodes.remove(node);
        super.notifyRemove(index, entity);
    }

    @Override
    protected void notifyRemoveAll() {
        for (Entity entity : items)
            if (entity != null)
                entity.parentNodes.remove(node);
        super.notifyRemoveAll();
    }
}
