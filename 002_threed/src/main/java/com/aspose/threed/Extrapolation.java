package com.aspose.threed;

/// <summary>
/// Represents extrapolation mode.
/// </summary>
public class Extrapolation
{
	/**
	 * The defaults are CONSTANT and a repeat count of 0. The constructor is package-private, so
	 * instances are created only inside this package.
	 */
	private ExtrapolationType type = ExtrapolationType.CONSTANT;

	/// <summary>
	/// Gets or sets the type of the extrapolation.
	/// </summary>
	public ExtrapolationType getType()
	{
		return type;
	}

	public void setType(ExtrapolationType value)
	{
		type = value;
	}

	private int repeatCount = 0;

	/// <summary>
	/// Gets or sets the repetition count of extrapolation type.
	/// </summary>
	public int getRepeatCount()
	{
		return this.repeatCount;
	}

	public void setRepeatCount(int value)
	{
		this.repeatCount = value;
	}

	Extrapolation()
	{
	}

}
