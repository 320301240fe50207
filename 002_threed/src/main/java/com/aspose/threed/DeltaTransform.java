/*
 * Codes a row of stride-sized elements as differences from the element before, through the
 * predictor passed in, and decodes by adding them back. encodeRow predicts every element after the
 * first from its predecessor and the first from a zero block. In decodeRow the src argument
 * carries the residuals and the decoded values are written into residual, front to back.
 */
package com.aspose.threed;

final class DeltaTransform extends FilterDecoder
{

	public DeltaTransform(PointAttribute attribute, PredictorBase predictor) {
		super(attribute, predictor);
	}

	@Override
	public final int getPredictionMethod()
	{
		return 0;
	}

	@Override
	public final void encodeRow(OffsetIndex src, OffsetIndex residual, int length, int stride, int[] attribUsage)
	{
		// init sets the predictor's block size to one element and lets it scan the source.
		this.reader.init(src, stride);
		for (int i = length - stride; i > 0; i -= stride)
		{
			this.reader.computeResidual(src, i, src, i-stride, residual, 0, i);
		}

		// A zero block serves as the predictor for the first element.
		OffsetIndex cache = OffsetIndex.wrap(new int[stride]);
		this.reader.computeResidualRow(src, cache, residual, 0);
	}

	@Override
	public final void decodeRow(OffsetIndex src, OffsetIndex residual, int length, int stride, int[] attribUsage)
	{
		// Only the block size is set here; any predictor parameters must already be loaded.
		this.reader.setLength(stride);

		OffsetIndex cache = OffsetIndex.wrap(new int[stride]);
		this.reader.reconstructRow(cache, src, residual);
		for(int i = stride; i < length; i+= stride)
		{
			// Each element is rebuilt from the element just decoded before it, so the loop must
			// run in increasing order.
			this.reader.reconstruct(residual, i - stride, src, i, residual, i);
		}
	}
}
