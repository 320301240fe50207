/*
 * Binds an animatable property to named animation channels, each of which can carry one keyframe
 * sequence. The property-taking constructor splits the property's current value into one double
 * channel per component, so a lookup by channel name (X, Y, Z, W or a matrix index) reaches the
 * sequence driving that component. Channels live in a map keyed by name: addChannel refuses
 * duplicates, while createChannel writes the entry directly.
 */
package com.aspose.threed;

import java.util.HashMap;

public class BindPoint extends A3DObject {
    HashMap<String, AnimationChannel> channels;
    // bind point bind to an keyframe
    BindPoint(String name, AnimationNode owner) {
        super(name);
        this.channels = new HashMap<String, AnimationChannel>();
        this.owner = owner;
    }

    /**
     * Channel defaults come from the property's current value, and a null value gives zero for
     * every component; a Vector3 of (1, 2, 3) yields X=1, Y=2, Z=3.
     */
    BindPoint(String name, AnimationNode owner, Property property) {
        this(name, owner);
        this.setProperty(property);
        Class type = this.property.getValueType();
        if (type == null)
            return;

        if (type == Vector2.class) {
            double x = 0d, y = 0d;
            if (this.property.getValue() != null) {
                x = Struct.<Vector2>byVal((Vector2) this.property.getValue()).x;
                y = Struct.<Vector2>byVal((Vector2) this.property.getValue()).y;
            }
            this.addChannel("X", double.class, x);
            this.addChannel("Y", double.class, y);
        } else if (type == Vector3.class) {
            double x = 0d, y = 0d, z = 0d;
            if (this.property.getValue() != null) {
                x = Struct.<Vector3>byVal((Vector3) this.property.getValue()).x;
                y = Struct.<Vector3>byVal((Vector3) this.property.getValue()).y;
                z = Struct.<Vector3>byVal((Vector3) this.property.getValue()).z;
            }
            this.addChannel("X", double.class, x);
            this.addChannel("Y", double.class, y);
            this.addChannel("Z", double.class, z);
        } else if (type == Vector4.class) {
            double x = 0, y = 0, z = 0, w = 0;
            if (this.property.getValue() != null) {
                x = Struct.<Vector4>byVal((Vector4) this.property.getValue()).x;
                y = Struct.<Vector4>byVal((Vector4) this.property.getValue()).y;
                z = Struct.<Vector4>byVal((Vector4) this.property.getValue()).z;
                w = Struct.<Vector4>byVal((Vector4) this.property.getValue()).w;
            }
            this.addChannel("X", double.class, x);
            this.addChannel("Y", double.class, y);
            this.addChannel("Z", double.class, z);
            this.addChannel("W", double.class, w);
        } else if (type == Quaternion.class) {
            double x = 0, y = 0, z = 0, w = 0;
            if (this.property.getValue() != null) {
                x = Struct.<Quaternion>byVal((Quaternion) this.property.getValue()).x;
                y = Struct.<Quaternion>byVal((Quaternion) this.property.getValue()).y;
                z = Struct.<Quaternion>byVal((Quaternion) this.property.getValue()).z;
                w = Struct.<Quaternion>byVal((Quaternion) this.property.getValue()).w;
            }
            // Quaternion channels are added in W, X, Y, Z order, unlike the vector cases.
            this.addChannel("W", double.class, w);
            this.addChannel("X", double.class, x);
            this.addChannel("Y", double.class, y);
            this.addChannel("Z", double.class, z);
        } else if (type == Matrix4.class) {
            double[] val;
            // A matrix value yields 16 channels named "0" through "15" holding toArray's elements
            // in order; a missing or non-matrix value gives sixteen zeros.
            if (this.property.getValue() instanceof Matrix4) {
                val = ((Matrix4) this.property.getValue()).toArray();
            } else {
                val = new double[16];
            }
            for (int i = 0; i < 16; i++) {
                this.addChannel(Integer.toString(i), double.class, val[i]);
            }
        } else {
            // Any other type must be primitive, such as double.class, and gets a single channel
            // named after the property with a null default; other object types throw.
            type = this.property.getValueType();
            if (type != null && !type.isPrimitive()) {
                throw new IllegalStateException("Cannot create bind point, unsupported property type " + type);
            }
            this.addChannel(this.property.getName(), type, null);
        }
    }

    private Property property;

    public Property getProperty() {
        return property;
    }

    public void setProperty(Property value) {
        this.property = value;
        // ORs the bits of 12 into the property's kind flags; passing null leaves the earlier
        // property's flags as they were.
        if (this.property != null) {
            this.property.kind |= 12;
        }
    }

    AnimationNode owner;


    public KeyframeSequence getKeyframeSequence(String channelName) {
        return findKeyframeSequence(channelName, (String) null);
    }

    /**
     * With a non-null property, the channel's sequence is returned only if its name equals
     * property; with null, whatever the channel holds is returned, possibly null.
     */
    final KeyframeSequence findKeyframeSequence(String channelName, String property) {
        AnimationChannel channel = this.getChannel(channelName);
        if (channel == null) {
            return null;
        }

        KeyframeSequence seq = channel.getKeyframeSequence();
        if (property != null && (seq == null || !property.equals(seq.getName()))) {
            return null;
        }
        return seq;

    }

    public KeyframeSequence createKeyframeSequence(String name) {
        return this.createKeyframeSequenceOnChannel(name, name);
    }

    /**
     * Replaces any sequence the channel held with a new one; returns null without creating
     * anything when the channel does not exist.
     */
    final KeyframeSequence createKeyframeSequenceOnChannel(String name, String channelName) {
        AnimationChannel channel = getChannel(channelName);
        if (channel == null) {
            return null;
        }
        KeyframeSequence seq = new KeyframeSequence(name);
        channel.setKeyframeSequence(seq);
        return seq;
    }

    /**
     * Unlike createKeyframeSequenceOnChannel, an unknown channel throws here instead of returning
     * null.
     */
    public void bindKeyframeSequence(String channelName, KeyframeSequence curve) {
        AnimationChannel channel = getChannel(channelName);
        if (channel == null) {
            throw new IllegalArgumentException("Specified channel is not existing");
        }
        channel.setKeyframeSequence(curve);
    }


    /**
     * Looks the name up through PathUtils.tryGetValue with a one-element array as out-parameter
     * and returns that slot.
     */
    public AnimationChannel getChannel(String name) {
       AnimationChannel[] result=new AnimationChannel[1];
       PathUtils.tryGetValue(this.channels,name,result);
       return result[0];
    }

    public AnimationChannel get(String name) {
        return this.getChannel(name);
    }

    /**
     * Add new channel to this curve mapping
     *
     * @param name  Name of the channel
     * @param value Initial value of the channel
     * @return true means that the channel has been added successfully, false means that the channel is already existing.
     */
    public boolean addChannel(String name, Object value) {
        // The channel type is the value's runtime class, so addChannel("X", 1.0) registers
        // Double.class, not the double.class the constructor uses.
        if (value == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }
        return this.addChannel(name, value.getClass(), value);

    }

    public boolean addChannel(String name, Class<?> clazz, Object value) {
        if (name == null || name.length() == 0) {
            throw new IllegalArgumentException("Invalid channel name");
        }
        // A duplicate name returns false and leaves the existing channel and its sequence
        // untouched.
        if (this.channels.containsKey(name)) {
            return false;
        }
        createChannel(name, clazz, value);
        return true;
    }

    /**
     * No duplicate check here: put replaces any channel already stored under the name.
     */
    final AnimationChannel createChannel(String name, Class<?> type, Object value) {
        AnimationChannel channel = new AnimationChannel(this, name, type);
        channel.setDefaultValue(value);
        channel.componentType = type;
        this.channels.put(name, channel);
        return channel;
    }

    /**
     * Drops every channel and the sequences they held; the bound property is kept.
     */
    public void resetChannels() {
        this.channels.clear();
    }

    public int getChannelsCount() {
        return this.channels.size();
    }

    @Override
    public String toString() {
        return String.format("CurveMapping %s with %d channels", this.getName(), this.getChannelsCount());
    }
}
