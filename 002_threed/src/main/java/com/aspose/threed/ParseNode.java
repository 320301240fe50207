package com.aspose.threed;

/**
 * Node of a parse tree linked by first child and next sibling. Each node wraps a scene Node that
 * linkChildren attaches to its parent.
 */
final class ParseNode
{

    public ParseNode() {

        try {
            this.node = new Node();

        } catch (Exception exception) {
            throw new RuntimeException (exception);
        }
    }

    /**
     First child of this ParseNode.
    */
    public ParseNode firstChild;

    public ParseNode nextSibling;

    /**
     The parent node of this node.
    */
    public ParseNode parent;

    /**
     A Node converted from this node in Ifc format.
    */
    public Node node;
    public AxisPlacement placement;

    /**
     Put valid nodes together to form a tree.
    */
    final void linkChildren(IfcContext context) {
        ParseNode n=firstChild;
        while(n!=null){
            context.getHeader().addChild(node, n.node);
            // Depth first: a child is added to this node before its own children are linked to it.
            n.linkChildren(context);
            n=n.nextSibling;
        }
    }
}
