/*
 * Maps integer steps to floats by the increment range / max; when max is not positive, the step
 * stays 0.
 */
package com.aspose.threed;

final class ScaledStep {
    private float step;

    public ScaledStep(float range, int max) {
        if (max > 0) {
            this.step = range / max;
        }
    }

    public final float scale(int value) {
        return value * this.step;
    }
}
