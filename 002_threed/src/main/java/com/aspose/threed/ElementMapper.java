/*
 * Maps a geometry's vertex element data onto control points, rewrites elements into
 * one-index-per-polygon-corner form, and remaps element data and indices onto the triangles listed
 * in PolygonData. expandIndices is the shared step: it yields one data position per polygon
 * corner, in polygon order, and both mapToMesh and the toPolygonVertex helpers consume that list.
 * convertElement chooses by reference mode between building new triangle indices from the
 * PolygonData entries and routing existing indices through fillMappedData. Instances also hold a
 * lookup of StructInfo nodes by type name.
 */
package com.aspose.threed;

import java.util.HashMap;
import java.util.List;

class ElementMapper {
    /**
     * Build the vector data for the element
     *
     * @param geo The geometry to build
     * @param elementType The element
     */
    static CurveData mapElement(Geometry geo, VertexElementType elementType)
    {
         // Only float-vector elements are mapped; a missing element fails the instanceof test like
         // any other kind, so both give null rather than an exception.
         VertexElement element = geo.getElement(elementType);
         VertexElementFVector fe = element instanceof VertexElementFVector ? (VertexElementFVector)element : null;
        if (fe == null)
            return null;
        // Meshes and point clouds are the only geometries handled; any other geometry type throws.
        if (geo instanceof Mesh)
        {
            return ElementMapper.mapToMesh(fe, (Mesh)geo);
        }
        else if (geo instanceof PointCloud)
        {
            return ElementMapper.mapToPointCloud(fe, (PointCloud)geo);
        }
        else
        {
            throw new UnsupportedOperationException("Cannot map data to control point, the geometry type is not supported yet.");
        }
    }

    private static CurveData mapToPointCloud(VertexElementFVector fe, PointCloud pc)
    {
        // Point clouds have no polygon indexing, so plain INDEX reference is rejected before any
        // other check.
        if (fe.referenceMode == ReferenceMode.INDEX)
            throw new IllegalStateException("Invalid ReferenceMode for non-mesh geometry");
        // Empty data returns null before the index checks, so an element with no values never
        // throws here.
        if (fe.data.size() == 0)
            return null;
        if (fe.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
        {
            if (fe.indices.size() == 0)
                throw new IndexOutOfBoundsException("The vertex element has no indices");
            // Only the first index is range-checked; it is the one the ALL_SAME branch reads.
            if ((fe.indices.get(0) >= fe.data.size()))
                throw new IndexOutOfBoundsException("The index is out of range");
        }
        // One slot per control point, given the source's component width on the next line.
        CurveData result = CurveData.ofVector2(pc.controlPoints.count);
        result.setComponents(fe.data.getComponents());
        // ALL_SAME copies one value into every slot, e.g. 4 control points with indices [2] give
        // four copies of data[2].
        if (fe.mappingMode == MappingMode.ALL_SAME)
        {
            if (fe.referenceMode == ReferenceMode.DIRECT)
            {
                for (int i = 0; i < result.size(); i++)
                {
                    fe.data.copyTo(0, 1, result, i);
                }
                return result;
            }
            else if (fe.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            {
                int index = (fe.indices.get(0));
                for (int i = 0; i < result.size(); i++)
                {
                    fe.data.copyTo(index, 1, result, i);
                }
                return result;
            }
        }
        else if (fe.mappingMode == MappingMode.CONTROL_POINT)
        {
            if (fe.referenceMode == ReferenceMode.DIRECT)
                return fe.data;
            if (fe.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            {
                // Slot i takes data[indices[i]], e.g. indices [1,0,1] fill slots 0..2 with
                // data[1], data[0], data[1].
                for (int i = 0; i < fe.indices.size(); i++)
                    result.replaceVector4(i, fe.data.getVector((fe.indices.get(i))));
                return result;
            }
        }
        // Mapping modes other than ALL_SAME and CONTROL_POINT end here.
        throw new IllegalStateException("Invalid MappingMode for non-mesh geometry");
    }

    static CurveData mapToMesh(VertexElementFVector ve, Mesh mesh)
    {
        // The count is reset on the next line to one slot per control point, whatever the starting
        // capacity.
        CurveData result = CurveData.ofVector2(10);
        result.setCount(mesh.controlPoints.count);
        result.setComponents(ve.data.getComponents());
        // counts[v] records how many polygon corners added into control point v, for the averaging
        // pass below.
        int[] counts = new int[result.size()];
        int idx = 0;
        // One data position per polygon corner, consumed by idx in the same polygon-then-corner
        // order as the loops below.
        int[] indices = expandIndices(ve, mesh);
        CurveData values = ve.data;
        // Sized to the mesh's total index count, so any single polygon's corner list fits.
        int[] polygon = new int[mesh.polygons.indices.size()];
        for (int i = 0; i < mesh.polygons.size(); i++)
        {
            // vertexCount bounds the corner loop and polygon[j] is the control point of corner j.
            int vertexCount = mesh.polygons.copyPolygon(i, polygon);
            for (int j = 0; j < vertexCount; j++)
            {
                int valueIndex = indices[idx++];
                int vi = polygon[j];
                // A value index past the end of the data is skipped, and idx still moves on to the
                // next corner.
                if (valueIndex < values.size())
                {
                    // Each corner adds its value into its control point's slot, so shared control
                    // points accumulate a sum.
                    result.replaceVector4(vi, FVector4.add(result.getVector(vi),values.getVector(valueIndex)));
                    counts[vi]++;
                }
            }
        }
        int components = result.getComponents();
        for (int i=0;i<result.size();i++)
        {
            // Example: a control point shared by three corners with values 1, 2 and 6 sums to 9,
            // count 3, r = 1/3, giving 3; counts of 0 or 1 need no division.
            float count = counts[i];
            if(count<=1)
            {
                continue;
            }
            float r = 1.0f / count;
            // result.data is flat with components floats per slot, so slot i starts at i *
            // components.
            int vIndex = i * components;
            for (int j = 0; j < components; j++,vIndex++)
            {
                result.data[vIndex]*=r;
            }
        }
        return result;
    }

    /**
     * Expand the compressed index as indexing all the polygon vertices
     */
    static int[] expandIndices(VertexElement ve, Mesh mesh)
    {
        // The result lists one data position per polygon corner; DIRECT uses the computed position
        // itself, while any other reference mode looks it up in ve.indices.
        ReferenceMode mode = ve.getReferenceMode();
        IndexList indices = ve.indices;
        int[] result;
        switch (ve.getMappingMode())
        {
            case ALL_SAME:
                // Each array is sized by mesh.countPolygons(), and the per-corner branches write
                // one slot per corner, so that count must cover all corners of the mesh.
                result = new int[mesh.countPolygons()];
                for (int i = 0; i < result.length; i++)
                {
                    // ALL_SAME points every entry at data[0].
                    result[i] = 0;
                }
                break;
            case CONTROL_POINT:
            {
                result = new int[mesh.countPolygons()];
                int arrayIndex = 0;
                for (int i = 0; i < mesh.polygons.size(); i++)
                {
                    int pSize = mesh.polygons.getLength(i);
                    for (int j = 0; j < pSize; j++)
                    {
                        int vi = mesh.polygons.getVertex(i, j);
                        int ri;
                        // Example: a triangle on control points 4, 7, 2 gives 4, 7, 2 in DIRECT
                        // mode and indices[4], indices[7], indices[2] otherwise.
                        if (mode == ReferenceMode.DIRECT)
                            ri = vi;
                        else
                            ri = indices.get(vi);
                        result[arrayIndex++]=(ri);
                    }
                }
                break;
            }
            case POLYGON:
            {
                result = new int[mesh.countPolygons()];
                int arrayIndex = 0;
                for (int i = 0; i < mesh.polygons.size(); i++)
                {
                    int pSize = mesh.polygons.getLength(i);
                    int vi;
                    // All corners of polygon i share one value: i in DIRECT mode or indices[i]
                    // otherwise; polygons of sizes 3 and 4 in DIRECT mode give 0,0,0,1,1,1,1.
                    if (mode == ReferenceMode.DIRECT)
                    {
                        vi = i;
                    }
                    else
                    {
                        vi = indices.get(i);
                    }
                    for (int j = 0; j < pSize; j++)
                    {
                        result[arrayIndex++]=(vi);
                    }
                }
                break;
            }
            case POLYGON_VERTEX:
            {
                // INDEX_TO_DIRECT indices are already one per corner and are returned as an array
                // directly; any other reference mode yields 0, 1, 2, ... so corner k reads
                // data[k].
                if (mode == ReferenceMode.INDEX_TO_DIRECT)
                    return indices.toIntArray();
                result = new int[mesh.countPolygons()];
                int arrayIndex = 0;
                for (int i = 0; i < mesh.polygons.size(); i++)
                {
                    int pSize = mesh.polygons.getLength(i);
                    for (int j = 0; j < pSize; j++)
                    {
                        result[arrayIndex] =(arrayIndex);
                        arrayIndex++;
                    }
                }
                break;
            }
            // EDGE and unlisted mapping modes give null, which the toPolygonVertex helpers turn
            // into a null result.
            case EDGE:
            {
                //return null for edge
                return null;
            }
            default:
                return null;
        }
        return result;
    }

    private static VertexElementDoublesTemplate toPolygonVertexDoubles(VertexElementDoublesTemplate elem, Mesh mesh)
    {
        // An element already in per-corner index-to-direct form is returned itself, not a copy.
        if (elem.getMappingMode() == MappingMode.POLYGON_VERTEX && elem.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            return elem;
        int[] indexMap= expandIndices(elem, mesh);
        if (indexMap== null)
            return null;
        // The new element has the same element type and the original data values, with the
        // expanded list as indices, so corner k reads through indexMap[k] the same value it read
        // before.
        VertexElementDoublesTemplate newElem = (VertexElementDoublesTemplate)VertexElement.create(elem.getVertexElementType());
        newElem.setMappingMode(MappingMode.POLYGON_VERTEX);
        newElem.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
        newElem.data.addAll(elem.data);
        newElem.indices.appendArray(indexMap);
        return newElem;
    }

    static VertexElementFVector toPolygonVertex(VertexElementFVector elem, Mesh mesh)
    {
        if (elem.getMappingMode() == MappingMode.POLYGON_VERTEX && elem.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            return elem;
        // Same conversion as the doubles variant, with the float vector store passed in
        // separately.
        return toPolygonVertexFVector(elem, elem.data, mesh);
    }

    private static VertexElementFVector toPolygonVertexFVector(VertexElement element, CurveData vectorData,Mesh mesh)
    {
        int[] indexMap= expandIndices(element, mesh);
        if (indexMap== null)
            return null;
        VertexElementFVector newElem = (VertexElementFVector)VertexElement.create(element.getVertexElementType());
        newElem.setMappingMode(MappingMode.POLYGON_VERTEX);
        newElem.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
        newElem.data.appendStore(vectorData);
        newElem.indices.appendArray(indexMap);
        return newElem;
    }

    private static VertexElement toPolygonVertexInts(VertexElementIntsTemplate elem, Mesh mesh)
    {
        if (elem.getMappingMode() == MappingMode.POLYGON_VERTEX && elem.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            return elem;
        int[] indexMap= expandIndices(elem, mesh);
        if (indexMap== null)
            return null;
        // Same conversion for integer element data.
        VertexElementIntsTemplate newElem = (VertexElementIntsTemplate)VertexElement.create(elem.getVertexElementType());
        newElem.setMappingMode(MappingMode.POLYGON_VERTEX);
        newElem.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
        newElem.data.appendList(elem.data);
        newElem.indices.appendArray(indexMap);
        return newElem;
    }

    private static <T> VertexElement toPolygonVertexTemplate(VertexElementTemplate<T> elem, Mesh mesh)
    {
        if (elem.getMappingMode() == MappingMode.POLYGON_VERTEX && elem.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            return elem;
        int[] indexMap= expandIndices(elem, mesh);
        if (indexMap== null)
            return null;
        // Generic form of the same conversion, used for visibility elements.
        VertexElementTemplate<T> newElem = (VertexElementTemplate)VertexElement.create(elem.getVertexElementType());
        newElem.setMappingMode(MappingMode.POLYGON_VERTEX);
        newElem.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
        newElem.data.addAll(elem.data);
        newElem.indices.appendArray(indexMap);
        return newElem;
    }

    /**
     * Convert the vertex element to polygon vertex mapping with index-to-direct reference.
     * Returns null if the element cannot be converted.
     */
    static VertexElement convertToPolygonVertex(VertexElement element, Mesh mesh, String fieldName)
    {
        // Already converted elements return at once; otherwise the runtime type picks the
        // conversion, and an element matching no branch gives null.
        if (element.getMappingMode() == MappingMode.POLYGON_VERTEX && element.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            return element;
        if(element instanceof VertexElementFVector) {
            return toPolygonVertex((VertexElementFVector) element, mesh);
        }
        if(element instanceof VertexElementDoublesTemplate){
            return ElementMapper.toPolygonVertexDoubles((VertexElementDoublesTemplate)element,mesh);
        } else if(element instanceof VertexElementIntsTemplate){
            return toPolygonVertexInts((VertexElementIntsTemplate) element,mesh);
        }
        if(element instanceof VertexElementUserData) {
            // User data is not converted; the element stored under fieldName is returned as it is.
            return ((VertexElementUserData) element).getElement(fieldName);
        }
        if(element.elementType==VertexElementType.VISIBILITY) {
            // Visibility is matched by element type rather than by class, then cast for the
            // generic conversion.
            return toPolygonVertexTemplate((VertexElementVisibility) element, mesh);
        }
        return null;
    }
    public static int[] buildIndexArray(MappingMode mappingMode, PolygonData polygonData, Mesh mesh) {
        // POLYGON gives one polygon index per triangle, POLYGON_VERTEX three corner positions per
        // triangle, taken straight from the PolygonData entries; other modes give null.
        if (mappingMode == MappingMode.POLYGON) {
            return buildPolygonIndices(polygonData);
        } else if (mappingMode == MappingMode.POLYGON_VERTEX) {
            return buildTriangleIndices(polygonData);
        } else {
            return null;
        }
    }

    /**
     * Remaps an existing index list through the triangle entries into output; false means the mode
     * is not supported or an index was out of range.
     */
    public static boolean fillMappedData(MappingMode mappingMode, IndexList indices, IndexList output,
                                         PolygonData polygonData, Mesh mesh) {
        if (mappingMode == MappingMode.POLYGON) {
            return fillPolygonIndices(indices, output, polygonData, mesh);
        } else if (mappingMode == MappingMode.POLYGON_VERTEX) {
            //使用直接的索引输出
            return fillDirectTriangles(indices, output, polygonData);
        } else {
            return false;
        }
    }

    /// <summary>
    /// 将MappingMode为PerPolygon或者PerPolygonVertex的VertexElement转换为直接模式（
    /// 此时索引为直接指定索引值的列表，而不是索引的索引
    /// </summary>
    /// <param name="elem">需要被转换的VertexElement</param>
    /// <param name="pd">PolygonData信息</param>
    /// <param name="mesh">进行该转换的mesh</param>
    /// <returns>转换后的VertexElement，无法转换时返回null</returns>
    public static VertexElement convertElement(VertexElement elem, PolygonData pd, Mesh mesh) {
        //当元素的数据为空或者索引为空的时候，直接返回空
        switch (elem.referenceMode) {
            case DIRECT:
                // DIRECT needs data, INDEX needs indices, and INDEX_TO_DIRECT needs both.
                if (elem.dataCount() == 0)
                    return null;
                break;
            case INDEX:
                if (elem.indices.size() == 0) {
                    return null;
                }
                break;
            case INDEX_TO_DIRECT:
                if (elem.dataCount() == 0 || elem.indices.size() == 0) {
                    return null;
                }
                break;
            default:
                break;
        }

        // dst starts as a clone of elem; each handled reference mode below replaces its indices
        // with a per-triangle list.
        VertexElement dst = elem.clone(true, false);
        MappingMode mode = elem.getMappingMode();

        switch (elem.referenceMode) {
            case DIRECT:
                // With DIRECT data the triangle corner positions become the indices, e.g. a
                // triangle entry (0,2,3) yields indices 0, 2, 3 into the data.
                int[] indices = buildIndexArray(mode, pd, mesh);
                if (indices == null) {
                    return null;
                }
                dst.indices.setBackingArray(indices);
                break;
            case INDEX:
                // Any failure while remapping drops the whole conversion and returns null.
                if (!fillMappedData(mode, elem.indices, dst.indices, pd, mesh)) {
                    return null;
                }
                break;
            case INDEX_TO_DIRECT:
                if (!fillMappedData(mode, elem.indices, dst.indices, pd, mesh)) {
                    return null;
                }
                break;
            default:
                break;
        }
        return dst;
    }


    public static <T> boolean fillTriangleData(ArrayFactory<T> af, List<T> data, List<T> output, PolygonData pd) {
        // Expands data to three values per triangle from each entry's first, second and third
        // positions; e.g. data [a,b,c,d] with entry (0,2,3) gives a, c, d.
        int count = pd.count();
        T[] triangles = af.newArray(count * 3);
        int triangleIndex = 0;
        int dataCount = data.size();
        for (int i = 0; i < count; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.first >= dataCount ||
                    pe.second >= dataCount ||
                    pe.third >= dataCount) {
                // An out-of-range corner returns false before output is written, so output keeps
                // its old contents.
                return false;
            }
            triangles[triangleIndex++] = data.get(pe.first);
            triangles[triangleIndex++] = data.get(pe.second);
            triangles[triangleIndex++] = data.get(pe.third);
        }
        // Known list types take the whole array in one call through a cast; any other list has the
        // values appended one by one.
        if (output instanceof TemplateList) {
            ((TemplateList) output).setElements(triangles);
        } else if (output instanceof PointCollector) {
            ((PointCollector) output).setFromVectors((Vector4[]) triangles);
        } else if (output instanceof IndexList) {
            ((IndexList) output).setBackingArray((int[]) (Object) triangles);
        } else {
            for (int i = 0; i < triangles.length; i++) {
                output.add(triangles[i]);
            }
        }

        return true;
    }

    /**
     * Same gathering as fillTriangleData over an int index list, reading its values array
     * directly; output is untouched when false is returned.
     */
    private static boolean fillDirectTriangles(IndexList indices, IndexList output, PolygonData pd) {
        int count = pd.count();
        int[] triangles = new int[count * 3];
        int triangleIndex = 0;
        int dataCount = indices.size();
        for (int i = 0; i < count; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.first >= dataCount ||
                    pe.second >= dataCount ||
                    pe.third >= dataCount) {
                return false;
            }

            triangles[triangleIndex++] = indices.values[pe.first];
            triangles[triangleIndex++] = indices.values[pe.second];
            triangles[triangleIndex++] = indices.values[pe.third];
        }
        output.setBackingArray(triangles);
        return true;
    }

    private static boolean fillPolygonIndices(IndexList indices, IndexList output, PolygonData pd, Mesh mesh) {
        // Per-polygon indices must have exactly one entry per mesh polygon, otherwise the remap is
        // refused.
        if (mesh.getPolygonCount() != indices.size()) {
            return false;
        }
        int[] triangles = new int[pd.count()];
        int dataCount = indices.size();
        for (int i = 0; i < triangles.length; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.polygon >= dataCount) {
                return false;
            }
            // Each triangle takes the index of its source polygon, e.g. a triangle from polygon 2
            // gets indices[2].
            triangles[i] = indices.values[pe.polygon];
        }
        output.setBackingArray(triangles);
        return true;
    }

    private static int[] buildTriangleIndices(PolygonData pd) {
        int[] triangles = new int[pd.count() * 3];
        int triangleIndex = 0;
        // triangles.length / 3 equals pd.count(), one pass per triangle entry.
        for (int i = 0; i < triangles.length / 3; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            triangles[triangleIndex++] = pe.first;
            triangles[triangleIndex++] = pe.second;
            triangles[triangleIndex++] = pe.third;
        }

        return triangles;
    }

    private static int[] buildPolygonIndices(PolygonData pd) {
        int[] result = new int[pd.count()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pd.entries.get(i).polygon;
        }
        return result;
    }


    /**
     * Per-polygon counterpart of fillTriangleData: one value per triangle, taken from its source
     * polygon's data, with the same checks and output handling.
     */
    public static <T> boolean fillPolygonData(ArrayFactory<T> af, List<T> data, List<T> output, PolygonData pd, Mesh mesh) {
        if (mesh.getPolygonCount() != data.size()) {
            return false;
        }
        T[] result = af.newArray(pd.count());
        int dataCount = data.size();
        for (int i = 0; i < result.length; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.polygon >= dataCount) {
                return false;
            }
            result[i] = data.get(pe.polygon);
        }
        if (output instanceof TemplateList) {
            ((TemplateList) output).setElements(result);
        } else if (output instanceof PointCollector) {
            ((PointCollector) output).setFromVectors((Vector4[]) result);
        } else if (output instanceof IndexList) {
            ((IndexList) output).setBackingArray((int[]) (Object) result);
        } else {
            for (int i = 0; i < result.length; i++) {
                output.add(result[i]);
            }
        }
        return true;
    }

    /**
     * Nodes in constructor order; nodesByName indexes the same objects by type name.
     */
    public StructInfo[] nodes;
    private HashMap<String,StructInfo> nodesByName;

    public ElementMapper(StructInfo[] nodes)
    {
        nodesByName = new HashMap<String,StructInfo>();
        this.nodes = nodes;
        for (int i = 0; i < nodes.length; i++)
        {
            // A repeated type name replaces the earlier entry in the map, while nodes keeps both.
            nodesByName.put(nodes[i].getTypeName(), nodes[i]);
        }
    }

    public StructInfo getNode(String key)
    {
        StructInfo[] out = new StructInfo[1];
        // Returns null when the lookup finds no entry for the name.
        if (PathUtils.tryGetValue(nodesByName, key, out))
            return out[0];
        else
            return null;
    }
}
