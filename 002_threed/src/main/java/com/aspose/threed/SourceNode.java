/*
 * Base class for typed import nodes that take properties by path and link into a tree through
 * attachTo. Its property setters and build hook do nothing and getTypeName returns an empty
 * string, so each subclass overrides only the parts it handles.
 */
package com.aspose.threed;

class SourceNode {
    private String name;

    public final String getName() {
        return this.name;
    }
    private String type;

    public final String getType() {
        return this.type;
    }
    private SourceNode parent;

    public final SourceNode getParent() {
        return this.parent;
    }
    private LinkedNodeList<SourceNode> children;

    public SourceNode(String type) {
        this.children = new LinkedNodeList<SourceNode>();
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProperty(ObjectPath path, Object val) throws ImportException {
    }

    public String getTypeName(ObjectPath path) {
        return "";
    }

    public void build(MayaCommandImporter importer) {
    }

    public void setIntProperty(ObjectPath path, int val) {
    }

    public void setLinkProperty(ObjectPath path, NodeConnection nc) {
    }

    /**
     * Sets the parent and appends this node to the parent's children; an earlier parent's child
     * list is not changed.
     */
    public final void attachTo(SourceNode node) {
        this.parent = node;
        node.children.appendValue(this);
    }
}
