/*
 * Jt attribute element carrying a 4x4 transform. read hands the element to the visitor's matching
 * overload, and applyTo sets matrix on the node's transform, so whatever matrix holds at that time
 * is what gets applied.
 */
package com.aspose.threed;

import java.io.IOException;

final class TransformMatrixElement extends JtAttributeElement {
   public Matrix4 matrix = new Matrix4();

   @Override
   public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
      visitor.visit(this, context);
   }

   @Override
   public final void applyTo(JtFileImporter context, Node node) {
      node.getTransform().setTransformMatrix(this.matrix);
   }
}
