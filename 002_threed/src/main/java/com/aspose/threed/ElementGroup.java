/*
 * A group node in the Jt element graph with child node references and an index array; read hands
 * this element to the visitor's overload for its type.
 */
package com.aspose.threed;

import java.io.IOException;

class ElementGroup extends JtGraphNode {
   public int[] indices;
   public JtGraphNode[] children;

   public ElementGroup() {
      this.children = null;
      this.nodeType = JtElementType.GROUP_NODE_ELEMENT;
   }

   @Override
   public void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
      visitor.visit(this, context);
   }
}
