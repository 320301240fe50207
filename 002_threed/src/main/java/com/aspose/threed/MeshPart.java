/*
 * Splits a mesh into parts that each carry a subset of its polygons, and turns a part back into a
 * standalone Mesh. Every part keeps a reference to the source mesh, its own polygon list of source
 * control-point indices, and polygonIndices giving a polygon number for each of its polygons;
 * triangulate also fills vertexIndices with a flat polygon-vertex position per vertex.
 * splitByMaterial groups polygons by material index, triangulate replaces polygons of more than
 * three vertices with triangles, and toMesh copies only the control points and vertex-element data
 * the part uses.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents mesh data that is to be completely backed by VertexElementMaterial.
 *
 */
final class MeshPart extends Entity implements IMeshConvertible {

    /// <summary>
    /// Original mesh
    /// </summary>
    private Mesh mesh;

    /**
     * Control-point indices here refer to mesh.controlPoints of the source mesh until toMesh
     * renumbers them.
     */
    PolygonList polygons = new PolygonList();

    public final Mesh getMesh() {
        return this.mesh;
    }

    /// <summary>
    /// Check if the mesh polygons are all triangles
    /// </summary>
    public final boolean isTriangles() {
        // Decided by the largest polygon alone, via computeMaxSize.
        return this.polygons.computeMaxSize() == 3;
    }

    /**
     * For each polygon of this part, the polygon number toMesh uses to fetch POLYGON-mapped data
     * and the polygon's start offset in mesh.polygons; splitByMaterial stores source polygon
     * numbers here.
     */
    IndexList polygonIndices;
    /**
     * Null except on parts made by triangulate; when set, toMesh reads entry j as the
     * polygon-vertex position for the part's j-th vertex instead of counting on from the polygon's
     * offset.
     */
    IndexList vertexIndices;


    /**
     * Parts are only made by splitByMaterial and triangulate; the source mesh is held by
     * reference, not copied.
     */
    private MeshPart(Mesh mesh){
        this.mesh = mesh;
    }

    /// <summary>
    /// If mesh backed by this material is not triangles, will create a new MeshPart with trianglulated polygon indices
    /// </summary>
    final MeshPart triangulate() {
        if (this.isTriangles()) {
            // Returns the same object, so callers can't rely on getting a separate part.
            return this;
        }

        // Gathers only the polygons with more than three vertices; smaller ones are copied below
        // as they are.
        PolygonData polygonData = new PolygonData(this.mesh.controlPoints, true);
        MeshPart newMp = new MeshPart(this.mesh);
        newMp.polygonIndices = new IndexList();
        newMp.vertexIndices = new IndexList();

        // Number of vertices in this part's polygons before polygon i, so j + cumulative is a
        // vertex's flat position in this part.
        int cumulative = 0;
        // PolygonData numbers only the polygons given to it and counts only their vertices, so
        // each one's source polygon and the offset between the two vertex counts are kept here.
        IndexList deferred = new IndexList();
        IndexList shift = new IndexList();
        int deferredVertices = 0;
        for (int i = 0; i < this.polygons.size(); i++) {
            OffsetIndex pol = this.polygons.getPolygonView(i);
            if (pol.length() <= 3) {
                // Triangles and smaller polygons are kept unchanged, with polygon number i and
                // consecutive vertex positions.
                newMp.polygons.addPolygonFrom(pol);

                newMp.polygonIndices.appendInt(i);
                for (int j = 0; j < pol.length(); j++) {
                    newMp.vertexIndices.appendInt(j + cumulative);
                }
            } else {
                deferred.appendInt(i);
                // Converts PolygonData's vertex numbers back to flat positions. With polygon sizes
                // 3, 4, 3, 5, the quad gets shift 3 - 0 = 3 and the pentagon 10 - 4 = 6, so the
                // pentagon's first vertex, number 4 in PolygonData, maps to 4 + 6 = 10.
                shift.appendInt(cumulative - deferredVertices);
                deferredVertices += pol.length();
                polygonData.addPolygon(pol);
            }
            cumulative += pol.length();
        }

        // Each entry adds one polygon index and three vertex indices. Entries are read in the same
        // order as the triangles returned by getTriangles().
        newMp.polygons.addPolygons(polygonData.getTriangles());
        for (int i = 0; i < polygonData.entries.size(); i++) {
            PolygonData.PolygonEntry pe = polygonData.entries.get(i);
            // pe.polygon counts only deferred polygons, which is why both deferred and shift are
            // indexed by it.
            int offset = shift.get(pe.polygon);
            newMp.polygonIndices.appendInt(deferred.get(pe.polygon));
            newMp.vertexIndices.appendInt(pe.first + offset);
            newMp.vertexIndices.appendInt(pe.second + offset);
            newMp.vertexIndices.appendInt(pe.third + offset);
        }
        return newMp;
    }

    /**
     * Split a mesh to MeshParts by material mapping mode
     */
    public static MeshPart[] splitByMaterial(Mesh mesh) {
        VertexElementMaterial materialElement = (VertexElementMaterial) mesh.getElement(VertexElementType.MATERIAL);
        // One-slot array that tryGetValue fills when the material already has a part.
        MeshPart[] parts = new MeshPart[1];
        // A single part holds every polygon when there is no material element, at most one
        // material index, or one material for the whole mesh.
        if (materialElement == null || materialElement.indices.size() <= 1 || materialElement.mappingMode == MappingMode.ALL_SAME) {
            MeshPart[] single = new MeshPart[1];
            MeshPart item = new MeshPart(mesh);
            // Shares the mesh's own polygon list rather than a copy, so changes to either are seen
            // by both.
            item.polygons = mesh.polygons;
            item.polygonIndices = new IndexList();
            // polygonIndices becomes 0, 1, ..., n-1, mapping each polygon to itself.
            item.polygonIndices.setLengthWith(mesh.polygons.size(), 0);
            for (int j = 0; j < item.polygonIndices.size(); j++) {
                item.polygonIndices.replace(j, j);
            }
            single[0] = item;
            return single;
        }
        // Split multiple materials into different mesh parts
        ArrayList<MeshPart> meshParts = new ArrayList<MeshPart>();
        HashMap<Integer, MeshPart> materialMeshParts = new HashMap<Integer, MeshPart>();
        for (int i = 0; i < materialElement.indices.size(); i++) {
            // Index i of the material list is taken as the material of polygon i.
            int materialIdx = materialElement.indices.get(i);
            MeshPart part;
            if (!PathUtils.tryGetValue(materialMeshParts, Integer.valueOf(materialIdx), parts)) {
                part = new MeshPart(mesh);
                part.polygonIndices = new IndexList();
                meshParts.add(part);
                materialMeshParts.put(materialIdx, part);
            } else {
                part = parts[0];
            }
            OffsetIndex polygon = mesh.polygons.getPolygonView(i);
            part.polygons.addPolygonFrom(polygon);
            part.polygonIndices.appendInt(i);
        }
        // Parts come out in the order each material index first appears: indices 2, 0, 2 give a
        // part for material 2 holding polygons 0 and 2, then one for material 0 holding polygon 1.
        return meshParts.toArray(new MeshPart[meshParts.size()]);
    }

    @Override
    public final Mesh toMesh(){
        Mesh mesh = new Mesh();
        // Scratch buffer reused for each polygon, sized to the largest one.
        int[] mappedVertices = new int[this.polygons.computeMaxSize()];
        // Generate new control points
        int[] mapping = new int[this.mesh.controlPoints.size()];
        // -1 marks a source control point not yet copied into the new mesh.
        ValueHelpers.fillNegativeOne(mapping, -1);
        for (int i = 0; i < this.polygons.size(); i++) {
            OffsetIndex vi = this.polygons.getPolygonView(i);
            for (int j = 0; j < vi.length(); j++) {
                int controlPointIndex = vi.getAt(j);
                int newControlPointIndex = mapping[controlPointIndex];
                if (newControlPointIndex == -1) {
                    // The current count is the new point's index, so points are numbered in order
                    // of first use: polygons [5,7,9] and [7,9,2] become [0,1,2] and [1,2,3].
                    newControlPointIndex = mesh.controlPoints.count;
                    mesh.controlPoints.addVector((this.mesh.controlPoints.getVector(controlPointIndex)));
                    mapping[controlPointIndex] = newControlPointIndex;
                }
                mappedVertices[j] = newControlPointIndex;
            }
            mesh.polygons.addPolygonRange(mappedVertices, 0, vi.length());
        }

        // Each element is rebuilt for the kept polygons and points according to its mapping mode;
        // the material element is left out, and so are elements whose mapping mode is not handled
        // below or whose reference mode is neither DIRECT nor INDEX_TO_DIRECT.
        for (VertexElement element : this.mesh.vertexElements) {
            if (element.elementType == VertexElementType.MATERIAL) {
                continue;
            }

            switch (element.mappingMode) {
                case ALL_SAME:
                    VertexElement result = element.clone(true);
                    mesh.addElement(result);
                    break;
                case POLYGON:
                    if (element.referenceMode == ReferenceMode.DIRECT) {
                        VertexElement pvDirect = element.clone(false);
                        pvDirect.removeAt(polygonIndices.size());
                        for (int i = 0; i < polygonIndices.size(); i++) {
                            // Slot i takes the data of polygon polygonIndices[i] in the source
                            // element.
                            pvDirect.copyElement(i, element, polygonIndices.get(i));
                        }
                        mesh.addElement(pvDirect);
                    } else if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                        VertexElement newIndex = element.clone(false);
                        newIndex.indices.setLengthWith(polygonIndices.size(), 0);
                        // mapping2 sends each used source data entry to its index in the new
                        // element, so each entry is appended once and shared slots stay shared;
                        // unused entries are dropped.
                        int[] mapping2 = new int[element.dataCount()];
                        ValueHelpers.fillNegativeOne(mapping2, -1);
                        //generate minimized element array
                        for (int i = 0; i < polygonIndices.size(); i++) {
                            int sourcePolygonVertexIndex = polygonIndices.get(i);
                            int sourceIndex = element.indices.get(sourcePolygonVertexIndex);
                            int newIndexInTargetArray = mapping2[sourceIndex];
                            if (newIndexInTargetArray == -1) {
                                newIndexInTargetArray = newIndex.appendElement(element, sourceIndex);
                                mapping2[sourceIndex] = newIndexInTargetArray;
                            }

                            newIndex.indices.replace(i, newIndexInTargetArray);
                        }
                        mesh.addElement(newIndex);
                    }
                    break;
                case POLYGON_VERTEX:
                    if (element.referenceMode == ReferenceMode.DIRECT) {
                        // A part with no vertices gets no element of this kind.
                        if (this.polygons.indices.size() != 0) {
                            VertexElement newElement = element.clone(false);
                            newElement.removeAt(polygons.indices.size());
                            int i = 0;
                            //pick the first polygon
                            int lengthRemainsInCurrentPolygon = polygons.getLength(i);
                            int offsetInCurrentPolygon = 0;
                            // Without vertexIndices, source positions are counted on from the
                            // start offset of the source polygon matching part polygon 0.
                            int vertexOffset = this.mesh.polygons.getOffset(this.polygonIndices.get(0));
                            int lastVertexOfLastPolygonOffset = polygons.indices.size() - 1;

                            //copy all elements one by one

                            for (int j = 0; j < polygons.indices.size(); j++) {
                                // vertexIndices, when present, gives the source position directly,
                                // and the counted offset is then unused.
                                newElement.copyElement(j, element, this.vertexIndices != null ? this.vertexIndices.get(j) : vertexOffset);
                                offsetInCurrentPolygon++;
                                if (offsetInCurrentPolygon >= lengthRemainsInCurrentPolygon) {
                                    // Stops at the last vertex so getLength and polygonIndices are
                                    // not read for a polygon past the end.
                                    if (j == lastVertexOfLastPolygonOffset) {
                                        break;
                                    }
                                    ++i;
                                    lengthRemainsInCurrentPolygon = polygons.getLength(i);
                                    offsetInCurrentPolygon = 0;
                                    // Next polygon: restart the vertex count and jump to that
                                    // polygon's start in the source.
                                    vertexOffset = this.mesh.polygons.getOffset(this.polygonIndices.get(i));
                                } else {
                                    vertexOffset++;
                                }
                            }
                            mesh.addElement(newElement);
                        }
                    } else if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                        if (this.polygons.indices.size() != 0) {
                            VertexElement newIndex = element.clone(false);
                            newIndex.indices.setLengthWith(this.polygons.indices.size(), 0);
                            int[] mapping2 = new int[element.dataCount()];
                            ValueHelpers.fillNegativeOne(mapping2, -1);
                            int i = 0;
                            //pick the first polygon
                            int lengthRemainsInCurrentPolygon = polygons.getLength(i);
                            int offsetInCurrentPolygon = 0;
                            int vertexOffset = this.mesh.polygons.getOffset(this.polygonIndices.get(0));
                            int lastVertexOfLastPolygonOffset = polygons.indices.size() - 1;
                            //copy all indices one by one
                            for (int j = 0; j < polygons.indices.size(); j++) {
                                // Same polygon walk as the DIRECT case, but the looked-up position
                                // selects an index, which mapping2 then compacts as in the POLYGON
                                // case.
                                int sourceIndex = element.indices.get(this.vertexIndices != null ? this.vertexIndices.get(j) : vertexOffset);
                                int newIndexInTargetArray = mapping2[sourceIndex];
                                if (newIndexInTargetArray == -1) {
                                    newIndexInTargetArray = newIndex.appendElement(element, sourceIndex);
                                    mapping2[sourceIndex] = newIndexInTargetArray;
                                }
                                newIndex.indices.replace(j, newIndexInTargetArray);
                                offsetInCurrentPolygon++;
                                if (offsetInCurrentPolygon >= lengthRemainsInCurrentPolygon) {
                                    if (j == lastVertexOfLastPolygonOffset) {
                                        break;
                                    }
                                    ++i;
                                    lengthRemainsInCurrentPolygon = this.polygons.getLength(i);
                                    offsetInCurrentPolygon = 0;
                                    vertexOffset = this.mesh.polygons.getOffset(this.polygonIndices.get(i));
                                } else {
                                    vertexOffset++;
                                }
                            }
                            mesh.addElement(newIndex);
                        }
                    }
                    break;
                case CONTROL_POINT:
                    if (element.referenceMode == ReferenceMode.DIRECT) {
                        VertexElement newElement = element.clone(false);
                        newElement.removeAt(mesh.controlPoints.count);
                        // Data of source point i moves to its new index mapping[i]; points no part
                        // polygon uses are skipped.
                        for (int i = 0; i < mapping.length; i++) {
                            int vertexPosition = mapping[i];
                            if (vertexPosition != -1) {
                                newElement.copyElement(vertexPosition, element, i);
                            }
                        }
                        mesh.addElement(newElement);
                    } else if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                        VertexElement newIndex = element.clone(false);
                        newIndex.indices.setLengthWith(mesh.controlPoints.count, 0);
                        int[] mapping2 = new int[element.dataCount()];
                        ValueHelpers.fillNegativeOne(mapping2, -1);
                        //generate minimized element array

                        for (int i = 0; i < mapping.length; i++) {
                            int vertexPosition = mapping[i];
                            if (vertexPosition != -1) {
                                int sourceIndex = element.indices.get(i);
                                int newIndexInTargetArray = mapping2[sourceIndex];
                                if (newIndexInTargetArray == -1) {
                                    newIndexInTargetArray = newIndex.appendElement(element, sourceIndex);
                                    mapping2[sourceIndex] = newIndexInTargetArray;
                                }
                                // The index slot of the new point refers to the compacted copy of
                                // the source entry.
                                newIndex.indices.replace(vertexPosition, newIndexInTargetArray);
                            }
                        }
                        mesh.addElement(newIndex);
                    }
                    break;
            }
        }
        return mesh;
    }
}
