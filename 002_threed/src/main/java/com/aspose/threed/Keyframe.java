/*
 * Pairs a frame index with a value and gives it value semantics: equality and hash use both
 * fields. clone and copyFrom clone the value only when it is itself a Struct; any other value is
 * shared by reference.
 */
package com.aspose.threed;

import java.io.Serializable;

final class Keyframe<T> implements Struct, Serializable {
	public int index;
	public T value;
	static final long serialVersionUID = -299687834L;

	public Keyframe(int frame, T value) {
		this.index = frame;
		this.value = value;
	}

	public Keyframe() {
	}

	@SuppressWarnings("unchecked")
	private Keyframe(Keyframe<T> other) {
		this.index = other.index;
		this.value = other.value instanceof Struct ? (T) ((Struct) other.value).clone()
                : (other.value);
	}

	@Override
	public final int hashCode() {
		HashBuilder b = new HashBuilder();
		b.append(this.index);
		b.append(this.value);
		return b.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		if (!(obj instanceof Keyframe))
			return false;
		@SuppressWarnings("unchecked")
		Keyframe<T> other = (Keyframe<T>) obj;
		if (this.index != other.index)
			return false;

		if (!FileExtensions.objectsEqual(this.value, other.value))
			return false;

		return true;
	}

	@Override
	public final Object clone() {
		return new Keyframe<T>(this);
	}

	@Override
	@SuppressWarnings("unchecked")
	public final void copyFrom(Object obj) {
		// A null argument leaves this keyframe unchanged; an argument that is not a Keyframe fails
		// the cast.
		Keyframe<T> other = (Keyframe<T>) obj;
		if (other != null) {
			this.index = other.index;
			this.value = other.value instanceof Struct ? (T) ((Struct) other.value)
					.clone() : other.value;
		}
	}
}
