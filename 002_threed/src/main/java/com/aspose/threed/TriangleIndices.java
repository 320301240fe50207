/*
 * Holds the three vertex indices of one triangle, which can be reached by field or by component
 * number 0 to 2. Equality, hashing and copying use the three fields together. assign and copyFrom
 * overwrite an existing instance, while clone builds a new one.
 */
package com.aspose.threed;

final class TriangleIndices implements Struct, java.io.Serializable
{
	public int firstIndex;
	public int secondIndex;
	public int thirdIndex;
	static final long serialVersionUID = -1995564110L;

	/**
	 * Component 0, 1 or 2 maps to the first, second or third index; any other number throws
	 * IllegalArgumentException.
	 */
	public final int getComponent(int component)
	{
		switch (component)
		{
			case 0:
				return firstIndex;
			case 1:
				return secondIndex;
			case 2:
				return thirdIndex;
			default:
				throw new IllegalArgumentException();
		}
	}

	public final void setComponent(int component, int value)
	{
		switch (component)
		{
			case 0:
				firstIndex = value;
				break;
			case 1:
				secondIndex = value;
				break;
			case 2:
				thirdIndex = value;
				break;
			default:
				throw new IllegalArgumentException();
		}
	}

	@Override
	public final String toString()
	{
		// Prints as (a, b, c), for example (0, 1, 2).
		return String.format("(%d, %d, %d)", this.firstIndex,
				this.secondIndex,
                this.thirdIndex);
	}

	public TriangleIndices()
	{
	}

	private TriangleIndices(TriangleIndices source)
	{
		this.firstIndex = source.firstIndex;
		this.secondIndex = source.secondIndex;
		this.thirdIndex = source.thirdIndex;
	}

	/**
	 * A null source is ignored and leaves the current indices in place.
	 */
	public final void assign(TriangleIndices source)
	{
		if (source == null)
		{
			return;
		}
		this.firstIndex = source.firstIndex;
		this.secondIndex = source.secondIndex;
		this.thirdIndex = source.thirdIndex;
	}

    @Override
    public final int hashCode()
    {
        HashCodeBuilder hash = new HashCodeBuilder();
        hash.append(this.firstIndex);
        hash.append(this.secondIndex);
        hash.append(this.thirdIndex);
        return hash.hashCode();
    }

    @Override
    public final boolean equals(Object other)
    {
	    if (!(other instanceof TriangleIndices))
	    {
	    	return false;
	    }
        TriangleIndices rhs = (TriangleIndices)other;
        if (this.firstIndex != rhs.firstIndex)
        {
        	return false;
        }
        if (this.secondIndex != rhs.secondIndex)
        {
        	return false;
        }
        if (this.thirdIndex != rhs.thirdIndex)
        {
        	return false;
        }
        return true;
    }

    @Override
    public final Object clone()
    {
        return new TriangleIndices(this);
    }

    @Override
    public final void copyFrom(Object obj)
    {
        // Goes through assign, so null is ignored, while an object of another type fails the cast.
        this.assign((TriangleIndices)obj);
    }
}
