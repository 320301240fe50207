/*
 * Record of six short slots and an ElementRecord array with value semantics: equals compares each
 * slot and the array element by element, and assignFrom, clone and copyFrom copy the slots into
 * another instance. Every copy made here shares the same entries array, so a change to an element
 * through one copy is seen through all of them. The static factory creates and copies arrays of
 * these records for ArrayFactory users.
 */
package com.aspose.threed;

import java.io.Serializable;

final class ClodResolutionStep implements Struct, Serializable {
    static final long serialVersionUID = 900097055L;
    public short slot0;
    public short slot1;
    public short slot2;
    public short slot3;
    public short slot4;
    public short slot5;
    /**
     * Copied by reference in assignFrom and the copy constructor. equals uses Arrays.equals, so
     * two null arrays match, and so do equal-length arrays whose elements are pairwise equal.
     */
    public ElementRecord[] entries;

    public ClodResolutionStep() {
    }

    /**
     * Reached only through clone, which returns a new instance with the same slot values and the
     * same entries reference.
     */
    private ClodResolutionStep(ClodResolutionStep source) {
        this.slot0 = source.slot0;
        this.slot1 = source.slot1;
        this.slot2 = source.slot2;
        this.slot3 = source.slot3;
        this.slot4 = source.slot4;
        this.slot5 = source.slot5;
        this.entries = source.entries;
    }

    public final void assignFrom(ClodResolutionStep value) {
        // A null argument leaves every field unchanged instead of throwing.
        if (value == null) {
            return;
        }
        this.slot0 = value.slot0;
        this.slot1 = value.slot1;
        this.slot2 = value.slot2;
        this.slot3 = value.slot3;
        this.slot4 = value.slot4;
        this.slot5 = value.slot5;
        this.entries = value.entries;
    }

    @Override
    public final int hashCode() {
        final HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.slot0);
        hash.append(this.slot1);
        hash.append(this.slot2);
        hash.append(this.slot3);
        hash.append(this.slot4);
        hash.append(this.slot5);
        hash.append(this.entries);
        return hash.hashCode();
    }

    @Override
    public final boolean equals(final Object obj) {
        // Also rejects null, since instanceof is false for it.
        if (!(obj instanceof ClodResolutionStep)) {
            return false;
        }
        final ClodResolutionStep other_ = (ClodResolutionStep) obj;
        if (this.slot0 != other_.slot0) {
            return false;
        }
        if (this.slot1 != other_.slot1) {
            return false;
        }
        if (this.slot2 != other_.slot2) {
            return false;
        }
        if (this.slot3 != other_.slot3) {
            return false;
        }
        if (this.slot4 != other_.slot4) {
            return false;
        }
        if (this.slot5 != other_.slot5) {
            return false;
        }
        if (!java.util.Arrays.equals(this.entries, other_.entries)) {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone() {
        return new ClodResolutionStep(this);
    }

    @Override
    public final void copyFrom(final Object obj) {
        // A non-ClodResolutionStep argument throws ClassCastException; null is a no-op.
        this.assignFrom((ClodResolutionStep) obj);
    }
    /**
     * Value factory for ClodResolutionStep: pre-filled createArray, fresh newElement, Struct.byVal per
     * element in copyOf.
     */
    public static final ArrayFactory<ClodResolutionStep> clodResolutionStepFactory = new ArrayFactory<ClodResolutionStep>() {
        @Override
        public final Object createArray(int k) {
            ClodResolutionStep[] clodResolutionSteps = new ClodResolutionStep[k];
            // Every slot gets a new instance, so no element of the returned array is null.
            for (int i = 0; i < clodResolutionSteps.length; i++) {
                clodResolutionSteps[i] = new ClodResolutionStep();
            }
            return clodResolutionSteps;
        }

        @Override
        public final Class<ClodResolutionStep> elementType() {
            return ClodResolutionStep.class;
        }

        @Override
        public final Object newElement() {
            return new ClodResolutionStep();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            ClodResolutionStep[] clodResolutionSteps = new ClodResolutionStep[source.length];
            for (int i = 0; i < source.length; i++) {
                // A source element of another type throws ClassCastException here.
                clodResolutionSteps[i] = Struct.byVal((ClodResolutionStep) source[i]);
            }
            return clodResolutionSteps;
        }
    };
}
