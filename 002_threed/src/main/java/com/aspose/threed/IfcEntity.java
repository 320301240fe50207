/*
 * Holds one IFC entity record: its keyword, type name, owning ParseNode and attached nodes, plus
 * links that chain records together.
 */
package com.aspose.threed;

final class IfcEntity
{

    public String name;
    public String typeName;
    public ParseNode owner;
    public Node [] nodes;

    public IfcEntity next;
    public IfcEntity previous;

    final void push(IfcEntity he) {
        he.previous=next;
        next=he;
    }

    @Override
    public final String toString(){
        return String.format("%s(%s)", typeName, name);
    }
}
