/*
 * Holds the base type for prediction-scheme filters that decode or encode attribute rows, plus two
 * static factories that pick a concrete subclass from a method code and the geometry. Queries
 * about lossiness, transform order and parameters go to the wrapped PredictorBase. create works
 * from an encoder and may ask that encoder's input for a method code. createFromDictionary works
 * from a decoder. Both factories return null for code -2. For geometry type 1 with code 1, 2, 3, 5
 * or 6 they try a corner-table scheme. Otherwise they fall back to DeltaTransform and
 * PrefixSumTransform respectively.
 */
package com.aspose.threed;

// An abstract base class for various prediction scheme decoders.
abstract class FilterDecoder {
	/**
	 * The predictor this decoder wraps. hasPositiveCorrections, getTransformType, writeParameters and setParameters all
	 * forward to it.
	 */
	protected PredictorBase reader;

	// Constructs a decoder.
	protected FilterDecoder(PointAttribute attribute, PredictorBase reader) {
		this.reader = reader;
	}

	// Returns the start of offset positions
	public int getStart() {
		return 0;
	}

	// Returns the end of offset positions
	public int getEnd() {
		// With getStart returning 0, an end of -1 lies below the start, so the base describes no
		// offset positions unless a subclass overrides these.
		return -1;
	}

	public void setContext(PointAttribute attribute) throws DataFormatException {
		// The base rejects every context with DataFormatException, so a subclass that accepts a
		// mesh context must override this.
		throw new DataFormatException();
	}

	public final boolean hasPositiveCorrections() {
		return reader.isLossy();
	}

	public final int getTransformType() {
		return reader.getOrder();
	}

	public abstract int getPredictionMethod();

	// Sets the parameters
	public void writeParameters(DataWriter writer) {
		reader.setParameters(writer);
	}

	public void setParameters(DataReader reader) throws DataFormatException {
		this.reader.setOptions(reader);
	}

	public abstract void decodeRow(OffsetIndex triIdx, OffsetIndex vertIdx,
								   int v0, int v1, int[] v2) throws DataFormatException;

	public abstract void encodeRow(OffsetIndex triIdx, OffsetIndex vertIdx,
								   int v0, int v1, int[] v2) throws DataFormatException;

	// Factory method.
	public static FilterDecoder create(DracoPointCloudEncoder buf, int params,
									   int streamIdx, PredictorBase reader) {
		// The attribute is looked up once and passed to whichever decoder ends up being built,
		// corner-table or fallback.
		PointAttribute attr = buf.getScene().getAttribute(streamIdx);

		// -1 means the code is chosen by the encoder's input for this geometry type and attribute;
		// if that yields -2, no decoder is made.
		if (params == -1)
			params = buf.getInput().getPredictionMethod(buf.getGeometryType(), attr);

		if (params == -2)
			return null;

		FilterDecoder predictor = null;
		// Corner-table predictors are built only for geometry type 1 (mesh). Any other type goes straight to
		// DeltaTransform.
		if (buf.getGeometryType() == 1) {
			// Creating a corner table predictor.
			DracoMeshEncoder stream = (DracoMeshEncoder) buf;
			// Only these five codes have corner-table classes in createByType; any other code
			// skips to the DeltaTransform fallback.
			if (params == 1 || params == 2 || params == 6 ||
				params == 5 || params == 3) {
				CornerTableBase table = stream.readStream();
				TraversalState range = stream.getLookup(streamIdx);
				// Both the corner table and this attribute's traversal state are required; if
				// either is missing, predictor stays null and the fallback is used.
				if (table != null && range != null) {
					ManifoldCornerTable mtable = stream.getTable(streamIdx);
					// A per-attribute manifold table, when present, replaces the shared table for
					// this attribute.
					if (mtable != null)
						table = mtable;

					CornerMeshData ctx = new CornerMeshData(
							stream.getContext(), table, range.queue, range.indexMap);
					predictor = FilterDecoder.createByType(params, attr, reader, ctx);
				}
			}

			// createByType can return null, so a null here still falls through to DeltaTransform.
			if (predictor != null)
				return predictor;
		}

		// Fallback prediction scheme.
		return new DeltaTransform(attr, reader);
	}

	// Factory method.
	public static FilterDecoder createFromDictionary(DracoPointCloudDecoder buf, int params,
													 int streamIdx, PredictorBase reader) {
		// Unlike create, -1 is not resolved here: it reaches the switch default and so ends in the
		// PrefixSumTransform fallback.
		if (params == -2)
			return null;

		FilterDecoder predictor = null;
		if (buf.getGeometryType() == 1) {
			// Creating a corner table predictor.
			BlockDecoderBase dict = (BlockDecoderBase) buf;

			PointAttribute attr = dict.getStream().getAttribute(streamIdx);
			switch (params) {
				case 1:
				case 2:
				case 3:
				case 5:
				case 6:
					CornerTable table = dict.createDecoder();
					TraversalState range = dict.findBlock(streamIdx);
					if (table != null && range != null) {
						ManifoldCornerTable mtable = dict.findChunk(streamIdx);
						// The manifold table takes precedence, and the break skips building a
						// second decoder from the plain table.
						if (mtable != null) {
							predictor = FilterDecoder.createByType(params, attr, reader,
									new CornerMeshData(dict.getDataNode(), mtable,
											range.queue, range.indexMap));
							break;
						}

						predictor = FilterDecoder.createByType(params, attr, reader,
								new CornerMeshData(dict.getDataNode(), table, range.queue, range.indexMap));
					}
					break;
				default:
					predictor = null;
					break;
			}
		}

		if (predictor != null) {
			return predictor;
		}
		// The attribute is fetched again because the one above exists only inside the mesh branch.
		PointAttribute attr = buf.getStream().getAttribute(streamIdx);

		return new PrefixSumTransform(attr, reader);
	}

	/**
	 * Maps codes to classes: 1 plain, 2 multi, 3 oriented parallelogram, 5 parallelogram, 6
	 * geometric normal; any other code gives null.
	 */
	private static FilterDecoder createByType(int predictor, PointAttribute attribute,
											  PredictorBase reader, CornerMeshData ctx) {
		if (predictor == 1)
			return new PlainParallelogramDecoder(attribute, reader, ctx);
		else if (predictor == 2)
			return new MultiParallelogramDecoder(attribute, reader, ctx);
		else if (predictor == 3)
			return new OrientedParallelogramDecoder(attribute, reader, ctx);
		else if (predictor == 5)
			return new ParallelogramDecoder(attribute, reader, ctx);
		else if (predictor == 6)
			return new GeometricNormalDecoder(attribute, reader, ctx);
		else
			return null;
	}
}
