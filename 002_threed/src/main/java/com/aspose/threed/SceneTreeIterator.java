package com.aspose.threed;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Enumerates an object and everything below it, depth-first, parents before children. A scene's
 * child is its root node; a node's children are its child nodes, then its entities, then its
 * materials.
 */
final class SceneTreeIterator implements Enumerator {

    private final ArrayDeque<Object> pending = new ArrayDeque<Object>();
    private Object current;

    SceneTreeIterator(Object root) {
        if (root != null)
            pending.push(root);
    }

    @Override
    public final boolean hasNext() {
        current = pending.poll();
        if (current == null)
            return false;
        ArrayList<Object> children = new ArrayList<Object>();
        int kind = kindOf(current);
        Object child;
        for (int i = 0; (child = childAt(current, kind, i)) != null; i++)
            children.add(child);
        // Pushed in reverse so the first child comes out next.
        for (int i = children.size() - 1; i >= 0; i--)
            pending.push(children.get(i));
        return true;
    }

    @Override
    public final Object next() {
        return current;
    }

    /**
     * 1 for a scene, 2 for a node, 0 for an object without children.
     */
    static int kindOf(Object o) {
        if (o instanceof Scene)
            return 1;
        if (o instanceof Node)
            return 2;
        return 0;
    }

    /**
     * The child at the given index, or null past the last child.
     */
    static Object childAt(Object o, int kind, int index) {
        if (kind == 1)
            return index == 0 ? ((Scene) o).getRootNode() : null;
        if (kind != 2)
            return null;
        Node node = (Node) o;
        int n = node.getChildNodes().size();
        if (index < n)
            return node.getChildNodes().get(index);
        index -= n;
        n = node.getEntities().size();
        if (index < n)
            return node.getEntities().get(index);
        index -= n;
        if (node.hasMaterials() && index < node.getMaterials().size())
            return node.getMaterials().get(index);
        return null;
    }
}
