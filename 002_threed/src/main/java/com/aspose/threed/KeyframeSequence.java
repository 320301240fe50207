package com.aspose.threed;

import java.util.List;

/**
 * A sequence of key frames of one scalar value, kept sorted by time.
 */
public class KeyframeSequence extends A3DObject {
    TemplateList<KeyFrameData> keyFrameData = new TemplateList<KeyFrameData>();
    /**
     * Set while the sequence sits in an animation channel.
     */
    BindPoint bindPoint;
    private final Extrapolation preBehavior = new Extrapolation();
    private final Extrapolation postBehavior = new Extrapolation();

    public KeyframeSequence() {
        this("");
    }

    public KeyframeSequence(String name) {
        super(name);
    }

    public BindPoint getBindPoint() {
        return bindPoint;
    }

    @SuppressWarnings("unchecked")
    public List<KeyFrame> getKeyFrames() {
        return new KeyFrameList(keyFrameData);
    }

    /**
     * How values before the first key are given.
     */
    public Extrapolation getPreBehavior() {
        return preBehavior;
    }

    /**
     * How values after the last key are given.
     */
    public Extrapolation getPostBehavior() {
        return postBehavior;
    }

    public void add(double time, float value) {
        add(time, value, Interpolation.LINEAR);
    }

    /**
     * Adds a key frame, keeping the keys sorted by time; a key at an equal time goes after it.
     */
    public void add(double time, float value, Interpolation interpolation) {
        KeyFrameData key = new KeyFrameData();
        key.time = time;
        key.value = value;
        key.interpolation = interpolation;
        int i = keyFrameData.size();
        while (i > 0 && keyFrameData.get(i - 1).time > time)
            i--;
        if (i == keyFrameData.size())
            keyFrameData.add(key);
        else
            keyFrameData.add(i, key);
    }

    public void reset() {
        keyFrameData.clear();
    }

    /**
     * Gives the value at the given time: linear between keys unless the earlier key is CONSTANT,
     * and by the pre/post behaviours outside the keys. An empty sequence gives 0.
     */
    public float evaluate(double time) {
        int n = keyFrameData.size();
        if (n == 0)
            return 0f;
        KeyFrameData first = keyFrameData.get(0);
        KeyFrameData last = keyFrameData.get(n - 1);
        double span = last.time - first.time;
        Extrapolation ex = time < first.time ? preBehavior : time > last.time ? postBehavior : null;
        if (ex != null && ex.getType() == ExtrapolationType.CYCLE && span > 0)
            time = first.time + (((time - first.time) % span) + span) % span;
        else if (ex != null && ex.getType() == ExtrapolationType.GRADIENT && n > 1) {
            KeyFrameData a = keyFrameData.get(time < first.time ? 0 : n - 2);
            KeyFrameData b = keyFrameData.get(time < first.time ? 1 : n - 1);
            return (float) (a.value + (b.value - a.value) * (time - a.time) / (b.time - a.time));
        }
        if (time <= first.time)
            return first.value;
        for (int i = 1; i < n; i++) {
            KeyFrameData b = keyFrameData.get(i);
            if (time < b.time) {
                KeyFrameData a = keyFrameData.get(i - 1);
                if (a.interpolation == Interpolation.CONSTANT)
                    return a.value;
                return (float) (a.value + (b.value - a.value) * (time - a.time) / (b.time - a.time));
            }
        }
        return last.value;
    }

    /**
     * The earliest time of the next pending key over the channels, where indices[i] is the next
     * key of channel i; -1 when every channel has used up its keys.
     */
    static double findMinTime(int[] indices, AnimationChannel[] channels) {
        double min = -1;
        for (int i = 0; i < channels.length; i++) {
            KeyframeSequence seq = channels[i] == null ? null : channels[i].getKeyframeSequence();
            if (seq == null || indices[i] >= seq.keyFrameData.size())
                continue;
            double t = seq.keyFrameData.get(indices[i]).time;
            if (min < 0 || t < min)
                min = t;
        }
        return min;
    }

    /**
     * Converts the Euler angle channels named X, Y and Z, any of which may be absent (in degrees when degrees is set, else radians) into
     * quaternion sequences W, X, Y, Z, with one key at every key time of the channels. A channel
     * without keys contributes its default value.
     */
    static KeyframeSequence[] create(boolean degrees, AnimationChannel[] channels) {
        KeyframeSequence[] ret = new KeyframeSequence[4];
        for (int i = 0; i < 4; i++)
            ret[i] = new KeyframeSequence();
        int[] indices = new int[channels.length];
        double[] angles = new double[3];
        for (double t = findMinTime(indices, channels); t >= 0; t = findMinTime(indices, channels)) {
            for (int c = 0; c < channels.length; c++) {
                if (channels[c] == null)
                    continue;
                KeyframeSequence seq = channels[c].getKeyframeSequence();
                Object def = channels[c].getDefaultValue();
                int axis = channels[c].getName().charAt(0) - 'X';
                angles[axis] = seq != null && seq.keyFrameData.size() > 0 ? seq.evaluate(t)
                        : def instanceof Number ? ((Number) def).doubleValue() : 0.0;
                if (degrees)
                    angles[axis] = Math.toRadians(angles[axis]);
                if (seq != null && indices[c] < seq.keyFrameData.size() && seq.keyFrameData.get(indices[c]).time <= t)
                    indices[c]++;
            }
            Quaternion q = Quaternion.fromEulerAngle(angles[0], angles[1], angles[2]);
            ret[0].add(t, (float) q.w);
            ret[1].add(t, (float) q.x);
            ret[2].add(t, (float) q.y);
            ret[3].add(t, (float) q.z);
        }
        return ret;
    }
}
