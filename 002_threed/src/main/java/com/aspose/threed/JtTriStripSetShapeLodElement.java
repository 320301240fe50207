/*
 * Turns one triangle strip LOD into a Mesh in one of two ways. With a parent shape set, the parent
 * builds the mesh and each range of its control point indices becomes a strip of triangles.
 * Otherwise the buffers in data are decoded by CompressedStreams into faces, and positions,
 * normals, the first UV set and colors are copied into the mesh. read only passes the element to
 * the visitor.
 */
package com.aspose.threed;

import java.io.IOException;

/// <summary>
/// Element that holds either a triangle strip set or a raw mesh payload.
/// </summary>
final class JtTriStripSetShapeLodElement extends ParentedObject {
    /**
     * Counts instances made by the constructor; only this class can change it.
     */
    private static int instanceCount = 0;
    /**
     * Raw buffers used by buildFromRaw; the constructor starts it as an empty MeshBuffers.
     */
    public MeshBuffers data;

    @Override
    public final void read(JtElementVisitor visitor, JtBinaryReader context) throws IOException {
        visitor.visit(this, context);
    }

    /**
     * Convert the element to a mesh.
     *
     * @param builder Context to create new geometry instances.
     * @return Mesh The mesh object converted from the triangle strip set or the raw payload, or null
     * @throws ImportException
     */
    public final Mesh toMesh(SceneBuilder builder) throws ImportException {
        // The parent path wins: data is set by the constructor, so the raw path runs only when
        // parent is null.
        if (parent != null) {
            return buildFromStrips(builder);
        }
        if (data != null) {
            return buildFromRaw(builder);
        }
        return null;
    }

    /**
     * Build mesh from raw U3D payload.
     *
     * @param builder Context to create new geometry instances.
     * @return {@link Mesh}, or null if the payload has no points
     */
    private Mesh buildFromRaw(SceneBuilder builder) {
        long[][] slots = new long[8][];
        // Reads eight edge index arrays and widens each to long so the upper bits of the last slot
        // can carry more fields.
        for (int i = 0; i < 8; i++) {
            int[] indices = data.edgeIndices[i];
            long[] edgeIndices = new long[data.edgeIndices[i].length];
            slots[i] = edgeIndices;
            for (int j = 0; j < indices.length; j++) {
                edgeIndices[j] = indices[j];
            }
        }
        long[] lastSlot = slots[7];
        for (int i = 0; i < data.edgeFlags.length; i++) {
            // The casts to long come before the shifts; an int shift by 60 would only move by 28.
            // For example index 5 with flag 1 and type 2 becomes 5 | 1<<30 | 2<<60.
            lastSlot[i] |= ((long) data.edgeFlags[i]) << 30;
            lastSlot[i] |= ((long) data.edgeTypes[i]) << 60;
        }
        CompressedStreams decoder = new CompressedStreams(data.polygonVertices, data.pointIndices,
                data.normalIndices, data.uvIndices,
                slots, data.weights,
                data.weightIndices, data.weightCounts);

        AttributeTable faces = decoder.beginDecoding();
        Mesh mesh = new Mesh();

        // Returns null without positions, after decoding has already run.
        if (data.positions == null) return null;
        mesh.controlPoints.appendFrom(data.positions);

        VertexElementNormal normal = null;
        // flagA chooses one value per polygon vertex, otherwise one per control point; normals,
        // UVs and colors all share this mapping.
        MappingMode mapping = data.flags.flagA ? MappingMode.POLYGON_VERTEX : MappingMode.CONTROL_POINT;
        if (data.normals != null) {
            // Normals are index-to-direct, so their indices are filled in the face loop below; UVs
            // and colors are direct and get none.
            normal = (VertexElementNormal) builder.createVertexElement(mesh, VertexElementType.NORMAL, mapping, ReferenceMode.INDEX_TO_DIRECT);
            normal.data.appendStore(data.normals);
        }

        // Only the first UV set is copied.
        if (data.uvs[0] != null) {
            VertexElementUV uv = (VertexElementUV) builder.createVertexElement(mesh, VertexElementType.UV, mapping, ReferenceMode.DIRECT);
            uv.data.appendStore(data.uvs[0]);
        }
        if (data.colors != null) {
            VertexElementVertexColor vc = (VertexElementVertexColor) builder.createVertexElement(mesh, VertexElementType.VERTEX_COLOR, mapping, ReferenceMode.DIRECT);
            vc.data.appendStore(data.colors);
        }
        int len = faces.size();
        for (int i = 0; i < len; i++) {
            // Faces with a negative key are skipped and add no polygon.
            if (faces.getKey(i) >= 0) {
                int size = faces.getLength(i);
                int[] deletedFaceVertices = new int[size];
                for (int j = 0; j < size; j++) {
                    int vindex = faces.getSlotValue(i, j);
                    deletedFaceVertices[j] = vindex;
                    if (normal != null) {
                        // Each normal index is looked up from the face and its vertex, one per
                        // polygon vertex, in the same order as the polygon's vertices.
                        normal.getIndices().add(faces.findValue(i, vindex));
                    }
                }
                mesh.addPolygon(deletedFaceVertices);
            }
        }
        return mesh;
    }

    private Mesh buildFromStrips(SceneBuilder builder) throws ImportException {
        // Consecutive entries bound the strips: strip i covers positions strips[i] up to
        // strips[i+1], so {0, 5, 9} gives two strips.
        int[] strips = parent.controlPointIndices;
        int[] indices = parent.polygonIndices;
        Mesh mesh = parent.buildMesh(builder);
        for (int i = 0; i < strips.length - 1; i++) {
            addTriangleStrip(mesh, strips[i], strips[i + 1], indices);
        }
        return mesh;
    }

    private static void addTriangleStrip(Mesh mesh, int start, int end, int[] indices) {
        int v = 0;
        // A strip from start to end gives end - start - 2 triangles; start 0 and end 5 give
        // (0,1,2), (1,3,2), (2,3,4).
        for (int i = start; i < end - 2; i++) {
            int id0 = i, id1 = 0, id2 = 0;
            // alternate the winding so every triangle of the strip keeps the same orientation
            if (v != 0) {
                id1 = i + 2;
                id2 = i + 1;
            } else {
                id1 = i + 1;
                id2 = i + 2;
            }
            v = (v == 0) ? 1 : 0;
            // indices maps strip positions to vertex indices; when it is null the positions are
            // used as vertex indices directly.
            if (indices != null) {
                id0 = indices[id0];
                id1 = indices[id1];
                id2 = indices[id2];
            }
            mesh.createPolygon(id0, id1, id2);
        }
    }

    public JtTriStripSetShapeLodElement() {
        try {
            data = new MeshBuffers();
            instanceCount++;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
