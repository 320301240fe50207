package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;

/*
<summary>Helper class for reading bits from a stream.</summary>
*/
class GltfBitReader
{
	/*
	<summary>Gets current bit position.</summary>
	*/
	public long getBitPosition()
	{
		// This counts bits consumed since construction or the last rewind.
		return bitPosition;		
	}
	
	/*
	<summary>Gets bit length of the stream.</summary>
	*/
	public long getBitLength()
	{
		return bitLength;
	}
	
	/*
	<summary>Initializes a new instance of the GltfBitReader class</summary>
	<param name="stream">The stream containing bits.</param>
	<param name="length">Number of bits of the stream.</param>
	*/
	public GltfBitReader(Stream stream, int length)
	{
		this.stream = stream;
		// Here the bit length is taken from the caller. The other constructor derives it as the
		// stream's byte length times 8.
		this.bitLength = length;
	}
	
	/*
	<summary>Initializes a new instance of the GltfBitReader class</summary>
	<param name="stream">The stream containing bits.</param>
	*/
	public GltfBitReader(Stream stream) throws IOException
	{
		this.stream = stream;
		this.bitLength = stream.getLength() * 8;
	}
	
	/*
	<summary>Read bits.</summary>
	<param name="length">The bit length to read.</param>
	<returns></returns>
	*/
	public int readBits(int length) throws IOException
	{
		if(length <= 0) return 0;
		int b = 0;
		int i = 0;
		// Bits are taken most significant first and each new bit enters at the low end. Only the
		// last 32 bits read fit in the int, so length should not exceed 32.
		for (i = 0; i < length; i++)
		{
			b<<= 1;
			b|= readBit(); 
		}
		return b;
	}
	
	/*
	<summary>Read single bit.</summary>
	<returns></returns>
	*/
	public int readBit() throws IOException
	{
		// A new byte is fetched only when the previous one is used up. bitLength is not consulted
		// here.
		if(bitsLeft == 0)
		{
			bitsLeft = 8;
			currentByte = (byte)stream.readByte();
		}
		int bit = 0;
		// The top bit of the byte is the next bit. The mask keeps a negative byte from
		// sign-extending before the shift.
		bit = (currentByte & 0xFF) >>> 7;
		currentByte <<=1;
		bitPosition++;
		bitsLeft--;
		return bit;
	}
	
	/*
	<summary>Read signed bits.</summary>
	<param name="length">The bit length to read.</param>
	<returns></returns>	
	*/
	public int readSignedBits(int length) throws IOException
	{
		int val = 0;
		val = readBits(length);
		val <<= 32 - length;
		// Shift it to the right while preserving sign  
		val = val >> (32 - length);
		return val;
	}
	
	/*
	<summary>Rewinds to the first position.</summary>
	*/
	void rewind() throws IOException
	{
		// Clearing bitsLeft makes the next readBit fetch a fresh byte from the new position, so no
		// bits left over from the old byte leak through.
		this.stream.seek(0L, 0);
		currentByte = 0;
		bitsLeft = 0;
		bitPosition = 0;
	}
	
	private  Stream stream;
	private  byte currentByte;
	private  int bitsLeft;
	private  long bitPosition;
	private  long bitLength;
	
	public static byte[] encodeTextureContent(GltfSaveOptions options, Texture texture) throws IOException
	{		
		Stream str = null;
		byte[] content = texture.getContent();

		// Don't open file if content is available.
		if(content == null)
		{
			String s = texture.getFileName();
			if(s == null || s.length() == 0 || options.getFileSystem() == null)
				str = null;
			else
			{
				// Candidates are tried in order: the name as given, the bare file name, then the
				// bare name under each lookup path.
				ArrayList<String> paths = new ArrayList<String>();
				paths.add(s);
				s = PathUtils.getFileName(s);
				paths.add(s);
				for(String p : options.getLookupPaths())
				{
					paths.add(PathUtils.combine(p, s));
				}
				str = options.getFileSystem().openFirstExisting(options,paths.toArray(new String[paths.size()]));
			}
			// Returns null when there is no embedded content and no candidate file could be
			// opened.
			if (str != null)
				content = ValueHelpers.readAll(str, true);
			else
				return null;
		}

		// Export as-is, if the expected format is "no change" or texture content is not available.
		if (content == null || options.getImageFormat() == GltfEmbeddedImageFormat.NO_CHANGE)
		{
			return content;
		}
		// Try to detect the format.
		String mimeType = ImageTypeDetector.detectMimeType(content);
		// Non-image or undetected content is never re-encoded. JPEG is kept as-is.
		boolean requiresReencoding = mimeType != null && mimeType.startsWith("image/") && !"image/jpg".equals(mimeType) && !"image/jpeg".equals(mimeType);

		// Don't decode png images
		if(requiresReencoding && !"image/png".equals(mimeType))
		{
			try (MemoryStream input = new MemoryStream(content))
			{
				TextureData td = TextureCodec.decode(input, false);
				if (td != null)
				{
					try (MemoryStream ms = new MemoryStream())
					{
						if (options.getImageFormat() == GltfEmbeddedImageFormat.JPEG)
						{
							td.save(ms, "jpeg");
						}
						else
						{
							td.save(ms, "png");							
						}
						content = ms.toArray();
					}
				}
			}
		}
		return content;
	}
	
	/*
	<summary>
	Convert byte array to data-uri.
	</summary>
	<param name="mimeType">The MIME type.</param>
	<param name="buffer">The buffer contains the data.</param>
	<param name="length">Size of the data in buffer.</param>
	<returns>The data as Base64 string.</returns>
	*/
	public static String toDataUri(String mimeType, byte[] buffer, int length)
	{
		// A length of -1 means the whole buffer.
		String base64 = java.util.Base64.getEncoder().encodeToString(java.util.Arrays.copyOf(buffer, length == -1 ? buffer.length : length));

		// Capacity reserves 5 chars for "data:" and 8 for ";base64," around the MIME type and
		// payload.
		StringBuilder sb = new StringBuilder(base64.length()+5+8+mimeType.length());
		sb.append("data:");
		sb.append(mimeType);
		sb.append(";base64,");
		sb.append(base64);
		return sb.toString();
	}

	/*
	<summary>Converts <see cref="TextureFilter"/> value to opengl filter.</summary>
	<param name="value">The <see cref="TextureFilter"/> value to convert.</param>
	<param name="mipFilter">Mip map filter.</param>
	<returns></returns>
	*/
	public static int toGlFilter(TextureFilter value, TextureFilter mipFilter)
	{
		if (mipFilter == TextureFilter.POINT)
		{
			if (value == TextureFilter.POINT)
			{
				return 9984; // NEAREST_MIPMAP_NEAREST
			}
			return 9985; // LINEAR_MIPMAP_NEAREST
		}
		if (mipFilter == TextureFilter.LINEAR)
		{
			if (value == TextureFilter.POINT)
			{
				return 9986; // NEAREST_MIPMAP_LINEAR
			}
			return 9987; // LINEAR_MIPMAP_LINEAR
		}
		// Any mip filter other than POINT or LINEAR maps to a filter without mipmapping.
		if (value == TextureFilter.POINT)
		{
			return 9728; // NEAREST
		}
		return 9729; // LINEAR
	}

	/*
	<summary>Converts <see cref="WrapMode"/> to opengl texture wrap mode.</summary>
	<param name="value">The <see cref="WrapMode"/> to convert.</param>
	<returns>The opengl texture wrap mode.</returns>
	*/
	public static int toGlWrapMode(WrapMode value)
	{
		switch (value)
		{
			case CLAMP:
				return 33071; // CLAMP_TO_EDGE
			case MIRROR:
				return 33648; // MIRRORED_REPEAT
			case WRAP:
			// Unlisted wrap modes fall through to REPEAT.
			default:
				return 10497; // REPEAT
		}		
	}

	/*
	<summary>Determines glTF attribute name for the specified <see cref="VertexField"/>.</summary>
	<param name="current">A collection of current used names.</param>
	<param name="field">The vertex field.</param>
	<returns></returns>
	*/
	public static String getAttributeName(HashSet<String> current, VertexField field)
	{
		String result = null;
		switch (field.getSemantic())
		{
			case POSITION:
				result = "POSITION";
				break;
			case NORMAL:
				result = "NORMAL";
				break;
			case UV:
				result = makeUniqueName(current, "TEXCOORD_");
				break;
			case TANGENT:
				result = "TANGENT";
				break;
			case VERTEX_COLOR:
				result = makeUniqueName(current, "COLOR_");
				break;
			case WEIGHT:
				result = makeUniqueName(current, "WEIGHT_");
				break;
			case USER_DATA:
				result = field.getAlias();
				break;
			default:
				break;
		}
		// The chosen name is recorded so the next UV, color or weight field gets the following
		// index. Unhandled semantics yield null, which is still added to the set.
		current.add(result);
		return result;		
	}

	private static String makeUniqueName(HashSet<String> current, String prefix)
	{
		// Returns the lowest free index, so if TEXCOORD_0 is already used this gives TEXCOORD_1.
		int index = 0;
		String name;
		while (true)
		{
			name = prefix + index;
			if (!current.contains(name))
			{
				return name;
			}
			index++;
		}
	}

	/*
	<summary>Add user defined data vertex element to the mesh.</summary>
	<param name="builder">The scene builder used for creating vertex element.</param>
	<param name="geometry">The geometry node.</param>
	<param name="accessor">The accessor.</param>
	<param name="indexList">Geometry index list.</param>
	<param name="name">The field name.</param>
	*/
	public static void addUserDataElement(SceneBuilder builder, Geometry geometry, Object accessor, int[] indexList, String name)
	{

		// Without an index list the data is addressed directly by control point. With one, the
		// given array becomes the element's index storage.
		ReferenceMode referenceMode = indexList == null ? ReferenceMode.DIRECT : ReferenceMode.INDEX_TO_DIRECT;

		VertexElement element = builder.createVertexElement(geometry, VertexElementType.USER_DATA, MappingMode.CONTROL_POINT, referenceMode);
		// If the builder produces another element type, nothing is added.
		if (!(element instanceof VertexElementUserData))
			return;
		VertexElementUserData ve = (VertexElementUserData)element;
		ve.setName(name);
		ve.setData(accessor);

		if (indexList != null)
		{
			IndexList idx = (IndexList)ve.getIndices();
			idx.setBackingArray(indexList);
		}
	}

	/*
	<summary>Applies semantic data to mesh.</summary>
	<param name="builder">The builder used for scene construction.</param>
	<param name="options">The load options.</param>
	<param name="geometry">The geometry node.</param>
	<param name="semantic">Vertex field semantic.</param>
	<param name="data">The vertex data.</param>
	<param name="indexList">Index list for the vertex data.</param>
	<param name="name">The field name.</param>
	*/
	public static void applySemanticData(SceneBuilder builder, GltfLoadOptions options, Geometry geometry, VertexFieldSemantic semantic, CurveData data, int[] indexList, String name)
	{

		switch (semantic)
		{
			case POSITION:
				geometry.controlPoints.appendFrom(data);
				break;
			case NORMAL:
				addVectorElement(builder, geometry, VertexElementType.NORMAL, data, indexList,name);
				break;
			case UV:
				VertexElementFVector ve = addVectorElement(builder, geometry, VertexElementType.UV, data, indexList, name);
				if (options.getFlipTexCoordV())
				{
					for (int i = 0; i < ve.data.size(); i++)
					{
						// Flip the V.
						FVector4 vector = ve.data.getVector(i);
						// 1 - V, as flipUvV does on raw buffers.
						vector.y = 1 - vector.y;
						ve.data.replaceVector4(i,Struct.byVal(vector));
					}
				}
				break;
			case TANGENT:
				addVectorElement(builder, geometry, VertexElementType.TANGENT, data, indexList,name);
				break;
			case VERTEX_COLOR:
				addVectorElement(builder, geometry, VertexElementType.VERTEX_COLOR, data, indexList, name);
				break;
			case BINORMAL:
				addVectorElement(builder, geometry, VertexElementType.BINORMAL, data, indexList, name);
				break;
			case SPECULAR:
				addVectorElement(builder, geometry, VertexElementType.SPECULAR, data, indexList, name);
				break;
			// WEIGHT, USER_DATA and other semantics add nothing to the geometry.
			default:
				break;
		}
	}

	private static VertexElementFVector addVectorElement(SceneBuilder builder, Geometry geometry, VertexElementType elementType, CurveData data, int[] indexList, String name)
	{
		ReferenceMode referenceMode = indexList == null ? ReferenceMode.DIRECT : ReferenceMode.INDEX_TO_DIRECT;

		VertexElement element = builder.createVertexElement(geometry, elementType, MappingMode.CONTROL_POINT, referenceMode);
		// Returns null when the builder produces an element of another type.
		if (!(element instanceof VertexElementFVector))
			return null;
		VertexElementFVector ve = (VertexElementFVector)element;
		ve.setName(name);
		ve.data.appendStore(data);

		if (indexList != null)
		{
			IndexList idx = (IndexList)ve.getIndices();
			idx.setBackingArray(indexList);
		}
		return ve;
	}

	/*
	<summary>Converts tuple to vector3.</summary>
	<param name="source">The source tuple.</param>
	<returns></returns>
	*/
	public static Vector3 toVector3(Tuple3<Double, Double, Double> source)
	{
		return new Vector3(source.getFirst(), source.getSecond(), source.getThird());
	}

	/*
	<summary>Converts tuple to vector3.</summary>
	<param name="source">The source tuple</param>
	<returns></returns>
	*/
	public static Vector3 toVector3Tuple4(Tuple4<Double, Double, Double, Double> source)
	{
		return new Vector3(source.getFirst(), source.getSecond(), source.getThird());
	}

	/*
	<summary>
	Attempts to get a <see cref="Vector3"/> value.
	</summary>
	<param name="value">Target object contains vector3 data.</param>
	<param name="result">The parsed vector</param>
	<returns>
	Returns a value indicating whether the vector was successfully parsed.
	</returns>
	*/
	public static boolean tryReadVector3(Object value, Vector3 result)
	{
		Object[] array = value instanceof Object[] ? (Object[])value : null;
		double[] x = new double[1], y = new double[1], z = new double[1];
		if (array != null && array.length >= 3)
		{
			// z is read only if x and y were both numeric, because of short-circuit evaluation.
			boolean ret = ValueHelpers.tryGetDouble(array[0], x) && ValueHelpers.tryGetDouble(array[1], y);
			double dx = x[0], dy = y[0];
			if (ret && ValueHelpers.tryGetDouble(array[2], z))
			{
				double dz = z[0];
				result.copyFrom(new Vector3(dx, dy, dz));
				return true;
			}
		}
		// Arrays shorter than 3, non-arrays, or non-numeric entries zero the result and return
		// false.
		TransformMatrices.setZero(result);
		return false;
	}

	/*
	<summary>Create triangle polygons for mesh.</summary>
	<param name="mesh">The target mesh will create polygons.</param>
	<param name="indices">The index data extracted from json.</param>
	*/
	public static void createPolygons(Mesh mesh, int[] indices)
	{
		// Without at least 3 indices, consecutive control points form triangles and 1 or 2
		// trailing points are ignored. For example, 7 points give triangles 0-1-2 and 3-4-5.
		if (indices == null || indices.length < 3)
		{
			int pc = mesh.controlPoints.size() / 3;
			mesh.polygons.indices.ensureCapacity(pc * 3);
			int vi = 0;
			for (int i = 0; i < pc; i++)
			{
				// Java evaluates arguments left to right, so the three vi++ values are consecutive
				// and in order.
				mesh.createPolygon(vi++, vi++, vi++);
			}
		}
		else
		{
			// Indices beyond the last multiple of 3 are ignored.
			int pc = indices.length / 3;
			int vi = 0;
			mesh.polygons.indices.ensureCapacity(indices.length);
			for (int i = 0; i < pc; i++)
			{
				mesh.createPolygon(indices[vi++], indices[vi++], indices[vi++]);
			}
		}
	}

	/*
	<summary>Parse vertex field semantic from string.</summary>
	<param name="name">Name of the semantic.</param>
	<returns>The parsed field semantic. If the name doesn't match any fields, null will returned.</returns>
	*/
	public static VertexFieldSemantic parseSemantic(String name)
	{
		if (name == null || name.length() == 0)
		{
			return null;
		}
		// Matching is case-insensitive substring search. Checks run in order and the first match
		// wins, for example "TEXCOORD_0" gives UV.
		name = name.toUpperCase();
		if (name.contains("NORMAL") && !name.contains("BINOR"))
		{
			return VertexFieldSemantic.NORMAL;
		}

		if (name.contains("POS"))
		{
			return VertexFieldSemantic.POSITION;
		}

		if (name.contains("TEX") || name.contains("UV"))
		{
			return VertexFieldSemantic.UV;
		}

		if (name.contains("TAN") && !name.contains("BITANG"))
		{
			return VertexFieldSemantic.TANGENT;
		}

		if (name.contains("BINOR") || name.contains("BITANG"))
		{
			return VertexFieldSemantic.BINORMAL;
		}

		if (name.contains("COLO") || name.contains("VERTEX"))
		{
			return VertexFieldSemantic.VERTEX_COLOR;
		}

		if (name.contains("SPEC"))
		{
			return VertexFieldSemantic.SPECULAR;
		}

		if (name.contains("WEIGHT"))
		{
			return VertexFieldSemantic.WEIGHT;
		}

		// A leading underscore is considered only after all the named checks fail.
		if (name.startsWith("_"))
		{
			return VertexFieldSemantic.USER_DATA;
		}

		return null;
	}

	/*
	<summary>Ensures external buffer has been loaded</summary>
	<param name="options">The import options.</param>
	<param name="uri">Uri of the buffer.</param>
	<param name="loaded">Whether the buffer is already loaded.</param>
	<param name="buffer">The loaded buffer.</param>
	<returns>A value indicate whether buffer is ready to use.</returns>
	*/	
	public static boolean loadBuffer(GltfLoadOptions options, String[] uri, boolean loaded, byte[][] buffer) throws IOException
	{
		if (loaded)
			return true;

		String[] o = new String[1];

		// uri and buffer are single-slot in/out holders. An empty or missing uri is rejected.
		if (uri[0] == null || uri[0].length()==0)
			throw new ImportException(String.format("Cannot import glTF, the buffer has undefined uri."));

		if (uri[0].startsWith("data:"))
		{
			buffer[0] = decodeDataUri(uri[0], o);
			// For a data URI, the uri slot is cleared after decoding and the MIME type is
			// discarded.
			uri[0] = null;
		}
		else
		{

			// Not in the model, need to load separate file.
			Stream stream = options.openFile(uri[0]);

			// A missing external buffer is reported as an ImportException rather than returned as
			// false.
			if (stream == null)
				throw new ImportException(String.format("Cannot import glTF file, the external buffer file '%s' is not existing.", uri[0]));
			buffer[0] = ValueHelpers.readAll(stream, true);			
		}

		return true;
	}

	/*
	<summary>Decode data uri, e.g. data:&amp;lt;MIME type&amp;gt;;base64,&amp;lt;Data&amp;gt;</summary>
	<param name="uri">The data uri to decode.</param>
	<param name="actualMime">The MIME type used in data uri.</param>
	<returns>The Base64 decoded data. If <paramref name="uri"/> is not data-uri, NULL is returned.</returns>
	*/
	public static byte[] decodeDataUri(String uri, String[] actualMime)
	{
		actualMime[0] = null;
		if (uri == null || !uri.startsWith("data:"))
		{
			return null;
		}
		// A data URI without "base64," yields null, and actualMime stays null.
		int index = uri.indexOf("base64,");
		if (index == -1)
		{
			return null;
		}
		// The MIME type lies between "data:" (5 chars) and the ';' before "base64,". For
		// "data:image/png;base64,AAAA", index is 15, so substring(5, 14) gives "image/png" and the
		// payload starts at 22.
		actualMime[0] = uri.substring(5, 5 + index - 6);
		String base64 = uri.substring(index + 7);
		return java.util.Base64.getDecoder().decode(base64);
	}

	/*
	<summary>Converts gltf wrap mode to <see cref="WrapMode"/>.</summary>
	<param name="value">Gltf wrap mode value.</param>
	<returns>The corresponding <see cref="WrapMode"/> value.</returns>
	*/
	public static WrapMode fromGlWrapMode(int value)
	{
		switch (value)
		{
			case 33071: // CLAMP_TO_EDGE
				return WrapMode.CLAMP;
			case 33648: // MIRRORED_REPEAT
				return WrapMode.MIRROR;
			case 10497: // REPEAT
				return WrapMode.WRAP;
		}

		// Unknown values map to CLAMP, while toGlWrapMode maps unknown modes to REPEAT.
		return WrapMode.CLAMP;
	}

	/*
	<summary>Converts filter mode to <see cref="TextureFilter"/>, the <paramref name="mipFilter"/> is to specify the filter mode used for mip map.</summary>
	<param name="value">The glTF filter mode.</param>
	<param name="mipFilter">The mip map filter.</param>
	<returns>The corresponding <see cref="TextureFilter"/> value.</returns>
	*/
	public static TextureFilter fromGlFilter(int value, TextureFilter[] mipFilter)
	{
		// Non-mipmap and unknown values leave mipFilter as NONE. Unknown values return POINT.
		mipFilter[0] = TextureFilter.NONE;
		switch (value)
		{
			case 9728: // NEAREST
				return TextureFilter.POINT;
			case 9729: // LINEAR
				return TextureFilter.LINEAR;
			case 9984: // NEAREST_MIPMAP_NEAREST
				mipFilter[0] = TextureFilter.POINT;
				return TextureFilter.POINT;
			case 9985: // LINEAR_MIPMAP_NEAREST
				mipFilter[0] = TextureFilter.POINT;
				return TextureFilter.LINEAR;
			case 9987: // LINEAR_MIPMAP_LINEAR
				mipFilter[0] = TextureFilter.LINEAR;
				return TextureFilter.LINEAR;
			case 9986: // NEAREST_MIPMAP_LINEAR
				mipFilter[0] = TextureFilter.LINEAR;
				return TextureFilter.POINT;
		}
		return TextureFilter.POINT;
	}

	/*
	<summary>Reads floats from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="count">The value count to read.</param>
	<returns>The floats extracted from the buffer view.</returns>
	*/
	public static float[] readFloatAccessor(GltfBytePointer view, int byteOffset, int byteStride, int count)
	{
		// A stride of 0 (or anything below the element size) is treated as tightly packed.
		int stride = Math.max(byteStride, 4);
		checkAccessorRange(view, byteOffset, stride, 4, count);
		float[] data = new float[count];
		GltfBytePointer rv = GltfBytePointer.advance(view, byteOffset);
		for (int i = 0; i < count; i++)
		{
			data[i] = rv.readFloat(0);
			rv.assign(GltfBytePointer.advance(rv, stride));
		}
		return data;
	}

	/*
	<summary>Reads ints from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="count">The value count to read.</param>
	<returns>The ints extracted from the buffer view.</returns>
	*/
	public static int[] readIntAccessor(GltfBytePointer view, int byteOffset, int byteStride, int count)
	{
		int stride = Math.max(byteStride, 4);
		checkAccessorRange(view, byteOffset, stride, 4, count);
		int[] data = new int[count];
		GltfBytePointer rv = GltfBytePointer.advance(view, byteOffset);
		for (int i = 0; i < count; i++)
		{
			data[i] = rv.readInt(0);
			rv.assign(GltfBytePointer.advance(rv, stride));
		}
		return data;
	}

	/*
	<summary>Reads ushorts from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="count">The value count to read.</param>
	<returns>The ushorts extracted from the buffer view.</returns>
	*/
	public static int[] readUnsignedShortAccessor(GltfBytePointer view, int byteOffset, int byteStride, int count)
	{
		int stride = Math.max(byteStride, 2);
		checkAccessorRange(view, byteOffset, stride, 2, count);
		int[] data = new int[count];
		GltfBytePointer rv = GltfBytePointer.advance(view, byteOffset);
		for (int i = 0; i < count; i++)
		{
			// Mask to drop the sign extension.
			data[i] = (int)rv.readShort(0) & 0xFFFF;
			rv.assign(GltfBytePointer.advance(rv, stride));
		}
		return data;
	}

	/*
	<summary>Reads ubytes from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="count">The value count to read.</param>
	<returns>The ubytes extracted from the buffer view.</returns>
	*/
	public static int[] readUnsignedByteAccessor(GltfBytePointer view, int byteOffset, int byteStride, int count)
	{
		int stride = Math.max(byteStride, 1);
		checkAccessorRange(view, byteOffset, stride, 1, count);
		int[] data = new int[count];
		GltfBytePointer rv = GltfBytePointer.advance(view, byteOffset);
		for (int i = 0; i < count; i++)
		{
			data[i] = rv.getByte() & 0xFF;
			rv.assign(GltfBytePointer.advance(rv, stride));
		}
		return data;
	}

	/*
	<summary>Read color accessor data</summary>
	<param name="bs">The source data.</param>
	<param name="offset">Start offset relative to the source data.</param>
	<param name="step">Step to next element, in bytes.</param>
	<param name="count">Element count to read.</param>
	<returns>The parsed color data.</returns>
	*/
	static CurveData readColorAccessor(GltfBytePointer bs, int offset, int step, int count)
	{
		// step is used as given, with no packed default, so callers must pass the real element
		// step.
		checkAccessorRange(bs, offset, step, 4, count);
		CurveData result = new CurveData(4,count);
		int p = bs.getOffset() + offset;
		byte[] buffer = bs.getData();
		for (int i = 0; i < count; i++)
		{
			// 0.003921569 is about 1/255, so byte 255 becomes 1.0 and byte 0 becomes 0.0.
			result.addFloats4((buffer[p] & 0xff) * 0.003921569f, (buffer[p + 1] & 0xff) * 0.003921569f, (buffer[p + 2] & 0xff) * 0.003921569f, (buffer[p + 3] & 0xff) * 0.003921569f);
			p += step;
		}
		return result;
	}

	/*
	<summary>Read matrix4x4 from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="count">The value count to read.</param>
	<param name="k">The value used for w component.</param>
	*/
	public static PointCollector readMat4Accessor(GltfBytePointer view, int byteOffset, int byteStride, int count, double k)
	{
		// Each element is four floats (16 bytes), stored as x, y, z, w of one point.
		int stride = Math.max(byteStride, 16);
		checkAccessorRange(view, byteOffset, stride, 16, count);
		PointCollector collector = new PointCollector(count,k);
		collector.count = count;
		GltfBytePointer p = GltfBytePointer.advance(view,byteOffset);

		for (int i = 0; i < count; i++)
		{
			collector.setPoint4d(i, p.readFloat(0), p.readFloat(4), p.readFloat(8), p.readFloat(12));
			p.assign(GltfBytePointer.advance(p, stride));
		}
		return collector;
	}

	/*
	<summary>Reads vector data in float format from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="dimension">Vector dimension.</param>
	<param name="count">The value count to read.</param>
	*/
	public static CurveData readVecAccessor(GltfBytePointer view, int byteOffset, int byteStride, int dimension, int count)
	{
		// The packed stride is 4 bytes per float component, for example 12 for dimension 3.
		int stride = Math.max(byteStride, dimension << 2);
		checkAccessorRange(view, byteOffset, stride, (long)dimension << 2, count);
		CurveData collector = CurveData.ofVector3(count);
		collector.setComponents(dimension);
		GltfBytePointer p = GltfBytePointer.advance(view, byteOffset);
		// Dimensions other than 2, 3 or 4 read nothing and return an empty collector.
		if (dimension == 2)
		{
			for (int i = 0; i < count; i++)
			{
				collector.addFloats2(p.readFloat(0), p.readFloat(4));
				p.assign(GltfBytePointer.advance(p, stride));
			}
		}
		else if (dimension == 3)
		{
			for (int i = 0; i < count; i++)
			{
				collector.addFloats3(p.readFloat(0), p.readFloat(4), p.readFloat(8));
				p.assign(GltfBytePointer.advance(p, stride));
			}
		}
		else if (dimension == 4)
		{
			for (int i = 0; i < count; i++)
			{
				collector.addFloats4(p.readFloat(0), p.readFloat(4), p.readFloat(8), p.readFloat(12));
				p.assign(GltfBytePointer.advance(p, stride));
			}
		}			

		return collector;
	}

	/*
	<summary>Reads vec3 values from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="count">The value count to read.</param>
	<param name="k">The value used for w component.</param>
	*/
	public static PointCollector readVec3Accessor(GltfBytePointer view, int byteOffset, int byteStride, int count, double k)
	{
		int stride = Math.max(byteStride, 12);
		checkAccessorRange(view, byteOffset, stride, 12, count);
		PointCollector collector = new PointCollector(count, k);
		collector.count = count;
		GltfBytePointer p = GltfBytePointer.advance(view,byteOffset);

		for (int i = 0; i < count; i++)
		{
			// w is always 1.0 for vec3 points.
			collector.setPoint4d(i, p.readFloat(0), p.readFloat(4), p.readFloat(8), 1.0);
			p.assign(GltfBytePointer.advance(p, stride));
		}
		return collector;
	}

	/*
	<summary>Reads vec2 values from buffer view.</summary>
	<param name="view">The buffer view.</param>
	<param name="byteOffset">Offset to start reading.</param>
	<param name="byteStride">Byte stride to next value.</param>
	<param name="count">The value count to read.</param>
	<param name="k">The value used for w component.</param>
	*/
	public static PointCollector readVec2Accessor(GltfBytePointer view, int byteOffset, int byteStride, int count, double k)
	{
		int stride = Math.max(byteStride, 8);
		checkAccessorRange(view, byteOffset, stride, 8, count);
		PointCollector collector = new PointCollector(count, k);
		collector.count = count;
		GltfBytePointer p = GltfBytePointer.advance(view, byteOffset);
		for (int i = 0; i < count; i++)
		{
			// z and w are written as 0 for vec2 points.
			collector.setPoint4d(i, p.readFloat(0), p.readFloat(4), 0, 0);
			p.assign(GltfBytePointer.advance(p, stride));
		}
		return collector;
	}

	/*
	<summary>Flip UV.V as (1.0f - V)</summary>
	<param name="buffer">The vertex buffer.</param>
	<param name="vd">Vertex declaration of the buffer.</param>
	*/
	public static void flipUvV(byte[] buffer, VertexDeclaration vd)
	{
		// Only whole vertices are processed. A trailing partial vertex is left untouched.
		int stride = vd.getSize();
		int vc = buffer.length / stride;
		for (VertexField vf : vd)
		{
			VertexField field = vf;
			if (field.getSemantic() == VertexFieldSemantic.UV)
			{
				for (int i = 0, offset = field.getOffset(); i < vc; i++, offset += stride)
				{
					// V is the second float of a UV field, 4 bytes after U.
					float v = ByteConverter.INSTANCE.readFloat(buffer, offset + 4);
					v = 1.0f - v;
					ByteConverter.INSTANCE.writeFloat(buffer, offset + 4, v);
				}
			}
		}
	}

	/*
	<summary>Gets the default component value for specified semantic.</summary>
	<param name="semantic">Vertex field semantic.</param>
	<returns>The default value of a component.</returns>
	*/
	static double getDefaultComponent(VertexFieldSemantic semantic)
	{
		switch (semantic)
		{
			// These semantics default a missing component to 1, for example full alpha for colors.
			// All others default to 0.
			case POSITION:
			case VERTEX_COLOR:
			case SPECULAR:
				return 1;
			default:
				return 0;
		}
	}

	/*
	<summary>Reads accessor data as it's.</summary>
	<param name="componentType">The component type of value in the buffer view.</param>
	<param name="view">The buffer view.</param>
	<param name="offset">Offset to start reading.</param>
	<param name="dimension">Vector dimension.</param>
	<param name="count">The value count to read.</param>
	<returns>The data of the accessor.</returns>
	*/
	static CurveData readAccessorData(int componentType, GltfBytePointer view, int offset, int dimension, int count)
	{
		int componentSize = componentSizeOf(componentType);
		// Data is assumed tightly packed: one element is dimension * componentSize bytes.
		checkAccessorRange(view, offset, dimension * componentSize, (long)dimension * componentSize, count);
		CurveData data = new CurveData(dimension, count);
		data.setLength(count);
		// Normalized data, UNSIGNED_SHORT to 0.0f - 1.0f
		int p = view.getOffset() + offset;
		byte[] buffer = view.getData();
		float[] floatData = data.data;
		int vdx = 0;
		if (componentType == 5122) // SHORT
		{
			for (int i = 0; i < count; i++)
			{
				for (int j = 0; j < dimension; j++)
				{
					short s = ByteConverter.INSTANCE.readShort(buffer, p);
					p += 2;
					// Signed values are divided by 32767. -32768 would give about -1.00003, so the
					// result is clamped to -1.
					float v = Math.max((float)s / Short.MAX_VALUE, -1f);
					floatData[vdx++] = v;
				}
			}
		}
		else if (componentType == 5123) // UNSIGNED_SHORT
		{
			for (int i = 0; i < count; i++)
			{
				for (int j = 0; j < dimension; j++)
				{
					int s = ByteConverter.INSTANCE.readShort(buffer, p) & 0xFFFF;
					p += 2;
					float v = s / (float)(65535);
					floatData[vdx++] = v;
				}
			}
		}			
		else if (componentType == 5120) // BYTE
		{
			for (int i = 0; i < count; i++)
			{
				for (int j = 0; j < dimension; j++)
				{
					int s = buffer[p++];
					// In the same way, -128 / 127 is clamped to -1.
					float v = (Math.max((float)s / 127.0f, -1f));
					floatData[vdx++] = v;
				}
			}
		}
		else if (componentType == 5121) // UNSIGNED_BYTE
		{
			for (int i = 0; i < count; i++)
			{
				for (int j = 0; j < dimension; j++)
				{
					int s = buffer[p++] & 0xFF;
					float v = (s) / 255.0f;
					floatData[vdx++] = v;
				}
			}
		}
		// For a component type with no branch, nothing is written into the data.
		return data;
	}

	/*
	<summary>Read accessor data with dequantize process.</summary>
	<param name="componentType">The component type of value in the buffer view.</param>
	<param name="view">The buffer view.</param>
	<param name="offset">Offset to start reading.</param>
	<param name="minValue">Minimum value for the accessor, each component will have its min value.</param>
	<param name="maxValue">Maximum value for the accessor, each component will have its max value.</param>
	<param name="dimension">Vector dimension.</param>
	<param name="count">The value count to read.</param>
	<returns>The data of the accessor.</returns>
	*/
	static CurveData readDequantizedAccessor(int componentType, GltfBytePointer view, int offset, ArrayList<Double> minValue, ArrayList<Double> maxValue, int dimension, int count)
		throws ImportException
	{
		// This uses the same tightly packed layout as readAccessorData.
		int componentSize = componentSizeOf(componentType);
		checkAccessorRange(view, offset, dimension * componentSize, (long)dimension * componentSize, count);
		int p = view.getOffset() + offset;
		byte[] buffer = view.getData();
		float[] diff = new float[dimension];
		for (int i = 0; i < dimension; i++)
		{
			// minValue and maxValue must each hold at least dimension entries. Each component's
			// value is s * (max - min) + min.
			diff[i] = (float)(maxValue.get(i) - minValue.get(i));
		}
		int dvx = 0;
		float[] offsets = new float[minValue.size()];
		for (int i = 0; i < offsets.length; i++)
		{
			offsets[i] = (float)(double)minValue.get(i);
		}
		CurveData data = CurveData.ofVector2(10);
		data.setComponents(dimension);
		data.setLength(count);
		float[] fdata = data.data;
		// SHORT / UNSIGNED_SHORT
		if (componentType == 5122
			|| componentType == 5123)
		{
			for (int i = 0; i < count; i++)
			{
				for (int j = 0; j < dimension; j++)
				{
					float s = componentType == 5123 ? (ByteConverter.INSTANCE.readShort(buffer, p) & 0xFFFF) / 65535f : ByteConverter.INSTANCE.readShort(buffer, p);
					p += 2;
					float v = s * diff[j] + offsets[j];
					fdata[dvx++] = v;
				}
			}
		}
		// BYTE / UNSIGNED_BYTE
		else if (componentType == 5120 || componentType == 5121)
		{
			for (int i = 0; i < count; i++)
			{
				for (int j = 0; j < dimension; j++)
				{
					float s = componentType == 5121 ? (buffer[p++] & 0xFF) / 255f : buffer[p++];
					float v = s * diff[j] + offsets[j];
					fdata[dvx++] = v;
				}
			}
		}
		else
		{
			throw new ImportException("Unsupported data type");
		}
		return data;
	}

	/**
	 * Only 8- and 16-bit types have a size here. Others give 0.
	 */
	private static int componentSizeOf(int componentType)
	{
		if (componentType == 5122 || componentType == 5123)
			return 2;
		if (componentType == 5120 || componentType == 5121)
			return 1;
		return 0;
	}

	private static void checkAccessorRange(GltfBytePointer view, int byteOffset, int stride, long elementSize, int count)
	{
		// All sums are done in long so that offset + (count - 1) * stride cannot wrap past int
		// range.
		long available = (long)view.getData().length - view.getOffset();
		// The last element starts at byteOffset + (count - 1) * stride and needs elementSize bytes
		// from there. For offset 8, stride 12, size 12 and count 3 that is 8 + 24 + 12 = 44 bytes.
		// A count of 0 always passes.
		if (count < 0 || byteOffset < 0 || stride < 0 || elementSize < 0
			|| (count > 0 && byteOffset + (long)(count - 1) * stride + elementSize > available))
			throw new IndexOutOfBoundsException("Accessor data is out of the range of the buffer view.");
	}
}
