/*
 * Pairs a scene object with a format handler so the pair can act as a single key in hashed
 * collections. Copies made by clone or copyFrom refer to the same node and handler objects as
 * their source, because only references are assigned.
 */
package com.aspose.threed;

import java.io.Serializable;

/**
 * Two keys are equal only when both node and handler compare equal through PathUtils.areEqual.
 * The hash combines the same two fields.
 */
final class FbxObjectEntry implements Struct, Serializable
{
    static final long serialVersionUID = -339922360L;
    public A3DObject node;
    public FormatHandler handler;
    
    public FbxObjectEntry() {
    }
    
    private FbxObjectEntry(final FbxObjectEntry other) {
        this.node = other.node;
        this.handler = other.handler;
    }
    
    /**
     * Both fields feed the builder in the same order that equals compares them, keeping hash and
     * equality consistent.
     */
    @Override
    public int hashCode() {
        final HashBuilder hashBuilder = new HashBuilder();
        hashBuilder.append(this.node);
        hashBuilder.append(this.handler);
        return hashBuilder.hashCode();
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof FbxObjectEntry)) {
            return false;
        }
        final FbxObjectEntry other = (FbxObjectEntry)o;
        return PathUtils.areEqual(this.node, other.node) && PathUtils.areEqual(this.handler, other.handler);
    }
    
    @Override
    public Object clone() {
        return new FbxObjectEntry(this);
    }

	/**
	 * A null argument leaves the entry unchanged; any other type fails the cast with
	 * ClassCastException.
	 */
	@Override
	public void copyFrom(Object obj) {
		final FbxObjectEntry k = (FbxObjectEntry)obj;
        if (null != k) {
        	final FbxObjectEntry target = this;
            target.node = k.node;
            target.handler = k.handler;
        }
	}
}
