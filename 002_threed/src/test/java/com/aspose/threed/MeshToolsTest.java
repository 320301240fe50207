package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class MeshToolsTest {

    @Test
    void triangulateCoversConcavePolygon() {
        // an L-shaped hexagon of area 3, counter-clockwise
        Mesh mesh = new Mesh();
        double[][] points = {{0, 0}, {2, 0}, {2, 1}, {1, 1}, {1, 2}, {0, 2}};
        for (double[] p : points) {
            mesh.addControlPoint(p[0], p[1], 0);
        }
        mesh.createPolygon(new int[] {0, 1, 2, 3, 4, 5});
        Mesh triangles = mesh.triangulate();
        assertEquals(4, triangles.getPolygonCount());
        List<Vector4> cp = triangles.getControlPoints();
        double area = 0;
        for (int[] t : triangles.getPolygons()) {
            assertEquals(3, t.length);
            Vector4 a = cp.get(t[0]), b = cp.get(t[1]), c = cp.get(t[2]);
            area += ((b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x)) / 2;
        }
        assertEquals(3, area, 1e-9);
    }

    @Test
    void generatedNormalsAndUVsFollowTheFaces() {
        Mesh quad = new Mesh();
        quad.addControlPoint(0, 0, 0);
        quad.addControlPoint(1, 0, 0);
        quad.addControlPoint(1, 1, 0);
        quad.addControlPoint(0, 1, 0);
        quad.createPolygon(0, 1, 2, 3);
        VertexElementNormal normals = PolygonModifier.generateNormal(quad);
        assertEquals(4, normals.getData().size());
        for (FVector4 n : normals.getData()) {
            assertEquals(1, n.z, 1e-6);
        }
        assertThrows(IllegalArgumentException.class, () -> PolygonModifier.generateUV(quad));
        quad.addElement(normals);
        VertexElementUV uv = PolygonModifier.generateUV(quad);
        // one index per polygon corner into four distinct planar coordinates
        assertEquals(4, uv.getIndices().size());
        assertEquals(4, uv.getData().size());
    }

    @Test
    void primitivesBuildMeshes() {
        assertCounts(new Box().toMesh(), 6, 24);
        assertCounts(new Sphere().toMesh(), 96, 117);
        assertCounts(new Torus().toMesh(), 96, 117);
        assertCounts(new RectangularTorus().toMesh(), 64, 136);
        RectangularTorus half = new RectangularTorus();
        half.setArc(Math.PI);
        // an open sweep gets a cap at each end
        assertCounts(half.toMesh(), 66, 144);
    }

    @Test
    void mergeMeshMovesEachMeshIntoWorldSpace() {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("a", new Box());
        scene.getRootNode().createChildNode("b", new Box()).getTransform().setTranslation(10, 0, 0);
        Mesh merged = PolygonModifier.mergeMesh(scene);
        assertCounts(merged, 12, 48);
        double maxX = merged.getControlPoints().stream().mapToDouble(p -> p.x).max().getAsDouble();
        assertEquals(10.5, maxX, 1e-9);
    }

    private static void assertCounts(Mesh mesh, int polygons, int points) {
        assertEquals(polygons, mesh.getPolygonCount());
        assertEquals(points, mesh.getControlPoints().size());
    }
}
