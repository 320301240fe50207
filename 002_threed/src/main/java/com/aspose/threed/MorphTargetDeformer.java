/*
 * Reads and writes shape weights across a list of morph target channels. get and set call
 * findChannel, which scans the channels in order and reports the owning channel and the target's
 * index in it through a one-element array.
 */
package com.aspose.threed;

public class MorphTargetDeformer extends Deformer {
    private final java.util.ArrayList<MorphTargetChannel> channels = new java.util.ArrayList<MorphTargetChannel>();

    public MorphTargetDeformer(String name) {
        super(name);
    }

    public MorphTargetDeformer() {
        this("");
    }

    public double get(Shape target) {
        double rv = 0.0;
        int[] idx = new int[1];
        MorphTargetChannel ch = findChannel(target, idx);
        // A target that is in no channel reads as 0.0.
        if (ch != null)
            rv = ch.weights.data[idx[0]];

        return rv;
    }

    public void set(Shape target, double value) {
        int[] idx = new int[1];
        MorphTargetChannel ch = findChannel(target, idx);
        if (ch != null) {
            ch.weights.replaceAt(idx[0], value);
        } else {
            // An unknown target gets its weight through MorphTargetChannel.setWeight on the first
            // channel, and a channel is created first if there are none.
            if (!channels.isEmpty())
                ch = channels.get(0);
            else {
                ch = new MorphTargetChannel();
                channels.add(ch);
            }
            ch.setWeight(target, value);
        }
    }

    private MorphTargetChannel findChannel(Shape target, int[] index) {
        MorphTargetChannel rv = null;
        // The first channel that holds the target wins; index[0] is set to -1 when no channel
        // does.
        for (MorphTargetChannel ch : channels) {
            int idx = ch.targets.indexOf(target);
            if (idx != (-1)) {
                index[0] = idx;
                rv = ch;
                break;
            }
        }
        if (rv == null) {
            index[0] = -1;
        }
        return rv;
    }

    public java.util.List<MorphTargetChannel> getChannels() {
        return channels;
    }
}
