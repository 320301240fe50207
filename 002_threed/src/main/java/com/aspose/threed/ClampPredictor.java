/*
 * Predicts each block from a clamped copy of its correlated values and wraps residuals into a
 * range built from the data's own minimum and maximum. init scans the data for min and max, and
 * computeRange derives the range and half-range from them. computeResidual and reconstruct both
 * predict through clamp, which fills a scratch array that init or setLength must allocate first.
 * setParameters writes min and max, and setOptions reads them back and recomputes the range, so a
 * decoder needs setOptions before reconstruct.
 */
package com.aspose.threed;

import java.util.Arrays;

final class ClampPredictor extends PredictorBase
{
	private int min;
	private int max;
	private int range;
	private int halfRange;
	private int negHalfRange;
	private int[] data;

	/**
	 * Residuals are kept in [negHalfRange, halfRange], and an even range drops one from the top.
	 * For min -3 and max 4 the range is 8, giving [-4, 3]; for min 0 and max 4 the range is 5,
	 * giving [-2, 2].
	 */
	private void computeRange()
	{
		this.range = 1 + this.max - this.min;
		this.halfRange = this.range / 2;
		this.negHalfRange = -this.halfRange;
		if ((this.range & 1) == 0)
		{
			this.halfRange--;
		}
	}

	@Override
	public final int getOrder()
	{
		return 1;
	}

	@Override
	public final void init(OffsetIndex data, int length)
	{
		super.init(data, length);
		// Empty data returns before scanning, leaving min, max, range and the scratch array as
		// they were.
		if (data.getLength() == 0)
		{
			return;
		}
		this.max = data.getAt(0);
		this.min = this.max;
		for (int i = 1; i < data.getLength(); i++)
		{
			if (data.getAt(i) < this.min)
			{
				this.min = data.getAt(i);
			}
			else if (data.getAt(i) > this.max)
			{
				this.max = data.getAt(i);
			}
		}
		this.computeRange();
		// The scratch array must hold one block for clamp; Arrays.copyOf keeps any existing prefix
		// when resizing.
		this.data = this.data == null ? new int[length] : Arrays.copyOf(this.data, length);
	}

	@Override
	public final void setLength(int value)
	{
		super.setLength(value);
		this.data = this.data == null ? new int[value] : Arrays.copyOf(this.data, value);
	}

	@Override
	public final void computeResidual(OffsetIndex data, int srcIndex, OffsetIndex corr, int corrIndex, OffsetIndex correction, int dstIndex, int encodeParams)
	{
		// The clamped prediction sits at the start of the scratch array, hence index 0. The raw
		// differences are then folded back by one range, e.g. with range 8 a residual of 5 becomes
		// -3.
		super.computeResidual(data, srcIndex, this.clamp(corr, corrIndex), 0, correction, dstIndex, encodeParams);
		for (int i = 0; i < this.blockSize; i++)
		{
			int j = dstIndex + encodeParams + i;
			int mp = 0;
			if ((mp = correction.getAt(j)) < this.negHalfRange)
			{
				correction.setAt(j, mp + this.range);
			}
			else if (mp > this.halfRange)
			{
				correction.setAt(j, mp - this.range);
			}

		}
	}

	@Override
	public final void reconstruct(OffsetIndex corr, int corrIndex, OffsetIndex correction, int correctionIndex, OffsetIndex data, int dataIndex)
	{
		OffsetIndex clamped = this.clamp(corr, corrIndex);
		for (int i = 0; i < this.blockSize; i++)
		{
			int j = dataIndex + i;
			// Undoes the wrap done by computeResidual. With min -3 and max 4, a clamped 3 plus a
			// correction of 3 gives 6, which is above max and becomes -2; encoding -2 against 3
			// gave -5, wrapped to 3.
			data.setAt(j, clamped.getAt(i) + correction.getAt(correctionIndex + i));
			if (data.getAt(j) > this.max)
			{
				data.setAt(j, data.getAt(j) - this.range);
			}
			else if (data.getAt(j) < this.min)
			{
				data.setAt(j, data.getAt(j) + this.range);
			}
		}
	}

	/**
	 * Pins each value to [min, max]. The returned index wraps the shared scratch array, so the
	 * next call overwrites it.
	 */
	private OffsetIndex clamp(OffsetIndex data, int srcIndex)
	{
		for (int i = 0; i < this.blockSize; i++)
		{
			int j = i + srcIndex;
			if (data.getAt(j) > this.max)
			{
				this.data[i] = this.max;
			}
			else if (data.getAt(j) < this.min)
			{
				this.data[i] = this.min;
			}
			else
			{
				this.data[i] = data.getAt(j);
			}
		}
		return OffsetIndex.wrap(this.data);
	}

	@Override
	public final void setParameters(DataWriter writer)
	{
		writer.writeInt(this.min);
		writer.writeInt(this.max);
	}

	@Override
	public final void setOptions(DataReader reader) throws DataFormatException
	{
		this.min = reader.readInt();
		this.max = reader.readInt();
		this.computeRange();
	}

	public ClampPredictor()
	{
		super();
		try
		{
			this.data = null;
		}
		catch (Exception e)
		{
			throw new RuntimeException(e);
		}
	}
}
