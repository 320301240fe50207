package com.aspose.threed;

import java.io.IOException;

final class TransformMatrixElement extends GeometryElement {
   public Matrix4 matrix = new Matrix4();

   @Override
   public final void accept(Visitor visitor, VisitContext context) throws IOException {
      visitor.visit(this, context);
   }

   @Override
   public final void apply(ImportContext2 context, Node node) {
      // Sets the node's transform matrix directly from this element's matrix.
      node.getTransform().setTransformMatrix(this.matrix);
   }
}
