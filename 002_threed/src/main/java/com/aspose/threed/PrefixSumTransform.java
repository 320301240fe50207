/*
 * Decodes a row stored as differences by running sums through the given predictor; encoding is
 * rejected. The first element is rebuilt against a zero block and each later one against the
 * element decoded just before it. As in decodeRow, src carries the residuals and the decoded
 * values land in residual.
 */
package com.aspose.threed;

final class PrefixSumTransform extends FilterDecoder
{
	@Override
	public final int getPredictionMethod()
	{
		return 0;
	}

	public PrefixSumTransform(PointAttribute attribute, PredictorBase predictor)
	{
		super (attribute, predictor);
	}

	@Override
	public final void encodeRow(OffsetIndex src, OffsetIndex residual, int length, int stride, int[] attribUsage)
	{
		// Only decoding is supported; encoding a row through this transform always throws.
		throw new UnsupportedOperationException();
	}

	@Override
	public final void decodeRow(OffsetIndex src, OffsetIndex residual, int length, int stride, int[] attribUsage)
	{
		// Sets the block size to one element, so each reconstruct step covers exactly one stride.
		this.reader.setLength(stride);

		OffsetIndex cache = OffsetIndex.wrap(new int[stride]);
		this.reader.reconstructRow(cache, src, residual);
		for (int i = stride; i < length; i+= stride)
		{
			// Reads the previous element from the output buffer, so the elements must be decoded
			// in increasing order.
			this.reader.reconstruct(residual, i - stride, src, i, residual, i);
		}
	}
}
