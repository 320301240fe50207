/*
 * Splits a mesh into one mesh per material index and can put those parts back on a node.
 * splitByMaterial walks a node's entities and passes each mesh to splitMesh. It then either hangs
 * each part on a new child node with its matching material, or keeps the parts on the node itself.
 * splitMesh has two policies. CLONE_DATA gives every part a full copy of the control points and
 * scatters per-corner and per-polygon data by the source material indices. COMPACT_DATA rebuilds
 * each part with only the points it uses and records old-to-new maps, with -1 for entries outside
 * the part, which splitElement uses to filter vertex-element data.
 */
package com.aspose.threed;

class MeshSplitter
{
	/**
	 * Writes the value into the settings buffer at the buffer's current position; the static split
	 * methods never read this buffer.
	 */
	public void setIntValue(int value)
	{
		settings.writeInt(settings.getPosition(), value);
	}
	
	public void setFloatValue(float value)
	{
		settings.writeFloat(settings.getPosition(), value);
	}
	
	private OutputBuffer settings;
	
	public MeshSplitter()
	{
		
		
		settings = new OutputBuffer();
	}
	
	/**
	 * Non-mesh entities are kept as they are. The node's entity list is rebuilt only after the
	 * loop, so the collection returned by getEntities() is not changed while it is being iterated.
	 */
	public static void splitByMaterial(Node rootNode, SplitMeshPolicy policy, boolean createChildNodes, boolean keepEmptyMesh)
	{
		java.util.ArrayList<Entity> entitiesToKeep = new java.util.ArrayList<Entity>();
		for (Entity en : rootNode.getEntities())
		{
			Mesh mesh = en instanceof Mesh ? (Mesh)en : (Mesh)null;
			if (mesh == null)
			{
				entitiesToKeep.add(en);
				continue;
			}
			if (!keepEmptyMesh)
			{
				entitiesToKeep.add(en);
			}
			// When there is nothing to split, splitMesh returns an array holding just the original
			// mesh.
			Mesh[] submeshes = splitMesh(mesh, policy);
			if (createChildNodes)
			{
				for (Mesh sub : submeshes)
				{
					int materialIndex = 0;
					VertexElementMaterial em;
					// Each part from splitMesh carries a one-entry material element holding its
					// source material index. That index selects the root node's material, and the
					// entry is reset to 0 because the child node gets only that one material.
					// Example: the part for material 2 gets root material 2, and its element then
					// holds 0.
					if ((em = (VertexElementMaterial)sub.getElement(VertexElementType.MATERIAL)) != null && em.indices.size() > 0)
					{
						materialIndex = em.indices.values[0];
						em.indices.setBackingArray(new int[] {0});
					}
					Node newNode = rootNode.createChildNode(sub.getName(), sub);
					// A material index past the end of the root's material list leaves the child
					// node without a material.
					if (materialIndex < rootNode.getMaterials().size())
					{
						newNode.getMaterials().add(rootNode.getMaterials().get(materialIndex));
					}
				}
			}
			else
			{
				// Without child nodes, the parts become entities of the root node itself.
				entitiesToKeep.addAll(java.util.Arrays.asList(submeshes));
			}
		}
		rootNode.getEntities().clear();
		for (Entity e : entitiesToKeep)
		{
			rootNode.getEntities().add(e);
		}
	}
	
	/**
	 * Returns the input mesh unchanged when it has no material element or uses ALL_SAME mapping.
	 * Otherwise the part count is the highest material index plus one. Example: indices {0,2,2,1}
	 * give a maximum of 2, so three slots.
	 */
	public static Mesh[] splitMesh(Mesh mesh, SplitMeshPolicy policy)
	{
		VertexElementMaterial matSrc;
		if ((matSrc = (VertexElementMaterial)mesh.getElement(VertexElementType.MATERIAL)) == null || matSrc.mappingMode == MappingMode.ALL_SAME)
		{
			return new Mesh[]
			{
				mesh
			};
		}
		int maxMaterialIndex = 0;
		for (int i = 0; i < matSrc.indices.size(); i++)
		{
			maxMaterialIndex = Math.max(maxMaterialIndex, matSrc.indices.values[i]);
		}
		// If every material index is 0 or negative, there is only one part, so the original mesh
		// is returned rather than a copy.
		if (maxMaterialIndex == 0)
		{
			return new Mesh[] {mesh};
		}
		
		// Slots for material ids that no polygon uses stay null and are dropped when the result is
		// built.
		Mesh[] parts = new Mesh[maxMaterialIndex + 1];
		// The null check comes after the early returns, so a null policy only throws when a split
		// is actually needed.
		if (policy == null)
		{
			throw new IllegalArgumentException("Invalid policy");
		}
		switch (policy)
		{
			case CLONE_DATA:
				// Holds, for each polygon corner in order, the index of the polygon that owns it.
				// Example: polygons with 3 and 4 corners give {0,0,0,1,1,1,1}.
				int[] polyMaterial = new int[mesh.countPolygons()];
				int index = 0;
				for (int i = 0; i < mesh.polygons.size(); i++)
				{
					int[] poly = mesh.polygons.getPolygon(i);
					int materialId = 0;
					// Polygons past the end of the material index list go to material 0, and
					// negative ids are clamped to 0.
					if (i >= matSrc.indices.size())
					{
						materialId = 0;
					}
					else
					{
						materialId = Math.max(0, matSrc.indices.values[i]);
					}
					Mesh targetMesh = parts[materialId];
					if (targetMesh == null)
					{
						targetMesh = new Mesh();
						parts[materialId] = targetMesh;
						// Each part copies all the source control points, so polygon vertex
						// indices can be added unchanged.
						targetMesh.controlPoints.assignFrom(mesh.controlPoints);
					}
					targetMesh.addPolygon(poly);
					
					for (int j = 0; j < poly.length; j++)
					{
						polyMaterial[index++] = i;
					}
				}
				for (VertexElement ve : mesh.getVertexElements())
				{
					// The source material element is replaced in each part by a new one holding
					// only that part's index.
					if (ve.elementType == VertexElementType.MATERIAL)
					{
						for (int j = 0; j < parts.length; j++)
						{
							if (parts[j] == null)
							{
								continue;
							}
							VertexElementMaterial em = (VertexElementMaterial)parts[j].createElement(VertexElementType.MATERIAL);
							em.indices.appendInt(j);
						}
						continue;
					}
					// Control-point and ALL_SAME data are cloned whole into every part, because
					// every part shares the full point set. Polygon-vertex data is scattered
					// through polyMaterial. Polygon data is scattered with a null map, which means
					// the element index is the polygon index.
					switch (ve.mappingMode)
					{
						case CONTROL_POINT:
							addElementToMeshes(parts, ve);
							break;
						case POLYGON_VERTEX:
							splitElementByMaterial(matSrc, parts, ve, polyMaterial);
							break;
						case POLYGON:
							splitElementByMaterial(matSrc, parts, ve, (int[])null);
							break;
						case ALL_SAME:
							addElementToMeshes(parts, ve);
							break;
						default:
					}
				}
				break;
			case COMPACT_DATA:
				// Counts corners across the whole source mesh and is used as the key into the
				// corner mapping.
				int cornerIndex = 0;
				PolygonBuilder[] polygonBuilders = new PolygonBuilder[parts.length];
				// These per-material arrays map old control point to new vertex, old polygon to
				// new polygon, and old corner to new corner. They are filled with -1 through
				// fillNegativeOne2, and -1 is the value the split helpers treat as outside the
				// part.
				int[][] polygonMapping = new int[parts.length][];
				int[][] reversePolygonMapping = new int[parts.length][];
				int[][] reversePolygonVertexMapping = new int[parts.length][];
				// This loop is driven by the material index list rather than the polygons. It
				// stops when the polygons run out, so polygons with no material entry end up in no
				// part under this policy.
				for (int i = 0; i < matSrc.indices.size(); i++)
				{
					int materialId = matSrc.indices.values[i];
					if (materialId < 0)
					{
						materialId = 0;
					}
					if (i >= mesh.polygons.size())
					{
						break;
					}
					int[] poly = mesh.polygons.getPolygon(i);
					PolygonBuilder builder = polygonBuilders[materialId];
					int[] pointMapping = polygonMapping[materialId];
					int[] polyMapping = reversePolygonMapping[materialId];
					int[] polyVertexMapping = reversePolygonVertexMapping[materialId];
					if (builder == null)
					{
						polygonBuilders[materialId] = builder = new PolygonBuilder();
						polygonMapping[materialId] = pointMapping = new int[mesh.controlPoints.count];
						reversePolygonMapping[materialId] = polyMapping = new int[mesh.polygons.size()];
						reversePolygonVertexMapping[materialId] = polyVertexMapping = new int[mesh.countPolygons()];
						ValueHelpers.fillNegativeOne2(pointMapping, -1);
						ValueHelpers.fillNegativeOne2(polyMapping, -1);
						ValueHelpers.fillNegativeOne2(polyVertexMapping, -1);
					}
					// The builder's index list is cleared for each polygon and read back after the
					// addVertex calls as that polygon's new vertex list. The builder's vertices
					// build up across polygons and later become the part's control points.
					builder.indices.clear();
					boolean invalidPoly = false;
					Mesh targetMesh = parts[materialId];
					if (targetMesh == null)
					{
						parts[materialId] = targetMesh = new Mesh();
						
					}
					// New corners are numbered after the corners already in the target part.
					int startCornerIndex = targetMesh.countPolygons();
					for (int j = 0; j < poly.length; j++)
					{
						int vId = poly[j];
						// A single vertex index out of range drops the whole polygon.
						if (vId < 0 || vId >= mesh.controlPoints.count)
						{
							invalidPoly = true;
							break;
						}
						pointMapping[vId] = builder.addVertex(new FVector4(mesh.controlPoints.getVector(vId)));
						polyVertexMapping[cornerIndex++] = startCornerIndex + j;
					}
					if (invalidPoly)
					{
						continue;
					}
					poly = builder.indices.toIntArray();
					// A polygon left with fewer than 3 indices is not created, and its polygon
					// mapping stays -1.
					if (poly.length < 3)
					{
						continue;
					}
					// The new polygon index is recorded before createPolygon appends the polygon,
					// so it equals the part's polygon count at that moment.
					polyMapping[i] = targetMesh.polygons.size();
					targetMesh.createPolygon(builder.indices.toIntArray());
				}
				for (int i = 0; i < polygonBuilders.length; i++)
				{
					if (parts[i] == null || polygonBuilders[i] == null)
					{
						continue;
					}
					PolygonBuilder builder = polygonBuilders[i];
					// Only after every polygon is placed does each part receive its collected
					// vertices as control points, plus a material element holding its index.
					parts[i].controlPoints.appendFrom(builder.vertices);
					VertexElementMaterial em = (VertexElementMaterial)parts[i].createElement(VertexElementType.MATERIAL);
					em.getIndices().add(i);
				}
				// Elements are dispatched by mapping mode. CONTROL_POINT data is filtered by the
				// point map, POLYGON_VERTEX by the corner map and POLYGON by the polygon map,
				// while ALL_SAME data is cloned into every part.
				for (VertexElement ve : mesh.getVertexElements())
				{
					if (ve.elementType == VertexElementType.MATERIAL)
					{
						continue;
					}
					switch (ve.mappingMode)
					{
						case CONTROL_POINT:
							splitElement(parts, ve, polygonMapping);
							break;
						case POLYGON_VERTEX:
							splitElement(parts, ve, reversePolygonVertexMapping);
							break;
						case POLYGON:
							splitElement(parts, ve, reversePolygonMapping);
							break;
						case ALL_SAME:
							addElementToMeshes(parts, ve);
							break;
						default:
					}
				}
				break;
			default:
				throw new IllegalArgumentException("Invalid policy");
		}
		// Parts are named "<source name>#k", where k is the part's position among the non-empty
		// parts, not its material index. Example: "Box" with materials 0 and 2 in use gives
		// "Box#0" and "Box#1".
		java.util.ArrayList<Mesh> nonEmptyMeshes = new java.util.ArrayList<Mesh>();
		for (int i = 0; i < parts.length; i++)
		{
			if (parts[i] != null)
			{
				nonEmptyMeshes.add(parts[i]);
			}
		}
		for (int i = 0; i < nonEmptyMeshes.size(); i++)
		{
			nonEmptyMeshes.get(i).setName(String.format("%s#%d", mesh.getName(), i));
		}
		return nonEmptyMeshes.toArray(new Mesh[nonEmptyMeshes.size()]);
	}
	
	/**
	 * Makes a clone for each existing part, and the distribute helpers append to it. DIRECT
	 * elements copy the data entries whose mapping is not -1. INDEX_TO_DIRECT elements rebuild
	 * both their data and their indices. Any other reference mode filters only the index list.
	 */
	private static void splitElement(Mesh[] targetMeshes, VertexElement element, int[][] polygonMapping)
	{
		VertexElement[] newElements = new VertexElement[targetMeshes.length];
		for (int i = 0; i < newElements.length; i++)
		{
			if (targetMeshes[i] != null)
			{
				newElements[i] = element.clone(false, false);
			}
		}
		if (element.referenceMode == ReferenceMode.DIRECT)
		{
			if (element instanceof VertexElementFVector)
			{
				distributeVectors(newElements, ((VertexElementFVector)element).data, polygonMapping);
			}
			else
			{
				if (element instanceof VertexElementTemplate)
				{
					distributeTemplateValues(newElements, ((VertexElementTemplate)element).data, polygonMapping);
				}
				else
				{
					if (element instanceof VertexElementTemplate)
					{
						distributeTemplateValues(newElements, ((VertexElementTemplate)element).data, polygonMapping);
					}
					else
					{
						if (element instanceof VertexElementTemplate)
						{
							distributeTemplateValues(newElements, ((VertexElementTemplate)element).data, polygonMapping);
						}
					}
				}
			}
		}
		else
		{
			if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
			{
				if (element instanceof VertexElementFVector)
				{
					distributeFVector(newElements, (VertexElementFVector)element, polygonMapping);
				}
				else
				{
					if (element instanceof VertexElementTemplate)
					{
						distributeTemplate(newElements, (VertexElementTemplate)element, polygonMapping);
					}
					else
					{
						if (element instanceof VertexElementTemplate)
						{
							distributeTemplate(newElements, (VertexElementTemplate)element, polygonMapping);
						}
						else
						{
							if (element instanceof VertexElementTemplate)
							{
								distributeTemplate(newElements, (VertexElementTemplate)element, polygonMapping);
							}
						}
					}
				}
			}
			else
			{
				distributeIndices(newElements, element.indices, polygonMapping);
			}
		}
		// An element is attached to its part only if it ended up holding data.
		addNonEmptyElements(newElements, targetMeshes);
	}
	
	/**
	 * For each part, walks the source index list and skips entries whose mapping is -1 or whose
	 * data index is past the end of the data. Each referenced vector is fed to that part's
	 * PolygonBuilder. The builder's vertices become the new data, and its indices become the new
	 * index list.
	 */
	private static void distributeFVector(VertexElement[] newElements, VertexElementFVector element, int[][] mapping)
	{
		PolygonBuilder[] builder = new PolygonBuilder[newElements.length];
		CurveData data = element.data;
		IndexList indices = element.indices;
		for (int i = 0; i < newElements.length; i++)
		{
			VertexElementFVector newElement = newElements[i] instanceof VertexElementFVector ? (VertexElementFVector)newElements[i] : (VertexElementFVector)null;
			int[] elementMapping = mapping[i];
			if (newElement == null || elementMapping == null)
			{
				continue;
			}
			PolygonBuilder currentBuilder = builder[i];
			if (currentBuilder == null)
			{
				currentBuilder = builder[i] = new PolygonBuilder();
			}
			for (int j = 0; j < indices.size() && j < elementMapping.length; j++)
			{
				int mapId = elementMapping[j];
				if (mapId == -1)
				{
					continue;
				}
				int targetDataIndex = indices.values[j];
				if (targetDataIndex >= data.size())
				{
					continue;
				}
				currentBuilder.addVertex(data.getVector(targetDataIndex));
			}
		}
		for (int i = 0; i < builder.length; i++)
		{
			VertexElementFVector newEl = newElements[i] instanceof VertexElementFVector ? (VertexElementFVector)newElements[i] : (VertexElementFVector)null;
			if (newEl == null || builder[i] == null)
			{
				continue;
			}
			PolygonBuilder pb = builder[i];
			newEl.data.addAll(pb.vertices);
			newEl.indices.appendArray(builder[i].indices.toIntArray());
		}
	}
	
	/**
	 * Works the same way as distributeFVector, but collects values through ComparableList.intern.
	 * toArray supplies the new data and stats supplies the new index list.
	 */
	private static <T extends java.lang.Comparable<T>> void distributeTemplate(VertexElement[] newElements, VertexElementTemplate<T> element, int[][] mapping)
	{
		ComparableList<T>[] builder = new ComparableList[newElements.length];
		TemplateList<T> data = element.data;
		IndexList indices = element.indices;
		for (int i = 0; i < newElements.length; i++)
		{
			VertexElementTemplate<T> newElement = newElements[i] instanceof VertexElementTemplate ? (VertexElementTemplate<T>)newElements[i] : (VertexElementTemplate<T>)null;
			int[] elementMapping = mapping[i];
			if (newElement == null || elementMapping == null)
			{
				continue;
			}
			ComparableList<T> currentBuilder = builder[i];
			if (currentBuilder == null)
			{
				currentBuilder = builder[i] = new ComparableList<T>();
			}
			for (int j = 0; j < indices.size() && j < elementMapping.length; j++)
			{
				int mapId = elementMapping[j];
				if (mapId == -1)
				{
					continue;
				}
				int targetDataIndex = indices.values[j];
				if (targetDataIndex >= data.size)
				{
					continue;
				}
				currentBuilder.intern(data.get(targetDataIndex));
				
			}
		}
		for (int i = 0; i < builder.length; i++)
		{
			VertexElementTemplate<T> newEl = newElements[i] instanceof VertexElementTemplate ? (VertexElementTemplate<T>)newElements[i] : (VertexElementTemplate<T>)null;
			if (newEl == null || builder[i] == null)
			{
				continue;
			}
			newEl.data.addAll(java.util.Arrays.asList(builder[i].toArray()));
			newEl.indices.appendArray(builder[i].stats.toIntArray());
		}
	}
	
	/**
	 * Keeps the original index values, without remapping them, for every entry whose mapping is
	 * not -1. The order of entries is preserved.
	 */
	private static void distributeIndices(VertexElement[] newElements, IndexList indices, int[][] mapping)
	{
		// for Vector/Index type data
		for (int i = 0; i < newElements.length; i++)
		{
			int[] targetCPMap = mapping[i];
			if (targetCPMap == null)
			{
				continue;
			}
			IndexList newIndices = newElements[i].indices;
			for (int j = 0; j < indices.size() && j < targetCPMap.length; j++)
			{
				int vectorIndex = indices.values[j];
				int mapT = targetCPMap[j];
				if (mapT == -1)
				{
					continue;
				}
				newIndices.appendInt(vectorIndex);
			}
		}
	}
	
	/**
	 * The position j indexes both the data and the mapping, so the data is aligned with the
	 * mapping's domain, whether control points, corners or polygons. Kept entries stay in their
	 * source order.
	 */
	private static void distributeVectors(VertexElement[] newElements, CurveData data, int[][] polygonMapping)
	{
		for (int i = 0; i < newElements.length; i++)
		{
			VertexElementFVector newElement = newElements[i] instanceof VertexElementFVector ? (VertexElementFVector)newElements[i] : (VertexElementFVector)null;
			int[] elementMapping = polygonMapping[i];
			if (newElement == null || elementMapping == null)
			{
				continue;
			}
			for (int j = 0; j < data.size() && j < elementMapping.length; j++)
			{
				FVector4 vector = data.getVector(j);
				int targetMesh = elementMapping[j];
				if (targetMesh == -1)
				{
					continue;
				}
				newElement.data.add(vector);
			}
		}
	}
	
	private static <T> void distributeTemplateValues(VertexElement[] newElements, TemplateList<T> data, int[][] polygonMapping)
	{
		for (int i = 0; i < newElements.length; i++)
		{
			VertexElementTemplate<T> newElement = newElements[i] instanceof VertexElementTemplate ? (VertexElementTemplate<T>)newElements[i] : (VertexElementTemplate<T>)null;
			int[] elementMapping = polygonMapping[i];
			if (newElement == null || elementMapping == null)
			{
				continue;
			}
			for (int j = 0; j < data.size() && j < elementMapping.length; j++)
			{
				T value = data.get(j);
				int targetMesh = elementMapping[j];
				if (targetMesh == -1)
				{
					continue;
				}
				newElement.data.add(value);
			}
		}
	}
	
	/**
	 * Each part gets its own clone, so the parts never share one element object.
	 */
	private static void addElementToMeshes(Mesh[] parts, VertexElement ve)
	{
		for (Mesh mesh : parts)
		{
			if (mesh == null)
			{
				continue;
			}
			mesh.addElement(ve.clone(true));
		}
	}
	
	/**
	 * Used by CLONE_DATA. needIndices is true for any non-DIRECT element; for those, only the
	 * index list is scattered here and the data is not.
	 */
	private static void splitElementByMaterial(VertexElementMaterial matSrc, Mesh[] parts, VertexElement element, int[] polygonMaterial)
	{
		VertexElement[] newElements = new VertexElement[parts.length];
		boolean needIndices = element.referenceMode != ReferenceMode.DIRECT;
		for (int i = 0; i < newElements.length; i++)
		{
			if (parts[i] == null)
			{
				continue;
			}
			newElements[i] = element.clone(needIndices, false);
		}
		if (element.referenceMode == ReferenceMode.DIRECT)
		{
			if (element instanceof VertexElementFVector)
			{
				scatterVectors(matSrc.indices, newElements, ((VertexElementFVector)element).data, polygonMaterial);
			}
			else
			{
				if (element instanceof VertexElementTemplate)
				{
					scatterTemplateValues(matSrc.indices, newElements, ((VertexElementTemplate)element).data, polygonMaterial);
				}
				else
				{
					if (element instanceof VertexElementTemplate)
					{
						scatterTemplateValues(matSrc.indices, newElements, ((VertexElementTemplate)element).data, polygonMaterial);
					}
					else
					{
						if (element instanceof VertexElementTemplate)
						{
							scatterTemplateValues(matSrc.indices, newElements, ((VertexElementTemplate)element).data, polygonMaterial);
						}
					}
				}
			}
		}
		else
		{
			IndexList indices = element.indices;
			// for Vector/Index type data
			scatterIndices(matSrc.indices, newElements, indices, polygonMaterial);
		}
		addNonEmptyElements(newElements, parts);
	}
	
	private static void addNonEmptyElements(VertexElement[] newElements, Mesh[] meshes)
	{
		for (int k = 0; k < newElements.length; k++)
		{
			if (newElements[k] != null && meshes[k] != null && newElements[k].hasData())
			{
				meshes[k].addElement(newElements[k]);
			}
		}
	}
	
	/**
	 * Sends entry i to the part for its polygon's material. polygonToMesh maps an entry to its
	 * polygon, and null means i is itself the polygon index. The material is chosen by the same
	 * rule splitMesh used to create the parts, so newElements[mId] exists for every polygon
	 * reached. Example: with polyMaterial {0,0,0,1,1,1,1} and material indices {2,1}, corner 4
	 * belongs to polygon 1 and goes to part 1.
	 */
	private static void scatterVectors(IndexList matSrc, VertexElement[] newElements, CurveData data, int[] polygonToMesh)
	{
		for (int i = 0; i < data.size(); i++)
		{
			int pId = i;
			if (polygonToMesh != null)
			{
				if (i >= polygonToMesh.length)
				{
					return;
				}
				pId = polygonToMesh[i];
			}
			// Polygons past the material list go to material 0, and negative ids are clamped to 0.
			// The loop stops at the end of polygonToMesh.
			int mId = pId >= matSrc.size() ? 0 : Math.max(0, matSrc.values[pId]);
			VertexElementFVector targetEl = (VertexElementFVector)newElements[mId];
			targetEl.data.add(data.getVector(i));
		}
	}
	
	private static <T> void scatterTemplateValues(IndexList matSrc, VertexElement[] newElements, TemplateList<T> data, int[] polygonToMesh)
	{
		for (int i = 0; i < data.size(); i++)
		{
			int pId = i;
			if (polygonToMesh != null)
			{
				if (i >= polygonToMesh.length)
				{
					return;
				}
				pId = polygonToMesh[i];
			}
			int mId = pId >= matSrc.size() ? 0 : Math.max(0, matSrc.values[pId]);
			VertexElementTemplate<T> targetEl = (VertexElementTemplate<T>)newElements[mId];
			targetEl.data.add(data.get(i));
		}
	}
	
	/**
	 * Scatters the index values the same way scatterVectors scatters vectors, copying each value
	 * unchanged.
	 */
	private static void scatterIndices(IndexList matSrc, VertexElement[] newElements, IndexList indices, int[] polygonToMesh)
	{
		// for Vector/Index type data
		for (int i = 0; i < indices.size(); i++)
		{
			int pId = i;
			if (polygonToMesh != null)
			{
				if (i >= polygonToMesh.length)
				{
					return;
				}
				pId = polygonToMesh[i];
			}
			int mId = pId >= matSrc.size() ? 0 : Math.max(0, matSrc.values[pId]);
			VertexElement targetEl = newElements[mId];
			targetEl.indices.appendInt(indices.values[i]);
		}
	}
}
