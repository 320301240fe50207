package com.aspose.threed;

import java.io.IOException;

class ElementGroup extends NamedElement {
   public int[] indices;
   public NamedElement[] children;

   /**
    * Marks the element as a group node; children stay null until assigned.
    */
   public ElementGroup() {
      this.children = null;
      this.type = MetaDataNodeConstants.GROUP_NODE_ELEMENT;
   }

   @Override
   public void accept(Visitor visitor, VisitContext context) throws IOException {
      visitor.visit(this, context);
   }
}
