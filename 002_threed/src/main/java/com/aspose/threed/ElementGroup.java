package com.aspose.threed;

import java.io.IOException;

class ElementGroup extends Node2 {
   public int[] indices;
   public Node2[] children;

   /**
    * Marks the element as a group node; children stay null until assigned.
    */
   public ElementGroup() {
      this.children = null;
      this.nodeType = JtElementType.GROUP_NODE_ELEMENT;
   }

   @Override
   public void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
      visitor.visit(this, context);
   }
}
