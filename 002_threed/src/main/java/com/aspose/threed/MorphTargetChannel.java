package com.aspose.threed;

import java.util.List;

public class MorphTargetChannel extends A3DObject {
    /**
     * Default weight of morph target channel.
     */
    public static final double DEFAULT_WEIGHT = 0;

    /**
     * Weights are kept in step with targets by position: the weight at i belongs to the target at
     * i.
     */
    WeightList weights;

    public List<Double> getWeights() {
        return weights;
    }

    /**
     * Whether every target has its weight.
     */
    final boolean hasValidWeights() {
        return weights != null && weights.size() == targets.size();
    }

    private double channelWeight;

    /**
     * Blending weight for the channel.
     */
    public double getChannelWeight() {
        return channelWeight;
    }

    public void setChannelWeight(double value) {
        channelWeight = value;
    }

    ObservableList<Shape> targets;

    public List<Shape> getTargets() {
        return targets;
    }

    public MorphTargetChannel(String name) {
        super(name);
        try {
            weights = new WeightList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        targets = new ObservableList<Shape>();
        // keeps the weight list in step with the target list
        targets.listener = new ListChangeListener<Shape>() {
            @Override
            public final void onListChanged(ObservableList<Shape> sender, ChangeType ct, int position, Shape item) {
                Shape go = item;
                switch (ct) {
                    case ADD :
                        {
                            // Weight 1 is placed at the new target's position, shifting later
                            // weights up by one. Adding a third target at position 2 with two
                            // weights appends one.
                            if (position < MorphTargetChannel.this.weights.size()) {
                                MorphTargetChannel.this.weights.add(position, 1.0);
                            } else if (position == MorphTargetChannel.this.weights.size()) {
                                MorphTargetChannel.this.weights.append(1);
                            }
                            break;
                        }
                    case REMOVE :
                        {
                            // The weight at the same position is removed so the two lists stay
                            // aligned.
                            MorphTargetChannel.this.weights.removeAt(position);
                            break;
                        }
                }
            }
        };
    }

    public MorphTargetChannel() {
        this("");
    }

    public double get(Shape target) {
        return getWeight(target);
    }

    public void set(Shape target, double value) {
        setWeight(target, value);
    }

    /**
     * Get the weight of a shape.
     *
     * @param target
     * 		The shape to query for the weight
     * @return The weight of the shape. This method will return DEFAULT_WEIGHT if `target` is not found.
     */
    public double getWeight(Shape target) {
        if (target == null) {
            throw new IllegalArgumentException("Argument target cannot be null");
        }
        int idx = this.targets.indexOf(target);
        if (idx == (-1)) {
            return MorphTargetChannel.DEFAULT_WEIGHT;
        }
        // Reads by target position, which relies on both lists staying aligned.
        return this.weights.data[idx];
    }

    /**
     * Set the weight of a shape. If the target shape is not in current channel, the weight is appended.
     *
     * @param target
     * 		The shape to set the weight.
     * @param weight
     * 		The value to set the weight of the shape.
     */
    public void setWeight(Shape target, double weight) {
        if (target == null) {
            throw new IllegalArgumentException("Argument target cannot be null");
        }
        int idx = this.targets.indexOf(target);
        // An unknown target only gets a weight appended; it is not added to targets.
        if (idx == (-1)) {
            this.weights.append(weight);
        } else {
            this.weights.replaceAt(idx, weight);
        }
    }

    /**
     * Set the weight of a shape to 1.
     *
     * @param target
     * 		The shape to set the weight.
     */
    public void setWeight(Shape target) {
        // 1.0F widens exactly to 1.0.
        setWeight(target, 1.0F);
    }
}
