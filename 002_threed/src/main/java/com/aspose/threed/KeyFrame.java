package com.aspose.threed;

/**
 * View of one key frame of a keyframe sequence; reads and writes go to the sequence's data.
 */
public class KeyFrame {
    final TemplateList<KeyFrameData> frames;
    /**
     * Position in the sequence, -1 once removed.
     */
    int index;

    KeyFrame(TemplateList<KeyFrameData> frames, int index) {
        this.frames = frames;
        this.index = index;
    }

    public double getTime() {
        return frames.get(index).time;
    }

    public void setTime(double value) {
        frames.get(index).time = value;
    }

    public float getValue() {
        return frames.get(index).value;
    }

    public void setValue(float value) {
        frames.get(index).value = value;
    }

    public Interpolation getInterpolation() {
        return frames.get(index).interpolation;
    }

    public void setInterpolation(Interpolation value) {
        frames.get(index).interpolation = value;
    }
}
