/*
 * Holds the quantization parameters for a point attribute: a bit count, a minimum for each
 * component and one range shared by all components. It can compute these from the data, write them
 * out, and turn float values into integers. quantizationBits is -1 until it is set. computeRange
 * requires -1, while writeHeader throws on -1, so computeRange or setParameters must run before
 * the header is written.
 */
package com.aspose.threed;

final class QuantizedAttribute extends AttributeBase
{
	@Override
	protected final int getCount(PointAttribute attribute)
	{
		// The number of values per entry is the attribute's component count.
		return attribute.getComponentCount();
	}

	public int quantizationBits;

	public float[] minValues;

	public float range;

	@Override
	public final void write(MeshSplitter splitter)
	{
		// The order here is bits, then each minimum, then the range; writeHeader writes the
		// minimums, then the range, then the bits as one byte.
		splitter.setIntValue(quantizationBits);
		for (int i = 0; i < minValues.length; i++)
		{
			splitter.setFloatValue(minValues[i]);
		}
		splitter.setFloatValue(range);
	}

	public final void setParameters(int quantizationBits, float[] minVector, float range)
	{
		this.quantizationBits = quantizationBits;
		// The array is cloned, so later changes to the caller's array do not change these
		// parameters.
		this.minValues = minVector.clone();
		this.range = range;
	}

	public final void computeRange(PointAttribute attribute, int bits) throws DataFormatException
	{
		// Throws once parameters are already set, so the range is computed at most once for each
		// instance.
		if (quantizationBits != -1)
		{
			throw new DataFormatException();
		}
		this.quantizationBits = bits;
		int numComponents = attribute.getComponentCount();
		range = 0;
		minValues = new float[numComponents];
		float[] maxValues = new float[numComponents];
		float[] temp = new float[numComponents];
		attribute.readInto(0, temp);
		attribute.readInto(0, minValues);
		attribute.readInto(0, maxValues);
		// Starts at 1 because entry 0 already seeded the minimum and maximum arrays.
		for (int i = 1; i < attribute.size(); i++)
		{
			attribute.readInto(i, temp);
			for (int c = 0; c < numComponents; ++c)
			{
				if (minValues[c] > temp[c])
				{
					minValues[c] = temp[c];
				}
				if (maxValues[c] < temp[c])
				{
					maxValues[c] = temp[c];
				}
			}
		}
		// The range is the largest spread over all components. For example, minimums (0,0) and
		// maximums (4,1) give a range of 4.
		for (int i = 0; i < numComponents; ++i)
		{
			float currentRange = maxValues[i] - minValues[i];
			if (currentRange > range)
			{
				range = currentRange;
			}
		}
		// When all values are equal the range is 0, and it is replaced with 1 so it stays
		// non-zero.
		if (range == 0)
		{
			range = 1;
		}
	}

	public final void writeHeader(DataWriter writer) throws DataFormatException
	{
		if (quantizationBits == -1)
		{
			throw new DataFormatException();
		}
		writer.writeFloatArray(minValues);
		writer.writeFloat(range);
		writer.writeByte((byte)quantizationBits);
	}

	public final void encodeValues(PointAttribute attribute, int dataElementSize, PointAttribute quantizedAttribute, int[] points)
	{
		int componentCount = attribute.getComponentCount();
		// Treats the quantized attribute's buffer as a list of dataElementSize × componentCount
		// four-byte slots.
		OffsetIndex resultList = ByteSlice.ofRange(quantizedAttribute.getBuffer().getData(), 0, dataElementSize * componentCount * 4).toLongs();
		// The largest quantized value; 11 bits give 2047.
		int maxValue = (1 << quantizationBits) - 1;
		ScaleFactor scale = new ScaleFactor(range, maxValue);
		int outputIndex = 0;
		float[] tempValue = new float[componentCount];
		for (int i = 0; i < dataElementSize; i++)
		{
			// Entry i holds point points[i] (point i without points), read through mappedIndex;
			// the output is flat, with componentCount values per entry.
			attribute.readInto(attribute.mappedIndex(points == null ? i : points[i]), tempValue);
			for (int c = 0; c < componentCount; ++c)
			{
				// Quantize the value and store it in the output array.
				int quantized = scale.scale(tempValue[c] - minValues[c]);
				resultList.setAt(outputIndex++, quantized);
			}
		}
	}

	public QuantizedAttribute()
	{
		try
		{
			quantizationBits = -1;
		}
		catch (Exception ex)
		{
			throw new RuntimeException(ex);
		}
	}

}
