/*
 * Holds a binding's name, its owning element, its source range and its attribute map. Each field
 * is set once in the constructor.
 */
package com.aspose.threed;

import java.util.HashMap;

/**
 * A reference or payload: asset path, target prim, layer offset and custom data.
 */
final class NodeBinding {
    private final String name;
    private final ElementNode owner;
    private final Range range;
    private final HashMap<String, Object> attributes;

    public NodeBinding(String name, ElementNode owner, Range range, HashMap<String, Object> attributes) {
        this.name = name;
        this.owner = owner;
        this.range = range;
        // The map is kept by reference and not copied, so later changes made by the caller show
        // through getAttributes.
        this.attributes = attributes;
    }

    public String getName() {
        return name;
    }

    public ElementNode getOwner() {
        return owner;
    }

    public Range getRange() {
        return range;
    }

    public HashMap<String, Object> getAttributes() {
        return attributes;
    }
}
