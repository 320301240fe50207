package com.aspose.threed;

/**
 * Represents a transformed curve.
 */
public class TransformedCurve extends Curve
{
	/**
	 * Gets the transform matrix.
	 * @return Return the transform matrix.
	 */
	public Matrix4 getTransformMatrix()
	{
		return this.transformMatrix.clone();
	}

	/**
	 * Sets the transform matrix.
	 * @param value The transform matrix.
	 */
	public void setTransformMatrix(Matrix4 value)
	{
		// Copies into the owned matrix so later changes to the argument do not affect this curve.
		this.transformMatrix.copyFrom(value);
	}
	
	/**
	 * The field initializer runs before the constructor bodies, so setTransformMatrix always has a
	 * matrix to copy into.
	 */
	private Matrix4 transformMatrix = new Matrix4();

	private Curve basisCurve;

	/**
	 * Gets the basis curve.
	 * @return Return the basis curve.
	 */
	public Curve getBasisCurve()
	{
		return this.basisCurve;
	}

	/**
	 * Sets the basis curve.
	 * @param value The basis curve.
	 */
	public void setBasisCurve(Curve value)
	{
		this.basisCurve = value;
	}

	/**
	 * Initialize a new transformed curve.
	 */
	public TransformedCurve()
	{
		// With no matrix given, the curve starts with the identity transform.
		this.setTransformMatrix(Matrix4.getIdentity());
	}

	/**
	 * Initialize a new transformed curve.
	 * @param curve Input basis curve.
	 * @param matrix Input transform matrix.
	 */
	public TransformedCurve(Curve curve, Matrix4 matrix)
	{
		this.setBasisCurve(curve);
		this.setTransformMatrix(matrix);
	}

	// Lets the basis curve emit its vertices, then transforms the newly added ones.
	@Override
	final void tessellate(EndPoint from, EndPoint to, Boolean withDerivates, PolylineBuilder builder)
	{
		// Without a basis curve, no vertices are emitted.
		if (this.getBasisCurve() == null)
		{
			return;
		}
		// The count before emission marks where the basis curve's vertices start, so only those
		// get transformed.
		int vertexBefore = builder.getPath().count;
		builder.restart();
		this.getBasisCurve().tessellate(from, to, withDerivates, builder);
		int vertexAdded = builder.getPath().count - vertexBefore;
		// Skips the transform call when the basis curve added no vertices.
		if (vertexAdded > 0)
		{
			builder.getPath().transformRange(this.getTransformMatrix(), vertexBefore, vertexAdded);
		}
	}
}
