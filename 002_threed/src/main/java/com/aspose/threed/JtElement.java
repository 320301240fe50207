/*
 * Abstract base for JT elements. Each element carries a node type that defaults to
 * BASE_NODE_ELEMENT, an ObjectHeader, an index of -1 until assigned, and a property-table list
 * that starts empty. Each subclass fills itself in through read, given a visitor and a
 * JtBinaryReader.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;

abstract class JtElement {
    protected JtElementType nodeType = JtElementType.BASE_NODE_ELEMENT;
    public ObjectHeader metadata;

    private A3DObject object;
    public int index;

    public final A3DObject getObject() {
        return this.object;
    }

    public final JtElementType getNodeType() {
        return nodeType;
    }

    private ArrayList<JtPropertyTable> propertyTables;

    public final ArrayList<JtPropertyTable> getPropertyTables() {
        return this.propertyTables;
    }


    /**
     * Returns the value of name in the first property table that has it, so table order decides
     * ties; otherwise null.
     */
    public final PostActionBase findPropertyValue(String name) {
        PostActionBase value = null;
        for (int i = 0; i < propertyTables.size(); i++) {
            // One-element array used as the out parameter of FileExtensions.findValue.
            PostActionBase[] found = new PostActionBase[] { value };
            if (FileExtensions.findValue(propertyTables.get(i).properties,name, found)) {
                value = found[0];
                return value;
            }
        }

        return (PostActionBase) null;
    }


    public abstract void read(JtElementVisitor visitor, JtBinaryReader visit_context) throws IOException;
    public JtElement() {
        this.index = -1;
        // Created here, so findPropertyValue can iterate without a null check and returns null
        // when no table has been added.
        propertyTables = new ArrayList<JtPropertyTable>();
    }
}
