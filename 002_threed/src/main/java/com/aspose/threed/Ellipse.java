package com.aspose.threed;

/// <summary>
/// Represents an ellipse.
/// </summary>
public class Ellipse extends Curve
{

	private double semiAxis1;
	private double semiAxis2;

	/// <summary>
	/// Gets or sets length of the semi major axis of the ellipse.
	/// </summary>
	public double getSemiAxis1()
	{
		return this.semiAxis1;
	}

	public void setSemiAxis1(double value)
	{
		this.semiAxis1 = value;
	}

	/// <summary>
	/// Gets or sets length of the semi minor axis of the ellipse.
	/// </summary>
	public double getSemiAxis2()
	{
		return this.semiAxis2;
	}

	public void setSemiAxis2(double value)
	{
		this.semiAxis2 = value;
	}

	@Override
	final void tessellate(EndPoint start, EndPoint end, Boolean reversed, PolylineBuilder pb)
	{
		double u1 = this.getSemiAxis1();
		double v1 = this.getSemiAxis2();
		double theta = 0;
		// Takes a fixed 14 samples, 2π/14 apart. No sample is taken at 2π, and start and end are
		// not used. A null reversed flag counts as true.
		double deltaTheta = Math.PI * 2 / 14.0;
		for (int i = 0; i < 14; i++)
		{
			pb.moveTo2D(u1 * Math.cos(theta), v1 * Math.sin(theta));
			theta += deltaTheta;
		}
		pb.undoIf(reversed == null ? true : reversed);
	}
}
