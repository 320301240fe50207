/*
 * Keeps each child node's parentNode pointing at the node that owns this list. Adding a node first
 * detaches it from any previous parent, then links it here and attaches it to this parent's scene;
 * removing one or all nodes clears the back reference.
 */
package com.aspose.threed;

final class ChildNodeList extends ObservableList
{
    private Node parent;
    
    public ChildNodeList(final Node parent) {
        this.parent = parent;
    }
    
    @Override
    protected final void notifyRemoveAll() {
        for (int i = 0; i < this.size(); ++i) {
            ((Node)this.items.get(i)).parentNode = null;
        }
    }
    
    @Override
    protected final void notifyRemove(final int n, final Object o) {
        ((Node)o).parentNode = null;
    }
    
    @Override
    protected final void notifyAdd(final int n, final Object o) {
        final Node node = (Node)o;
        if (node.parentNode != null) {
            // Removing the node from the old parent's list makes that list clear parentNode, so
            // the reference must be set after this call.
            node.parentNode.getChildNodes().remove(node);
        }
        node.parentNode = this.parent;
        node.attachToScene(this.parent.scene);
    }
}
