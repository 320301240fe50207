package com.aspose.threed;

import com.aspose.threed.utils.EventCallback;
import com.aspose.threed.utils.MulticastEvent;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Animation channel groups a bunch of keyframe sequences to animate a complex object(e.g. a vector).
 */
public class AnimationChannel implements Iterable<KeyframeSequence> {
    /**
     * Every sequence added to the list gets this channel's bind point, and removal clears it. This
     * also covers additions made through the list from getKeyframeSequences.
     */
    AnimationChannel(BindPoint bindPoint, String name, Class<?> componentType) {
        this.bindPoint = bindPoint;
        this.name = name;
        this.componentType = componentType;
        keyframeSequences = new ObservableList<KeyframeSequence>();
        keyframeSequences.addEvent=(MulticastEvent.Subscribe(this.keyframeSequences.addEvent,new EventCallback() {
            @Override
            public void call(Object sender,Object e) { attachBindPoint((ChangeEventArgs)e);  }
        }));
        keyframeSequences.removeEvent=(MulticastEvent.Subscribe(this.keyframeSequences.removeEvent, new EventCallback() { @Override public void call(Object sender,Object e) { detachBindPoint((ChangeEventArgs)e);  }}));
    }

    /**
     * Class of channel's components
     */
    Class<?> componentType;

    public Class<?> getComponentType() {
        return componentType;
    }

    private final String name;

    /**
     * Name of this channel
     */
    public String getName() {
        return name;
    }
    final BindPoint bindPoint;

    /**
     * KeyframeSequence
     */
    ObservableList<KeyframeSequence> keyframeSequences;

    /**
     * The default value which is used when there is no keyframe sequence.
     */
    private Object defaultValue;

    public Object getDefaultValue() {
        return defaultValue;
    }
    public void setDefaultValue(Object value){ defaultValue=(value); }

    /**
     * Getter of keyframe sequences in this channel
     */
    public List<KeyframeSequence> getKeyframeSequences() {
        return this.keyframeSequences;
    }

    /**
     * Append a new keyframe sequence into this channel.
     *
     * @param sequence The keyframe sequence
     */
    public void addKeyframeSequence(KeyframeSequence sequence) {
        this.keyframeSequences.add(sequence);
    }

    /**
     * The first keyframe sequence of this channel, or null.
     */
    public KeyframeSequence getKeyframeSequence() {
        return this.keyframeSequences.isEmpty() ? null : this.keyframeSequences.get(0);
    }

    /**
     * Makes the sequence the only one of this channel; null leaves the channel empty.
     */
    public void setKeyframeSequence(KeyframeSequence sequence) {
        this.keyframeSequences.clear();
        if (sequence != null)
            this.keyframeSequences.add(sequence);
    }

    /**
     * The key frames of this channel's sequence; empty when it has none.
     */
    public List<KeyFrame> getKeyFrames() {
        KeyframeSequence seq = getKeyframeSequence();
        return seq == null ? Collections.<KeyFrame>emptyList() : seq.getKeyFrames();
    }

    /**
     * Runs from the add event. A null sequence makes this throw while it is being added.
     */
    final void attachBindPoint(ChangeEventArgs<KeyframeSequence> args) {
        if (args.item == null)
			throw new IllegalArgumentException("Argument item cannot be null");
        args.item.bindPoint = this.bindPoint;
    }

    /**
     * Static because it only clears the sequence's field and needs no channel state.
     */
    static void detachBindPoint(ChangeEventArgs<KeyframeSequence> args) {
        if (args.item == null)
			throw new IllegalArgumentException("Argument item cannot be null");
        args.item.bindPoint = null;
    }
	@Override
	public Iterator<KeyframeSequence> iterator() {
		return this.keyframeSequences.iterator();
	}
}
