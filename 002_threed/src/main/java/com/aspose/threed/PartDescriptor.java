/*
 * Holds a part's name and its PartType, which stays MODEL until setType is called.
 */
package com.aspose.threed;

final class PartDescriptor
{
	private String name;

	public final String getName()
	{
		return this.name;
	}

	public final void setName(String value)
	{
		this.name = value;
	}

	public final PartType getType()
	{
		return this.type;
	}

	public final void setType(PartType value)
	{
		this.type = value;
	}

	private PartType type = PartType.MODEL;
}
