/*
 * Generates planar texture coordinates for a mesh. For each polygon vertex it looks up the normal,
 * picks the axis where that normal is largest, and projects the control point onto the other two
 * axes. Identical UV pairs are stored once and shared through the index map, giving
 * per-polygon-vertex UVs with index-to-direct references. The UV element and the map are fields
 * that are never cleared, so repeated calls keep appending to the same element.
 */
package com.aspose.threed;

import java.util.TreeMap;

final class PlanarUvMapper
{
    private VertexElementUV uvElement;
    private TreeMap<FVector2, Integer> uvIndexMap;

    public final VertexElementUV buildUvElement(Mesh mesh, VertexElementNormal normal)
    {
        this.uvElement.setMappingMode(MappingMode.POLYGON_VERTEX);
        this.uvElement.setReferenceMode(ReferenceMode.INDEX_TO_DIRECT);
        if (mesh.polygons.size() == 0)
            return this.uvElement;
        int[] polygon = new int[mesh.polygons.computeMaxSize()];
        // Counts polygon vertices across the whole mesh. It is the flat position in the polygon
        // index list and in per-polygon-vertex normals.
        int vertexIndex = 0;
        for (int i = 0; i < mesh.polygons.size(); i++)
        {
            int vc = mesh.polygons.copyPolygon(i, polygon);
            for (int j = 0; j < vc; j++)
            {
                int cpi = mesh.polygons.indices.values[vertexIndex];
                int ni = 0;
                if (normal.getReferenceMode() == ReferenceMode.INDEX)
                    throw new IllegalStateException("Unsupported reference mode");
                // Chooses which normal slot this vertex reads: the single shared normal, the
                // control point's, the polygon's, or the vertex's own.
                switch (normal.getMappingMode())
                {
                    case ALL_SAME:
                        ni = 0;
                        break;
                    case CONTROL_POINT:
                        ni = mesh.polygons.indices.values[vertexIndex];
                        break;
                    case POLYGON:
                        ni = i;
                        break;
                    case POLYGON_VERTEX:
                        ni = vertexIndex;
                        break;
                    default:
                        throw new IllegalStateException("Unsupported mapping mode");
                }
                if (normal.getReferenceMode() == ReferenceMode.INDEX_TO_DIRECT)
                    ni = normal.indices.values[ni];
                FVector4 n = normal.data.getVector(ni);
                double absX = Math.abs(n.x);
                double absY = Math.abs(n.y);
                double absZ = Math.abs(n.z);
                // dominant axis (1 = x, 2 = y, 3 = z), negative when the normal points the other way
                int maxAxis = (absX > absY && absX > absZ) ? (1 * (int) Math.signum(n.x)) : ((absY > absX && absY > absZ) ? (2 * (int)Math.signum(n.y)) : (3 * (int)Math.signum(n.z)));

                Vector4 p = mesh.controlPoints.getVector(cpi);
                float u, v;
                switch (maxAxis < 0 ? -maxAxis : maxAxis)
                {
                    case 0:
                    case 1:
                        u = (float) p.y;
                        v = (float) p.z;
                        break;
                    case 2:
                        u = (float) p.x;
                        v = (float) p.z;
                        break;
                    case 3:
                        u = (float) p.x;
                        v = (float) p.y;
                        break;
                    default:
                        throw new IllegalStateException("Invalid projection plane");
                }

                // A negative axis flips v: normal (0, 0, -1) gives axis -3, so point (2, 3, 5)
                // maps to (2, -2).
                if (maxAxis < 0)
                    v = 1 - v;
                FVector2 uv = new FVector2(u, v);
                Integer[] indexParams = new Integer[1];
                int index;
                if (!PathUtils.tryGet(this.uvIndexMap, uv, indexParams))
                {
                    // A new pair takes the next free slot in the UV data, so indices follow the
                    // order of first appearance.
                    index = this.uvElement.data.size();
                    this.uvElement.data.addVector2(uv);
                    this.uvIndexMap.put(Struct.<FVector2>byVal(uv), index);
                }
                else
                {
                    index = indexParams[0] == null ? 0 : indexParams[0].intValue();
                }
                this.uvElement.indices.appendInt(index);
                vertexIndex++;
            }
        }
        return this.uvElement;
    }

    public PlanarUvMapper()
    {
        try
        {
            this.uvElement = new VertexElementUV(TextureMapping.DIFFUSE);
            this.uvIndexMap = new TreeMap<FVector2, Integer>();
        }
        catch (Exception myException)
        {
            throw new RuntimeException(myException);
        }
    }
}
