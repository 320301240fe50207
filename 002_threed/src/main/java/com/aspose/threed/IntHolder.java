/*
 * A mutable box around one int, so a method can hand a value back through a parameter.
 */
package com.aspose.threed;

final class IntHolder {
  public int value;
}
