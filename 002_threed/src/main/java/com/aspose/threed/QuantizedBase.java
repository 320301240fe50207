/*
 * Base for lossy predictors that share a QuantizationRange. setQuantizedValue sets the range's bit
 * count. quantize, dequantize, the range test and the half-range step count all delegate to that
 * range.
 */
package com.aspose.threed;

class QuantizedBase extends PredictorBase
{
	protected QuantizationRange quantizer;
	protected final void setQuantizedValue(int quantizedValue)
	{
		// Only odd values are accepted; for 255, floorLog2 gives 7, so the bit count becomes 8.
		if (quantizedValue % 2 == 0)
		{
			throw new IllegalArgumentException("Invalid quantized value");
		}
		int level = DracoHeader.floorLog2(quantizedValue);
		quantizer.setBitCount(level + 1);
	}
	protected final int quantize(int value)
	{
		return quantizer.wrapNegative(value);
	}

	protected final int dequantize(int value)
	{
		return quantizer.wrapValue(value);
	}

	protected final boolean isInRange(int x, int y)
	{
		return quantizer.isWithinRange(x, y);
	}

	public final int getStepCount()
	{
		return quantizer.getHalfRange();
	}

	public final int getLevel()
	{
		return quantizer.bitCount;
	}

	@Override
	public final boolean isLossy()
	{
		return true;
	}

	public QuantizedBase()
	{
		super();
		try
		{
			quantizer = new QuantizationRange();
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
