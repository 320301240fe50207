/*
 * Holds a progressively refined triangle mesh read by the U3D loader and turns the chosen
 * resolution into a Mesh. Per-face index triples for positions, normals, colours, speculars and up
 * to eight UV layers live in parallel arrays, and counts tracks the current frame and the totals.
 * seekFrame moves between resolutions by replaying each frame's records forward or undoing them
 * backward. buildMesh then clears mesh and rebuilds it from the first counts.faceTotal faces and
 * the vertex data lists.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class U3dClodMesh extends U3dResource implements NameListSource
{
	int positionQuality;
	Mesh mesh;
	int normalQuality;
	int uvQuality;
	float normalCrease = 0.9f;
	float reflectivity = 0.5f;
	float transparency = 0.985f;
	/** Mesh attributes: bit 0 set when the mesh carries no normals. */
	int attributes;
	/** Minimum resolution (position count of the base mesh). */
	int minResolution;
	/** Positions decoded so far by the progressive reader. */
	int positionCount;
	float positionInverseQuant;
	float normalInverseQuant;
	float textureCoordInverseQuant;
	float diffuseInverseQuant;
	float specularInverseQuant;

	/**
	 * counts holds the frame reached and the totals that seekFrame keeps. limits holds upper
	 * bounds: limits.currentFrame caps setFrame, and limits.faceTotal sets the length of each UV
	 * row created on demand.
	 */
	ElementCounts counts;
	ElementCounts limits;
	@Override
	public final ArrayList<String> getNames()
	{
		return names;
	}

	ArrayList<String> names;
	
	final int getPolygonSize(int index)
	{
		return polygonSizes[index];
	}
	
	TriangleIndices[] controlPoints;
	TriangleIndices[] normals;
	TriangleIndices[] colors;
	TriangleIndices[] speculars;
	/**
	 * The outer index is the UV layer (record kind minus 5 in seekFrame), and the inner index is
	 * the face.
	 */
	TriangleIndices[][] uvs;
	int[] polygonSizes;
	ClodResolutionStep[] frames;
	/**
	 * Highest frame that seekFrame will move to.
	 */
	int capacity;
	
	final TriangleIndices getControlPoint(int index)
	{
		return Struct.byVal(controlPoints[index]);
	}
	
	final TriangleIndices getColor(int index)
	{
		return Struct.byVal(colors[index]);
	}
	
	final U3dShadingDescription getShading(int index)
	{
		return shadings[index];
	}
	
	final TriangleIndices getSpecular(int index)
	{
		return Struct.byVal(speculars[index]);
	}
	
	final TriangleIndices getUv(int index, int slot)
	{
		// Reading a missing row creates it with limits.faceTotal entries and stores it, so this
		// getter can allocate.
		TriangleIndices[] row = uvs[index];
		if (row == null)
		{
			row = (TriangleIndices[]) ArrayFactory.triangleIndicesFactory.create(limits.faceTotal);
			uvs[index] = row;
		}
		return Struct.byVal(row[slot]);
	}
	
	final TriangleIndices getNormal(int index)
	{
		return Struct.byVal(normals[index]);
	}

    final void setTexCoordValue(int index, FVector4 value)
    {
		texCoordList.setVector4Floats(index, value.x, value.y, value.z, value.w);
    }

    final void setVertex(int index, FVector3 value)
	{
		positionList.replaceVector(index, Struct.byVal(value));
	}

    final void setPositionCount(int value)
    {
		positionCount = value;
    }
    final void setCapacity(int value)
    {
		capacity = value;
    }

    final void addNormal(int index, FVector3 vector)
	{
		//Ensure the buffer is large enough
		if ((index & 0xFFFFFFFFL) >= normalList.size())
		{
			// Grows the list to the next multiple of 1024 above index. For index 1500, 1501 plus
			// 547 gives 2048; for index 1023 the remainder is 0, so the size becomes 2048.
			final int IncrementStep = 1024;
			normalList.resize(index + 1 + (IncrementStep - ((index + 1) % IncrementStep)));
		}
		normalList.replaceVector(index, Struct.byVal(vector));
	}

	final void seekFrame(int targetFrame)
	{
		// Targets are compared as unsigned values, so a negative target such as -1 reads as
		// 4294967295 and is clamped to capacity.
		if ((targetFrame & 0xFFFFFFFFL) < 0L)
		{
			targetFrame = 0;
		}
		if ((targetFrame & 0xFFFFFFFFL) > (capacity & 0xFFFFFFFFL))
		{
			targetFrame = capacity;
		}
		// Without frames, nothing changes, including counts.
		if (frames == null)
		{
			return;
		}
		ClodResolutionStep frame = new ClodResolutionStep();
		//Forward
		while ((targetFrame & 0xFFFFFFFFL) > (counts.currentFrame & 0xFFFFFFFFL))
		{

			// frames[k] describes the step from frame k to frame k+1. The forward pass reads
			// before incrementing, and the backward pass decrements before reading, so both passes
			// use the same frame for a given step. For example, moving from frame 2 to frame 4
			// applies frames[2] and then frames[3].
			frame.assignFrom(frames[counts.currentFrame]);
			counts.currentFrame++;
			// Only the low 16 bits of each slot count, read as a value from 0 to 65535.
			counts.faceTotal += 0xFFFF & frame.slot0;
			counts.normalTotal += 0xFFFF & frame.slot1;
			counts.colorTotal += 0xFFFF & frame.slot2;
			counts.specularTotal += 0xFFFF & frame.slot3;
			counts.uvTotal += 0xFFFF & frame.slot4;

			// slot5 gives the number of entries, and they are applied from the last to the first.
			int id = 0xFFFF & frame.slot5;
			while (id-- > 0)
			{
				ElementRecord record = Struct.byVal(frame.entries[id]);
				// kinds 5 to 12 address the UV layers
				if (record.kind >= 5 && record.kind < 13)
				{
					uvs[record.kind - 5][record.faceIndex].setComponent(record.vertexIndex,
					record.groupIndex);
				}
				else
				{
					// Kinds 1 to 4 select the position, normal, colour or specular triples, and
					// any kind outside 1 to 12 is ignored. Each record writes groupIndex into
					// component vertexIndex of face faceIndex.
					switch (record.kind)
					{
						case 1:
							controlPoints[record.faceIndex].setComponent(record.vertexIndex, record.groupIndex);
							break;
						case 2:
							normals[record.faceIndex].setComponent(record.vertexIndex, record.groupIndex);
							break;
						case 3:
							colors[record.faceIndex].setComponent(record.vertexIndex, record.groupIndex);
							break;
						case 4:
							speculars[record.faceIndex].setComponent(record.vertexIndex, record.groupIndex);
							break;
						default:
							break;
					}
				}
			}
		}
		//Backward
		while ((targetFrame & 0xFFFFFFFFL) < (counts.currentFrame & 0xFFFFFFFFL))
		{

			// Undoing subtracts the same totals and writes oppositeIndex where the forward pass
			// wrote groupIndex, visiting entries in the same last-to-first order.
			counts.currentFrame--;
			frame.assignFrom(frames[counts.currentFrame]);
			counts.faceTotal -= 0xFFFF & frame.slot0;
			counts.normalTotal -= 0xFFFF & frame.slot1;
			counts.colorTotal -= 0xFFFF & frame.slot2;
			counts.specularTotal -= 0xFFFF & frame.slot3;
			counts.uvTotal -= 0xFFFF & frame.slot4;

			int id = 0xFFFF & frame.slot5;
			while (id-- > 0)
			{
				ElementRecord record = Struct.byVal(frame.entries[id]);
				if (record.kind >= 5 && record.kind < 13)
				{
					uvs[record.kind - 5][record.faceIndex].setComponent(record.vertexIndex,
					record.oppositeIndex);
				}
				else
				{
					switch (record.kind)
					{
						case 1:
							controlPoints[record.faceIndex].setComponent(record.vertexIndex, record.oppositeIndex);
							break;
						case 2:
							normals[record.faceIndex].setComponent(record.vertexIndex, record.oppositeIndex);
							break;
						case 3:
							colors[record.faceIndex].setComponent(record.vertexIndex, record.oppositeIndex);
							break;
						case 4:
							speculars[record.faceIndex].setComponent(record.vertexIndex, record.oppositeIndex);
							break;
						default:
							break;
					}
				}
			}
		}
	}

	final void smoothVertexData(U3dLoadContext context)
	{
		if (context.options.flipCoordinateSystem)
		{
			// Mirrors positions with FLIP_X and applies the same flip to normal, binormal and
			// tangent data so they match the mirrored positions; other vertex elements are left as
			// they are.
			TransformMatrices.transformPoints(mesh.controlPoints, TransformMatrices.FLIP_X);
			//Flip X for the tangent attributes
			for (VertexElement x : mesh.getVertexElements())
			{
				switch (x.elementType)
				{
					case NORMAL:
					case BINORMAL:
					case TANGENT:
					{
						VertexElementFVector element = (VertexElementFVector) (x);
						TransformMatrices.transformVectors(element.data, TransformMatrices.FLIP_X);
						break;
					}
				}
			}
		}
	}

    final FVector4 getDiffuseValue(int index)
    {
		return diffuseColorList.getVector(index);
    }

    final ClodResolutionStep getFrame(int index)
	{
		return Struct.byVal(frames[index]);
	}
	
	final void setFrame(int frameId, ClodResolutionStep value)
	{
		// The id is compared as an unsigned value, so negative ids are rejected along with ids at
		// or past limits.currentFrame.
		if ((frameId & 0xFFFFFFFFL) >= (limits.currentFrame & 0xFFFFFFFFL))
		{
			throw new IllegalArgumentException();
		}
		frames[frameId] = Struct.byVal(value);
	}
	
	final void setNormal(int index, TriangleIndices value)
	{
		normals[index] = Struct.byVal(value);
	}

	final FVector3 getPosition(int index)
	{
		return positionList.vectorAt(index);
	}
	
	final void setSpecularIndex(int index, TriangleIndices value)
	{
		speculars[index] = Struct.byVal(value);
	}

	final void setSpecularValue(int index, FVector4 value)
	{
        specularColorList.replaceVector4(index, Struct.byVal(value));
    }

	final void setControlPoint(int index, TriangleIndices value)
	{
		controlPoints[index] = Struct.byVal(value);
	}
	
	final void setColor(int index, TriangleIndices value)
	{
		colors[index] = Struct.byVal(value);
	}

	final void setDiffuseValue(int index, FVector4 vector)
	{
		diffuseColorList.replaceVector4(index, Struct.byVal(vector));
    }

	final FVector4 getTexCoordValue(int index)
	{
		FVector4 result;
		result = texCoordList.getVector(index);
		return result;
	}

	final FVector4 getSpecularValue(int v)
    {
		return specularColorList.getVector(v);
    }

	final void setPolygonSize(int index, int size)
	{
		polygonSizes[index] = size;
	}
	
	final void setUv(int faceIndex, int uvSlot, TriangleIndices value)
	{
		TriangleIndices[] row = uvs[faceIndex];
		if (row == null)
		{
			row = (TriangleIndices[]) ArrayFactory.triangleIndicesFactory.create(limits.faceTotal);
			uvs[faceIndex] = row;
		}
		row[uvSlot] = Struct.byVal(value);
	}

	final void buildMesh(U3dLoadContext context)
	{
		Mesh mesh = this.mesh;
		//Clean up first
		mesh.polygons.clear();
		mesh.edges.clear();
		mesh.deformers.clear();
		mesh.visible = true;
		mesh.controlPoints.clear();
		mesh.vertexElements.clear();
		// After clearing, the position list is sized to counts.currentFrame entries before it is
		// appended as control points, so the number of positions follows the current frame.
		mesh.version.increment();
		//Rebuild mesh data
		positionList.resize(counts.currentFrame);
		mesh.controlPoints.appendFrom(positionList.getStore());
		// Only the first counts.faceTotal triples become polygons, which is how the frame chosen
		// by seekFrame limits the mesh.
		for (int indexToList = 0; indexToList < (counts.faceTotal & 0xFFFFFFFFL); indexToList++)
		{
			TriangleIndices index = controlPoints[indexToList];
			int[] face = new int[] { index.firstIndex, index.secondIndex, index.thirdIndex };
			mesh.addPolygon(face);
		}
		if ((counts.colorTotal & 0xFFFFFFFFL) > 0)
		{
			TriangleIndices[] indices = colors;
			VertexElement element;
			// Each optional element is created only when its total is above zero. The factory
			// result is cast to the expected element type, and a result of any other type becomes
			// null.
			VertexElementVertexColor colors = (element = context.factory.createVertexElement(mesh,
			VertexElementType.VERTEX_COLOR)) instanceof VertexElementVertexColor ? (VertexElementVertexColor) element :
			null;
			fillVectorElement(indices, diffuseColorList, colors);
		}
		if ((counts.specularTotal & 0xFFFFFFFFL) > 0)
		{
			TriangleIndices[] indices = speculars;
			VertexElement element;
			VertexElementSpecular colors = (element = context.factory.createVertexElement(mesh,
			VertexElementType.SPECULAR)) instanceof VertexElementSpecular ? (VertexElementSpecular) element : null;
			fillVectorElement(indices, specularColorList, colors);
		}
		if ((counts.normalTotal & 0xFFFFFFFFL) > 0)
		{
			TriangleIndices[] indices = normals;
			VertexElement element;
			VertexElementNormal normal = (element = context.factory.createVertexElement(mesh,
			VertexElementType.NORMAL)) instanceof VertexElementNormal ? (VertexElementNormal) element : null;
			// Normals index into normalList by corner, with three indices per triangle.
			normal.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
			normal.setMappingMode(MappingMode.POLYGON_VERTEX);
			normal.data.appendStore(normalList.getStore());
			for (int j = 0; (j & 0xFFFFFFFFL) < normals.length; j++)
			{
				normal.indices.add(indices[j].firstIndex);
				normal.indices.add(indices[j].secondIndex);
				normal.indices.add(indices[j].thirdIndex);
			}
		}
		if ((counts.uvTotal & 0xFFFFFFFFL) > 0)
		{
			//Obtain the max count
			int max = 0;
			// The largest textureLayerCount among shadings decides how many UV rows are filled.
			for (U3dShadingDescription x : shadings)
			{
				if ((x.textureLayerCount & 0xFFFFFFFFL) > (max & 0xFFFFFFFFL))
				{
					max = x.textureLayerCount;
				}
			}
			// Creates one UV element per layer below max; each takes its indices from uvs[j] and
			// its values from texCoordList.
			for (int j = 0; j < (max & 0xFFFFFFFFL); j++)
			{
				TriangleIndices[] raw = uvs[j];
				VertexElementUV vertexUV = context.factory.createUvElement(this.mesh, TextureMapping.DIFFUSE);
				fillVectorElement(raw, texCoordList, vertexUV);
			}
		}
		if ((counts.materialTotal & 0xFFFFFFFFL) > 0)
		{
			//Export materials
			VertexElement element;
			VertexElementMaterial mat = (element = context.factory.createVertexElement(mesh,
			VertexElementType.MATERIAL)) instanceof VertexElementMaterial ? (VertexElementMaterial) element : null;
			mat.referenceMode = ReferenceMode.INDEX;
			// A single material applies to the whole mesh with index 0; otherwise each polygon
			// gets one index, taken from polygonSizes in order.
			if (counts.materialTotal == 1)
			{
				mat.setMappingMode(MappingMode.ALL_SAME);
				mat.indices.add(0);
			}
			else
			{
				mat.setMappingMode(MappingMode.POLYGON);
				for (int j = 0; (j & 0xFFFFFFFFL) < polygonSizes.length; j++)
				{
					mat.indices.add(polygonSizes[j]);
				}
			}
		}
		// Runs last so that the X flip covers the positions and the normals added above.
		smoothVertexData(context);
	}

	/**
	 * Loads input's values into element.data and adds three indices per triangle, for as many
	 * triangles as normals holds, so raw must have at least that many entries.
	 */
	private void fillVectorElement(TriangleIndices[] raw, CurveData input, VertexElementFVector element)
	{
		element.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
		element.setMappingMode(MappingMode.POLYGON_VERTEX);
		element.data.assignFrom(input);
		for (int j = 0; (j & 0xFFFFFFFFL) < normals.length; j++)
		{
			element.indices.add(raw[j].firstIndex);
			element.indices.add(raw[j].secondIndex);
			element.indices.add(raw[j].thirdIndex);
		}
	}

	/**
	 * counts starts at frame 0 with every total at zero, because Java initialises int fields to
	 * zero.
	 */
	public U3dClodMesh()
	{
        try {
            this.counts = new ElementCounts();
            this.limits = new ElementCounts();
            this.names = new ArrayList<String>();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
	}
}
