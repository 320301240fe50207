/*
 * Mutable holder for one TrackEntry reference that can be shared and replaced.
 */
package com.aspose.threed;

final class TargetHolder {
    private TrackEntry target;

    public final TrackEntry getTarget() {
        return target;
    }

    public final void setTarget(TrackEntry value) {
        target = value;
    }
}
