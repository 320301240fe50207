package com.aspose.threed;

import java.util.List;

public class AnimationClip extends SceneObject {
    /**
     * Adding a node through this list sets its owner to this clip, and removing it clears the
     * owner.
     */
    private final ObservableList<AnimationNode> animations = new ObservableList<AnimationNode>(1);

    /**
     * Create an instance of AnimationClip object.
     */
    public AnimationClip() {
        this("");
    }

    /**
     * Create an instance of AnimationClip object with specified name.
     *
     * @param name The name of the AnimationClip object.
     */
    public AnimationClip(String name) {
        super(name);
        // Only the node added or removed is updated. Owners of its sub animations are left as they
        // were.
        this.animations.listener = new ListChangeListener() {
            @Override
            public void onListChanged(ObservableList source, ChangeType changeType, int index, Object value) {
                if (changeType == ChangeType.ADD) {
                    ((AnimationNode) value).owner = AnimationClip.this;
                } else if (changeType == ChangeType.REMOVE) {
                    ((AnimationNode) value).owner = null;
                }
            }
        };
        // The description starts as an empty string rather than null.
        this.setDescription("");
    }

    /**
     * Gets the animation node collection in this AnimationClip.
     *
     * @return The animation node collection in this AnimationClip.
     */
    public List<AnimationNode> getAnimations() {
        return this.animations;
    }

    private String description;

    public String getDescription() {
        return this.description;
    }

    /**
     * Set the description of the animation.
     *
     * @param value The description of the animation
     */
    public void setDescription(String value) {
        this.description = value;
    }

    private double start;

    public double getStart() {
        return this.start;
    }

    /**
     * Set the start time of the animation clip.
     *
     * @param value The start time of the animation clip.
     */
    public void setStart(double value) {
        this.start = value;
    }

    private double stop;

    /**
     * @return The stop time of the animation clip.
     */
    public double getStop() {
        return this.stop;
    }

    /**
     * Set stop time of the animation clip.
     *
     * @param value The stop time of the animation clip.
     */
    public void setStop(double value) {
        this.stop = value;
    }

    /**
     * Create an instance of AnimationNode with specified name.
     *
     * @param nodeName The name of the animation node.
     * @return The new instance of AnimationNode.
     */
    public AnimationNode createAnimationNode(String nodeName) {
        AnimationNode node = new AnimationNode(nodeName);
        // Goes through the observable list so the listener assigns this clip as the owner.
        this.getAnimations().add(node);
        return node;
    }
}
