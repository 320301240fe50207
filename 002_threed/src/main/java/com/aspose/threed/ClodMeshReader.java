/*
 * Reads one progressive mesh update block and applies its resolution updates to a CLOD mesh that
 * an earlier block registered under the same name. load binds the mesh and a vertex-to-face link
 * table, then calls readPolygon once per update from the start to the end index. Each update
 * decodes the index of an existing vertex to split and the colors and texture coordinates it adds.
 * It then reads new faces, which existing faces move to the new vertex, attribute index changes,
 * the new position and, unless the mesh is animated, new normals. Every change that rewrites an
 * existing face is also stored as ElementRecord entries in a per-update ClodResolutionStep. The
 * level field and the lastPos, lastRot and lastScale fields carry state from one update to the
 * next, so updates must be read in stream order.
 */
package com.aspose.threed;

/**
 * Link table and last-index state persist across updates, so an instance serves a single load: a
 * second call throws IllegalStateException because the link table already has a mesh.
 */
final class ClodMeshReader implements U3dBlockReader
{
	/**
	 * Index of the vertex the current update creates; it starts at startVertex and rises by one
	 * after each update, in step with the loop index in load.
	 */
	private int level;
	private int startVertex;
	/**
	 * Exclusive upper bound of the update range, compared as unsigned 32-bit against the loop
	 * index.
	 */
	private int endVertex;
	/**
	 * True when the mesh attributes value is 1; in that case readPolygon skips the whole normal
	 * section of each update.
	 */
	private boolean hasAnimation;
	private U3dClodMesh mesh;
	/**
	 * Maps each vertex to the faces that use it; bound to the mesh once in load and updated as
	 * faces move to new vertices and new faces are added.
	 */
	private LinkTable indexCache = new LinkTable();
	/**
	 * Despite their names, these hold the three diffuse color indices of the last new face
	 * written, so a keep bit can reuse them, including across update boundaries; all start at 0.
	 */
	private int lastPosA, lastPosB, lastPosC;
	/**
	 * Specular color indices of the last new face written, reused when the matching keep bit is
	 * set.
	 */
	private int lastRotA, lastRotB, lastRotC;
	/**
	 * Texture coordinate indices of the last new face written; shared by all texture layers, so a
	 * reused index comes from the most recently written layer.
	 */
	private int lastScaleA, lastScaleB, lastScaleC;

	@Override
	public final void load(U3dLoadContext context, PropertyGroup group) throws Exception
	{
		// The block begins with the mesh name; the mesh must already be registered in
		// modelResourcesByName as a U3dClodMesh, otherwise the lookup yields null and an
		// IllegalArgumentException is thrown.
		U3dBinaryReader reader = context.header.openReader(group);
		String meshName = reader.readString();
		U3dResource materialRecord = context.modelResourcesByName.get(meshName);
		this.mesh = (materialRecord instanceof U3dClodMesh) ? (U3dClodMesh)materialRecord : null;
		if (this.mesh == null)
		{
			throw new IllegalArgumentException("Argument pAuthorCLODMesh cannot be null");
		}
		// The int read here is discarded, but it must still be consumed so the following reads
		// line up with the start and end fields.
		reader.readInt();
		ValueHelpers.noOpThird();

		// level starts equal to startVertex because the first update creates the vertex at that
		// index.
		this.startVertex = reader.readInt();
		this.level = this.startVertex;
		endVertex = reader.readInt();

		// Buffers are sized from the mesh limits, the maximum counts, while the counts block below
		// holds running totals that begin at zero and grow as updates are applied.
		ElementCounts elementCounts = this.mesh.limits;
		this.mesh.capacity = elementCounts.currentFrame;
		this.mesh.positionCount = 0;
		this.mesh.counts.faceTotal = 0;
		this.mesh.controlPoints = ArrayFactory.triangleIndicesFactory.newArray(elementCounts.faceTotal);
		this.mesh.normals = ArrayFactory.triangleIndicesFactory.newArray(elementCounts.faceTotal);
		this.mesh.colors = ArrayFactory.triangleIndicesFactory.newArray(elementCounts.faceTotal);
		this.mesh.speculars = ArrayFactory.triangleIndicesFactory.newArray(elementCounts.faceTotal);
		this.mesh.polygonSizes = new int[elementCounts.faceTotal];

		this.mesh.positionList = new ListHolder();
		this.mesh.positionList.resize(elementCounts.currentFrame);
		this.mesh.frames = ClodResolutionStep.clodResolutionStepFactory.newArray(elementCounts.currentFrame);
		this.mesh.normalList = ListHolder.withCapacity(elementCounts.normalTotal);
		this.mesh.diffuseColorList = CurveData.ofVector4(10);
		this.mesh.diffuseColorList.setCount(elementCounts.colorTotal);
		this.mesh.specularColorList = CurveData.ofVector4(10);
		this.mesh.specularColorList.setCount(elementCounts.specularTotal);
		this.mesh.texCoordList = CurveData.ofVector4(10);
		this.mesh.texCoordList.setCount(elementCounts.uvTotal);

		this.mesh.uvs = new TriangleIndices[this.mesh.texCoordList.size()][];
		// Running totals reset to zero; materialTotal is the one value copied from the limits
		// instead of being reset.
		this.mesh.counts.faceTotal = 0;
		this.mesh.counts.currentFrame = 0;
		this.mesh.counts.normalTotal = 0;
		this.mesh.counts.colorTotal = 0;
		this.mesh.counts.specularTotal = 0;
		this.mesh.counts.uvTotal = 0;
		this.mesh.counts.pointTotal = 0; // the shading count is copied, not reset
		this.mesh.counts.materialTotal = this.mesh.limits.materialTotal;
		// Decides, once for the whole block, whether updates carry normal data.
		this.hasAnimation = (this.mesh.attributes == 1);

		// The link table can be bound only once; capacity comes from limits.currentFrame and one
		// list slot more than that is allocated.
		LinkTable linkTable = this.indexCache;
		U3dClodMesh authorMesh = this.mesh;
		if (linkTable.mesh != null)
		{
			throw new IllegalStateException("Already initialized");
		}
		if (authorMesh == null)
		{
			throw new IllegalArgumentException("Argument pAuthorCLODMesh cannot be null");
		}
		linkTable.mesh = authorMesh;
		linkTable.count = linkTable.mesh.capacity;
		linkTable.lists = new IntSortedList[linkTable.count + 1];

		// Updates are read in index order; if endVertex is not above startVertex as unsigned
		// values, no update is read, but buildMesh still runs.
		this.mesh.seekFrame(startVertex);
		for (int vertexIndex = startVertex; ((vertexIndex) & 0xffffffffL) < ((endVertex) & 0xffffffffL); ++vertexIndex)
			readPolygon(reader, vertexIndex);

		// The mesh is assembled only after every update in the range has been applied.
		this.mesh.buildMesh(context);
	}

	// Writes the unit normal of the given face, or (-20, 0, 0) when the face is degenerate.
	private void calcTriangleNormal(int index, FVector3 normal)
	{
		// Edges run from the first corner to the second and third; if either edge is within 1e-9
		// of zero, or the cross product of the normalized edges is, the sentinel is written. Any
		// unit normal has x of at least -1, so the caller separates the sentinel with x > -2.
		TriangleIndices v = mesh.getControlPoint(index);

		double epsilon = 1.0e-9;
		FVector3 p1 = new FVector3();
		FVector3 p2 = new FVector3();
		FVector3 p3 = new FVector3();

		p1.copyFrom(mesh.getPosition(v.firstIndex));
		p2.copyFrom(mesh.getPosition(v.secondIndex));
		p3.copyFrom(mesh.getPosition(v.thirdIndex));

		FVector3 e1 = new FVector3(), e2 = new FVector3();
		e1.copyFrom(FVector3.sub(p2, p1));
		e2.copyFrom(FVector3.sub(p3, p1));

		if (!(e1.nearlyEquals(FVector3.getZero(), (float)epsilon)) && !(e2.nearlyEquals(FVector3.getZero(), (float)epsilon)))
		{
			e1.copyFrom(e1.normalize());
			e2.copyFrom(e2.normalize());
			normal.copyFrom(e1.cross(e2));

			if (normal.nearlyEquals(FVector3.getZero(), (float)epsilon)) // colinear
			{
				normal.copyFrom(new FVector3(-20, 0, 0));
				return;
			}

			normal.copyFrom(normal.normalize());
		}
		else
		{
			normal.copyFrom(new FVector3(-20, 0, 0));
		}
	}

	/**
	 * Applies one resolution update: it reads the split vertex, new attribute values, new faces,
	 * the moved faces and their attribute changes, new face attribute indices, the new vertex
	 * position and, unless animated, normals. Stream order must be kept exactly, since every value
	 * is read in sequence from the same reader.
	 */
	private void readPolygon(U3dBinaryReader reader, int index) throws Exception
	{
		ElementCounts counts = this.mesh.counts;

		ClodResolutionStep detail = this.mesh.getFrame(index);
		// Decodes the index of the existing vertex being split; the context argument depends on
		// the update index.
		int vertex = reader.decodeLarge(index + 1024);
		// connectedList holds the faces around the split vertex before this update; it is captured
		// now, before any face moves away from the vertex.
		IntSortedList connectedList = indexCache.getLinks(vertex);
		// shared is the list of vertices of those faces; new faces refer into it by local index,
		// so its order decides what each local index means.
		IntSortedList shared = indexCache.remapVertices(connectedList);
		// Single-element arrays receive each value the reader decodes, since the reader methods
		// fill an out parameter.
		byte[] diffuseSignRef = new byte[1];
		int[] diffuseRRef = new int[1];
		int[] diffuseGRef = new int[1];
		int[] diffuseBRef = new int[1];
		int[] diffuseARef = new int[1];
		short[] specularCountRef = new short[1];
		byte[] specularSignRef = new byte[1];
		int[] specularRRef = new int[1];
		int[] specularGRef = new int[1];
		int[] specularBRef = new int[1];
		int[] specularARef = new int[1];
		short[] textureCountRef = new short[1];
		byte[] textureSignRef = new byte[1];
		int[] textureURef = new int[1];
		int[] textureVRef = new int[1];
		int[] textureSRef = new int[1];
		int[] textureTRef = new int[1];
		int[] faceCountRef = new int[1];
		int[] shadingIdRef = new int[1];
		byte[] orientationRef = new byte[1];
		byte[] thirdIndexTypeRef = new byte[1];
		int[] localIndexRef = new int[1];
		int[] globalIndexRef = new int[1];
		boolean[] foundRef1 = new boolean[1];
		boolean[] foundRef2 = new boolean[1];
		boolean[] foundRef3 = new boolean[1];
		boolean[] foundRef4 = new boolean[1];
		boolean[] foundRef5 = new boolean[1];
		boolean[] foundRef6 = new boolean[1];
		boolean[] foundRef7 = new boolean[1];
		boolean[] foundRef8 = new boolean[1];
		boolean[] foundRef9 = new boolean[1];
		boolean[] foundRef10 = new boolean[1];
		boolean[] foundRef11 = new boolean[1];
		boolean[] foundRef12 = new boolean[1];
		boolean[] foundRef13 = new boolean[1];
		boolean[] foundRef14 = new boolean[1];
		boolean[] foundRef15 = new boolean[1];
		boolean[] foundRef16 = new boolean[1];
		boolean[] foundRef17 = new boolean[1];
		boolean[] foundRef18 = new boolean[1];
		byte[] stateRef = new byte[1];
		byte[] diffuseChangedRef = new byte[1];
		byte[] diffuseSourceRef = new byte[1];
		int[] diffuseNewIndexRef = new int[1];
		int[] diffuseLocalIndexRef = new int[1];
		int[] diffuseGlobalIndexRef = new int[1];
		byte[] specularChangedRef = new byte[1];
		byte[] specularSourceRef = new byte[1];
		int[] specularNewIndexRef = new int[1];
		int[] specularLocalIndexRef = new int[1];
		int[] specularGlobalIndexRef = new int[1];
		byte[] textureChangedRef = new byte[1];
		byte[] textureSourceRef = new byte[1];
		int[] textureNewIndexRef = new int[1];
		int[] textureLocalIndexRef = new int[1];
		int[] textureGlobalIndexRef = new int[1];
		byte[] diffuseKeepRef = new byte[1];
		byte[] diffuseTypeRef1 = new byte[1];
		int[] diffuseLocalRef1 = new int[1];
		int[] diffuseGlobalRef1 = new int[1];
		byte[] diffuseTypeRef2 = new byte[1];
		int[] diffuseLocalRef2 = new int[1];
		int[] diffuseGlobalRef2 = new int[1];
		byte[] diffuseTypeRef3 = new byte[1];
		int[] diffuseLocalRef3 = new int[1];
		int[] diffuseGlobalRef3 = new int[1];
		byte[] specularKeepRef = new byte[1];
		byte[] specularTypeRef1 = new byte[1];
		int[] specularLocalRef1 = new int[1];
		int[] specularGlobalRef1 = new int[1];
		byte[] specularTypeRef2 = new byte[1];
		int[] specularLocalRef2 = new int[1];
		int[] specularGlobalRef2 = new int[1];
		byte[] specularTypeRef3 = new byte[1];
		int[] specularLocalRef3 = new int[1];
		int[] specularGlobalRef3 = new int[1];
		byte[] textureKeepRef = new byte[1];
		byte[] textureTypeRef1 = new byte[1];
		int[] textureLocalRef1 = new int[1];
		int[] textureGlobalRef1 = new int[1];
		byte[] textureTypeRef2 = new byte[1];
		int[] textureLocalRef2 = new int[1];
		int[] textureGlobalRef2 = new int[1];
		byte[] textureTypeRef3 = new byte[1];
		int[] textureLocalRef3 = new int[1];
		int[] textureGlobalRef3 = new int[1];
		byte[] positionSignRef = new byte[1];
		int[] positionXRef = new int[1];
		int[] positionYRef = new int[1];
		int[] positionZRef = new int[1];
		int[] normalCountRef = new int[1];
		byte[] normalSignRef = new byte[1];
		int[] normalXRef = new int[1];
		int[] normalYRef = new int[1];
		int[] normalZRef = new int[1];
		int[] normalIndexRef = new int[1];

		// the split vertex is not its own neighbour
		shared.remove(vertex);

		int i;

		// Diffuse color resolution
		short diffuseCount = reader.decodeUInt16(99);
		// The step records the attribute counts of this update: slot2 diffuse, slot3 specular,
		// slot4 texture, slot0 new faces, slot1 normals, slot5 entry records.
		detail.slot2 = diffuseCount;
		// Counts are 16-bit and compared unsigned, so a count of 0 skips the section and reads
		// nothing further for it.
		if (((diffuseCount) & 0xffff) > 0)
		{
			FVector4 average = new FVector4();
			FVector4 sum = new FVector4();
			FVector4 color = new FVector4();

			sum.copyFrom(new FVector4(0.0F, 0.0F, 0.0F, 0.0F));
			// New colors are predicted from the average of every diffuse color already linked to
			// the split vertex.
			IntSortedList refs = indexCache.getLinkedColors(vertex);
			int count = refs.getSize();

			for (i = 0; ((i) & 0xffffffffL) < ((count) & 0xffffffffL); ++i)
			{
				int refIndex = refs.get(i);
				color.copyFrom(this.mesh.getDiffuseValue(refIndex));
				sum.copyFrom(FVector4.add(sum, color));
			}

			// calculate average color
			if (((count) & 0xffffffffL) > 0)
			{
				// Example: linked colors (0.2, 0.4, 0, 1) and (0.4, 0.6, 0, 1) give an average of
				// (0.3, 0.5, 0, 1); with no linked colors the average is zero and each new color
				// is just its decoded difference.
				average.x = sum.x / count;
				average.y = sum.y / count;
				average.z = sum.z / count;
				average.w = sum.w / count;
			}
			else
			{
				average.copyFrom(new FVector4(0.0F, 0.0F, 0.0F, 0.0F));
			}

			for (i = 0; ((i) & 0xffffffffL) < ((diffuseCount) & 0xffff); ++i)
			{
				// New colors are appended after the current total, so the first color of this
				// update gets index colorTotal.
				int ind = counts.colorTotal + i;
				reader.readCompressedUInt8(100, diffuseSignRef);
				byte sign = diffuseSignRef[0];
				reader.readCompressedUInt32(60, diffuseRRef);
				int r = diffuseRRef[0];
				reader.readCompressedUInt32(61, diffuseGRef);
				int g = diffuseGRef[0];
				reader.readCompressedUInt32(62, diffuseBRef);
				int b = diffuseBRef[0];
				reader.readCompressedUInt32(63, diffuseARef);
				int a = diffuseARef[0];

				// Each component is a quantized magnitude times diffuseInverseQuant; sign bits 1,
				// 2, 4 and 8 then negate x, y, z and w.
				float div = this.mesh.diffuseInverseQuant;
				FVector4 xvec = new FVector4(r * div, g * div, b * div, a * div);
				negateVector4(sign, xvec);

				// add differential color to original
				xvec.copyFrom(FVector4.add(xvec, average));

				this.mesh.setDiffuseValue(ind, xvec);
			}
		}

		// Specular color resolution
		reader.readCompressedUInt16(101, specularCountRef);
		short specularCount = specularCountRef[0];
		// Same scheme as the diffuse section, using the specular colors linked to the split vertex
		// and specularInverseQuant.
		detail.slot3 = specularCount;
		if (((specularCount) & 0xffff) > 0)
		{
			FVector4 average = new FVector4();
			FVector4 sum = new FVector4();
			FVector4 color = new FVector4();

			sum.copyFrom(new FVector4(0.0F, 0.0F, 0.0F, 0.0F));
			IntSortedList refs = indexCache.getLinkedSpeculars(vertex);
			int count = refs.getSize();

			for (i = 0; ((i) & 0xffffffffL) < ((count) & 0xffffffffL); ++i)
			{
				int refIndex = refs.get(i);
				color.copyFrom(this.mesh.getSpecularValue(refIndex));
				sum.copyFrom(FVector4.add(sum, color));
			}

			// calculate average color
			if (((count) & 0xffffffffL) > 0)
			{
				average.x = sum.x / count;
				average.y = sum.y / count;
				average.z = sum.z / count;
				average.w = sum.w / count;
			}
			else
			{
				average.copyFrom(new FVector4(0.0F, 0.0F, 0.0F, 0.0F));
			}

			for (i = 0; ((i) & 0xffffffffL) < ((specularCount) & 0xffff); ++i)
			{
				// New specular values are appended starting at the current specular total.
				int ind = counts.specularTotal + i;
				reader.readCompressedUInt8(102, specularSignRef);
				byte sign = specularSignRef[0];
				reader.readCompressedUInt32(60, specularRRef);
				int r = specularRRef[0];
				reader.readCompressedUInt32(61, specularGRef);
				int g = specularGRef[0];
				reader.readCompressedUInt32(62, specularBRef);
				int b = specularBRef[0];
				reader.readCompressedUInt32(63, specularARef);
				int a = specularARef[0];

				float div = this.mesh.specularInverseQuant;
				FVector4 xvec = new FVector4(r * div, g * div, b * div, a * div);
				negateVector4(sign, xvec);

				// add differential color to original
				xvec.copyFrom(FVector4.add(xvec, average));

				this.mesh.setSpecularValue(ind, xvec);
			}
		}

		// texture resolution
		reader.readCompressedUInt16(123, textureCountRef);
		short textureCount = textureCountRef[0];
		// Same scheme again for texture coordinates, but the prediction averages only texture
		// layer 0, whatever the layer count.
		detail.slot4 = textureCount;
		if (((textureCount) & 0xffff) > 0)
		{
			FVector4 average = new FVector4();
			FVector4 sum = new FVector4(0.0F, 0.0F, 0.0F, 0.0F);
			FVector4 texCoord = new FVector4();

			IntSortedList refs = indexCache.getLinkedUvs(0, vertex);
			int count = refs.getSize();

			for (i = 0; ((i) & 0xffffffffL) < ((count) & 0xffffffffL); ++i)
			{
				int refIndex = refs.get(i);
				texCoord.copyFrom(this.mesh.getTexCoordValue(refIndex));
				sum.copyFrom(FVector4.add(sum, texCoord));
			}

			// calculate average texture coordinate
			if (((count) & 0xffffffffL) > 0)
			{
				average.x = sum.x / count;
				average.y = sum.y / count;
				average.z = sum.z / count;
				average.w = sum.w / count;
			}
			else
			{
				average.copyFrom(new FVector4(0.0F, 0.0F, 0.0F, 0.0F));
			}

			for (i = 0; ((i) & 0xffffffffL) < ((textureCount) & 0xffff); ++i)
			{
				// New coordinates are appended starting at the current uv total.
				int ind = counts.uvTotal + i;
				reader.readCompressedUInt8(32, textureSignRef);
				byte sign = textureSignRef[0];
				reader.readCompressedUInt32(33, textureURef);
				int u = textureURef[0];
				reader.readCompressedUInt32(34, textureVRef);
				int v = textureVRef[0];
				reader.readCompressedUInt32(35, textureSRef);
				int s = textureSRef[0];
				reader.readCompressedUInt32(36, textureTRef);
				int t = textureTRef[0];

				float div = this.mesh.textureCoordInverseQuant;
				FVector4 xvec = new FVector4(u * div, v * div, s * div, t * div);
				negateVector4(sign, xvec);

				// add differential coordinate to original
				xvec.copyFrom(FVector4.add(xvec, average));

				this.mesh.setTexCoordValue(ind, xvec);
			}
		}

		// connectivity resolution
		reader.readCompressedUInt32(1, faceCountRef);
		int newFaceCount = faceCountRef[0];
		// Stored as a short, so the face count keeps only its low 16 bits in the step.
		detail.slot0 = (short)(newFaceCount);

		// These collect the third vertices of new faces by orientation; later they steer the
		// context used to read whether each surrounding face moves.
		IntSortedList oldAdjacentVertices = new IntSortedList();
		IntSortedList newAdjacentVertices = new IntSortedList();

		// New faces are written after the current face total, at indexBase + i.
		int indexBase = counts.faceTotal;
		for (i = 0; ((i) & 0xffffffffL) < ((newFaceCount) & 0xffffffffL); ++i)
		{
			reader.readCompressedUInt32(65, shadingIdRef);
			int shadingId = shadingIdRef[0];

			// The value stored through setPolygonSize is the shading id of the face;
			// getPolygonSize returns it later to pick the shading description that decides which
			// attributes follow.
			this.mesh.setPolygonSize(indexBase + i, shadingId);

			reader.readCompressedUInt8(2, orientationRef);
			byte orientation = orientationRef[0];
			reader.readCompressedUInt8(3, thirdIndexTypeRef);
			int idx;
			// A local index points into shared; otherwise a global vertex index is read and
			// inserted into shared, so later faces of the same update can reach it by local index.
			if (1 == thirdIndexTypeRef[0])
			{
				// the third vertex is one of the current neighbours
				shared.getSize();
				reader.readCompressedUInt32(4, localIndexRef);
				idx = shared.get(localIndexRef[0]);
			}
			else
			{
				reader.readCompressedUInt32(this.level + 1024, globalIndexRef);
				idx = globalIndexRef[0];
				shared.insert(idx);
			}

			// Orientation 1 orders the face as split vertex, new vertex, third vertex; orientation
			// 2 swaps the first two; any other value leaves the TriangleIndices as constructed.
			if (1 == orientation)
			{
				oldAdjacentVertices.insert(idx);
			}
			else if (2 == orientation)
			{
				newAdjacentVertices.insert(idx);
			}

			TriangleIndices triangleIndex = new TriangleIndices();

			if (1 == orientation)
			{
				triangleIndex.firstIndex = vertex;
				triangleIndex.secondIndex = this.level;
				triangleIndex.thirdIndex = idx;
			}
			else if (2 == orientation)
			{
				triangleIndex.secondIndex = vertex;
				triangleIndex.firstIndex = this.level;
				triangleIndex.thirdIndex = idx;
			}
			mesh.setControlPoint(indexBase + i, triangleIndex);
		}

		// decide for every face around the split vertex whether it moves to the new vertex
		IntSortedList neartris = new IntSortedList();
		// posNear gathers vertices of faces already moved and minusNear those of faces kept, each
		// without the split vertex, so later faces can take context from neighbours already
		// decided.
		IntSortedList posNear = new IntSortedList();
		IntSortedList minusNear = new IntSortedList();
		// Every face around the split vertex consumes one state value, read in connectedList
		// order.
		int nears = connectedList.getSize();
		for (i = 0; ((i) & 0xffffffffL) < ((nears) & 0xffffffffL); ++i)
		{
			int localTri = connectedList.get(i);
			TriangleIndices centerTri = mesh.getControlPoint(localTri);
			// Context rules: triIndex is 1 or 2 from the corners beside the split vertex, for
			// example split vertex first and second corner in the new set gives 1. Otherwise 3 if
			// the face touches posNear, 4 if it touches minusNear, else 0.
			int triIndex = 0;
			if (vertex == centerTri.firstIndex)
			{
				newAdjacentVertices.find(centerTri.secondIndex, foundRef1);
				if (foundRef1[0])
				{
					triIndex = 1;
				}
				else
				{
					newAdjacentVertices.find(centerTri.thirdIndex, foundRef2);
					if (foundRef2[0])
					{
						triIndex = 2;
					}
					else
					{
						oldAdjacentVertices.find(centerTri.secondIndex, foundRef3);
						if (foundRef3[0])
						{
							triIndex = 2;
						}
						else
						{
							oldAdjacentVertices.find(centerTri.thirdIndex, foundRef4);
							if (foundRef4[0])
							{
								triIndex = 1;
							}
						}
					}
				}
			}
			else if (vertex == centerTri.secondIndex)
			{
				newAdjacentVertices.find(centerTri.thirdIndex, foundRef5);
				if (foundRef5[0])
				{
					triIndex = 1;
				}
				else
				{
					newAdjacentVertices.find(centerTri.firstIndex, foundRef6);
					if (foundRef6[0])
					{
						triIndex = 2;
					}
					else
					{
						oldAdjacentVertices.find(centerTri.thirdIndex, foundRef7);
						if (foundRef7[0])
						{
							triIndex = 2;
						}
						else
						{
							oldAdjacentVertices.find(centerTri.firstIndex, foundRef8);
							if (foundRef8[0])
							{
								triIndex = 1;
							}
						}
					}
				}
			}
			else if (vertex == centerTri.thirdIndex)
			{
				newAdjacentVertices.find(centerTri.firstIndex, foundRef9);
				if (foundRef9[0])
				{
					triIndex = 1;
				}
				else
				{
					newAdjacentVertices.find(centerTri.secondIndex, foundRef10);
					if (foundRef10[0])
					{
						triIndex = 2;
					}
					else
					{
						oldAdjacentVertices.find(centerTri.firstIndex, foundRef11);
						if (foundRef11[0])
						{
							triIndex = 2;
						}
						else
						{
							oldAdjacentVertices.find(centerTri.secondIndex, foundRef12);
							if (foundRef12[0])
							{
								triIndex = 1;
							}
						}
					}
				}
			}

			if (triIndex == 0)
			{
				posNear.find(centerTri.firstIndex, foundRef13);
				if (foundRef13[0])
				{
					triIndex = 3;
				}
			}

			if (triIndex == 0)
			{
				posNear.find(centerTri.secondIndex, foundRef14);
				if (foundRef14[0])
				{
					triIndex = 3;
				}
			}

			if (triIndex == 0)
			{
				posNear.find(centerTri.thirdIndex, foundRef15);
				if (foundRef15[0])
				{
					triIndex = 3;
				}
			}

			if (triIndex == 0)
			{
				minusNear.find(centerTri.firstIndex, foundRef16);
				if (foundRef16[0])
				{
					triIndex = 4;
				}
			}

			if (triIndex == 0)
			{
				minusNear.find(centerTri.secondIndex, foundRef17);
				if (foundRef17[0])
				{
					triIndex = 4;
				}
			}

			if (triIndex == 0)
			{
				minusNear.find(centerTri.thirdIndex, foundRef18);
				if (foundRef18[0])
				{
					triIndex = 4;
				}
			}

			// The state is read with a context of 15 plus triIndex, so the order of the checks
			// above decides how the stream is interpreted.
			reader.readCompressedUInt8(triIndex + 15, stateRef);

			// State 1 moves the face to the new vertex; any other value keeps it on the split
			// vertex.
			if (1 == stateRef[0])
			{
				neartris.insert(localTri);
				posNear.insert(centerTri.firstIndex);
				posNear.insert(centerTri.secondIndex);
				posNear.insert(centerTri.thirdIndex);
				posNear.remove(vertex);
			}
			else
			{
				minusNear.insert(centerTri.firstIndex);
				minusNear.insert(centerTri.secondIndex);
				minusNear.insert(centerTri.thirdIndex);
				minusNear.remove(vertex);
			}
		}

		// Save triangles
		int usz = neartris.getSize();
		// ut starts sized to the number of moved faces and stays null if none moved, leaving the
		// step with no entries.
		ElementRecord[] ut = null;
		int asz = usz;
		if (((asz) & 0xffffffffL) > 0L)
		{
			ut = ElementRecord.createArray(asz);
		}
		int utCount = 0;
		for (i = 0; ((i) & 0xffffffffL) < ((usz) & 0xffffffffL); ++i)
		{
			int localTri = neartris.get(i);
			// vertexState is the corner of the split vertex in the face, from 0 to 2, or 3 if it
			// is in no corner.
			int vertexState = 3;
			TriangleIndices triIndex = mesh.getControlPoint(localTri);
			if (triIndex.firstIndex == vertex)
			{
				vertexState = 0;
			}
			else if (triIndex.secondIndex == vertex)
			{
				vertexState = 1;
			}
			else if (triIndex.thirdIndex == vertex)
			{
				vertexState = 2;
			}

			// Grows ut to utCount + 10; fields are then written straight into ut[utCount], so the
			// entries that createArray returns must already be objects.
			if (((utCount) & 0xffffffffL) >= ((asz) & 0xffffffffL))
			{
				ElementRecord[] oldut = ut;
				ut = ElementRecord.createArray(asz = utCount + 10);
				if (oldut != null)
				{
					System.arraycopy(oldut, 0, ut, 0, oldut.length);
				}
			}
			// A kind 1 record: the face corner now points at the new vertex in groupIndex, with
			// the split vertex kept in oppositeIndex.
			ut[utCount].kind = 1;
			ut[utCount].faceIndex = localTri;
			ut[utCount].vertexIndex = vertexState;
			ut[utCount].groupIndex = this.level;
			ut[utCount].oppositeIndex = vertex;
			utCount++;

			// The shading of the moved face decides which attribute changes follow in the stream
			// for it.
			int shading = this.mesh.getPolygonSize(localTri);
			U3dShadingDescription shape = this.mesh.getShading(shading);
			boolean useDiffuseColor = shape.hasDiffuseColors;
			boolean useSpecularColor = shape.hasSpecularColors;
			int numTexcoords = shape.textureLayerCount;
			if (useDiffuseColor)
			{
				byte dcp = 0;
				int rtype = 0;
				// The change flag is read for every moved face whose shading has diffuse colors;
				// the source and index are read only when it is 1.
				reader.readCompressedUInt8(104, diffuseChangedRef);
				byte dcmodify = diffuseChangedRef[0];
				if (1 == dcmodify)
				{
					reader.readCompressedUInt8(105, diffuseSourceRef);
					dcp = diffuseSourceRef[0];
					if (1 == dcp)
					{
						reader.readCompressedUInt32(106, diffuseNewIndexRef);
						rtype = diffuseNewIndexRef[0];
					}
					else if (2 == dcp)
					{
						reader.readCompressedUInt32(107, diffuseLocalIndexRef);
						rtype = diffuseLocalIndexRef[0];
					}
					else
					{
						reader.readCompressedUInt32(108, diffuseGlobalIndexRef);
						rtype = diffuseGlobalIndexRef[0];
					}
				}
				// Source 1 counts from the colors added by this update, source 2 indexes the
				// colors linked to the split vertex, and any other source is a global color index.
				if (1 == dcmodify)
				{
					int tris;
					if (1 == dcp)
					{
						// one of the colors added by this update
						tris = rtype + counts.colorTotal;
					}
					else if (2 == dcp)
					{
						// one of the colors already used around the vertex
						IntSortedList colors = indexCache.getLinkedColors(vertex);
						tris = colors.get(rtype);
					}
					else
					{
						tris = rtype;
					}

					// The corner's previous color index goes into oppositeIndex and the new one
					// into groupIndex, in a kind 3 record.
					TriangleIndices rec = this.mesh.getColor(localTri);
					int dc = rec.getComponent(vertexState);
					if (((utCount) & 0xffffffffL) >= ((asz) & 0xffffffffL))
					{
						ElementRecord[] oldut = ut;
						ut = ElementRecord.createArray(asz = utCount + 10);
						if (oldut != null)
						{
							System.arraycopy(oldut, 0, ut, 0, oldut.length);
						}
					}
					ut[utCount].kind = 3;
					ut[utCount].faceIndex = localTri;
					ut[utCount].vertexIndex = vertexState;
					ut[utCount].groupIndex = tris;
					ut[utCount].oppositeIndex = dc;
					utCount++;
				}
			}

			// Same three-source scheme as diffuse, recorded as kind 4, with indices taken relative
			// to the specular total or the linked specular list.
			if (useSpecularColor)
			{
				byte dcp = 0;
				int rtype = 0;
				reader.readCompressedUInt8(109, specularChangedRef);
				byte dcmodify = specularChangedRef[0];
				if (1 == dcmodify)
				{
					reader.readCompressedUInt8(110, specularSourceRef);
					dcp = specularSourceRef[0];
					if (1 == dcp)
					{
						reader.readCompressedUInt32(111, specularNewIndexRef);
						rtype = specularNewIndexRef[0];
					}
					else if (2 == dcp)
					{
						reader.readCompressedUInt32(112, specularLocalIndexRef);
						rtype = specularLocalIndexRef[0];
					}
					else
					{
						reader.readCompressedUInt32(113, specularGlobalIndexRef);
						rtype = specularGlobalIndexRef[0];
					}
				}
				if (1 == dcmodify)
				{
					int tris;
					if (1 == dcp)
					{
						tris = rtype + counts.specularTotal;
					}
					else if (2 == dcp)
					{
						IntSortedList colors = indexCache.getLinkedSpeculars(vertex);
						tris = colors.get(rtype);
					}
					else
					{
						tris = rtype;
					}

					TriangleIndices rec = this.mesh.getSpecular(localTri);
					int dc = rec.getComponent(vertexState);
					if (((utCount) & 0xffffffffL) >= ((asz) & 0xffffffffL))
					{
						ElementRecord[] oldut = ut;
						ut = ElementRecord.createArray(asz = utCount + 10);
						if (oldut != null)
						{
							System.arraycopy(oldut, 0, ut, 0, oldut.length);
						}
					}
					ut[utCount].kind = 4;
					ut[utCount].faceIndex = localTri;
					ut[utCount].vertexIndex = vertexState;
					ut[utCount].groupIndex = tris;
					ut[utCount].oppositeIndex = dc;
					utCount++;
				}
			}

			// One change flag per texture layer of the face, in layer order; the local source uses
			// the coordinates linked to the split vertex in that layer.
			for (int j = 0; ((j) & 0xffffffffL) < ((numTexcoords) & 0xffffffffL); ++j)
			{
				byte dcp = 0;
				int rtype = 0;
				reader.readCompressedUInt8(114, textureChangedRef);
				byte dcmodify = textureChangedRef[0];
				if (1 == dcmodify)
				{
					reader.readCompressedUInt8(115, textureSourceRef);
					dcp = textureSourceRef[0];
					if (1 == dcp)
					{
						reader.readCompressedUInt32(116, textureNewIndexRef);
						rtype = textureNewIndexRef[0];
					}
					else if (2 == dcp)
					{
						reader.readCompressedUInt32(117, textureLocalIndexRef);
						rtype = textureLocalIndexRef[0];
					}
					else
					{
						reader.readCompressedUInt32(118, textureGlobalIndexRef);
						rtype = textureGlobalIndexRef[0];
					}
				}
				if (1 == dcmodify)
				{
					int tris;
					if (1 == dcp)
					{
						tris = rtype + counts.uvTotal;
					}
					else if (2 == dcp)
					{
						IntSortedList coords = indexCache.getLinkedUvs(j, vertex);
						tris = coords.get(rtype);
					}
					else
					{
						tris = rtype;
					}

					TriangleIndices rec = this.mesh.getUv(j, localTri);
					int dc = rec.getComponent(vertexState);
					if (((utCount) & 0xffffffffL) >= ((asz) & 0xffffffffL))
					{
						ElementRecord[] oldut = ut;
						ut = ElementRecord.createArray(asz = utCount + 10);
						if (oldut != null)
						{
							System.arraycopy(oldut, 0, ut, 0, oldut.length);
						}
					}
					// texture layers 0-7 are recorded as attributes 5-12
					if (((j) & 0xffffffffL) < 8L)
					{
						ut[utCount].kind = j + 5;
					}
					ut[utCount].faceIndex = localTri;
					ut[utCount].vertexIndex = vertexState;
					ut[utCount].groupIndex = tris;
					ut[utCount].oppositeIndex = dc;
					utCount++;
				}
			}
		}

		// update info of this operation
		detail.entries = ut;
		// slot5 counts only the attribute records so far; normal records may be appended to
		// entries later.
		detail.slot5 = (short)utCount;
		this.mesh.setFrame(index, detail);

		// attribute indices of the new faces
		int jBegin = counts.faceTotal;
		// Attribute indices of the new faces follow in the same order in which the faces were
		// read.
		for (i = 0; ((i) & 0xffffffffL) < ((newFaceCount) & 0xffffffffL); ++i)
		{
			int vertexCorner = 0;
			int levelCorner = 0;
			int thirdCorner = 0;
			TriangleIndices face = this.mesh.getControlPoint(jBegin + i);
			// Finds the corners of the new vertex, the split vertex and the third vertex; for
			// example, orientation 2 gives level corner 0, split vertex corner 1 and third corner
			// 2.
			if (this.level == face.firstIndex)
			{
				levelCorner = 0;
				if (vertex == face.secondIndex)
				{
					vertexCorner = 1;
					thirdCorner = 2;
				}
				else
				{
					vertexCorner = 2;
					thirdCorner = 1;
				}
			}
			else if (this.level == face.secondIndex)
			{
				levelCorner = 1;
				if (vertex == face.firstIndex)
				{
					vertexCorner = 0;
					thirdCorner = 2;
				}
				else
				{
					vertexCorner = 2;
					thirdCorner = 0;
				}
			}
			else if (this.level == face.thirdIndex)
			{
				levelCorner = 2;
				if (vertex == face.secondIndex)
				{
					vertexCorner = 1;
					thirdCorner = 0;
				}
				else
				{
					vertexCorner = 0;
					thirdCorner = 1;
				}
			}

			// The third vertex decides which linked list a local index for the third corner refers
			// to.
			int thirdVertex = face.getComponent(0xff & thirdCorner);
			int shapeIdx = this.mesh.getPolygonSize(jBegin + i);
			U3dShadingDescription shape = this.mesh.getShading(shapeIdx);
			boolean useDiffuseColor = shape.hasDiffuseColors;
			boolean useSpecularColor = shape.hasSpecularColors;
			int numTexcoords = shape.textureLayerCount;

			// each set bit of the mask reuses the index of the previous face
			if (useDiffuseColor)
			{
				TriangleIndices faceOri = new TriangleIndices();
				reader.readCompressedUInt8(56, diffuseKeepRef);
				byte keep = diffuseKeepRef[0];
				// Local indices for the first two corners both index the colors linked to the
				// split vertex, and for the third corner those linked to thirdVertex.
				IntSortedList vps = indexCache.getLinkedColors(vertex);
				int pole0;
				if (0 == (0xff & keep & 1))
				{
					// Type 2 reads a local index into the linked list; any other type reads a
					// global color index.
					reader.readCompressedUInt8(55, diffuseTypeRef1);
					if (2 == diffuseTypeRef1[0])
					{
						reader.readCompressedUInt32(119, diffuseLocalRef1);
						pole0 = vps.get(diffuseLocalRef1[0]);
					}
					else
					{
						reader.readCompressedUInt32(120, diffuseGlobalRef1);
						pole0 = diffuseGlobalRef1[0];
					}
				}
				else
				{
					pole0 = this.lastPosA;
				}

				int pole1;
				if (0 == (0xff & keep & 2))
				{
					reader.readCompressedUInt8(55, diffuseTypeRef2);
					if (2 == diffuseTypeRef2[0])
					{
						reader.readCompressedUInt32(119, diffuseLocalRef2);
						pole1 = vps.get(diffuseLocalRef2[0]);
					}
					else
					{
						reader.readCompressedUInt32(120, diffuseGlobalRef2);
						pole1 = diffuseGlobalRef2[0];
					}
				}
				else
				{
					pole1 = this.lastPosB;
				}

				IntSortedList thirdVps = indexCache.getLinkedColors(thirdVertex);
				int pole2;
				if (0 == (0xff & keep & 4))
				{
					reader.readCompressedUInt8(55, diffuseTypeRef3);
					if (2 == diffuseTypeRef3[0])
					{
						reader.readCompressedUInt32(119, diffuseLocalRef3);
						pole2 = thirdVps.get(diffuseLocalRef3[0]);
					}
					else
					{
						reader.readCompressedUInt32(120, diffuseGlobalRef3);
						pole2 = diffuseGlobalRef3[0];
					}
				}
				else
				{
					pole2 = this.lastPosC;
				}

				// Indices are placed by corner role, not by the order read, so the split vertex
				// corner gets pole0 and the new vertex corner pole1.
				faceOri.setComponent(0xff & vertexCorner, pole0);
				faceOri.setComponent(0xff & levelCorner, pole1);
				faceOri.setComponent(0xff & thirdCorner, pole2);
				this.mesh.setColor(jBegin + i, faceOri);
				// Saved so a later new face can reuse them through its keep bits.
				this.lastPosA = pole0;
				this.lastPosB = pole1;
				this.lastPosC = pole2;
			}

			// Same keep mask and local or global choice as diffuse, using the specular lists and
			// the lastRot fields.
			if (useSpecularColor)
			{
				TriangleIndices faceOri = new TriangleIndices();
				reader.readCompressedUInt8(56, specularKeepRef);
				byte keep = specularKeepRef[0];
				IntSortedList lvp = indexCache.getLinkedSpeculars(vertex);
				int pole0;
				if (0 == (0xff & keep & 1))
				{
					reader.readCompressedUInt8(55, specularTypeRef1);
					if (2 == specularTypeRef1[0])
					{
						reader.readCompressedUInt32(119, specularLocalRef1);
						pole0 = lvp.get(specularLocalRef1[0]);
					}
					else
					{
						reader.readCompressedUInt32(120, specularGlobalRef1);
						pole0 = specularGlobalRef1[0];
					}
				}
				else
				{
					pole0 = lastRotA;
				}

				int pole1;
				if (0 == (0xff & keep & 2))
				{
					reader.readCompressedUInt8(55, specularTypeRef2);
					if (2 == specularTypeRef2[0])
					{
						reader.readCompressedUInt32(119, specularLocalRef2);
						pole1 = lvp.get(specularLocalRef2[0]);
					}
					else
					{
						reader.readCompressedUInt32(120, specularGlobalRef2);
						pole1 = specularGlobalRef2[0];
					}
				}
				else
				{
					pole1 = lastRotB;
				}

				IntSortedList thirdLvp = indexCache.getLinkedSpeculars(thirdVertex);
				int pole2;
				if (0 == (0xff & keep & 4))
				{
					reader.readCompressedUInt8(55, specularTypeRef3);
					if (2 == specularTypeRef3[0])
					{
						reader.readCompressedUInt32(119, specularLocalRef3);
						pole2 = thirdLvp.get(specularLocalRef3[0]);
					}
					else
					{
						reader.readCompressedUInt32(120, specularGlobalRef3);
						pole2 = specularGlobalRef3[0];
					}
				}
				else
				{
					pole2 = lastRotC;
				}

				faceOri.setComponent(0xff & vertexCorner, pole0);
				faceOri.setComponent(0xff & levelCorner, pole1);
				faceOri.setComponent(0xff & thirdCorner, pole2);
				this.mesh.setSpecularIndex(jBegin + i, faceOri);
				lastRotA = pole0;
				lastRotB = pole1;
				lastRotC = pole2;
			}

			// One keep mask and up to three indices per texture layer, using that layer's linked
			// lists and the shared lastScale fields.
			for (int j = 0; ((j) & 0xffffffffL) < ((numTexcoords) & 0xffffffffL); ++j)
			{
				TriangleIndices faceOri = new TriangleIndices();
				reader.readCompressedUInt8(39, textureKeepRef);
				byte keep = textureKeepRef[0];
				IntSortedList lvp = indexCache.getLinkedUvs(j, vertex);
				int pole0;
				if (0 == (0xff & keep & 1))
				{
					reader.readCompressedUInt8(29, textureTypeRef1);
					if (2 == textureTypeRef1[0])
					{
						reader.readCompressedUInt32(121, textureLocalRef1);
						pole0 = lvp.get(textureLocalRef1[0]);
					}
					else
					{
						reader.readCompressedUInt32(122, textureGlobalRef1);
						pole0 = textureGlobalRef1[0];
					}
				}
				else
				{
					pole0 = lastScaleA;
				}

				int pole1;
				if (0 == (0xff & keep & 2))
				{
					reader.readCompressedUInt8(29, textureTypeRef2);
					if (2 == textureTypeRef2[0])
					{
						reader.readCompressedUInt32(121, textureLocalRef2);
						pole1 = lvp.get(textureLocalRef2[0]);
					}
					else
					{
						reader.readCompressedUInt32(122, textureGlobalRef2);
						pole1 = textureGlobalRef2[0];
					}
				}
				else
				{
					pole1 = lastScaleB;
				}

				IntSortedList thirdLvp = indexCache.getLinkedUvs(j, thirdVertex);
				int pole2;
				if (0 == (0xff & keep & 4))
				{
					reader.readCompressedUInt8(29, textureTypeRef3);
					if (2 == textureTypeRef3[0])
					{
						reader.readCompressedUInt32(121, textureLocalRef3);
						pole2 = thirdLvp.get(textureLocalRef3[0]);
					}
					else
					{
						reader.readCompressedUInt32(122, textureGlobalRef3);
						pole2 = textureGlobalRef3[0];
					}
				}
				else
				{
					pole2 = lastScaleC;
				}

				faceOri.setComponent(0xff & vertexCorner, pole0);
				faceOri.setComponent(0xff & levelCorner, pole1);
				faceOri.setComponent(0xff & thirdCorner, pole2);
				this.mesh.setUv(j, jBegin + i, faceOri);
				lastScaleA = pole0;
				lastScaleB = pole1;
				lastScaleC = pole2;
			}
		}

		// move the selected faces from the split vertex to the new vertex
		int n = neartris.getSize();
		// Relinking happens only after all attribute data is read, because the local lists above
		// must still show the faces on the split vertex.
		for (i = 0; ((i) & 0xffffffffL) < ((n) & 0xffffffffL); ++i)
		{
			int fidx = neartris.get(i);
			indexCache.removeLink(vertex, fidx);
			indexCache.addLink(this.level, fidx);
		}

		// link the new faces to their vertices
		int faceBase = counts.faceTotal;
		// Each new face is linked to all three of its vertices, including the new vertex and the
		// split vertex.
		for (i = 0; ((i) & 0xffffffffL) < ((newFaceCount) & 0xffffffffL); ++i)
		{
			TriangleIndices tri = this.mesh.getControlPoint(faceBase + i);
			indexCache.addLink(tri.firstIndex, faceBase + i);
			indexCache.addLink(tri.secondIndex, faceBase + i);
			indexCache.addLink(tri.thirdIndex, faceBase + i);
		}

		// Vertices around the new vertex, after relinking, are the ones whose normals the normal
		// section updates.
		IntSortedList influvtx = indexCache.getLinks(this.level);
		IntSortedList influvtx2 = indexCache.remapVertices(influvtx);
		FVector3 pos = new FVector3();
		// The position is predicted from the split vertex; at level 0 there is no earlier vertex,
		// so the decoded value is absolute.
		if (((this.level) & 0xffffffffL) > 0L)
		{
			pos.copyFrom(this.mesh.getPosition(vertex));
		}
		else
		{
			pos.copyFrom(new FVector3(0.0F, 0.0F, 0.0F));
		}

		// position of the new vertex, stored as a difference to the split vertex
		reader.readCompressedUInt8(20, positionSignRef);
		byte positionSign = positionSignRef[0];
		reader.readCompressedUInt32(21, positionXRef);
		int dx = positionXRef[0];
		reader.readCompressedUInt32(22, positionYRef);
		int dy = positionYRef[0];
		reader.readCompressedUInt32(23, positionZRef);
		int dz = positionZRef[0];
		// Example: deltas (4, 0, 2) with inverse quant 0.5 and sign 5 give (-2, 0, -1), since bit
		// 1 negates x and bit 4 negates z, which is then added to the split vertex position.
		FVector3 operation = FVector3.mul(new FVector3(dx, dy, dz), this.mesh.positionInverseQuant);
		negateVector3(positionSign, operation);
		operation.copyFrom(FVector3.add(operation, pos));

		// The position count becomes level + 1, so the new vertex is the last one valid.
		this.mesh.setVertex(this.level, operation);
		this.mesh.setPositionCount(this.level + 1);

		// Normals use geometry that includes the new vertex, so this runs only after the position
		// is set.
		if (!this.hasAnimation)
		{
			// kf gathers new normals and selms new normal records for all adjacent vertices; both
			// grow by 6 when full.
			int szf = 10;
			int idxf = 0;
			int seltn = 10;
			int selt = 0;
			FVector3[] kf = ArrayFactory.fVector3Factory.newArray(10);
			ElementRecord[] selms = ElementRecord.createArray(10);
			int i0 = counts.faceTotal;
			int normalBase = counts.normalTotal;
			// The normal pass runs with level and the mesh's frame one step ahead; both are
			// restored once it ends.
			this.level++;
			this.mesh.seekFrame(this.level);
			int nAdjVertices = influvtx2.getSize();
			for (i = 0; ((i) & 0xffffffffL) < ((nAdjVertices) & 0xffffffffL); ++i)
			{
				int adjVtx = influvtx2.get(i);
				IntSortedList influfaces = indexCache.getLinks(adjVtx);
				int f = influfaces.getSize();
				// modTimes is how many new normals this vertex gets; it may not exceed its face
				// count, or an IllegalStateException is thrown.
				reader.readCompressedUInt32(40, normalCountRef);
				int modTimes = normalCountRef[0];
				if (((modTimes) & 0xffffffffL) > ((f) & 0xffffffffL))
				{
					throw new IllegalStateException("Normal count exceeds the number of adjacent faces");
				}
				int keyCount = 0;
				FVector3[] kf0 = ArrayFactory.fVector3Factory.newArray(f);
				int calFaces = 0;
				FVector3[] cf = ArrayFactory.fVector3Factory.newArray(f);

				// normals of the faces around the vertex
				for (int j = 0; ((j) & 0xffffffffL) < ((f) & 0xffffffffL); ++j)
				{
					FVector3 faceNormal = new FVector3();
					calcTriangleNormal(influfaces.get(j), faceNormal);
					// Degenerate faces give the sentinel normal and are left out of prediction.
					if (faceNormal.x > -2.0F)
					{
						cf[calFaces] = Struct.byVal(faceNormal);
						calFaces++;
					}
				}

				// The first prediction is the normal of the first usable face.
				if (((calFaces) & 0xffffffffL) > 0L)
				{
					kf0[0] = Struct.byVal(cf[0]);
					keyCount++;
				}

				// pick as further predictions the face normals farthest from those already picked
				for (; ((keyCount) & 0xffffffffL) < ((modTimes) & 0xffffffffL); keyCount++)
				{
					// Each pick takes the face whose best dot product with the picks so far is
					// smallest; with pick (0, 0, 1), faces (0, 0, 1) and (1, 0, 0) score 1 and 0,
					// so (1, 0, 0) is taken. If no score is under 1, face 0 is taken again.
					double mind = 1.0;
					int palNo = 0;
					for (int k = 0; ((k) & 0xffffffffL) < ((calFaces) & 0xffffffffL); ++k)
					{
						double maxd = -2.0;
						FVector3 fn = Struct.byVal(cf[k]);
						for (int m = 0; ((m) & 0xffffffffL) < ((keyCount) & 0xffffffffL); ++m)
						{
							float dp;
							if ((dp = fn.dot(kf0[m])) > maxd)
							{
								maxd = dp;
							}
						}
						if (maxd < mind)
						{
							mind = maxd;
							palNo = k;
						}
					}
					kf0[keyCount] = Struct.byVal(cf[palNo]);
				}

				// average every face normal into its nearest prediction
				int[] cindex = new int[f];
				// Each usable face normal joins the prediction with the largest dot product.
				for (int j = 0; ((j) & 0xffffffffL) < ((calFaces) & 0xffffffffL); ++j)
				{
					int nearest = 0;
					FVector3 fn = Struct.byVal(cf[j]);
					double maxd = -2.0;
					for (int m = 0; ((m) & 0xffffffffL) < ((keyCount) & 0xffffffffL); ++m)
					{
						double dp;
						if ((dp = fn.dot(kf0[m])) > maxd)
						{
							maxd = dp;
							nearest = m;
						}
					}
					Quaternion kq = toQuaternion(fn);
					Quaternion qkf0 = toQuaternion(kf0[nearest]);
					Quaternion neo = new Quaternion();
					// The weight is 1/(n + 1), where n faces already merged into that prediction,
					// giving a running mean: first weight 1, then 1/2, then 1/3.
					neo.copyFrom(Quaternion.interpolate(1.0F / (cindex[nearest] + 1), qkf0, kq));
					FVector3 merged = new FVector3();
					merged.x = (float) neo.x;
					merged.y = (float) neo.y;
					merged.z = (float) neo.z;
					kf0[nearest] = Struct.byVal(merged);
					cindex[nearest]++;
				}

				// apply the transmitted rotation differences to the predictions
				FVector3[] newNormals = ArrayFactory.fVector3Factory.newArray(f);
				// Each new normal is its prediction combined with a transmitted rotation, read in
				// prediction order.
				for (int j = 0; ((j) & 0xffffffffL) < ((modTimes) & 0xffffffffL); ++j)
				{
					Quaternion q0 = toQuaternion(kf0[j]);
					reader.readCompressedUInt8(41, normalSignRef);
					byte sign = normalSignRef[0];
					reader.readCompressedUInt32(42, normalXRef);
					int nx = normalXRef[0];
					reader.readCompressedUInt32(43, normalYRef);
					int ny = normalYRef[0];
					reader.readCompressedUInt32(44, normalZRef);
					int nz = normalZRef[0];
					float gamma;
					float beta0 = (gamma = this.mesh.normalInverseQuant) * nx;
					float beta1 = gamma * ny;
					float beta2 = gamma * nz;
					// Sign bits 2, 4 and 8 negate the x, y and z parts and bit 1 negates the
					// derived fourth part.
					if ((0xff & sign & 2) != 0)
					{
						beta0 = -beta0;
					}
					if ((0xff & sign & 4) != 0)
					{
						beta1 = -beta1;
					}
					if ((0xff & sign & 8) != 0)
					{
						beta2 = -beta2;
					}
					float norm;
					// The squared length is clamped to 1 so the square root never gets a negative
					// argument; all three parts zero gives a fourth part of 1.
					if ((norm = beta0 * beta0 + beta1 * beta1 + beta2 * beta2) > 1.0F)
					{
						norm = 1.0F;
					}
					float beta3 = (float) Math.sqrt(1.0F - norm);
					if ((0xff & sign & 1) != 0)
					{
						beta3 = -beta3;
					}
					Quaternion minusq = new Quaternion(beta3, beta0, beta1, beta2);
					Quaternion q = new Quaternion();
					q.copyFrom(q0.concat(minusq));
					newNormals[j] = new FVector3((float) q.x, (float) q.y, (float) q.z);
				}

				// point the corners of the surrounding faces at the new normals
				for (int j = 0; ((j) & 0xffffffffL) < ((f) & 0xffffffffL); ++j)
				{
					// One normal index is read for every face around the vertex, in link order,
					// even for faces whose normals change through a record.
					int face = influfaces.get(j);
					reader.readCompressedUInt32(45, normalIndexRef);
					int normalIndex = normalIndexRef[0];
					// Faces at or past i0, the value counts.faceTotal had when read, get the index
					// written directly; earlier faces get a kind 2 record that keeps both old and
					// new index.
					if (((face) & 0xffffffffL) >= ((i0) & 0xffffffffL))
					{
						TriangleIndices tri = new TriangleIndices();
						TriangleIndices normalTri = new TriangleIndices();
						tri.copyFrom(this.mesh.getControlPoint(face));
						normalTri.copyFrom(this.mesh.getNormal(face));
						// Indices are relative to this vertex's normals: with normalBase 40, two
						// normals from earlier vertices and normalIndex 1, the index is 43.
						int newIndex = normalBase + idxf + normalIndex;
						if (adjVtx == tri.firstIndex)
						{
							normalTri.firstIndex = newIndex;
						}
						else if (adjVtx == tri.secondIndex)
						{
							normalTri.secondIndex = newIndex;
						}
						else if (adjVtx == tri.thirdIndex)
						{
							normalTri.thirdIndex = newIndex;
						}
						this.mesh.setNormal(face, normalTri);
					}
					else
					{
						TriangleIndices tri = new TriangleIndices();
						TriangleIndices normalTri = new TriangleIndices();
						tri.copyFrom(this.mesh.getControlPoint(face));
						normalTri.copyFrom(this.mesh.getNormal(face));
						int newIndex = normalBase + idxf + normalIndex;
						ElementRecord record = ElementRecord.create();
						record.faceIndex = face;
						record.kind = 2;
						record.groupIndex = newIndex;
						if (adjVtx == tri.firstIndex)
						{
							record.vertexIndex = 0;
							record.oppositeIndex = normalTri.firstIndex;
						}
						else if (adjVtx == tri.secondIndex)
						{
							record.vertexIndex = 1;
							record.oppositeIndex = normalTri.secondIndex;
						}
						else if (adjVtx == tri.thirdIndex)
						{
							record.vertexIndex = 2;
							record.oppositeIndex = normalTri.thirdIndex;
						}
						// selms grows by 6 entries whenever it is full.
						if (selt == seltn)
						{
							ElementRecord[] oldSelms = selms;
							selms = ElementRecord.createArray(seltn + 6);
							System.arraycopy(oldSelms, 0, selms, 0, seltn);
							seltn += 6;
						}
						selms[selt] = Struct.byVal(record);
						selt++;
					}
				}

				// This vertex's normals are appended after those of earlier vertices, which keeps
				// idxf as the base for the next vertex.
				for (int j = 0; ((j) & 0xffffffffL) < ((modTimes) & 0xffffffffL); ++j)
				{
					if (idxf == szf)
					{
						FVector3[] kf2 = kf;
						kf = ArrayFactory.fVector3Factory.newArray(szf + 6);
						System.arraycopy(kf2, 0, kf, 0, szf);
						szf += 6;
					}
					kf[idxf] = Struct.byVal(newNormals[j]);
					idxf++;
				}
			}

			// slot1 holds the normal count that the new-normal offset idxf was built from.
			detail.slot1 = (short)idxf;
			int elemnum = 0xffff & detail.slot5;
			// Attribute records come first and normal records after; with 3 attribute and 2 normal
			// records, normal records land at 3 and 4.
			if (selt + elemnum > 0)
			{
				ElementRecord[] pong = detail.entries;
				detail.entries = ElementRecord.createArray(selt + elemnum);
				if (pong != null)
				{
					System.arraycopy(pong, 0, detail.entries, 0, elemnum);
				}
				if (selms != null)
				{
					System.arraycopy(selms, 0, detail.entries, elemnum, selt);
				}
				detail.slot5 += (short)selt;
			}

			// New normals are stored at normalBase through normalBase + idxf - 1, the last one
			// first.
			for (int k = idxf - 1; k >= 0; k--)
			{
				this.mesh.addNormal(normalBase + k, kf[k]);
			}

			this.level--;
			this.mesh.seekFrame(this.level);
		}

		// The step is stored at the level of the new vertex, then level advances so the next
		// update creates the next vertex.
		this.mesh.setFrame(this.level, detail);
		this.level++;
		this.mesh.seekFrame(this.level);
	}

	/**
	 * The vector goes into the x, y and z parts, with 0 as the first constructor argument, the
	 * fourth part that the rotation decoding builds from beta3.
	 */
	private static Quaternion toQuaternion(FVector3 vector)
	{
		return new Quaternion(0, vector.x, vector.y, vector.z);
	}

    /**
     * Bits 1, 2 and 4 of the sign byte negate x, y and z; for example 6 negates y and z and leaves
     * x.
     */
    public static void negateVector3(byte byteValue, FVector3 input) {
        if ((255 & byteValue & 1) != 0)
            input.x = -input.x;
        if ((255 & byteValue & 2) != 0)
            input.y = -input.y;
        if ((255 & byteValue & 4) != 0)
            input.z = -input.z;
    }

    /**
     * Same as the three-component form, with bit 8 negating w as well; a sign of 0 leaves the
     * vector unchanged.
     */
    public static void negateVector4(byte byteValue, FVector4 input) {
        if ((255 & byteValue & 1) != 0)
            input.x = -input.x;
        if ((255 & byteValue & 2) != 0)
            input.y = -input.y;
        if ((255 & byteValue & 4) != 0)
            input.z = -input.z;
        if ((255 & byteValue & 8) != 0)
            input.w = -input.w;
    }
}
