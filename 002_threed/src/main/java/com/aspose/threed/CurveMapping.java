package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import java.util.HashMap;
import java.util.List;

/**
 * CurveMapping maintains a group of {@link Curve},
 * each {@link Curve} handles value changes of a component. For example, a {@link Vector3} property will have 3 curves each handles the changes
 * of one component (X, Y, Z).
 */
public class CurveMapping extends A3DObject {
    HashMap<String, AnimationChannel> channels;
    /**
     * Owner is only set for CurveMapping that is belong to {@link AnimationNode}
     */
    AnimationNode owner;
    private Property property;

    /**
     * Create an empty curve mapping without channels.
     *
     * @param name  Curve mapping name
     * @param owner Not used, the owner is left unset
     */
    CurveMapping(String name, AnimationNode owner) {
        super(name);
        channels = new HashMap<String, AnimationChannel>();
        this.owner = null;
    }

    /**
     * Create a Curve mapping for anonymous property.
     *
     * @param name Curve mapping name
     * @param prop The property which this CurveMapping will attach to.
     */
    CurveMapping(String name, Property prop) {
        // Delegating first creates the channel map, which initChannels fills through addChannel.
        this(name, (AnimationNode) null);
        setProperty(prop);
        // Must follow setProperty, since initChannels reads the property and would fail on a null
        // one.
        initChannels();
    }

    /**
     * CurveMapping constructor to create curve-mapping on the specified property.
     *
     * @param scene The scene which this {@link CurveMapping} belongs to.
     * @param prop  The target {@link Property} instance to be animated.
     */
    public CurveMapping(Scene scene, Property prop) {
        // The name is set only after both null checks, because it is read from prop.
        this("", (AnimationNode) null);
        if (scene == null) throw new IllegalArgumentException("Argument scene cannot be null");
        if (prop == null) throw new IllegalArgumentException("Argument prop cannot be null");
        setName(prop.getName());
        // A scene without clips gets one, and a clip without nodes gets one, so the mapping always
        // joins the first node of the first clip.
        if (scene.getAnimationClips().isEmpty())
            scene.getAnimationClips().add(new AnimationClip("AnimClip"));
        AnimationClip clip = scene.getAnimationClips().get(0);
        if (clip.getAnimations().isEmpty())
            clip.getAnimations().add(new AnimationNode("Anim"));
        // Registration runs before setProperty and initChannels, so at this point the mapping
        // still has no channels.
        clip.getAnimations().get(0).a(prop, this);
        setProperty(prop);
        initChannels();
    }

    /**
     * Gets the property which this CurveMapping attached to.
     */
    public Property getProperty() {
        return property;
    }

    /**
     * Sets the property which this CurveMapping attached to.
     *
     * @param value
     */
    public void setProperty(Property value) {
        property = value;
        if (property != null) {
            // Bits 0x4 and 0x8 are ORed in and other bits are kept, so repeated calls change
            // nothing further.
            property.flags |= 0xc;
        }
    }

    /**
     * Create animation channels according to the property's value type.
     */
    private void initChannels() {
        Class valueType = property.getValueType();
        // A property without a value type gets no channels at all.
        if (valueType == null)
            return;
        if (valueType == Vector2.class) {
            double x = 0, y = 0;
            if (property.getValue() != null) {
                // Each channel's default is the current component value, or 0 when the property
                // has no value yet.
                Vector2 vec = ((Vector2) property.getValue()).clone();
                x = vec.x;
                y = vec.y;
            }
            addChannel("X", double.class, x);
            addChannel("Y", double.class, y);
        } else if (valueType == Vector3.class) {
            double x = 0, y = 0, z = 0;
            if (property.getValue() != null) {
                Vector3 vec = ((Vector3) property.getValue()).clone();
                x = vec.x;
                y = vec.y;
                z = vec.z;
            }
            addChannel("X", double.class, x);
            addChannel("Y", double.class, y);
            addChannel("Z", double.class, z);
        } else if (valueType == Vector4.class) {
            double x = 0, y = 0, z = 0, w = 0;
            if (property.getValue() != null) {
                Vector4 vec = ((Vector4) property.getValue()).clone();
                x = vec.x;
                y = vec.y;
                z = vec.z;
                w = vec.w;
            }
            addChannel("X", double.class, x);
            addChannel("Y", double.class, y);
            addChannel("Z", double.class, z);
            addChannel("W", double.class, w);
        } else if (valueType == Matrix4.class) {
            double[] doubleArray;
            // Any value that is not a Matrix4, null included, yields sixteen zero defaults.
            if (property.getValue() instanceof Matrix4) {
                doubleArray = ((Matrix4) property.getValue()).toArray();
            } else {
                doubleArray = new double[16];
            }
            //channel name starts with 0
            for (int i = 0; i < 16; ++i) {
                // Channel "5" gets element 5 of toArray() as its default.
                addChannel(Integer.toString(i), double.class, doubleArray[i]);
            }
        } else {
            Class valueType1 = property.getValueType();
            // Only primitive types get a single channel named after the property, with a null
            // default. Boxed types such as Double are not primitive, so they throw.
            if (valueType1 == null || valueType1.isPrimitive()) {
                addChannel(property.getName(), valueType1, null);
            } else {
                throw new IllegalStateException("Cannot create curve mapping, unsupported property type " + valueType1);
            }
        }
    }

    /**
     * Gets the first curve under the specified animation channel.
     *
     * @param channelName
     * @return Returns the first curve under the specified channel or null if there is no curve attached to the channel.
     */
    public Curve getCurve(String channelName) {
        return findCurve(channelName, null);
    }

    /**
     * Get all curves under the specified channel.
     *
     * @param channelName
     * @return Returns a list of curves under the specified channel.
     */
    public List<Curve> getCurves(String channelName) {
        AnimationChannel channel = getChannel(channelName);
        if (channel == null)
            return null;
        // This is the channel's own list, so adding to it attaches curves to the channel.
        return channel.a;
    }

    /**
     * Search a specified curve under the specified channel
     *
     * @param channelName
     * @param curveName
     */
    final Curve findCurve(String channelName, String curveName) {
        AnimationChannel channel = getChannel(channelName);
        if (channel == null)
            return null;
        for (Curve c : channel) {
            // A null curve name matches the first curve found.
            if (curveName == null || curveName.equals(c.getName()))
                return c;
        }
        return null;
    }

    /**
     * Create a new curve with the specified name and attach it to the channel who has the same name with the curve.
     *
     * @param name
     * @return Returns the created {@link Curve} object.
     */
    public Curve createCurve(String name) {
        // Returns null unless a channel of that name exists, for example "X" on a Vector3 mapping.
        return createCurve(name, name);
    }

    final Curve createCurve(String curveName, String channelName) {
        AnimationChannel channel = getChannel(channelName);
        if (channel == null)
            return null;
        // Duplicate curve names are not checked, so one channel can hold several curves with the
        // same name.
        Curve curve = new Curve(curveName);
        channel.a.add(curve);
        return curve;
    }

    /**
     * Bind a {@link Curve} with the specified channel.
     *
     * @param channelName
     * @param curve
     */
    public void bindCurve(String channelName, Curve curve) {
        AnimationChannel channel = getChannel(channelName);
        // Unlike createCurve, a missing channel throws here instead of returning null.
        if (channel == null)
            throw new IllegalArgumentException("Specified channel is not existing");
        channel.a.add(curve);
    }

    public AnimationChannel getChannel(String channelName) {
        AnimationChannel[] animationChannels = new AnimationChannel[1];
        AsposeUtils.tryGetValue(channels, channelName, animationChannels);
        return animationChannels[0];
    }

    /**
     * Gets channel by name.
     *
     * @param name
     */
    public AnimationChannel get(String name) {
        return getChannel(name);
    }

    /**
     * Add a new channel on this curve mapping. If specified name is duplicate
     * with existing channel, no channel is added.
     *
     * @param name
     * @param defaultValue
     * @return Returns true if a new channel was created, false if the name already exists
     */
    public boolean addChannel(String name, Object defaultValue) {
        if (defaultValue == null) throw new IllegalArgumentException("Argument cannot be null");
        // The type comes from the runtime class, so a boxed 1.0 gives Double.class, not
        // double.class.
        return addChannel(name, defaultValue.getClass(), defaultValue);
    }

    public boolean addChannel(String name, Class<?> valueType, Object defaultValue) {
        if (name == null || name.length() == 0) throw new IllegalArgumentException("Invalid channel name");
        // An existing channel keeps its type and default value.
        if (channels.containsKey(name)) return false;
        createChannel(name, valueType, defaultValue);
        return true;
    }

    /**
     * Overwrites any channel with the same name, so callers check for duplicates first.
     */
    final AnimationChannel createChannel(String name, Class<?> valueType, Object defaultValue) {
        AnimationChannel channel = new AnimationChannel(this, name, valueType);
        channel.setDefaultValue(defaultValue);
        channel.b = valueType;
        channels.put(name, channel);
        return channel;
    }

    /**
     * Removes all channels from this curve mapping.
     */
    public void resetChannels() {
        // Bound curves go with their channels. Until channels are added again, createCurve returns
        // null and bindCurve throws.
        channels.clear();
    }

    /**
     * Get number of channels under this curve mapping.
     */
    public int getChannelsCount() {
        return channels.size();
    }

    @Override
    public String toString() {
        return String.format("CurveMapping %s with %d channels", getName(), getChannelsCount());
    }
}
