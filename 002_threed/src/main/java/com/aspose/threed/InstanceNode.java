package com.aspose.threed;

import java.io.IOException;

/**
 * Node that places another node of the graph again; childIndex is the object id of that node.
 */
final class InstanceNode extends JtGraphNode {
    public int childIndex;

    public InstanceNode() {
        this.nodeType = JtElementType.INSTANCE_NODE_ELEMENT;
    }

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader reader) throws IOException {
        visitor.visit(this, reader);
    }
}
