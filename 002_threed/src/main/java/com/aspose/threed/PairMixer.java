/*
 * Lossy predictor for two-component values. Both the value and its predictor are shifted by the
 * quantizer's half range. If the shifted predictor is out of range, both are reflected before
 * their difference is wrapped by quantize. reconstruct mirrors this: it shifts and, if needed,
 * reflects the predictor, adds the residual, dequantizes, reflects back with the same in-range
 * result and shifts back. setOptions reads the quantized value, plus one discarded int before
 * version 22, and setParameters writes the quantizer's mask.
 */
package com.aspose.threed;

final class PairMixer extends QuantizedBase
{
	public PairMixer() {}

	@Override
	public final int getOrder()
	{
		return 2;
	}

	@Override
	public final void setOptions(DataReader reader) throws DataFormatException
	{
		int quantizedValue = reader.readInt();
		// Streams older than version 22 carry an extra int that is read and ignored.
		if (reader.getVersion() < 22)
		{
			reader.readInt();
		}
		// An even value makes setQuantizedValue throw IllegalArgumentException.
		this.setQuantizedValue(quantizedValue);
	}

	@Override
	public final void setParameters( DataWriter writer) {
		writer.writeInt(quantizer.getMask());
	}

	@Override
	public final void computeResidual(OffsetIndex src, int srcIndex, OffsetIndex correlation, int corrIndex, OffsetIndex pos, int i, int encodeParams)
	{
		Vector2i t1 = new Vector2i(src.getAt(srcIndex), src.getAt(srcIndex + 1));
		Vector2i t2 = new Vector2i(correlation.getAt(corrIndex), correlation.getAt(corrIndex + 1));
		// Shifting by the half range centres both points on zero before the range test.
		t1 = Vector2i.subtract(t1, new Vector2i(this.getStepCount(), this.getStepCount()));
		t2 = Vector2i.subtract(t2, new Vector2i(this.getStepCount(), this.getStepCount()));
		// The range test uses the predictor alone, and reconstruct repeats that same test, so both
		// sides agree on whether to reflect.
		if (!this.isInRange(t2.x, t2.y))
		{
			int[] x1 = new int[]{t1.x};
			int[] y1 = new int[]{t1.y};
			this.quantizer.reflectPair(x1, y1);
			t1.x = x1[0];
			t1.y = y1[0];

			int[] x2 = new int[]{t2.x};
			int[] y2 = new int[]{t2.y};
			this.quantizer.reflectPair(x2, y2);
			t2.x = x2[0];
			t2.y = y2[0];
		}

		Vector2i result = Vector2i.subtract(t1, t2);
		result.x = this.quantize(result.x);
		result.y = this.quantize(result.y);
		// The two wrapped residual components go to consecutive slots starting at i +
		// encodeParams.
		pos.setAt(i + encodeParams, result.x);
		pos.setAt(i + encodeParams + 1, result.y);
	}

	@Override
	public final void reconstruct(OffsetIndex current, int i, OffsetIndex pos, int i1, OffsetIndex dst, int dstIndex)
	{
		Vector2i t1 = new Vector2i(current.getAt(i), current.getAt(i + 1));
		Vector2i t2 = new Vector2i(pos.getAt(i1), pos.getAt(i1 + 1));
		t1 = Vector2i.subtract(t1, new Vector2i(this.getStepCount(), this.getStepCount()));
		// Kept so that the reflection applied before the addition is undone after dequantizing.
		boolean inRange = this.isInRange(t1.x, t1.y);
		if (!inRange)
		{
			this.quantizer.reflectVector(t1);
		}

		t1 = Vector2i.add(t1, t2);
		t1.x = this.dequantize(t1.x);
		t1.y = this.dequantize(t1.y);
		if (!inRange)
		{
			this.quantizer.reflectVector(t1);
		}

		t1 = Vector2i.add(t1, new Vector2i(this.getStepCount(), this.getStepCount()));
		dst.setAt(dstIndex, t1.x);
		dst.setAt(dstIndex + 1, t1.y);

	}
}
