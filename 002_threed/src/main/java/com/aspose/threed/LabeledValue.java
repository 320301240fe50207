/*
 * Pairs a name with a boxed Long value, both plain settable fields that stay null until set.
 */
package com.aspose.threed;

final class LabeledValue
{
	private String name;
	private Long value;

	public final String getName()
	{
		return name;
	}

	public final void setName(String value)
	{
		this.name = value;
	}

	public final Long getValue()
	{
		return value;
	}

	public final void setValue(Long value)
	{
		this.value = value;
	}
}
