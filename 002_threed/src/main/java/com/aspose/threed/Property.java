/*
 * Base for a named value attached to an A3DObject owner. Subclasses supply the value and its type,
 * while this class keeps the name, a hash of it computed once in the constructor, and a singly
 * linked list of named extra values. Animation lookups hand the owner and name to an
 * AnimationNode.
 */
package com.aspose.threed;

public abstract class Property {
    String name;
    /**
     * PropertyCollection sorts and searches properties by this key, so it must stay in step with
     * name.
     */
    int nameKey;

    byte kind;

    A3DObject owner;

    LinkedNodeList<BindPoint> bindPoints;

    private ExtraNode extras;

    public abstract Object getValue();

    public abstract void setValue(Object value);

    public Object getExtra(String name) {
        if (name == null) {
            throw new IllegalArgumentException("Argument name cannot be null");
        }

        // check user's data

        ExtraNode node = findExtra(name);
        if (node != null) {
            return node.value;
        }
        return null;
    }

    /**
     * Linear scan starting from the most recently added node, comparing names with
     * PathUtils.areEqual. An empty name never matches, so getExtra("") returns null instead of
     * throwing.
     */
    private ExtraNode findExtra(String name) {
        if (name.length() == 0) {
            return null;
        }

        ExtraNode node = extras;
        while (node != null) {
            if (PathUtils.areEqual(node.name, name)) {
                return node;
            }
            node = node.next;
        }
        return null;
    }


    public void setExtra(String name, Object value) {
        if (name == null) {
            throw new IllegalArgumentException("Argument name cannot be null");
        }

        if (name.length() == 0) {
            throw new IllegalArgumentException("Extra data's name cannot be empty.");
        }

        ExtraNode node = findExtra(name);
        // for new key, prepend to linked list
        // for exist key, just override its value
        if (node == null) {
            node = new ExtraNode();
            node.name = name;
            node.next = this.extras;
            this.extras = node;
        }
        // Setting null keeps the node, so a later getExtra returns null just as it would for a
        // missing name.
        node.value = value;
    }

    public String getName() {
        return name;
    }

    public abstract Class<?> getValueType();

    public BindPoint getBindPoint(AnimationNode anim, boolean create) {
        // The property is identified to the animation only by its owner and name.
        return anim.getBindPoint(owner, name, create);
    }

    public KeyframeSequence getKeyframeSequence(AnimationNode anim, boolean create) {
        return anim.getKeyframeSequence(owner, name, create);
    }

    protected Property(A3DObject owner, String name) {
        this.name = name;
        this.owner = owner;
        this.nameKey = ValueHelpers.hashString(name);
    }

    @Override
    public String toString() {
        return String.format("%s=%s", name, getValue());
    }
}
