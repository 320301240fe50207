package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A path in a crate container: the pseudo root (kind 0), a prim (kind 1) or a property (kind 3).
 */
final class ElementNode {
    CrateContainer layer;
    String name;
    String typeName;
    int kind;
    int flags;
    int position;
    ElementNode parent;
    HashMap<String, ElementNode> children = new HashMap<String, ElementNode>();
    ArrayList<ElementNode> childList = new ArrayList<ElementNode>();
    SpecEntry propertyRange;
    PropertyNode lastEntry;

    public ElementNode(CrateContainer layer, String name, int kind) {
        this.layer = layer;
        this.name = name;
        this.kind = kind;
    }

    /**
     * Adds a field in front of the pending list; the type keeps the array flag in bit 7.
     */
    final PropertyNode addRecord(String key, int type, boolean isArray) {
        PropertyNode entry = new PropertyNode();
        entry.key = key;
        entry.kind = isArray ? type | 0x80 : type;
        entry.next = lastEntry;
        lastEntry = entry;
        return entry;
    }

    final UsdCrateField findProperty(String key) {
        if (propertyRange == null) {
            return null;
        }
        UsdCrateField field;
        for (int i = propertyRange.index; (field = layer.fieldList.get(i)) != null; i++) {
            if (key.equals(field.name)) {
                return field;
            }
        }
        return null;
    }

    final ElementNode findChild(String key) {
        return children == null ? null : children.get(key);
    }
}
