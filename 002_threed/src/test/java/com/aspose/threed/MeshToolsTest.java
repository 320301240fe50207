/*
 * Checks mesh building and editing: triangulation of concave and mixed polygons, generated
 * normals, UVs and tangents, primitive mesh sizes, merging scenes into world space, and list views
 * over polygon indices, weights and primitive arrays. assertCounts compares polygon and control
 * point totals.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import org.junit.jupiter.api.Test;

class MeshToolsTest {

    @Test
    void triangulateCoversConcavePolygon() {
        // an L-shaped hexagon of area 3, counter-clockwise
        Mesh mesh = new Mesh();
        // The 2 x 2 square from (0, 0) to (2, 2) minus its 1 x 1 corner gives area 4 - 1 = 3.
        double[][] points = {{0, 0}, {2, 0}, {2, 1}, {1, 1}, {1, 2}, {0, 2}};
        for (double[] p : points) {
            mesh.addControlPoint(p[0], p[1], 0);
        }
        mesh.createPolygon(new int[] {0, 1, 2, 3, 4, 5});
        Mesh triangles = mesh.triangulate();
        // A simple hexagon triangulates into 6 - 2 = 4 triangles.
        assertEquals(4, triangles.getPolygonCount());
        List<Vector4> cp = triangles.getControlPoints();
        double area = 0;
        for (int[] t : triangles.getPolygons()) {
            assertEquals(3, t.length);
            Vector4 a = cp.get(t[0]), b = cp.get(t[1]), c = cp.get(t[2]);
            // Half the 2D cross product is each triangle's signed area, positive when
            // counter-clockwise, so the total matches the hexagon's 3 when the triangles tile it
            // with its winding.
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
        // The quad lies in z = 0 and winds counter-clockwise seen from +z, so every normal is (0,
        // 0, 1).
        VertexElementNormal normals = PolygonModifier.generateNormal(quad);
        assertEquals(4, normals.getData().size());
        for (FVector4 n : normals.getData()) {
            assertEquals(1, n.z, 1e-6);
        }
        // generateUV needs a normal element on the mesh and throws until one is added.
        assertThrows(IllegalArgumentException.class, () -> PolygonModifier.generateUV(quad));
        quad.addElement(normals);
        VertexElementUV uv = PolygonModifier.generateUV(quad);
        // one index per polygon corner into four distinct planar coordinates
        assertEquals(4, uv.getIndices().size());
        assertEquals(4, uv.getData().size());
    }

    @Test
    void primitivesBuildMeshes() {
        // A box has 6 faces of 4 unshared corners each, so 24 control points.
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
        // Box b is moved 10 along x, and merging must apply each node's transform.
        scene.getRootNode().createChildNode("b", new Box()).getTransform().setTranslation(10, 0, 0);
        Mesh merged = PolygonModifier.mergeMesh(scene);
        assertCounts(merged, 12, 48);
        double maxX = merged.getControlPoints().stream().mapToDouble(p -> p.x).max().getAsDouble();
        // The unit box reaches x = 0.5, so the moved copy reaches 10 + 0.5.
        assertEquals(10.5, maxX, 1e-9);
    }

    @Test
    void mergeMeshOfOneVisibleMeshSkipsHiddenNodes() {
        Node root = new Scene().getRootNode();
        Node hidden = root.createChildNode("hidden", new Box().toMesh());
        hidden.setVisible(false);
        hidden.getTransform().setTranslation(10, 0, 0);
        root.createChildNode("shown", new Box().toMesh());
        Mesh merged = PolygonModifier.mergeMesh(root);
        double maxX = merged.getControlPoints().stream().mapToDouble(p -> p.x).max().getAsDouble();
        // Only the shown box at the origin counts; merging the hidden one would push the maximum
        // to 10.5.
        assertEquals(0.5, maxX, 1e-9);
    }

    @Test
    void polygonListKeepsLayoutAfterEditsThroughTheList() {
        Mesh mesh = new Mesh();
        for (int i = 0; i < 5; i++) {
            // 1.2566 is about 2π/5, spacing five points round the unit circle.
            mesh.addControlPoint(Math.cos(i * 1.2566), Math.sin(i * 1.2566), 0);
        }
        // a line appended to a list of triangles, then another triangle
        mesh.createPolygon(0, 1, 2);
        // A polygon added through the list view and one added through createPolygon must stay in
        // that order.
        mesh.getPolygons().add(new int[] {3, 4});
        mesh.createPolygon(2, 3, 4);
        assertArrayEquals(new int[] {3, 4}, mesh.getPolygons().get(1));
        assertArrayEquals(new int[] {2, 3, 4}, mesh.getPolygons().get(2));
        // removing the largest polygon, then adding a triangle, leaves a quad to triangulate
        Mesh shapes = new Mesh();
        for (int i = 0; i < 5; i++) {
            shapes.addControlPoint(Math.cos(i * 1.2566), Math.sin(i * 1.2566), 0);
        }
        shapes.createPolygon(new int[] {0, 1, 2, 3, 4});
        shapes.createPolygon(0, 1, 2, 3);
        // Dropping the pentagon leaves the quad, and the triangle is appended: 2 + 1 = 3
        // triangles.
        shapes.getPolygons().remove(0);
        shapes.createPolygon(new int[] {0, 2, 4});
        Mesh triangles = PolygonModifier.triangulate(shapes);
        assertEquals(3, triangles.getPolygonCount());
        for (int[] t : triangles.getPolygons()) {
            assertEquals(3, t.length);
        }
    }

    @Test
    void tangentsOfCoincidentCornersAreSmoothedTogether() {
        // two triangles of one square that share no control point, their UVs turned 30 degrees apart
        Mesh mesh = new Mesh();
        // Points 1 and 3 share (2, 1), and 2 and 5 share (1, 2), but each triangle has its own
        // control points.
        double[][] points = {{1, 1}, {2, 1}, {1, 2}, {2, 1}, {2, 2}, {1, 2}};
        VertexElementUV uv = mesh.createElementUV(TextureMapping.DIFFUSE, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        List<Vector2> uvs = new java.util.ArrayList<>();
        double c = Math.cos(Math.PI / 6), s = Math.sin(Math.PI / 6);
        for (int i = 0; i < points.length; i++) {
            double x = points[i][0], y = points[i][1];
            mesh.addControlPoint(x, y, 0);
            // The second triangle's UVs are its positions rotated by 30 degrees, so its raw
            // tangent direction differs from the first's.
            uvs.add(i < 3 ? new Vector2(x, y) : new Vector2(c * x + s * y, -s * x + c * y));
        }
        uv.addData(uvs);
        mesh.createPolygon(0, 1, 2);
        mesh.createPolygon(3, 4, 5);
        PolygonModifier.buildTangentBinormal(mesh);
        List<FVector4> tangents = ((VertexElementFVector) mesh.getElement(VertexElementType.TANGENT)).getData();
        // Coincident corners must end with equal tangents, so smoothing must group corners by
        // position, not only by control point index.
        for (int[] pair : new int[][] {{1, 3}, {2, 5}}) {
            FVector4 a = tangents.get(pair[0]), b = tangents.get(pair[1]);
            assertArrayEquals(new float[] {a.x, a.y, a.z}, new float[] {b.x, b.y, b.z}, 1e-6f);
        }
    }

    @Test
    void indexListSubListClearTakesAnEndIndex() {
        IndexList list = IndexList.wrap(new int[] {0, 1, 2, 3, 4, 5});
        // subList(1, 3) covers indices 1 and 2 only, end exclusive, leaving 0, 3, 4, 5.
        list.subList(1, 3).clear();
        assertEquals(List.of(0, 3, 4, 5), list);
        // removing a polygon past the first still drops just its own indices
        Mesh mesh = new Mesh();
        mesh.createPolygon(0, 1, 2);
        mesh.createPolygon(new int[] {1, 2, 3, 4});
        mesh.createPolygon(2, 3, 4);
        // Removing polygon 1, the quad, must drop its four indices and none of the triangles' on
        // either side.
        mesh.getPolygons().remove(1);
        assertEquals(2, mesh.getPolygonCount());
        assertArrayEquals(new int[] {2, 3, 4}, mesh.getPolygons().get(1));
        // 6 is the corner count of the two triangles left, 3 + 3.
        assertEquals(6, mesh.countPolygons());
    }

    @Test
    void weightListSubListClearTakesAnEndIndex() {
        WeightList list = WeightList.wrap(new double[] {0, 1, 2, 3, 4, 5});
        list.subList(1, 3).clear();
        assertEquals(List.of(0.0, 3.0, 4.0, 5.0), list);
    }

    @Test
    void arrayListsOverPrimitivesFindTheirValues() {
        List<Integer> list = new Vector3Block.ReflectArrayList<>(new int[] {1000, 7, 1000});
        // 1000 lies outside the Integer cache, so boxed copies differ by identity; these lookups
        // pass only if values are compared with equals.
        assertEquals(0, list.indexOf(1000));
        assertEquals(2, list.lastIndexOf(1000));
        assertTrue(list.contains(1000));
        Vector3Block.IntArrayList ints = new Vector3Block.IntArrayList(new int[] {1000, 7});
        assertTrue(ints.containsAll(List.of(7, 1000)));
        // containsAll ignores order and fails as soon as one value, here 8, is absent.
        assertFalse(ints.containsAll(List.of(8)));
    }

    private static void assertCounts(Mesh mesh, int polygons, int points) {
        assertEquals(polygons, mesh.getPolygonCount());
        assertEquals(points, mesh.getControlPoints().size());
    }
}
