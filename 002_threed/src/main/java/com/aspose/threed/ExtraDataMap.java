/*
 * Holds a string-keyed map of extra values as a JtElement, and reading passes both the element and
 * the reader to the visitor.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

final class ExtraDataMap extends JtElement {
  public HashMap<String, Object> entries = new HashMap<String, Object>();

  @Override
  public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
    visitor.visit(this, context);
  }
}
