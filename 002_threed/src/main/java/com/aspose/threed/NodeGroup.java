/*
 * Named A3DObject holding a list of Node children, empty at first, plus a scale vector set to 0.8
 * on each axis when the group is built. getChildren returns the list itself, so callers edit the
 * group's children directly.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.Collection;

class NodeGroup extends A3DObject
{
    private  Vector3 scale = new Vector3();

    private ArrayList<Node> children;

    public NodeGroup(String groupName)
    {
        super(groupName);


        scale.copyFrom(new Vector3(0.8, 0.8, 0.8));
        this.children = new ArrayList<Node>(0);
    }

    public final Collection<Node> getChildren()
    {
        return this.children;
    }
}
