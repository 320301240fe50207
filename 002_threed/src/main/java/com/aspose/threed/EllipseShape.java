package com.aspose.threed;

/// <summary>
/// Represents an ellipse parameterized profile.
/// </summary>
public class EllipseShape extends ParameterizedProfile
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
		// Each axis change calls bumpVersion, unlike Ellipse, whose setters only store the value.
		this.bumpVersion();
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
		this.bumpVersion();
	}

	/// <summary>
	/// Gets the extent of the ellipse
	/// </summary>
	/// <returns>The returned extent will be (2 * SemiAxis1, 2 * SemiAxis2)</returns>
	@Override
	public Vector2 getExtent()
	{
		return new Vector2(this.semiAxis1 * 2, this.semiAxis2 * 2);
	}

	public EllipseShape()
	{
		// The default is 6 by 3, so getExtent returns 12 by 6.
		this.semiAxis1 = 6;
		this.semiAxis2 = 3;
	}

	@Override
	final ProfileData[] buildOutline()
	{
		PathBuilder pb = new PathBuilder();
		EllipseShape.buildEllipsePath(pb, this.semiAxis1, this.semiAxis2);
		return pb.build();
	}

	static void buildEllipsePath(PathBuilder pb, double semiAxis1, double semiAxis2)
	{
		// Uses 160 segments. A unit vector is rotated step by step with the precomputed cos and
		// sin, then scaled per axis. The last lineTo returns to (semiAxis1, 0) up to rounding
		// error.
		final int tessile = 160;
		double deltaAngle = Math.PI * 2 / tessile;
		double cos = Math.cos(deltaAngle);
		double sin = Math.sin(deltaAngle);
		double x0 = 1;
		double y0 = 0;
		double x1, y1;
		pb.moveTo(semiAxis1, 0);
		for (int i = 0; i < tessile; i++)
		{
			x1 = x0 * cos - y0 * sin;
			y1 = x0 * sin + y0 * cos;
			pb.lineTo(x1 * semiAxis1, y1 * semiAxis2);
			x0 = x1;
			y0 = y1;
		}
		pb.close();
	}

}
