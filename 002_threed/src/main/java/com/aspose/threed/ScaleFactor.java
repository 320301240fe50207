/*
 * Maps floats to ints with a fixed factor, max_value divided by max_float_value, rounding to the
 * nearest int.
 */
package com.aspose.threed;

import java.io.Serializable;

final class ScaleFactor implements Struct, Serializable {
  private float factor;
  static final long serialVersionUID = 848513964L;


  /**
   * For example, 2.0 and 1000 give a factor of 500, so scale(0.1234f) is floor(61.7 + 0.5) = 62.
   * The division is a float division, so a max_float_value of zero gives an infinite or NaN
   * factor.
   */
  public ScaleFactor(float max_float_value, int max_value) {
    this.factor = max_value / max_float_value;
  }

  /**
   * Scale from float to I32
   */
  public final int scale(float value) {
    // Adding 0.5 before floor rounds halves upward, so -1.5 at factor 1 maps to -1. The int cast
    // clamps to the int limits and turns NaN into 0.
    return (int) Math.floor((value * factor) + 0.5f);
  }

  /**
   * Leaves factor at 0, so every scale result is 0.
   */
  public ScaleFactor() {
  }

  private ScaleFactor(ScaleFactor copyFrom) {
    this.factor = copyFrom.factor;
  }

  @Override
  public final int hashCode() {
    HashBuilder builder = new HashBuilder();
    builder.append(this.factor);
    return builder.hashCode();
  }

  @Override
  public final boolean equals(Object value) {
    if ((value instanceof ScaleFactor) == false) {
      return false;
    }
    ScaleFactor typedValue = (ScaleFactor) value;
    if (this.factor != typedValue.factor) {
      return false;
    }
    return true;
  }

  @Override
  public final Object clone() {
    return new ScaleFactor(this);
  }

  @Override
  public final void copyFrom(Object value) {
    // The cast comes first, so an argument of another type throws ClassCastException, and a null
    // argument leaves the factor unchanged.
    ScaleFactor typedValue = ((ScaleFactor) value);
    if (typedValue == null) {
      return;
    }
    this.factor = typedValue.factor;
  }
}
