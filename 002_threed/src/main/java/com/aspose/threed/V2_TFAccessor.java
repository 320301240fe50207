/*
 * Describes a typed view into a glTF buffer view and decodes it. deserialize and serialize map the
 * accessor's JSON properties to fields, including min/max bounds and an optional sparse block,
 * while readIndices and readVectors turn the referenced bytes into an int array or VectorData.
 * Both readers look up the buffer view by index in the glTF root and resolve its buffer. They take
 * the stride from the view, or fall back to getElementSize, check the range with checkBounds, and
 * then hand a ByteCursor to DataConverter. Each reader caches its result on the accessor, so the
 * properties must be set before the first read.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class V2_TFAccessor extends TFObject2 {

	/**
	 * Index into the root's buffer views; if the lookup by this index fails, both readers throw a
	 * RuntimeException.
	 */
	private Integer bufferView;
	/**
	 * Optional; both readers and checkBounds treat a null offset as 0.
	 */
	private Integer byteOffset;
	private int componentType;
	/**
	 * Null until set; after deserialize it is never null, because it is copied from a primitive
	 * boolean holder.
	 */
	private Boolean normalized;
	private int count;
	private String type;
	private ArrayList<Double> max;
	private ArrayList<Double> min;
	private V2_TFSparse sparse;
	/**
	 * Result of the first successful readIndices call; it is never cleared, so changes to the
	 * accessor's fields afterwards do not change what readIndices returns.
	 */
	private int[] cachedIndices;
	/**
	 * A null value means nothing was decoded, so readVectors re-examines the accessor on its next
	 * call.
	 */
	VectorData cachedVectors;

	/**
	 * Returns the byte size of one element as component size times component count; e.g. float
	 * VEC3 gives 4 * 3 = 12 and unsigned short MAT4 gives 2 * 16 = 32. The component type is
	 * checked first, and an unknown component type or type string throws ImportException.
	 */
	private int getElementSize() throws ImportException {
		int elementSize = 0;
		switch (this.componentType) {
			case 5120: // byte
			case 5121: // unsigned byte
				elementSize = 1;
				break;
			case 5122://short
			case 5123: // unsigned short
				elementSize = 2;
				break;
			case 5125: // unsigned int
			case 5126: // float
				elementSize = 4;
				break;
			default:
				throw new ImportException(String.format("Failed to import glTF, accessor contains invalid component type '%d'", this.componentType));
		}
		int typeSize = 0;
		if ("SCALAR".equals(this.type)) {
			typeSize = 1;
		}else if ("VEC2".equals(this.type)) {
			typeSize = 2;
		}else if ("VEC3".equals(this.type)) {
			typeSize = 3;
		}else if ("VEC4".equals(this.type)) {
			typeSize = 4;
		}else if ("MAT2".equals(this.type)) {
			// A 2x2 matrix holds four components, so it is sized the same as VEC4.
			typeSize = 4;
		}else if ("MAT3".equals(this.type)) {
			typeSize = 9;
		}else if ("MAT4".equals(this.type)) {
			typeSize = 16;
        }
		else {
			throw new ImportException(String.format("Failed to import glTF, the accessor contains invalid type property '%s'", this.type));
		}
		return elementSize * typeSize;
	}

	public final int[] readIndices(V2_TFGlTF gltf) throws IOException
	{
		// Lookup, bounds check and decoding run only while nothing is cached, which means only
		// until the first successful call.
		if (cachedIndices == null)
		{
		    V2_TFBufferView[] bufferViewHolder = new V2_TFBufferView[1];
			if (!TFIO.tryGet(ArrayFactory.BUFFER_VIEW, gltf.getBufferViews(), this.bufferView, bufferViewHolder)) {
				throw new RuntimeException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", this.bufferView));
			}
			final V2_TFBufferView bufferView = bufferViewHolder[0];
			// Elements are read starting at this offset within the view's stream.
			final int beginOffset = this.byteOffset != null ? this.byteOffset : 0;
			// Must run before getStream below, which reads the buffer data that this call looks up
			// and loads.
			bufferView.resolveBuffer(gltf);
			// With no byteStride on the view, elements are taken to sit back to back; e.g. an
			// unsigned short SCALAR gets stride 2.
			int stride = bufferView.getByteStride() == null ? this.getElementSize() : bufferView.getByteStride();
			// Runs before any read, so a count too large for the view fails here instead of inside
			// DataConverter; it also calls getElementSize, which rejects unknown component types
			// and type strings.
			this.checkBounds(bufferView, stride);
			ByteCursor stream = null;
			// Only SCALAR accessors become indices; any other type, and a float SCALAR, falls
			// through to the cast exception below.
			if (AsposeUtils.equals(this.type, "SCALAR"))
			{
				stream = bufferView.getStream();
				if (stream.getData() != null)
				{
					// Signed and unsigned bytes share one reader, and signed and unsigned shorts
					// share another below.
					if (this.componentType == 5120 || this.componentType == 5121)
					{
						cachedIndices = DataConverter.readByteIndices(stream, beginOffset, stride, this.count);
						return cachedIndices;
					}
					else if (this.componentType == 5123 || this.componentType == 5122)
					{
						cachedIndices = DataConverter.readShortIndices(stream, beginOffset, stride, this.count);
						return cachedIndices;
					}
					else if (this.componentType == 5125)
					{
						cachedIndices = DataConverter.readIntIndices(stream, beginOffset, stride, this.count);
						return cachedIndices;
					}
				}
				else
				{
					throw new RuntimeException(String.format("Failed to import glTF, the specified buffer view '%d' points to invalid data.", this.bufferView));
				}
			}
			// Reached for non-SCALAR types and for SCALAR data whose component type has no integer
			// reader.
			throw new RuntimeException( "Cannot cast current accessor\'s type to int array");
		}
		else
		{
			return cachedIndices;
		}
	}

	public final VectorData readVectors(V2_TFGlTF gltf, double factor) throws IOException
	{
		// Only a non-null result counts as cached.
		if (cachedVectors == null)
		{
		    V2_TFBufferView[] bufferViewHolder = new V2_TFBufferView[1];
			if (!TFIO.tryGet(ArrayFactory.BUFFER_VIEW, gltf.getBufferViews(), this.bufferView, bufferViewHolder)) {
				throw new RuntimeException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", this.bufferView));
			}
			final V2_TFBufferView bufferView = bufferViewHolder[0];
			final int beginOffset = this.byteOffset != null ? this.byteOffset : 0;
			bufferView.resolveBuffer(gltf);
			// Same stride rule as readIndices: the view's byteStride if present, otherwise the
			// element size.
			int stride = bufferView.getByteStride() == null ? this.getElementSize() : bufferView.getByteStride();
			this.checkBounds(bufferView, stride);
			VectorData vectors;
			// Only float VEC2, VEC3 and VEC4 and unsigned byte VEC4 are decoded, and factor is
			// passed through to DataConverter unchanged; every other combination yields null.
			if (this.componentType == 5126)
			{
				if (AsposeUtils.equals(this.type, "VEC4"))
				{
					vectors = DataConverter.readFloatVec4(bufferView.getStream(), beginOffset, stride, this.count, factor);
				}
				else if (AsposeUtils.equals(this.type, "VEC3"))
				{
					vectors = DataConverter.readFloatVec3(bufferView.getStream(), beginOffset, stride, this.count, factor);
				}
				else if (AsposeUtils.equals(this.type, "VEC2"))
				{
					vectors = DataConverter.readFloatVec2(bufferView.getStream(), beginOffset, stride, this.count, factor);
				}
				else
				{
					vectors = null;
				}
			}
			else if (this.componentType == 5121)
			{
				if (AsposeUtils.equals(this.type, "VEC4"))
				{
					vectors = DataConverter.readByteVec4(bufferView.getStream(), beginOffset, stride, this.count, factor);
				}
				else
				{
					vectors = null;
				}
			}
			else
			{
				vectors = null;
			}
			// Storing null here leaves the cache empty, so unsupported data is looked at again on
			// every call.
			cachedVectors = vectors;
		}
		return cachedVectors;
	}

	/**
	 * Throws if offset, stride or count is negative, or if offset + stride * (count - 1) plus the
	 * element size exceeds the view's byteLength. The long arithmetic keeps large counts from
	 * overflowing int. For example, offset 8, stride 12, count 3 and a 12-byte element give
	 * 8 + 24 + 12 = 44, which must not exceed byteLength.
	 */
	private void checkBounds(V2_TFBufferView bufferView, int stride)
	{
		long offset = this.byteOffset == null ? 0 : this.byteOffset;
		int elementSize;
		// getElementSize declares ImportException but this method declares none, so the exception
		// is rethrown as a RuntimeException with the same message and cause.
		try {
			elementSize = this.getElementSize();
		} catch (ImportException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
		long max = offset + (long) stride * ((long) this.count - 1) + elementSize;
		if (offset < 0 || stride < 0 || this.count < 0 || max > bufferView.getByteLength())
		{
			throw new RuntimeException( "Accessor is out of the BufferView\'s boundary");
		}
	}


		///
		/// Sets the buffer view containing the actual vertex element
		/// data.
		///

		public final void setBufferView(Integer value)
		{
			this.bufferView = value;
		}

		///
		/// Gets or sets the optional byte offset to the start of the accessor
		/// data.
		///

		public final Integer getByteOffset()
		{
			return this.byteOffset;
		}
		public final void setByteOffset(Integer value)
		{
			this.byteOffset = value;
		}

		///
		/// Gets or sets the datatype of the accessor's components.
		/// Valid glTF data types are one of the following:
		/// byte
		/// unsigned byte
		/// short
		/// unsigned short
		/// unsigned int
		/// float
		///

		public final int getComponentType()
		{
			return this.componentType;
		}
		public final void setComponentType(int value)
		{
			this.componentType = value;
		}

		///
		/// Gets or sets the number of elements.
		///

		public final int getCount()
		{
			return this.count;
		}
		public final void setCount(int value)
		{
			this.count = value;
		}

		///
		/// Gets the maximum values of the accessor's elements.
		/// The setter ignores its argument and clears the list.
		///

		public final ArrayList<Double> getMax()
		{
			return this.max;
		}
		public final void setMax(ArrayList<Double> value)
		{
			this.max = null;
		}

		///
		/// Gets the minimum values of the accessor's elements.
		/// The setter ignores its argument and clears the list.
		///

		public final ArrayList<Double> getMin()
		{
			return this.min;
		}
		public final void setMin(ArrayList<Double> value)
		{
			this.min = null;
		}

		///
		/// Sets a value indicating whether the values in the
		/// accessor have been normalized.
		///

		public final void setNormalized(Boolean value)
		{
			this.normalized = value;
		}

		///
		/// Sets the datatype of accessor elements.
		/// Valid glTF types are:
		/// SCALAR
		/// VEC2
		/// VEC3
		/// VEC4
		/// MAT2
		/// MAT3
		/// MAT4
		///

		public final void setType(String value)
		{
			this.type = value;
		}

	/**
	 * max and min start as empty lists, because deserialize passes these same list objects to
	 * TFIO.readDoubles instead of assigning new ones.
	 */
	public V2_TFAccessor()
	{
		this.bufferView = null;
		this.max = new ArrayList<Double>();
		this.min = new ArrayList<Double>();
	}

	/**
	 * Holds the accessor's sparse block: a count plus two nested objects, indices (buffer view,
	 * byte offset, component type) and values (buffer view, byte offset). Each is read and written
	 * as its own JSON object, and unlike the accessor none of them writes a name or extras.
	 */
	static class V2_TFSparse extends TFObject2 {
		private int count;
		private V2_TFIndices indices;
		private V2_TFValues values;

		static class V2_TFIndices extends TFObject2 {
			private Integer bufferView = null;
			private Integer byteOffset;
			private int componentType;

			@Override
			public final void deserialize(HashMap<String, Object> m) {
				super.deserialize(m);

				{
					// Each field reaches TFIO.read through a one-element array seeded with its
					// current value, and whatever is left in the array afterwards becomes the
					// field's value.
					Integer[] bufferViewHolder = new Integer[]{this.bufferView};
					TFIO.read(m, "bufferView", bufferViewHolder);
					this.bufferView = bufferViewHolder[0];
				}
				{
					Integer[] byteOffsetHolder = new Integer[]{this.byteOffset};
					TFIO.read(m, "byteOffset", byteOffsetHolder);
					this.byteOffset = byteOffsetHolder[0];
				}
				{
					int[] componentTypeHolder = new int[]{this.componentType};
					TFIO.read(m, "componentType", componentTypeHolder);
					this.componentType = componentTypeHolder[0];
				}

				deserializeExtras(m);
			}

			@Override
			public final void serialize(JsonWriter w) throws IOException {
				w.beginObject();

				writeProperty(w, "bufferView", bufferView);
				writeProperty(w, "byteOffset", byteOffset);
				writeProperty(w, "componentType", componentType);

				w.endObject();
			}



		}

		static class V2_TFValues extends TFObject2 {
			private Integer bufferView = null;
			/**
			 * Primitive, so it starts at 0 and can never be null, unlike the Integer offset in
			 * V2_TFIndices.
			 */
			private int byteOffset;

			@Override
			public final void deserialize(HashMap<String, Object> m) {
				super.deserialize(m);

				{
					Integer[] bufferViewHolder = new Integer[]{this.bufferView};
					TFIO.read(m, "bufferView", bufferViewHolder);
					this.bufferView = bufferViewHolder[0];
				}
				{
					int[] byteOffsetHolder = new int[]{this.byteOffset};
					TFIO.read(m, "byteOffset", byteOffsetHolder);
					this.byteOffset = byteOffsetHolder[0];
				}

				deserializeExtras(m);
			}

			@Override
			public final void serialize(JsonWriter w) throws IOException {
				w.beginObject();

				writeProperty(w, "bufferView", bufferView);
				writeProperty(w, "byteOffset", byteOffset);

				w.endObject();
			}

		}

		@Override
		public final void deserialize(HashMap<String, Object> m) {
			super.deserialize(m);

			{
				int[] countHolder = new int[]{this.count};
				TFIO.read(m, "count", countHolder);
				this.count = countHolder[0];
			}

			{
				V2_TFIndices[] indicesHolder = new V2_TFIndices[]{this.indices};
				// The nested objects are built through their ArrayFactory entries, and the slot is
				// seeded with the current object.
				TFIO.readObject(ArrayFactory.SPARSE_INDICES, m, "indices", indicesHolder);
				this.indices = indicesHolder[0];
			}
			{
				V2_TFValues[] valuesHolder = new V2_TFValues[]{this.values};
				TFIO.readObject(ArrayFactory.SPARSE_VALUES, m, "values", valuesHolder);
				this.values = valuesHolder[0];
			}

			deserializeExtras(m);
		}

		@Override
		public final void serialize(JsonWriter w) throws IOException {
			w.beginObject();

			writeProperty(w, "count", count);
			writeProperty(w, "indices", indices);
			writeProperty(w, "values", values);

			w.endObject();
		}

	}


	@Override
	public final void deserialize(HashMap<String, Object> m) {
		// The base class reads its part of the map first and extras are read last, the same order
		// the nested classes use.
		super.deserialize(m);

		{
			Integer[] bufferViewHolder = new Integer[]{this.bufferView};
			TFIO.read(m, "bufferView", bufferViewHolder);
			this.bufferView = bufferViewHolder[0];
		}
		{
			Integer[] byteOffsetHolder = new Integer[]{this.byteOffset};
			TFIO.read(m, "byteOffset", byteOffsetHolder);
			this.byteOffset = byteOffsetHolder[0];
		}
		{
			int[] componentTypeHolder = new int[]{this.componentType};
			TFIO.read(m, "componentType", componentTypeHolder);
			this.componentType = componentTypeHolder[0];
		}
		{
			int[] countHolder = new int[]{this.count};
			TFIO.read(m, "count", countHolder);
			this.count = countHolder[0];
		}

		// max and min go into the existing lists made by the constructor.
		TFIO.readDoubles(m, "max", this.max);
		TFIO.readDoubles(m, "min", this.min);
		{
			boolean[] normalizedHolder = new boolean[1];
			// Seeded with false, which becomes the value if TFIO.read leaves the slot unchanged.
			normalizedHolder[0] = false;
			TFIO.read(m, "normalized", normalizedHolder);
			this.normalized = normalizedHolder[0];
		}
		{
			V2_TFSparse[] sparseHolder = new V2_TFSparse[]{this.sparse};
			TFIO.readObject(ArrayFactory.SPARSE, m, "sparse", sparseHolder);
			this.sparse = sparseHolder[0];
		}
		{
			String[] typeHolder = new String[]{this.type};
			TFIO.read(m, "type", typeHolder);
			this.type = typeHolder[0];
		}

		deserializeExtras(m);
	}

	@Override
	public final void serialize(JsonWriter w) throws IOException {
		w.beginObject();

		// Properties are written in this order, followed by the name and extras, which only the
		// accessor itself emits.
		writeProperty(w, "bufferView", bufferView);
		writeProperty(w, "byteOffset", byteOffset);
		writeProperty(w, "componentType", componentType);
		writeProperty(w, "normalized", normalized);
		writeProperty(w, "count", count);
		writeProperty(w, "type", type);
		writeProperty(w, "max", max);
		writeProperty(w, "min", min);
		writeProperty(w, "sparse", sparse);

		writeProperty(w, "name", getName());
		serializeExtras(w);

		w.endObject();
	}

}
