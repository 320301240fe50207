/*
 * Default predictor: the residual is the element-wise difference of blockSize values from their
 * correlated values, and reconstruction is the element-wise sum. It stores no parameters, reports
 * order 0 and is not lossy. blockSize comes from init or setLength, and subclasses override the
 * residual, reconstruct and parameter methods.
 */
package com.aspose.threed;

class PredictorBase
{
	protected int blockSize;

	public PredictorBase()
	{
	}

	public int getOrder()
	{
		return 0;
	}

	public void init(OffsetIndex init, int blockSize)
	{
		this.blockSize = blockSize;
	}

	public void setLength(int value)
	{
		this.blockSize = value;
	}

	public void computeResidual(OffsetIndex src, int srcIndex, OffsetIndex corr, int corrIndex, OffsetIndex dst, int dstIndex, int encodeParams)
	{
		// Output starts at encodeParams + dstIndex. With dstIndex 0, encodeParams 6 and blockSize
		// 3, dst[6..8] receive src minus corr for three values.
		int i = encodeParams + dstIndex;
		int j = 0;
		for (j = 0; j < blockSize; j++)
		{
			dst.setAt(i + j, src.getAt(srcIndex + j) - corr.getAt(corrIndex + j));
		}

	}

	/**
	 * The row variants start every buffer at index 0, and the int argument plays no part.
	 */
	public final void computeResidualRow(OffsetIndex src, OffsetIndex corr, OffsetIndex pos, int i)
	{
		this.computeResidual(src, 0, corr, 0, pos, 0, 0);
	}

	public void reconstruct(OffsetIndex current, int i, OffsetIndex pos, int i1, OffsetIndex dst, int dstIndex)
	{
		int j = 0;
		for (j = 0; j < blockSize; j++)
		{
			dst.setAt(dstIndex + j, current.getAt(i + j) + pos.getAt(i1 + j));
		}

	}

	public final void reconstructRow(OffsetIndex src, OffsetIndex corr, OffsetIndex dst)
	{
		this.reconstruct(src, 0, corr, 0, dst, 0);
	}

	public void setParameters(DataWriter writer)
	{
	}

	public void setOptions(DataReader reader) throws DataFormatException
	{
	}

	public boolean isLossy()
	{
		return false;
	}
}
