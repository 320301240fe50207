/*
 * Groups small helpers shared by the bit decoders: a mutable state index, a clamp for the rANS
 * precision, and a ProbRange value pair.
 */
package com.aspose.threed;

import java.io.Serializable;

class LzmaBase {

  /** LZMA decoder state 0..11; below 7 the last packet was a literal. */
  static final class StateIndex {
    int value;
  }

  /**
   * Returns one and a half times value using integer division, clamped to the range 12..20. For
   * example, 10 gives 15, 4 gives 12 (6 raised to the minimum), and 16 gives 20 (24 cut down to
   * the maximum).
   */
  public static int computeRansPrecision(int value) {
    if (3 * value / 2 < 12) {
      return 12;
    }
    if (3 * value / 2 > 20) {
      return 20;
    }
    return 3 * value / 2;
  }

  /**
   * A value pair of a probability and a cumulative probability, and equals and hashCode both
   * compare the two fields.
   */
  public final static class ProbRange implements Struct, Serializable {
    public int probability;
    public int cumulativeProbability;

    @Override
    public final String toString() {
      return String.format("prob = %d, cumProb=%d", this.probability, this.cumulativeProbability);
    }

    static final long serialVersionUID = 2033582836L;


    public ProbRange() {
    }

    private ProbRange(ProbRange structure) {
      this.probability = structure.probability;
      this.cumulativeProbability = structure.cumulativeProbability;
    }

    @Override
    public final int hashCode() {
      HashBuilder builder = new HashBuilder();
      builder.append(this.probability);
      builder.append(this.cumulativeProbability);
      return builder.hashCode();
    }

    @Override
    public final boolean equals(Object value) {
      if ((value instanceof ProbRange) == false) {
        return false;
      }
      ProbRange typedValue = (ProbRange) value;
      if (this.probability != typedValue.probability) {
        return false;
      }
      if (this.cumulativeProbability != typedValue.cumulativeProbability) {
        return false;
      }
      return true;
    }

    @Override
    public final Object clone() {
      return new ProbRange(this);
    }

    @Override
    public final void copyFrom(Object value) {
      // The cast comes first, so an argument of another type throws ClassCastException. A null
      // argument leaves this instance unchanged.
      ProbRange typedValue = ((ProbRange) value);
      if (typedValue == null) {
        return;
      }
      this.probability = typedValue.probability;
      this.cumulativeProbability = typedValue.cumulativeProbability;
    }
  }
}
