/*
 * Builds TriMesh vertex and index buffers from a triangulated box under a declared layout of
 * position, normal and UV, then checks the vertex merging, the byte sizes of both buffers and a
 * rebuild from the raw bytes. The second test takes the double-precision path through fromMesh and
 * a single triangle.
 */
package com.aspose.threed;

import com.aspose.threed.utils.MemoryStream;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class TriMeshTest {
    @Test
    void boxWithPositionNormalUvLayout() throws Exception {
        Mesh mesh = PolygonModifier.triangulate(new Box().toMesh());
        VertexDeclaration decl = new VertexDeclaration();
        // Two FVector3 fields and one FVector2 field make 12 + 12 + 8 = 32 bytes per vertex, hence
        // 24 * 32 = 768 bytes.
        VertexField position = decl.addField(VertexFieldDataType.F_VECTOR3, VertexFieldSemantic.POSITION);
        decl.addField(VertexFieldDataType.F_VECTOR3, VertexFieldSemantic.NORMAL);
        decl.addField(VertexFieldDataType.F_VECTOR2, VertexFieldSemantic.UV);
        TriMesh tri = new TriMesh("box", decl);
        tri.buildFrom(mesh, new VertexElementTable(mesh), false, 1.0f);
        // 6 faces of 4 corners each; corners shared by the two triangles of a face are merged.
        assertEquals(24, tri.getVerticesCount());
        // 6 faces times 2 triangles times 3 corners give 36 indices.
        assertEquals(36, tri.getIndicesCount());
        MemoryStream vertices = new MemoryStream();
        tri.writeVerticesTo(vertices);
        assertEquals(24 * 32, vertices.getLength());
        assertEquals(24 * 32, tri.getVerticesSizeInBytes());
        MemoryStream indices = new MemoryStream();
        tri.write16bIndicesTo(indices);
        // 36 indices at 2 bytes each give 72 bytes.
        assertEquals(72, indices.getLength());
        for (Vertex v : tri) {
            FVector3 p = v.readFVector3(position);
            // The default box spans -0.5 to 0.5, so every corner has 0.5 as its largest absolute
            // coordinate.
            assertEquals(0.5f, Math.max(Math.abs(p.x), Math.max(Math.abs(p.y), Math.abs(p.z))), 1e-6);
        }
        // The bytes read back as the same mesh, as the A3DW reader does.
        TriMesh copy = TriMesh.fromRawData(decl, vertices.toArray(), tri.getIntIndices(), false);
        assertEquals(24, copy.getVerticesCount());
        // Vertex 23, the last one, must read back with the same x as the original.
        assertEquals(tri.readFVector3(23, position).x, copy.readFVector3(23, position).x);
    }

    @Test
    void doublePrecisionSharesEqualVertices() {
        // 6 faces of 4 corners each, as with floats
        TriMesh box = TriMesh.fromMesh(new Box().toMesh(), false);
        assertEquals(24, box.getVerticesCount());
        assertEquals(36, box.getIndicesCount());
        // a lone triangle keeps its 3 vertices
        Mesh triangle = new Mesh();
        triangle.addControlPoint(0, 0, 0);
        triangle.addControlPoint(1, 0, 0);
        triangle.addControlPoint(0, 1, 0);
        triangle.createPolygon(0, 1, 2);
        // The triangle shares no corners, so nothing merges.
        assertEquals(3, TriMesh.fromMesh(triangle, false).getVerticesCount());
    }
}
