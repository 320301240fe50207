package com.aspose.threed;

import java.io.IOException;
import java.util.List;

class AseFormatReader implements FormatDetector {
    /**
     * POLYGON gives one entry per triangle, the index of its source polygon. POLYGON_VERTEX gives
     * three entries, the triangle's corners. Any other mode gives null, which convertElement
     * treats as unconvertible.
     */
    public static int[] buildIndexArray(MappingMode mappingMode, PolygonData polygonData, Mesh mesh) {
        if (mappingMode == MappingMode.POLYGON) {
            return buildPolygonIndices(polygonData);
        } else if (mappingMode == MappingMode.POLYGON_VERTEX) {
            return buildTriangleIndices(polygonData);
        } else {
            return null;
        }
    }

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
            // Empty data or empty indices leave nothing to map, so no element is produced.
            case DIRECT:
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

        VertexElement dst = elem.clone(true, false);
        MappingMode mode = elem.getMappingMode();

        switch (elem.referenceMode) {
            // Direct data is addressed by position, so the index list is built from the polygon
            // data alone.
            case DIRECT:
                int[] indices = buildIndexArray(mode, pd, mesh);
                if (indices == null) {
                    return null;
                }
                dst.indices.setBackingArray(indices);
                break;
            // Both indexed modes are resolved through the element's own indices.
            case INDEX:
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


    /**
     * Each PolygonData entry is one triangle, so the output holds three values per entry. The
     * output is written only after every entry has been checked, so a false return leaves it
     * unchanged.
     */
    public static <T> boolean fillTriangleData(ArrayFactory<T> af, List<T> data, List<T> output, PolygonData pd) {
        int count = pd.count();
        T[] triangles = af.newArray(count * 3);
        int triangleIndex = 0;
        int dataCount = data.size();
        for (int i = 0; i < count; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.v0 >= dataCount ||
                    pe.v1 >= dataCount ||
                    pe.v2 >= dataCount) {
                return false;
            }
            triangles[triangleIndex++] = data.get(pe.v0);
            triangles[triangleIndex++] = data.get(pe.v1);
            triangles[triangleIndex++] = data.get(pe.v2);
        }
        // The known list types take the whole array at once. Any other list gets the elements
        // added one by one.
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

    private static boolean fillDirectTriangles(IndexList indices, IndexList output, PolygonData pd) {
        int count = pd.count();
        int[] triangles = new int[count * 3];
        int triangleIndex = 0;
        int dataCount = indices.size();
        for (int i = 0; i < count; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.v0 >= dataCount ||
                    pe.v1 >= dataCount ||
                    pe.v2 >= dataCount) {
                return false;
            }

            // For example, indices [5, 6, 7, 8] with corners 0, 2 and 3 give 5, 7 and 8.
            triangles[triangleIndex++] = indices.values[pe.v0];
            triangles[triangleIndex++] = indices.values[pe.v1];
            triangles[triangleIndex++] = indices.values[pe.v2];
        }
        output.setBackingArray(triangles);
        return true;
    }

    private static boolean fillPolygonIndices(IndexList indices, IndexList output, PolygonData pd, Mesh mesh) {
        // Per-polygon data needs exactly one index per mesh polygon. Each triangle then takes the
        // value of its source polygon.
        if (mesh.getPolygonCount() != indices.size()) {
            return false;
        }
        int[] triangles = new int[pd.count()];
        int dataCount = indices.size();
        for (int i = 0; i < triangles.length; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.index >= dataCount) {
                return false;
            }
            triangles[i] = indices.values[pe.index];
        }
        output.setBackingArray(triangles);
        return true;
    }

    private static int[] buildTriangleIndices(PolygonData pd) {
        int[] triangles = new int[pd.count() * 3];
        int triangleIndex = 0;
        for (int i = 0; i < triangles.length / 3; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            triangles[triangleIndex++] = pe.v0;
            triangles[triangleIndex++] = pe.v1;
            triangles[triangleIndex++] = pe.v2;
        }

        return triangles;
    }

    private static int[] buildPolygonIndices(PolygonData pd) {
        int[] result = new int[pd.count()];
        for (int i = 0; i < result.length; i++) {
            result[i] = pd.entries.get(i).index;
        }
        return result;
    }


    public static <T> boolean fillPolygonData(ArrayFactory<T> af, List<T> data, List<T> output, PolygonData pd, Mesh mesh) {
        // There must be exactly one data value per mesh polygon. Each triangle copies the value of
        // its source polygon.
        if (mesh.getPolygonCount() != data.size()) {
            return false;
        }
        T[] result = af.newArray(pd.count());
        int dataCount = data.size();
        for (int i = 0; i < result.length; i++) {
            PolygonData.PolygonEntry pe = pd.entries.get(i);
            if (pe.index >= dataCount) {
                return false;
            }
            result[i] = data.get(pe.index);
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

    @Override
    public FileFormat detect(String filename, byte[] header) throws IOException {
        try (BinaryReader6 reader = new BinaryReader6(new MemoryStream(header))) {
            String head = "*3DSMAX_ASCIIEXPORT";
            // The header must begin with this marker, compared one character per read. Any
            // mismatch means the file is not ASE.
            for (int i = 0; i < head.length(); i++) {
                if (reader.read() != head.charAt(i)) {
                    return null;
                }
            }
            return FileFormat.ASE;
        }
    }
}
