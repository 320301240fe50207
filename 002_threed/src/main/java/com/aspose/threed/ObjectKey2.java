package com.aspose.threed;

import java.io.Serializable;

/**
 * Two keys are equal only when both node and material compare equal through PathUtils.areEqual.
 * The hash combines the same two fields.
 */
final class ObjectKey2 implements Struct, Serializable
{
    static final long serialVersionUID = -339922360L;
    public A3DObject node;
    public FormatHandler material;
    
    public ObjectKey2() {
    }
    
    private ObjectKey2(final ObjectKey2 other) {
        this.node = other.node;
        this.material = other.material;
    }
    
    @Override
    public int hashCode() {
        final HashBuilder hashBuilder = new HashBuilder();
        hashBuilder.append(this.node);
        hashBuilder.append(this.material);
        return hashBuilder.hashCode();
    }
    
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof ObjectKey2)) {
            return false;
        }
        final ObjectKey2 objectKey2 = (ObjectKey2)o;
        return PathUtils.areEqual(this.node, objectKey2.node) && PathUtils.areEqual(this.material, objectKey2.material);
    }
    
    @Override
    public Object clone() {
        return new ObjectKey2(this);
    }

	@Override
	public void copyFrom(Object obj) {
		// A null argument leaves the fields unchanged. Other types throw ClassCastException.
		final ObjectKey2 k = (ObjectKey2)obj;
        if (null != k) {
        	final ObjectKey2 target = this;
            target.node = k.node;
            target.material = k.material;
        }
	}
}
