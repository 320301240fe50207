package com.aspose.threed;

import java.util.Iterator;

/**
 * Iterable over the (node, entity) pairs of a subtree; each iterator() call starts a fresh
 * traversal.
 */
final class EntityIterable implements Iterable<NodeEntityPair>
{
    private Node root;

    /**
     * The default entity iterator for Node objects.
     * <p>
     * Walks the scene graph depth-first from the start node, returning each node's entities in turn.
     * {@code current} is the node under traversal and {@code index} is the index of its next entity.
     * The traversal ends when no further sibling is found below the start node.
     */
    final static class EntityIterator implements Iterator
    {
        private Node start;
        private Node current;
        private int index;
        private NodeEntityPair entity = new NodeEntityPair();
        private NodeEntityPair pending;
        private boolean hasPending;

        /**
         * Pre-fetches the first pair so hasNext is correct before next is first called.
         */
        public EntityIterator(Node root)
        {
            this.start = root;
            this.current = root;
            this.fetchNext();
        }

        /**
         * A node's entities come before its children, and only its first child is entered
         * directly. A childless node moves on to the next sibling of itself or of its nearest
         * ancestor below start.
         */
        private boolean advance()
        {
            while (true)
            {
                if (this.index < this.current.getEntities().size())
                {
                    //more entities in the current node
                    break;
                }
                this.index = 0;
                if (this.current.getChildNodes().isEmpty())
                {
                    // going back to the parent node
                    // exit until we have a valid entity to return
                    boolean foundParent = false;
                    // Stopping at start keeps the walk inside the subtree; start's own siblings
                    // are never visited.
                    for (Node node = this.current; node != null && node != this.start && node.getParentNode() != null; node = node.getParentNode())
                    {
                        //find next silbing node
                        Node silbing = null;
                        if (node != null && node.getParentNode() != null)
                        {
                            Node parentNode = node.getParentNode();
                            // Stops one short of the end because the last child has no next
                            // sibling.
                            for (int zIndex = 0; zIndex < parentNode.getChildNodes().size() - 1; zIndex++)
                            {
                                if (parentNode.getChildNodes().get(zIndex) == node)
                                {
                                    silbing = parentNode.getChildNodes().get(zIndex + 1);
                                    break;
                                }
                            }
                        }
                        if (silbing != null)
                        {
                            this.current = silbing;
                            foundParent = true;
                            break;
                        }
                    }
                    if (!foundParent)
                        return false;
                }
                else
                {
                    this.current = this.current.getChildNodes().get(0);
                }
            }
            this.entity.node = this.current;
            // The post-increment leaves index pointing at the node's next entity for the following
            // call.
            this.entity.entity = this.current.getEntities().get(this.index++);
            return true;
        }

        private NodeEntityPair snapshot()
        {
            return Struct.byVal(this.entity);
        }

        @Override
        public final boolean hasNext()
        {
            // Only reports whether a pair was prefetched; it never advances.
            return this.hasPending;
        }

        @Override
        public final void remove()
        {
            // Removal is not supported.
            throw new UnsupportedOperationException();
        }

        /**
         * Returns the pair prefetched earlier and then advances, so next always lags one step
         * behind the traversal.
         */
        private NodeEntityPair fetchNext()
        {
            NodeEntityPair expected = null;
            if (this.pending != null)
                expected = this.pending.copy();
            this.hasPending = this.advance();
            if (this.hasPending)
            {
                this.pending = this.snapshot();
            }
            else
            {
                this.pending = null;
            }
            return Struct.byVal(expected);
        }

        @Override
        public final Object next()
        {
            return this.fetchNext();
        }
    }

    public EntityIterable(Node node)
    {
        this.root = node;
    }

    public static Iterator<NodeEntityPair> iterate(Node node)
    {
        return new EntityIterator(node);
    }

    @Override
    public final Iterator<NodeEntityPair> iterator()
    {
        return iterate(this.root);
    }
}
