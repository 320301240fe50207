/*
 * Models one glTF accessor and decodes its data from the document's buffer views. loadFields fills
 * the fields from a parsed JSON map and writeTo writes them back, and the nested sparse types do
 * the same for their own parts. Each read method finds the buffer view, loads its buffer, checks
 * the accessor's bytes against the view's byteLength and hands a slice to GltfBitReader, which
 * reader being chosen by componentType and type. Decoded results are cached in intValues,
 * floatValues and decodedData, so a non-null result is returned again by later calls instead of
 * being decoded anew.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class Accessor extends GltfObject {

	/**
	 * Sparse part of an accessor: count entries whose positions come from indices and whose
	 * replacement values come from values. getData reads both parts and overwrites those entries
	 * of the base data.
	 */
	static class AccessorSparse extends GltfObject {
		static class AccessorSparseIndices extends GltfObject {
			/**
			 The index of the bufferView with sparse indices.
			*/
			private Integer __bufferView = null;

			public final Integer getBufferView()
			{
				return __bufferView;
			}

			public final void setBufferView(Integer value)
			{
				__bufferView = value;
			}
			/**
			 The offset relative to the start of the bufferView in bytes.
			*/
			private Integer __byteOffset;

			public final Integer getByteOffset()
			{
				return __byteOffset;
			}

			public final void setByteOffset(Integer value)
			{
				__byteOffset = value;
			}
			/**
			 The indices data type.
			*/
			private int __componentType;

			public final int getComponentType()
			{
				return __componentType;
			}

			// The given value is ignored, the component type is always set to 5123.
			public final void setComponentType(int value)
			{
				__componentType = 5123;
			}

			@Override
			public final void writeTo(JsonWriter writer) throws java.io.IOException
			{
				writer.beginObject();
 writeOptional(writer, "bufferView", __bufferView);
 writeOptional(writer, "byteOffset", __byteOffset);
 // componentType is a primitive, so writeInt always emits it, 0 included, while the two Integer
 // fields go through writeOptional.
 writeInt(writer, "componentType", __componentType);
 
 writer.endObject();
			}

			@Override
			public final void loadFields(HashMap<String, Object> j)
			{
				// One-element arrays act as out-parameters for the ExtensibleProperty readers.
				// Each is seeded with the field's current value, so that value is what gets copied
				// back whenever the reader leaves the slot alone.
				Integer[] bufferView = new Integer[1];
				Integer[] byteOffset = new Integer[1];
				int[] componentType = new int[1];
				super.loadFields(j);
				bufferView[0] = __bufferView;
				ExtensibleProperty.readIntBoxed(j, "bufferView", bufferView);
				__bufferView = bufferView[0];
				byteOffset[0] = __byteOffset;
				ExtensibleProperty.readIntBoxed(j, "byteOffset", byteOffset);
				__byteOffset = byteOffset[0];
				componentType[0] = __componentType;
				// The field is assigned directly here, so a loaded file keeps its own
				// componentType; only setComponentType forces 5123.
				ExtensibleProperty.readInt(j, "componentType", componentType);
				__componentType = componentType[0];
 
 loadName(j);
			}

			
		}

		/** 
		 Number of entries stored in the sparse array.
		*/
		private int __count;

		public final int getCount() {
			return __count;
		}

		public final void setCount(int value) {
			__count = value;
		}

		/** 
		 Indices of the sparse entries.
		*/
		private AccessorSparseIndices __indices;

		public final AccessorSparseIndices getIndices() {
			return __indices;
		}

		public final void setIndices(AccessorSparseIndices value) {
			__indices = value;
		}

		/** 
		 Values of the sparse entries.
		*/
		private AccessorSparseValues __values;

		public final AccessorSparseValues getValues() {
			return __values;
		}

		public final void setValues(AccessorSparseValues value) {
			__values = value;
		}

		@Override
		public final void writeTo(JsonWriter writer) throws java.io.IOException
		{
			writer.beginObject();
 writeInt(writer, "count", __count);
 writeChild(writer, "indices", __indices);
 writeChild(writer, "values", __values);
 writer.endObject();
		}

		@Override
		public final void loadFields(HashMap<String, Object> j)
		{
			int[] count = new int[1];
			AccessorSparseIndices[] indices = new AccessorSparseIndices[1];
			AccessorSparseValues[] values = new AccessorSparseValues[1];
			super.loadFields(j);
			count[0] = __count;
			ExtensibleProperty.readInt(j, "count", count);
			__count = count[0];
			indices[0] = __indices;
			// The factory passed here decides the type the nested JSON object is loaded into; the
			// same pattern loads values below.
			ExtensibleProperty.readObject(GltfFactories.accessorSparseIndices, j, "indices", indices);
			__indices = indices[0];
			values[0] = __values;
			ExtensibleProperty.readObject(GltfFactories.accessorSparseValues, j, "values", values);
			__values = values[0];
 
 loadName(j);
		}

		/**
		 * Location of the sparse replacement values. getData reads them from this bufferView and
		 * byteOffset but with the enclosing accessor's componentType and type.
		 */
		static class AccessorSparseValues extends GltfObject {
			/**
			 The index of the bufferView with sparse values.
			*/
			private Integer __bufferView = null;

			public final Integer getBufferView()
			{
				return __bufferView;
			}

			public final void setBufferView(Integer value)
			{
				__bufferView = value;
			}
			/**
			 The offset relative to the start of the bufferView in bytes.
			*/
			private int __byteOffset;

			public final int getByteOffset()
			{
				return __byteOffset;
			}

			// The given value is ignored, the offset is always reset to 0.
			public final void setByteOffset(int value)
			{
				__byteOffset = 0;
			}

			@Override
			public final void writeTo(JsonWriter writer) throws java.io.IOException
			{
				writer.beginObject();
 writeOptional(writer, "bufferView", __bufferView);
 writeInt(writer, "byteOffset", __byteOffset);
 writer.endObject();
			}

			@Override
			public final void loadFields(HashMap<String, Object> j)
			{
				Integer[] bufferView = new Integer[1];
				int[] byteOffset = new int[1];
				super.loadFields(j);
				bufferView[0] = __bufferView;
				ExtensibleProperty.readIntBoxed(j, "bufferView", bufferView);
				__bufferView = bufferView[0];
				byteOffset[0] = __byteOffset;
				// Read straight into the field, so a file's byteOffset is kept here even though
				// setByteOffset stores 0.
				ExtensibleProperty.readInt(j, "byteOffset", byteOffset);
				__byteOffset = byteOffset[0];
 
 loadName(j);
			}

			
		}
	}

	/**
	 The index of the bufferView.
	*/
	private Integer __bufferView;

	public final void setBufferView(Integer value)
	{
		__bufferView = value;
	}
	/**
	 * Bytes per element: the component size times the component count from type. For example, 5126
	 * VEC3 gives 4 × 3 = 12 and 5123 MAT2 gives 2 × 4 = 8. An unknown componentType throws before
	 * type is looked at. Used as the default stride when the view has no byteStride, and as the
	 * element size in bounds checks.
	 */
	private int getElementSize() throws ImportException
	{
		int componentSize = 0;
		switch (__componentType)
		{
			case 5120:
			case 5121:
				componentSize = 1;
				break;
			case 5122:
			case 5123:
				componentSize = 2;
				break;
			case 5125:
			case 5126:
				componentSize = 4;
				break;
			default:
				throw new ImportException(String.format("Failed to import glTF, accessor contains invalid component type '%d'", __componentType));
		}

		return componentSize * getComponentCount();
	}

	/**
	 * Static form of the size table for any component type, so it can size the sparse indices,
	 * whose type may differ from the accessor's. Unknown values throw the same way.
	 */
	private static int getComponentSize(int componentType) throws ImportException
	{
		int componentSize = 1;
		switch (componentType)
		{
			case 5120:
			case 5121:
				componentSize = 1;
				break;
			case 5123:
			case 5122:
				componentSize = 2;
				break;
			case 5125:
			case 5126:
				componentSize = 4;
				break;
			default:
				throw new ImportException(String.format("Failed to import glTF, accessor contains invalid component type '%d'", componentType));
		}

		return componentSize;
	}

	/**
	 * Maps type to components per element, and matrices count every cell, so MAT3 gives 9. A null
	 * or unrecognised type throws ImportException, and so does a lower-case spelling, since equals
	 * is case-sensitive.
	 */
	private int getComponentCount() throws ImportException
	{
		int componentCount = 1;
		if ("SCALAR".equals(type)) componentCount = 1;
		else if ("VEC2".equals(type)) componentCount = 2;
		else if ("VEC3".equals(type)) componentCount = 3;
		else if ("VEC4".equals(type)) componentCount = 4;
		else if ("MAT2".equals(type)) componentCount = 4;
		else if ("MAT3".equals(type)) componentCount = 9;
		else if ("MAT4".equals(type)) componentCount = 16;
		else
			throw new ImportException(String.format("Failed to import glTF, the accessor contains invalid type property '%s'", type));
		return componentCount;
	}
	/**
	 The offset relative to the start of the bufferView in bytes.
	*/
	private Integer __byteOffset;

	public final Integer getByteOffset()
	{
		return __byteOffset;
	}

	public final void setByteOffset(Integer value)
	{
		__byteOffset = value;
	}

	/**
	 * Cache shared by readIntScalars and readInts. Whichever call fills it first decides what both
	 * return afterwards.
	 */
	private int[] intValues;
	/**
	 * Decodes a SCALAR accessor as count ints. The stride is the view's byteStride, or the element
	 * size when that is absent, so a tightly packed 5123 scalar steps 2 bytes. The bounds are
	 * checked from the accessor's byteOffset before reading.
	 */
	public final int[] readIntScalars(Gltf2Document importer) throws IOException
	{
		Gltf2BufferView[] buffer=new Gltf2BufferView[1];
		if (!type.equals("SCALAR"))
		{
			throw new ImportException("Cannot cast current accessor's type to int array");
		}
		if (intValues == null)
		{
			if (!ExtensibleProperty.tryGetItem(GltfFactories.gltf2BufferView,importer.getBufferViews(), __bufferView, buffer))
			{
				throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", __bufferView));
			}
			Gltf2BufferView bufferView = buffer[0];
			int stride = bufferView.getByteStride() == null ? getElementSize() : bufferView.getByteStride();
			validateBounds(bufferView, stride, __count, getElementSize());
			intValues = readIntData(importer,__bufferView != null ? __bufferView : 0, __byteOffset != null ? __byteOffset : 0, __count, stride, __componentType);

		}
		return intValues;
	}
	/**
	 * Decodes a non-scalar accessor as a flat int array of count × components values; for example,
	 * 3 VEC2 elements give 6 ints. The step passed as stride is one component's size, so values
	 * are read back to back from byteOffset.
	 */
	public final int[] readInts(Gltf2Document importer) throws IOException
	{
		if (FileExtensions.isEqual(type,"SCALAR"))
		{
			throw new ImportException("Cannot cast current accessor's type to int array");
		}
		int cmpCount = getComponentCount();
		if (intValues == null)
		{
			int componentType = getComponentSize(__componentType);
			intValues = readIntData(importer,__bufferView != null ? __bufferView : 0, __byteOffset != null ? __byteOffset : 0, __count * cmpCount, componentType, __componentType);
		}
		return intValues;
	}

	/**
	 * Float counterpart of readIntScalars: the stride comes from byteStride or the element size,
	 * and count values are read. readFloatData does the bounds check and the decoding.
	 */
	public final float[] readFloatScalars(Gltf2Document importer) throws IOException
	{
		Gltf2BufferView[] buffer=new Gltf2BufferView[1];
		if (!type.equals("SCALAR"))
		{
			throw new ImportException("Cannot cast current accessor's type to float array");
		}
		if (floatValues == null)
		{
			if (!ExtensibleProperty.tryGetItem(GltfFactories.gltf2BufferView,importer.getBufferViews(), __bufferView, buffer))
			{
				throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", __bufferView));
			}
			Gltf2BufferView bufferView = buffer[0];
			int stride = bufferView.getByteStride() == null ? getElementSize() : bufferView.getByteStride();
			floatValues = readFloatData(importer,stride, __count);
		}
		return floatValues;
	}

	/**
	 * Cache shared by readFloatScalars and readFloats, filled by the first call that decodes data.
	 */
	private float[] floatValues;

	/**
	 * Reads count × components floats, stepping one component size. For example, 10 VEC3 elements
	 * of 5126 give 30 floats with a 4-byte step.
	 */
	public final float[] readFloats(Gltf2Document importer) throws IOException
	{
		if (FileExtensions.isEqual(type,"SCALAR"))
		{
			throw new ImportException("Cannot cast current accessor's type to float array");
		}
		if (floatValues == null)
		{
			floatValues = readFloatData(importer,getComponentSize(__componentType), __count * getComponentCount());
		}
		return floatValues;
	}

	/**
	 * Always reads from the accessor's own bufferView and byteOffset. Meshopt-compressed views are
	 * rejected first, and the view's buffer is loaded before the bounds check and the slice. Only
	 * componentType 5126 is decoded; any other type throws after those checks.
	 */
	private float[] readFloatData(Gltf2Document importer,  int stride, int count) throws IOException
	{
		Gltf2BufferView[] bufArr=new Gltf2BufferView[1];
		if (!ExtensibleProperty.tryGetItem(GltfFactories.gltf2BufferView,importer.getBufferViews(), __bufferView, bufArr))
		{
			throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", __bufferView));
		}
		Gltf2BufferView view = bufArr[0];
		if (view.extensions!=null && view.extensions.containsKey("EXT_meshopt_compression"))
		{
			throw new ImportException("EXT_meshopt_compression is not supported yet, cannot decode this file.");
		}
		int offset = 0;
		if (__byteOffset != null)
			offset = __byteOffset;
		view.loadBuffer(importer);
		validateBounds(view, stride, count, getComponentSize(__componentType));
		GltfBytePointer rawData = view.asSlice();
		if (rawData.getData() == null)
		{
			throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' points to invalid data.", __bufferView));
		}
		if (__componentType == 5126)
		{
			return GltfBitReader.readFloatAccessor(rawData, offset, stride, count);
		}
		else
		{
			throw new ImportException(String.format("Failed to import glTF, unsupported float array type"));
		}
	}

	/**
	 * Static, and given an explicit view index and offset, so that getData can read the sparse
	 * indices from a view other than the accessor's. Both one-byte types go to the unsigned byte
	 * reader, both two-byte types to the unsigned short reader and 5125 to the int reader. Any
	 * other type, 5126 included, throws.
	 */
	private static int[] readIntData(Gltf2Document importer,int bufferViewId, int offset, int count, int stride, int componentType) throws IOException
    {
		Gltf2BufferView[] bufArr=new Gltf2BufferView[1];
		if (!ExtensibleProperty.tryGetItemAt(GltfFactories.gltf2BufferView,importer.getBufferViews(), bufferViewId, bufArr))
		{
			throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", bufferViewId));
		}
		Gltf2BufferView view = bufArr[0];
		if (view.extensions!=null && view.extensions.containsKey("EXT_meshopt_compression"))
		{
			throw new ImportException("EXT_meshopt_compression is not supported yet, cannot decode this file.");
		}
		view.loadBuffer(importer);
		GltfBytePointer rawData = view.asSlice();
		if (rawData.getData() == null)
		{
			throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' points to invalid data.", bufferViewId));
		}
		if (componentType == 5120 || componentType == 5121)
		{
			return GltfBitReader.readUnsignedByteAccessor(rawData, offset, stride, count);
		}
		if (componentType == 5122 || componentType == 5123)
		{
			return GltfBitReader.readUnsignedShortAccessor(rawData, offset, stride, count);
		}
		if (componentType == 5125)
		{
			return GltfBitReader.readIntAccessor(rawData, offset, stride, count);
		}
		throw new ImportException(String.format("Failed to import glTF, unsupported component type for int values"));
    }

	/**
	 The data type of components in the attribute.
	*/
	private int __componentType;

	public final int getComponentType()
	{
		return __componentType;
	}

	public final void setComponentType(int value)
	{
		__componentType = value;
	}

	/** 
	 Specifies whether integer data values should be normalized.
	*/
	private Boolean normalized;

	/** 
	 The number of attributes referenced by this accessor.
	*/
	private int __count;

	public final int getCount() {
		return __count;
	}

	public final void setCount(int value) {
		__count = value;
	}

	/** 
	 Specifies if the attribute is a scalar, vector, or matrix.
	*/
	private String type;

	public final String getType() {
		return type;
	}

	public final void setType(String value) {
		type = value;
	}

	/** 
	 Maximum value of each component in this attribute.
	*/
	private ArrayList<Double> __max;

	public final ArrayList<Double> getMax() {
		return __max;
	}

	public final void setMax(ArrayList<Double> value) {
		__max = value;
	}

	/** 
	 Minimum value of each component in this attribute.
	*/
	private ArrayList<Double> __min;

	public final ArrayList<Double> getMin() {
		return __min;
	}

	public final void setMin(ArrayList<Double> value) {
		__min = value;
	}

	public final void setNormalized(Boolean value) {
		normalized = value;
	}

	/** 
	 Sparse storage of attributes that deviate from their initialization value.
	*/
	private AccessorSparse __sparse;

	public final void setSparse(AccessorSparse value) {
		__sparse = value;
	}

	/**
	 * Decodes the accessor into CurveData and caches it. The defaultComponent of the call that
	 * fills the cache decides the result for later calls. A null result from readData leaves the
	 * cache empty, so the next call tries again.
	 */
	public final CurveData getData(Gltf2Document importer, double defaultComponent) throws IOException
	{
		if (decodedData == null)
		{
			if (__sparse != null)
			{
				// read the sparse values, then scatter them to the positions given by the sparse indices
				CurveData svalues = readData(importer,__sparse.getValues().getBufferView(), __sparse.getValues().getByteOffset(), __sparse.getCount(), defaultComponent);
				// Base values come from bufferView when one is set; otherwise a fresh CurveData is
				// used. In both cases it is then resized below to count and given the sparse
				// values' component count.
				CurveData values = __bufferView != null ? readData(importer, __bufferView, __byteOffset != null ? __byteOffset : 0, __count, defaultComponent) : CurveData.ofVector2(10);

				if (__sparse.getCount() < 0 || __sparse.getCount() > __count)
					throw new ImportException("Failed to import glTF, sparse accessor count is out of range");
				Integer byteOffset = __sparse.getIndices().getByteOffset();
				// The indices have their own componentType, so the step is that type's size (for
				// example 2 bytes for 5123), and readIntData picks its reader from the same type.
				int componentType = getComponentSize(__sparse.getIndices().getComponentType());
				int bufferView = __sparse.getIndices().getBufferView();
				int[] indices = readIntData(importer,bufferView, byteOffset != null ? byteOffset : 0, __sparse.getCount(), componentType,__sparse.getIndices().getComponentType());

				// Resizing to count before the scatter makes every index from 0 to count − 1
				// writable.
				values.setCount(__count);
				values.setComponents(svalues.getComponents());
				// Example: count 100, sparse count 3 and indices 5, 17 and 90. Sparse values 0, 1
				// and 2 overwrite entries 5, 17 and 90, and an index of 100 or −1 throws.
				for (int i = 0; i < indices.length; i++)
				{
					if (indices[i] < 0 || indices[i] >= __count)
						throw new ImportException("Failed to import glTF, sparse accessor index is out of range");
					svalues.copyTo(i, 1, values, indices[i]);
				}
				decodedData = values;
			}
			else
			{
				// Without a sparse part, the whole accessor is read from its bufferView at
				// byteOffset, or at 0 when byteOffset is absent.
				decodedData = readData(importer,__bufferView, __byteOffset != null ? __byteOffset : 0, __count, defaultComponent);
			}
		}
		return decodedData;
	}
	/**
	 * Reads count 4×4 matrices of 16 four-byte floats each, 64 bytes per matrix, packed back to
	 * back from byteOffset. For count 2 and offset 0, the bounds check needs 0 + 64 × 1 + 64 = 128
	 * bytes in the view.
	 */
	public final Matrix4[] readMatrices(Gltf2Document importer) throws IOException
	{
		int byteIndex = __byteOffset == null ? 0 : __byteOffset;
		Gltf2BufferView[] viewa=new Gltf2BufferView[1];
		if (!ExtensibleProperty.tryGetItem(GltfFactories.gltf2BufferView,importer.getBufferViews(), __bufferView, viewa))
		{
			throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", __bufferView));
		}
		Gltf2BufferView bufferView = viewa[0];
		bufferView.loadBuffer(importer);
		validateBounds(bufferView, 4 * 16, __count, 4 * 16);

		Matrix4[] m4ds=ArrayFactory.matrix4Factory.newArray(__count);

		GltfBytePointer rawData = bufferView.asSlice();
		// One 16-value array is refilled for each matrix and passed to the Matrix4 constructor.
		double[] m4d = new double[16];
		for (int i = 0; i < __count; i++)
		{
			for (int j = 0; j < 4 * 4; j++)
			{
				m4d[j] = rawData.readFloat(byteIndex);
				byteIndex += 4;
			}
			m4ds[i] = new Matrix4(m4d);
		}
		return m4ds;
	}
	/**
	 * Picks a decoder by componentType and type. 5126 VEC4, VEC3 and VEC2 are read as vectors, and
	 * 5121 VEC4 as colours. Normalized data is dequantized with min and max, or read raw when
	 * KHR_mesh_quantization is required. Any other case returns null, such as a non-normalized
	 * 5126 SCALAR.
	 */
	private CurveData readData(Gltf2Document importer,int bufferView, int offset, int count, double defaultComponent) throws IOException
	{
		Gltf2BufferView[] bufArr=new Gltf2BufferView[1];
		if (!ExtensibleProperty.tryGetItemAt(GltfFactories.gltf2BufferView,importer.getBufferViews(), bufferView, bufArr))
		{
			throw new ImportException(String.format("Failed to import glTF, the specified buffer view '%d' is not defined.", bufferView));
		}
		Gltf2BufferView bv = bufArr[0];
		bv.loadBuffer(importer);
		int stride = (bv.getByteStride() == null) ? getElementSize() : bv.getByteStride();
		// The check uses the offset passed in, not the accessor's byteOffset, so sparse value
		// reads are checked at their own position.
		validateBounds(bv, offset, stride, count, getElementSize());
		if (__componentType == 5126)
		{
			if (FileExtensions.isEqual(type, "VEC4"))
			{
				return GltfBitReader.readVecAccessor(bv.asSlice(), offset, stride, 4, count);
			}
			else if (FileExtensions.isEqual(type, "VEC3"))
			{
				// A nonzero default fills the missing fourth component, e.g. the alpha of a colour.
				CurveData vectors = GltfBitReader.readVecAccessor(bv.asSlice(), offset, stride, 3, count);
				if (defaultComponent != 0)
				{
					vectors.setComponents(4);
					for (int i = 0; i < count; i++)
						vectors.setComponent(i, 3, (float) defaultComponent);
				}
				return vectors;
			}
			else if (FileExtensions.isEqual(type, "VEC2"))
			{
				return GltfBitReader.readVecAccessor(bv.asSlice(), offset, stride, 2, count);
			}
		}
		if (__componentType == 5121 && FileExtensions.isEqual(type, "VEC4"))
		{
			return GltfBitReader.readColorAccessor(bv.asSlice(), offset, stride, count);
		}
		if (normalized!=null && normalized)
		{
			int componentCount = getComponentCount();
			// min and max must each hold one value per component (3 for VEC3) before they are used
			// for dequantization.
			if (__max!=null && __max.size() == componentCount && __min!=null && __min.size() == componentCount)
			{
				return GltfBitReader.readDequantizedAccessor(__componentType, bv.asSlice(), offset, __min, __max, componentCount, count);
			}
			else if (importer.getExtensionsRequired().contains("KHR_mesh_quantization"))
			{
				return GltfBitReader.readAccessorData(__componentType, bv.asSlice(), offset, componentCount, count);
			}
		}
		return null;
	}

	/**
	 * Throws unless byteOffset plus stride × (count − 1), the start of the last element, plus the
	 * element's size stays within the view's byteLength. For example, offset 12, stride 16, count
	 * 10 and a 12-byte element give 12 + 144 + 12 = 168. Longs keep the product from overflowing
	 * int. A negative count or offset throws. A count of 0 passes when stride covers one element.
	 */
	private void validateBounds(Gltf2BufferView bufferView, int stride, int count, int size) throws ImportException
	{
		// Checks from the accessor's own byteOffset, or from 0 when it is absent.
		validateBounds(bufferView, __byteOffset == null ? 0 : __byteOffset, stride, count, size);
	}

	private static void validateBounds(Gltf2BufferView bufferView, long gap, int stride, int count, int size) throws ImportException
	{
		long block = (long) stride * ((long) count - 1) + size;
		if (count < 0 || gap < 0 || gap + block > bufferView.getByteLength())
			throw new ImportException("Accessor is out of the BufferView's boundary");
	}

	/**
	 * Cache for getData, which stays null until a call decodes non-null data.
	 */
	private CurveData decodedData;

	/**
	 * max and min start as empty lists, because loadFields reads into these very lists and writeTo
	 * writes them.
	 */
	public Accessor()
	{
		__bufferView = null;
		__max = new ArrayList<Double>();
		__min = new ArrayList<Double>();
	}

	@Override
	public final void writeTo(JsonWriter writer) throws java.io.IOException
	{
		writer.beginObject();
		writeOptional(writer, "bufferView", __bufferView);
 writeOptional(writer, "byteOffset", __byteOffset);
 writeInt(writer, "componentType", __componentType);
 writeOptional(writer, "normalized", normalized);
 writeInt(writer, "count", __count);
 writeString(writer, "type", type);
 writeDoubleList(writer, "max", __max);
 writeDoubleList(writer, "min", __min);
 writeChild(writer, "sparse", __sparse);
 writeString(writer, "name", getName());
		this.writeExtensions(writer);
		writer.endObject();
	}

	@Override
	public final void loadFields(HashMap<String, Object> j)
	{
		Integer[] bufferView = new Integer[1];
		Integer[] byteOffset = new Integer[1];
		int[] componentType = new int[1];
		int[] count = new int[1];
		boolean[] normalizedValue = new boolean[1];
		AccessorSparse[] sparse = new AccessorSparse[1];
		String[] typeValue = new String[1];
		super.loadFields(j);
		bufferView[0] = __bufferView;
		ExtensibleProperty.readIntBoxed(j, "bufferView", bufferView);
		__bufferView = bufferView[0];
		byteOffset[0] = __byteOffset;
		ExtensibleProperty.readIntBoxed(j, "byteOffset", byteOffset);
		__byteOffset = byteOffset[0];
		componentType[0] = __componentType;
		ExtensibleProperty.readInt(j, "componentType", componentType);
		__componentType = componentType[0];
		count[0] = __count;
		ExtensibleProperty.readInt(j, "count", count);
		__count = count[0];
 // max and min are filled in place in the lists made by the constructor, not through a holder like
 // the other fields.
 ExtensibleProperty.readDoubleList(j, "max", __max);
 ExtensibleProperty.readDoubleList(j, "min", __min);
		// The holder is seeded with false rather than the field. So normalized becomes false
		// whenever the reader leaves the holder alone, and it is never null after loading.
		normalizedValue[0] = false;
		ExtensibleProperty.readBoolean(j, "normalized", normalizedValue);
		normalized = normalizedValue[0];
		sparse[0] = __sparse;
		ExtensibleProperty.readObject(GltfFactories.accessorSparse, j, "sparse", sparse);
		__sparse = sparse[0];
		typeValue[0] = type;
		ExtensibleProperty.readString(j, "type", typeValue);
		type = typeValue[0];
 
 loadName(j);
	}

}
