package com.aspose.threed;

import java.util.ArrayList;
import java.util.List;

public class AnimationNode extends A3DObject {
    private final ArrayList<BindPoint> bindPoints;

    /**
     * The bind points attached to the animation node.
     *
     * @return The bind points attached to the animation node.
     */
    public List<BindPoint> getBindPoints() {
        return this.bindPoints;
    }

    private final ObservableList<AnimationNode> subAnimations = new ObservableList<AnimationNode>();

    /**
     * Set when the node is added to a clip or to another node's sub animations, and null after
     * removal.
     */
    AnimationClip owner;

    /**
     * Gets a list of sub animations.
     *
     * @return A list of sub animations.
     */
    public List<AnimationNode> getSubAnimations() {
        return this.subAnimations;
    }

    /**
     * Create an instance of AnimationNode with the specified name.
     *
     * @param name The name of the animation node.
     */
    public AnimationNode(String name) {
        super(name);
        this.bindPoints = new ArrayList<BindPoint>(1);
        // A sub animation copies this node's owner at the moment it is added. Later changes to
        // this node's owner do not reach it.
        this.subAnimations.listener = new ListChangeListener() {
            @Override
            public void onListChanged(ObservableList source, ChangeType changeType, int index, Object value) {
                if (changeType == ChangeType.ADD)
                    ((AnimationNode) value).owner = AnimationNode.this.owner;
                else if (changeType == ChangeType.REMOVE)
                    ((AnimationNode) value).owner = null;
            }
        };
    }

    /**
     * Create an instance of AnimationNode without specified name.
     */
    public AnimationNode() {
        this("");
    }

    /**
     * Find the bind point in this animation node.
     *
     * @param target       The target bind with the bind point
     * @param propertyName The name of the property which the bind point is bound to
     * @return The found bind point.
     * @remark Only the bind point created or attached with the property specified
     * by the curve name and owner property will be retrieved
     */
    public BindPoint findBindPoint(A3DObject target, String propertyName) {
        if (propertyName == null)
            return null;

        // Matches by identity of the property's owner and by bind point name. A null name matches
        // nothing, and the first match wins when there are duplicates.
        for (BindPoint point : this.bindPoints) {
            if ((point.getProperty().owner == target) && propertyName.equals(point.getName()))
                return point;
        }
        return null;
    }

    /**
     * Get the bind point created.
     *
     * @param target       The target bind with the bind point.
     * @param propertyName The name of the property which the bind point is bound to.
     * @param autoCreate   Whether a new bind point will be created if the specified bind point does not exist.
     * @return The bind point specified.
     */
    public BindPoint getBindPoint(A3DObject target, String propertyName, boolean autoCreate) {
        BindPoint r;
        // A bind point is created only when the lookup fails, so repeated calls reuse the same
        // one.
        if (((r = this.findBindPoint(target, propertyName)) == null) && autoCreate)
            r = this.createBindPoint(target, propertyName);
        return r;
    }

    /**
     * Get/create the curve in a curve mapping on specified channel.
     *
     * @param target       The target bind with the curve.
     * @param propertyName The name of the property which the curve is bound to.
     * @param channel      The name of the channel in the curve.
     * @param autoCreate   Whether a new curve will be created if the specified curve does not exist.
     * @return The curve specified.
     */
    public KeyframeSequence getKeyframeSequence(A3DObject target, String propertyName, String channel, boolean autoCreate) {
        BindPoint point;
        // Null when the target has no such property, or when autoCreate is false and no bind point
        // exists.
        if ((point = this.getBindPoint(target, propertyName, autoCreate)) == null)
            return null;

        KeyframeSequence r;
        // The sequence must sit on the named channel and be named after the property. Otherwise,
        // when autoCreate is set, a new sequence replaces it.
        if (((r = point.findKeyframeSequence(channel, propertyName)) == null) && autoCreate)
            r = point.createKeyframeSequenceOnChannel(propertyName, channel);
        return r;
    }

    /**
     * Gets property animation.
     *
     * @param target       The target bind to the animation.
     * @param propertyName The name of the property bind to the animation.
     * @param autoCreate   Whether a new curve will be created if the specified curve does not exist.
     * @return A keyframe sequence instance which associated to the specified property.
     */
    public KeyframeSequence getKeyframeSequence(A3DObject target, String propertyName, boolean autoCreate) {
        // Uses the property name as the channel name. This matches the single channel made for a
        // primitive property; a Vector3 property has X, Y and Z channels, so this returns null.
        return this.getKeyframeSequence(target, propertyName, propertyName, autoCreate);
    }

    /**
     * Create bind point instance for specified property.
     *
     * @param target       An object owns the property
     * @param propertyName Name of the property
     * @return An bind point instance.
     */
    public BindPoint createBindPoint(A3DObject target, String propertyName) {
        // Returns null when the target lacks the property. target must be non-null.
        Property property = target.findProperty(propertyName);
        if (property == null) {
            return null;
        }
        BindPoint point = new BindPoint(propertyName, null, property);
        if (point.owner != null) {
            throw new IllegalStateException("The curve mapping has been already attached to another AnimationNode");
        }
        point.owner = this;
        // There is no duplicate check: calling this twice for one property registers two bind
        // points.
        this.bindPoints.add(point);
        // The point is recorded both on this node and on the property. The property's list is
        // created on first use.
        if (property.bindPoints == null) {
            property.bindPoints = new LinkedNodeList<>();
        }
        property.bindPoints.appendValue(point);
        return point;
    }
}
