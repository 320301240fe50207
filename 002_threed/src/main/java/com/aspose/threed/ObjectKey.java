/*
 * A key with six public fields: it sorts by five of them and tests equality on all six. clone and
 * copyFrom copy every field, so holders can treat it as a value.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.Objects;

/**
 * Value-type key ordered by kind, index, label, order and tag.
 */
final class ObjectKey implements Struct, Serializable, Comparable<Object> {
	/**
	 * Pair kind
	 */
	public PairKind kind;
	public long index;
	public String label;
	
	public long order;
	public String tag;
	/**
	 * Extra value, not used for ordering
	 */
	public String extra;
	static final long serialVersionUID = -905180159L;


	public ObjectKey(PairKind kind, long index, String label, long order, String tag) {
		this.kind = kind;
		this.index = index;
		this.label = label;
		this.order = order;
		this.tag = tag;
		this.extra = null;
	}

	@Override
	public final int compareTo(Object obj) {
    	// A null or non-ObjectKey argument returns -1, so this key sorts before it.
    	if (!(obj instanceof com.aspose.threed.ObjectKey)) return -1; else {
        	com.aspose.threed.ObjectKey k = com.aspose.threed.Struct.byVal(((com.aspose.threed.ObjectKey) obj));
       		 int result;
         // compare kinds first
        if ((result = (Integer.compare(this.kind.ordinal(), k.kind.ordinal()) )) != 0) return result;
        if (this.index != k.index) return (this.index < k.index ?-1:1);
        // label and tag must be non-null on both keys, since String.compareTo throws on null.
        if ((result = this.label.compareTo( k.label) )!= 0) return result;
        if (this.order != k.order) return (this.order < k.order ? -1 : 1);
        if ((result = this.tag.compareTo(k.tag) )!= 0) return result;
        // extra is not compared
        return result;
            
       }
	}

	public ObjectKey() {
	}

	private ObjectKey(com.aspose.threed.ObjectKey source) {
		this.kind = source.kind;
		this.index = source.index;
		this.label = source.label;
		this.order = source.order;
		this.tag = source.tag;
		this.extra = source.extra;
	}

	@Override
	public final int hashCode() {
		HashBuilder builder = new HashBuilder();
		builder.append(this.kind);
		builder.append(this.index);
		builder.append(this.label);
		builder.append(this.order);
		builder.append(this.tag);
		builder.append(this.extra);
		return builder.hashCode();
	}

	@Override
	public final boolean equals(Object obj) {
		// Unlike compareTo, this also compares extra, so two keys whose compareTo gives 0 can
		// still be unequal; hashCode covers the same six fields, matching this method.
		if (!(obj instanceof com.aspose.threed.ObjectKey)) return false;
		else {
			com.aspose.threed.ObjectKey compareKey = (com.aspose.threed.ObjectKey)(obj);
			if (!Objects.equals(this.kind, compareKey.kind)) return false;
			if (this.index != compareKey.index) return false;
			if (!Objects.equals(this.label, compareKey.label)) return false;
			if (this.order != compareKey.order) return false;
			if (!Objects.equals(this.tag, compareKey.tag)) return false;
			if (!Objects.equals(this.extra, compareKey.extra)) return false;
		}
		return true;
	}

	@Override
	public final Object clone() {
		// The private constructor copies field references; kind is an enum and the strings are
		// immutable, so the clone shares no mutable state.
		return new com.aspose.threed.ObjectKey(this);
	}


	@Override
	public final void copyFrom(Object input) {
		com.aspose.threed.ObjectKey from = (com.aspose.threed.ObjectKey) input;
		com.aspose.threed.ObjectKey to = this;
		// A null source leaves this key unchanged; a non-ObjectKey argument throws
		// ClassCastException from the cast above.
		if (from == null) return;
		to.kind = from.kind;
		to.index = from.index;
		to.label = from.label;
		to.order = from.order;
		to.tag = from.tag;
		to.extra = from.extra;
	}
}
