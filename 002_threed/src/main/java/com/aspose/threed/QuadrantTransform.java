/*
 * Lossy predictor for two-component values that turns the value and its predictor into a common
 * quadrant before taking their difference. computeResidual shifts both by the half range and
 * reflects both when the predictor is out of range. Unless the predictor is at the origin or
 * already in the negative quadrant, it rotates both by the predictor's quadrant and stores the
 * quantized difference. reconstruct undoes these steps in reverse order. setOptions reads a
 * modulus and a discarded int and rejects levels outside 2..30, while setParameters writes the
 * mask and the half range.
 */
package com.aspose.threed;

final class QuadrantTransform extends RotationBase
{
	public QuadrantTransform() {}

	public QuadrantTransform(int modulus) {
		super(modulus);
	}

	@Override
	public final void setLength(int value)
	{
		// The length is ignored.
	}

	@Override
	public final void setOptions(DataReader reader) throws DataFormatException
	{
		int modulus = reader.readInt();
		reader.readInt();
		this.setQuantizedValue(modulus);
		// The level is the bit count that setQuantizedValue derives from the modulus, so a modulus
		// that gives a bit count below 2 or above 30 is rejected.
		if (this.getLevel() < 2)
		{
			throw new DataFormatException();
		}

		if (this.getLevel() > 30)
		{
			throw new DataFormatException();
		}

	}

	@Override
	public final void reconstruct(OffsetIndex src, int srcIndex, OffsetIndex residual, int residualIndex, OffsetIndex data, int dataIndex)
	{
		Vector2i cor = new Vector2i(src.getAt(srcIndex), src.getAt(srcIndex + 1));
		Vector2i vec = new Vector2i(residual.getAt(residualIndex), residual.getAt(residualIndex + 1));
		cor = Vector2i.subtract(cor, new Vector2i(this.getStepCount(), this.getStepCount()));
		boolean inRange = this.isInRange(cor.x, cor.y);
		if (!inRange)
		{
			this.quantizer.reflectVector(cor);
		}

		// The quadrant is taken from the predictor after reflection, as in computeResidual, so
		// both sides choose the same rotation.
		boolean negQuadrant = this.isNegativeQuadrant(cor);
		int corQuadrant = this.quadrantOf(cor);
		if (!negQuadrant)
		{
			rotate(cor, corQuadrant);
		}

		Vector2i val = new Vector2i(this.dequantize(cor.x + vec.x), this.dequantize(cor.y + vec.y));
		if (!negQuadrant)
		{
			// Rotation (4 - q) % 4 reverses rotation q: quadrant 1 maps (x, y) to (y, -x), and
			// quadrant 3 maps that back to (x, y); quadrant 2 reverses itself.
			rotate(val, (4 - corQuadrant) % 4);
		}

		if (!inRange)
		{
			this.quantizer.reflectVector(val);
		}

		val = Vector2i.add(val, new Vector2i(this.getStepCount(), this.getStepCount()));
		data.setAt(dataIndex, val.x);
		data.setAt(dataIndex + 1, val.y);
	}

	@Override
	public final void setParameters(DataWriter writer)
	{
		writer.writeInt(quantizer.getMask());
		// The half range is written second; setOptions reads that int and discards it.
		writer.writeInt(quantizer.getHalfRange());
	}

	@Override
	public final void computeResidual(OffsetIndex src, int srcIndex, OffsetIndex corr, int corrIndex, OffsetIndex dst, int dstIndex, int encodeParams)
	{
		Vector2i vec = new Vector2i(src.getAt(srcIndex) - this.getStepCount(), src.getAt(srcIndex + 1) - this.getStepCount());
		Vector2i cor = new Vector2i(corr.getAt(corrIndex) - this.getStepCount(), corr.getAt(corrIndex + 1) - this.getStepCount());
		if (!this.isInRange(cor.x, cor.y))
		{
			this.quantizer.reflectVector(vec);
			this.quantizer.reflectVector(cor);
		}

		if (!this.isNegativeQuadrant(cor))
		{
			int corQuadrant = this.quadrantOf(cor);
			rotate(vec, corQuadrant);
			rotate(cor, corQuadrant);
		}

		dst.setAt(dstIndex + encodeParams, this.quantize(vec.x - cor.x));
		dst.setAt(dstIndex + encodeParams + 1, this.quantize(vec.y - cor.y));
	}
}
