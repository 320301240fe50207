package com.aspose.threed;

/**
 * Base node element of the logical scene graph: its flags, the object ids of its attribute
 * elements and, once the importer resolves them, the attributes themselves.
 */
abstract class JtGraphNode extends JtElement {
    public int flags;
    public int[] attributeIds;
    public JtAttributeElement[] geometries;

    /**
     * The node's name is its "JT_PROP_NAME" string property, or null when it has none.
     */
    public final String getName() {
        PostActionBase name = findPropertyValue("JT_PROP_NAME");
        return name instanceof StringElement ? ((StringElement) name).value : null;
    }
}
