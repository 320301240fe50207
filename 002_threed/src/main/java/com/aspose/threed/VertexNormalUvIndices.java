/*
 * Value triple of vertex, normal and UV indices with field-wise equality and hashing, so it can
 * serve as a hash-map key. clone and copyFrom copy all three fields.
 */
package com.aspose.threed;

import java.io.Serializable;

final class VertexNormalUvIndices implements Struct, Serializable
{
	public int vertexIndex;
	public int normalIndex;
	public int uvIndex;
	static final long serialVersionUID = 1788812201;

	public VertexNormalUvIndices(int vertexIndex, int normalIndex, int uvIndex)
	{
		this.vertexIndex = vertexIndex;
		this.normalIndex = normalIndex;
		this.uvIndex = uvIndex;
	}

	public VertexNormalUvIndices()
	{
	}

	/**
	 * Private copy constructor, used only by clone.
	 */
	private VertexNormalUvIndices(VertexNormalUvIndices __copyValue)
	{
		this.vertexIndex = __copyValue.vertexIndex;
		this.normalIndex = __copyValue.normalIndex;
		this.uvIndex = __copyValue.uvIndex;
	}

	@Override
	public final int hashCode()
	{
		HashCodeBuilder __h = new HashCodeBuilder();
		__h.append(this.vertexIndex);
		__h.append(this.normalIndex);
		__h.append(this.uvIndex);
		// All three fields feed the builder, and equals compares the same three, so equal triples
		// hash alike.
		return __h.hashCode();
	}

	@Override
	public final boolean equals(Object __o)
	{
		if (!(__o instanceof VertexNormalUvIndices))
			return false;

		VertexNormalUvIndices __other = (VertexNormalUvIndices) __o;
		if (this.vertexIndex != __other.vertexIndex)
			return false;
		if (this.normalIndex != __other.normalIndex)
			return false;
		if (this.uvIndex != __other.uvIndex)
			return false;

		return true;
	}

	@Override
	public final Object clone()
	{
		return new VertexNormalUvIndices(this);
	}

	@Override
	public final void copyFrom(Object value)
	{
		// A source of another type throws ClassCastException; a null source leaves the fields
		// unchanged.
		VertexNormalUvIndices __source = (VertexNormalUvIndices) value;
		if (__source != null)
		{
			this.vertexIndex = __source.vertexIndex;
			this.normalIndex = __source.normalIndex;
			this.uvIndex = __source.uvIndex;
		}
	}
}
