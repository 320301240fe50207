/*
 * Per-node record holding an id, level, visibility flag, a list of floats, polygon references and
 * integer triples, plus child records keyed by integer. copy duplicates each list through its copy
 * method and builds a new child map that holds the same child objects, and clone delegates to
 * copy. setComponent and getComponent read or write one axis of a stored triple.
 */
package com.aspose.threed;

import java.util.HashMap;

/**
 * Stores the state of a node, including its id, child states and tracked values.
 */
final class NodeState
{
    /**
     * Defaults to -1, but the constructor always overwrites it.
     */
    public int id = -1;
    public int level = 0;
    public boolean visible;

    public TemplateList<Float> floats;

    public HashMap<Integer, NodeState> children;

    public TemplateList<PolygonReference> items;
    public TemplateList<IntTriple> points;

    public NodeState(int id)
    {
        this.id = id;
        this.floats = new TemplateList<Float>();
        this.children = new HashMap<Integer, NodeState>();
        this.items = new TemplateList<PolygonReference>();
        this.points = new TemplateList<IntTriple>();
    }

    /**
     * Copies the current state.
     *
     * @return the copied state
     */
    public final NodeState copy()
    {
        NodeState ret = new NodeState(this.id);
        ret.level = this.level;
        ret.visible = this.visible;
        ret.floats = this.floats.copy();
        // The HashMap copy constructor is shallow, so the original and the copy share the child
        // NodeState objects.
        ret.children = new HashMap<Integer, NodeState>(this.children);
        ret.items = this.items.copy();
        ret.points = this.points.copy();
        return ret;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        return this.copy();
    }

    final void setComponent(int index, int axis, int newValue)
    {
        // The triple is taken out through Struct.byVal, edited, and written back into the same
        // slot at the end, so the change reaches the list and not just the local copy.
        IntTriple v = Struct.byVal((IntTriple) this.points.elements[index]);
        if (axis == 0)
            v.first = newValue;
        else if (axis == 1)
            v.second = newValue;
        else if (axis == 2)
            v.third = newValue;
        else
            throw new IndexOutOfBoundsException();
        this.points.elements[index] = Struct.byVal(v);
    }

    /**
     * Axis 0, 1 or 2 selects first, second or third; any other axis throws
     * IndexOutOfBoundsException, and a bad index fails at the array access.
     */
    final int getComponent(int index, int axis)
    {
        IntTriple v = Struct.byVal((IntTriple) this.points.elements[index]);
        if (axis == 0)
            return v.first;
        if (axis == 1)
            return v.second;
        if (axis == 2)
            return v.third;
        throw new IndexOutOfBoundsException();
    }
}
