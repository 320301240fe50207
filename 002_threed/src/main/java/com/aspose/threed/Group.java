package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents an object in scene tree. A group of objects. It contains multiple sub-objects or entities.
 * In the 3D scene, group is not directly visible, but it is helpful to organize in an easy way.
 * For example, a tree could be made up of trunk and leaf, then trunk and leaf are two objects in the group.
 */
public class Group extends A3DObject {
    /**
     * Package-private and never assigned in this class, so getParent returns null until code in
     * this package sets it.
     */
    Group _parent;
    private GroupChildList _groups;
    private ArrayList<Node> nodes;

    public Group(String name) {
        super(name);
        this.nodes = new ArrayList<Node>();
        this._groups = new GroupChildList(this);
    }

    /**
     * Make a empty group without name.
     */
    public Group() {
        this("");
    }

    public Group getParent() {
        return this._parent;
    }

    /**
     * Gets the child groups.
     * @return
     */
    public List<Group> getGroups() {
        // Returns the live child list, so changes made by the caller change this group.
        return this._groups;
    }

    /**
     * Gets the scene nodes.
     * @return
     */
    public List<Node> getNodes() {
        // Returns the backing list itself, not a copy.
        return this.nodes;
    }

    @Override
    public String toString() {
        return String.format("Group %s", this.getName());
    }
}
