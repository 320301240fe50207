/*
 * Converts between Draco binary data and the library's geometry types. Decoding reads the bytes
 * into a VertexTable with DracoMesh.decodeGeometry and turns it into a Geometry with
 * DracoImporter. Every encode overload goes through encode(Entity, DracoSaveOptions), which takes
 * the point-cloud or mesh path. That path builds a VertexTable (a DracoMesh for meshes) with
 * createEncoder and serializes it through DracoHeader.encodePointCloud. createEncoder triangulates
 * the mesh, writes positions first, then the optional attributes, then the faces. Scene saves
 * enter through createEncoderFromScene, which first picks or builds one geometry for the whole
 * scene.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;

/// <summary>
/// Represents Google Draco format
/// </summary>
public class DracoFormat extends FileFormat
{
	/**
	 * Package-private constructor that registers the Draco format type, version 1.0 and binary
	 * content.
	 */
	DracoFormat()
	{
		super(FileFormatType.DRACO, new Version(1, 0), FileContentType.BINARY);
	}

	/// <param name="fileName">File name to import</param>
	public Geometry decode(String fileName) throws IOException
	{
		// The file's existence is checked before the whole file is read into memory; decoding then
		// goes through the byte-array overload.
		DracoHeader.checkFileExists(fileName);
		return decode(Files.readAllBytes(Paths.get(fileName)));
	}

	/// <param name="data">file content to import from</param>
	public Geometry decode(byte[] data) throws ImportException
	{
		try
		{
			// This IllegalArgumentException matches neither catch clause below, so it reaches the
			// caller unwrapped.
			if (data == null)
			{
				throw new IllegalArgumentException("Argument data cannot be null");
			}
			VertexTable mesh = DracoMesh.decodeGeometry(new DataReader(data), true);
			// A null result means the bytes did not decode into geometry, and it is reported as an
			// ImportException.
			if (mesh == null)
			{
				throw new ImportException("Cannot import this Draco file");
			}
			return DracoImporter.toGeometry(mesh, null);
		}
		catch (ImportException exception)
		{
			// This clause comes first so an ImportException passes through as it is; the next
			// clause wraps other DataFormatException failures.
			throw exception;
		}
		catch (DataFormatException ex)
		{
			throw new ImportException(ex);
		}
	}

	/// <param name="geometry">The geometry to export</param>
	/// <param name="stream">Stream to write</param>
	/// <param name="settings">The export options</param>
	public void encode(Entity geometry, Stream stream, DracoSaveOptions settings) throws IOException
	{
		try
		{
			if (stream == null)
			{
				throw new IllegalArgumentException("Argument stream cannot be null");
			}
			// The whole output is built in memory before anything is written, so a failed encode
			// writes nothing to the stream.
			byte[] data = encode(geometry, settings);
			stream.write(data, 0, data.length);
		}
		catch (IOException dataFormatException)
		{
			// IOException passes through unchanged; encoding failures are wrapped below so callers
			// only have to handle IOException.
			throw dataFormatException;
		}
		catch (DataFormatException ex)
		{
			throw new IOException(ex);
		}
	}

	/// <param name="geometry">The geometry to export</param>
	/// <param name="stream">Stream to write</param>
	public void encode(Entity geometry, Stream stream) throws IOException
	{
		// A null options object is replaced with defaults in the byte-array overload.
		encode(geometry, stream, (DracoSaveOptions)null);
	}

	/// <param name="geometry">The geometry to export</param>
	/// <param name="fileName">File name to save</param>
	/// <param name="saveOptions">The export options</param>
	public void encode(Entity geometry, String fileName, DracoSaveOptions saveOptions) throws IOException
	{
		try
		{
			if (fileName == null)
			{
				throw new IllegalArgumentException("Argument fileName cannot be null");
			}
			byte[] data = encode(geometry, saveOptions);
			// CREATE with TRUNCATE_EXISTING makes a new file or overwrites an existing one from
			// the start. The write runs only after encoding has succeeded, so a failed encode
			// leaves any existing file as it was.
			Files.write(Paths.get(fileName), data, StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
		}
		catch (IOException dataFormatException)
		{
			throw dataFormatException;
		}
		catch (DataFormatException ex)
		{
			throw new IOException(ex);
		}
	}

	/// <param name="geometry">The geometry to export</param>
	/// <param name="fileName">File name to save</param>
	public void encode(Entity geometry, String fileName) throws IOException
	{
		encode(geometry, fileName, (DracoSaveOptions)null);
	}

	/// <param name="geometry">The geometry to export</param>
	/// <param name="settings">The export options</param>
	public byte[] encode(Entity geometry, DracoSaveOptions settings) throws DataFormatException
	{
		// PointCloud is tested before IMeshConvertible, so a point cloud always takes this branch.
		// Any other entity type ends in IllegalStateException.
		if (geometry instanceof PointCloud)
		{
			if (settings == null)
			{
				settings = new DracoSaveOptions();
			}
			// The flag is set on the caller's own settings object when one is passed, so it stays
			// set after this call.
			settings.setPointCloud(true);
			ArgumentChecks.requireNonNull((Object)geometry);
			// The list of connected attributes starts empty, and a scale of 1.0 writes positions
			// unchanged.
			VertexTable encoder = createEncoder((PointCloud)geometry, new ArrayList<Object>(), 1.0);
			return DracoFormat.serializeEncoder(encoder, settings);
		}
		else if (geometry instanceof IMeshConvertible)
		{
			// For meshes, the caller's point-cloud setting is left as given; when set, the mesh is
			// sampled into a point cloud, as a scene save does.
			if (settings == null)
			{
				settings = new DracoSaveOptions();
			}
			ArgumentChecks.requireNonNull((IMeshConvertible)geometry);
			// The entity is converted to a Mesh first; a null conversion is rejected as an illegal
			// argument.
			Mesh mesh = ((IMeshConvertible)geometry).toMesh();
			if (mesh == null)
			{
				throw new IllegalArgumentException("Argument cannot be converted to a correct mesh");
			}
			if (settings.getPointCloud())
			{
				return DracoFormat.serializeEncoder(createEncoder(PointCloud.fromGeometry(mesh), new ArrayList<Object>(), 1.0), settings);
			}
			// The cast holds because createEncoder builds a DracoMesh for every geometry that is
			// not a PointCloud.
			DracoMesh dracoMesh = (DracoMesh)createEncoder(mesh, new ArrayList<Object>(), 1.0);
			return DracoFormat.serializeEncoder(dracoMesh, settings);
		}
		else
		{
			throw new IllegalStateException("Specified geometry is not supported by Draco encoder");
		}
	}

	/// <param name="geometry">The geometry to export</param>
	public byte[] encode(Entity geometry) throws DataFormatException
	{
		return encode(geometry, (DracoSaveOptions)null);
	}

	/**
	 * settings must not be null; every caller in this file replaces null with a new
	 * DracoSaveOptions first.
	 */
	static byte[] serializeEncoder(VertexTable encoder, DracoSaveOptions settings) throws DataFormatException
	{
		return DracoHeader.encodePointCloud(encoder, settings.getSettings());
	}

	/**
	 * Only the positions are multiplied by scale; the other attributes are written as they are.
	 */
	final VertexTable createEncoderFromScene(Scene scene, boolean saveAsPointCloud, double scale)
	{
		return createEncoder(selectSceneGeometry(scene, saveAsPointCloud), new ArrayList<Object>(), scale);
	}

	/**
	 * When the root has exactly one child node whose entity is mesh-convertible or a PointCloud,
	 * only that entity is used. In every other case PolygonModifier converts or merges the whole
	 * scene. For example, a root with two child meshes goes to mergeMesh, or to toPointCloud when
	 * saveAsPointCloud is set.
	 */
	private Geometry selectSceneGeometry(Scene scene, boolean saveAsPointCloud)
	{
		if (saveAsPointCloud)
		{
			if (scene.getRootNode().getChildNodes().size() == 1)
			{
				Entity entity = scene.getRootNode().getChildNodes().get(0).getEntity();
				if (entity instanceof IMeshConvertible == true)
				{
					return PointCloud.fromGeometry(((IMeshConvertible)entity).toMesh());
				}
				else if (entity instanceof PointCloud)
				{
					return (PointCloud)entity;
				}
			}
			return PolygonModifier.toPointCloud(scene);
		}
		else
		{
			if (scene.getRootNode().getChildNodes().size() == 1)
			{
				Entity entity = scene.getRootNode().getChildNodes().get(0).getEntity();
				if (entity instanceof IMeshConvertible == true)
				{
					return ((IMeshConvertible)entity).toMesh();
				}
				else if (entity instanceof PointCloud)
				{
					// a single point cloud goes through the point cloud path
					return selectSceneGeometry(scene, true);
				}
			}
			return PolygonModifier.mergeMesh(scene);
		}
	}

	/**
	 * Non-triangle meshes are triangulated before the encoder is chosen, so later steps can read
	 * exactly three indices per polygon. For example, a mesh of one quad becomes two triangles,
	 * which is 6 corners.
	 */
	final VertexTable createEncoder(Geometry geometry, ArrayList<Object> connectedAttributes, double scale)
	{
		VertexTable encoder;
		if (geometry instanceof Mesh)
		{
			if (!((Mesh)geometry).isTriangleMesh())
			{
				geometry = PolygonModifier.triangulate((Mesh)geometry);
			}
		}
		// Only a PointCloud gets a plain VertexTable; every other geometry, including a
		// triangulated mesh, gets a DracoMesh.
		if (geometry instanceof PointCloud)
		{
			encoder = new VertexTable();
		}
		else
		{
			encoder = new DracoMesh();
		}
		VertexElementType[] encodingOrder = new VertexElementType[]{VertexElementType.UV,VertexElementType.NORMAL,VertexElementType.VERTEX_COLOR};
		encodeGeometry(encoder, geometry, connectedAttributes, scale);
		return encoder;
	}

	/**
	 * Fills the encoder in a fixed order: the corner count for meshes, positions, UVs (meshes
	 * only), normals, tangents, binormals, speculars, vertex colors, and finally the faces. Each
	 * attribute that is encoded appends its element type to connectedAttributes.
	 */
	private void encodeGeometry(VertexTable encoder, Geometry geometry, ArrayList<Object> connectedAttributes, double scale)
	{
		if (geometry instanceof Mesh)
		{
			// The corner count is three per triangle; 4 triangles give 12 corners.
			encoder.setCount(((Mesh)geometry).getPolygonCount() * 3);
		}
		encodePoints(encoder, geometry, 9, geometry.controlPoints, scale);
		// A null entry stands for the position slot and is added even when no points were written.
		connectedAttributes.add(null);
		// UVs are encoded only when the encoder is a DracoMesh. Every UV element is written as its
		// own attribute, not just the first one.
		if (encoder instanceof DracoMesh)
		{
			Iterator<VertexElement> itr = geometry.vertexElements.iterator();
			while (itr.hasNext())
			{
				VertexElement uv = itr.next();
				if (uv.elementType == VertexElementType.UV)
				{
					// The index list is used only for INDEX_TO_DIRECT; otherwise the corner
					// indices address the UV data directly.
					IndexList indices = uv.referenceMode == ReferenceMode.INDEX_TO_DIRECT ? uv.indices : null;
					if (encodeAttribute(encoder, geometry, 3, 9, 2, ((VertexElementUV)uv).data, indices, uv.mappingMode, false, 1))
					{
						connectedAttributes.add(VertexElementType.UV);
					}
				}
			}
		}
		if (encodeElement(encoder, geometry, 1, 9, 3, VertexElementType.NORMAL, false, connectedAttributes))
		{
		}
		if (encodeElement(encoder, geometry, 4, 9, 3, VertexElementType.TANGENT, false, connectedAttributes))
		{
		}
		if (encodeElement(encoder, geometry, 4, 9, 3, VertexElementType.BINORMAL, false, connectedAttributes))
		{
		}
		if (encodeElement(encoder, geometry, 4, 9, 3, VertexElementType.SPECULAR, false, connectedAttributes))
		{
		}
		if (encodeElement(encoder, geometry, 2, 9, 3, VertexElementType.VERTEX_COLOR, false, connectedAttributes))
		{
		}

		if (geometry instanceof Mesh)
		{
			Mesh mesh = (Mesh)geometry;
			DracoMesh dracoMesh = (DracoMesh)encoder;
			// Faces are added only after all attributes have been encoded.
			for (int[] poly : mesh.polygons)
			{
				dracoMesh.addFace(poly);
			}
			// remap all index to identity
			for (int i = 0; i < dracoMesh.getFaceCount(); i++)
			{
				for (int v = 0; v < 3; v++)
				{
					// Example: face 2, corner 1 maps slot 7 to 7.
					dracoMesh.lookupIndex(i * 3 + v, i * 3 + v);
				}
			}
			encoder.finishAll();
			encoder.compact();
		}
		else
		{
			// A point cloud's count is its number of control points, and it is set after the
			// attributes. A mesh's count was set earlier to its number of corners.
			encoder.setCount(geometry.controlPoints.count);
		}
	}

	/**
	 * Uses whatever element geometry.getElement returns for the type. Only a VertexElementFVector
	 * is encoded; a missing element or any other element class returns false and adds nothing.
	 */
	private boolean encodeElement(VertexTable encoder, Geometry geometry, int attributeType, int componentType, int componentCount, VertexElementType elementType, boolean positionEncoded, ArrayList<Object> connectedAttributes)
	{
		VertexElement element = geometry.getElement(elementType);
		VertexElementFVector converted = element instanceof VertexElementFVector ? (VertexElementFVector)element : null;
		if (converted == null)
		{
			return false;
		}
		IndexList index = null;
		if (converted.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
		{
			index = converted.indices;
		}
		// Attributes are always encoded without identity and with a scale of 1.
		if (encodeAttribute(encoder, geometry, attributeType, componentType, componentCount, converted.data, index, converted.mappingMode, false, 1))
		{
			connectedAttributes.add(elementType);
			return true;
		}
		return false;
	}

	/**
	 * Returns false and adds no attribute when there are no control points. Otherwise all points
	 * become one three-component attribute. A non-mesh marks it as identity; for a mesh, each
	 * triangle corner is mapped to its control-point index.
	 */
	private boolean encodePoints(VertexTable encoder, Geometry geometry, int attributeType, PointCollector points, double scale)
	{
		if (points.size() == 0)
		{
			return false;
		}
		PointAttribute attribute = new PointAttribute(0, 9, 3, false);
		encoder.addPolygon(attribute, false, points.size());
		// Only this step applies the scale factor.
		writeVector3Points(attribute.getBuffer(), points, points.size(), scale);
		Mesh mesh = geometry instanceof Mesh ? (Mesh)geometry : null;
		if (mesh == null)
		{
			attribute.setIdentity(true);
			return true;
		}
		int i = 0;
		int polyCount = mesh.polygons.size();
		PolygonList polys = mesh.polygons;
		// Only the first three indices of each polygon are read, which relies on the triangulation
		// done earlier. For example, polygon 1 holding {5,2,8} maps corners 3, 4 and 5 to points
		// 5, 2 and 8.
		for (int p = 0; p < polyCount; p++)
		{
			int[] polyIndices = polys.getPolygon(p);
			for (int v = 0; v < 3; v++)
			{
				int controlIndex = polyIndices[v];
				attribute.setIndex(i++, controlIndex);
			}
		}
		return true;
	}

	/**
	 * Copies the values into a new attribute with two or three components; any other component
	 * count returns false. It then maps each triangle corner to a value index according to the
	 * mapping mode.
	 */
	private boolean encodeAttribute(VertexTable encoder, Geometry geometry, int attributeType, int componentType, int componentCount, CurveData values, IndexList indices, MappingMode mappingType, boolean isIdentity, double scale)
	{
		if (values.size() == 0)
		{
			return false;
		}
		PointAttribute attribute = new PointAttribute(attributeType, componentType, componentCount, false);
		if (componentCount == 3)
		{
			encoder.addPolygon(attribute, false, values.size());
			writeVector3Attribute(attribute.getBuffer(), values, values.size(), 1.0);
		}
		else if (componentCount == 2)
		{
			encoder.addPolygon(attribute, false, values.size());
			writeFloatAttribute(attribute.getBuffer(), values, values.size());
		}
		else
		{
			return false;
		}
		Mesh mesh = geometry instanceof Mesh ? (Mesh)geometry : null;
		// For a point cloud, or when isIdentity is set, value i simply belongs to point i.
		if (mesh == null || isIdentity)
		{
			attribute.setIdentity(true);
			return true;
		}
		int i = 0;
		// An empty index list is treated as no index list, so values are addressed directly.
		boolean useIndex = indices != null && indices.size() > 0;
		switch (mappingType)
		{
			// A corner takes the value of its control point, looked up through indices when
			// present. For example, a corner on vertex 7 with indices[7] = 2 takes value 2.
			case CONTROL_POINT:
				{
					int polyCount = mesh.polygons.size();
					PolygonList polys = mesh.polygons;
					for (int p = 0; p < polyCount; p++)
					{
						int[] polyIndices = polys.getPolygon(p);
						for (int v = 0; v < 3; v++)
						{
							int controlIndex = polyIndices[v];
							if (useIndex == true)
							{
								controlIndex = indices.values[controlIndex];
							}
							attribute.setIndex(i++, controlIndex);
						}
					}
					break;
				}

			// All three corners of polygon p share value p, or indices[p]. For example, polygon 3
			// sets corners 9, 10 and 11 to value 3.
			case POLYGON:
				{
					for (int p = 0; p < mesh.polygons.size(); p++)
					{
						int[] polyIndices = mesh.polygons.getPolygon(p);
						for (int v = 0; v < 3; v++)
						{
							int controlIndex = p;
							if (useIndex == true)
							{
								controlIndex = indices.values[controlIndex];
							}
							attribute.setIndex(i++, controlIndex);
						}
					}
					break;
				}

			// Each corner uses its own running corner number, so corner 5 takes value 5, or
			// indices[5].
			case POLYGON_VERTEX:
				{
					int polyCount = mesh.polygons.size();
					PolygonList polys = mesh.polygons;
					for (int p = 0; p < polyCount; p++)
					{
						int[] polyIndices = polys.getPolygon(p);
						for (int v = 0; v < 3; v++)
						{
							int controlIndex = i;
							if (useIndex == true)
							{
								controlIndex = indices.values[controlIndex];
							}
							attribute.setIndex(i++, controlIndex);
						}
					}
					break;
				}

			// Every corner points at value 0.
			case ALL_SAME:
				{
					int polyCount = mesh.polygons.size();
					for (int p = 0; p < polyCount; p++)
					{
						for (int v = 0; v < 3; v++)
						{
							attribute.setIndex(i++, 0);
						}
					}
					break;
				}

			// Any other mapping mode fails, and the message names the attribute type.
			default:
				throw new UnsupportedOperationException("Unsupported mapping mode for attribute " + attributeType);
		}
		return true;
	}

	private void writeFloatAttribute(OutputBuffer data, CurveData values, int count)
	{
		int destIndex = 0;
		byte[] dataPtr = data.getBytes();
		// Reserves 8 bytes for each entry, two 4-byte floats for x and y; 10 UVs take 80 bytes,
		// written from offset 0.
		data.advance(count * 2 * 4);
		for (int i = 0; i < count; i++)
		{
			destIndex = DracoFormat.writeFloat(values.getVector(i).x, dataPtr, destIndex);
			destIndex = DracoFormat.writeFloat(values.getVector(i).y, dataPtr, destIndex);
		}
	}

	private void writeVector3Points(OutputBuffer data, PointCollector values, int count, double scale)
	{
		int destIndex = 0;
		byte[] dataPtr = data.getBytes();
		data.advance(count * 3 * 4);
		// With a scale other than 1, each coordinate is cast to float and then multiplied in
		// single precision. For example, x = 2.5 with a scale of 0.01 is stored as 0.025f.
		if (scale != 1)
		{
			float fs = (float)scale;
			for (int i = 0; i < count; i++)
			{
				destIndex = DracoFormat.writeFloat((float)values.getVector(i).x * fs, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat((float)values.getVector(i).y * fs, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat((float)values.getVector(i).z * fs, dataPtr, destIndex);
			}
		}
		else
		{
			for (int i = 0; i < count; i++)
			{
				destIndex = DracoFormat.writeFloat((float)values.getVector(i).x, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat((float)values.getVector(i).y, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat((float)values.getVector(i).z, dataPtr, destIndex);
			}
		}
	}

	private void writeVector3Attribute(OutputBuffer data, CurveData values, int count, double scale)
	{
		int destIndex = 0;
		byte[] dataPtr = data.getBytes();
		// Uses the same layout as the point writer: 12 bytes for each vector, laid out as x, y, z.
		data.advance(count * 3 * 4);
		if (scale != 1)
		{
			float fs = (float)scale;
			for (int i = 0; i < count; i++)
			{
				destIndex = DracoFormat.writeFloat(values.getVector(i).x * fs, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat(values.getVector(i).y * fs, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat(values.getVector(i).z * fs, dataPtr, destIndex);
			}
		}
		else
		{
			for (int i = 0; i < count; i++)
			{
				destIndex = DracoFormat.writeFloat(values.getVector(i).x, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat(values.getVector(i).y, dataPtr, destIndex);
				destIndex = DracoFormat.writeFloat(values.getVector(i).z, dataPtr, destIndex);
			}
		}
	}

	/**
	 * Stores the float's IEEE-754 bit pattern through EntityRecord.writeInt, which also decides
	 * the byte order, and returns the next write offset.
	 */
	private static int writeFloat(float value, byte[] buffer, int offset)
	{
		EntityRecord.writeInt(buffer, offset, Float.floatToIntBits(value));
		return offset + 4;
	}
}
