/*
 * Tests Draco export and import by saving scenes to a JUnit temporary directory, loading them back
 * and comparing geometry within a tolerance derived from the save options' position bits.
 * Reference files from the test classpath are decoded and their per-corner UVs and colours are
 * checked against formulas keyed by a corner index. That index comes from the signs of the point's
 * coordinates. A final test overwrites an encoded byte array past its first bytes and expects the
 * decoder to fail with ImportException.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Draco: meshes at every compression level and point clouds saved and opened again; corrupted data. */
class DracoTest {
    /**
     * JUnit injects a fresh directory per test, so file names only need to be unique within one
     * test.
     */
    @TempDir
    Path dir;

    /**
     * Assumes the loaded scene has at least one child under the root; an empty scene makes get(0)
     * throw.
     */
    private static Entity firstEntity(Scene scene) {
        return scene.getRootNode().getChildNodes().get(0).getEntity();
    }

    /** Every point of actual lies within tolerance of some point of expected. */
    private static void assertNear(List<Vector4> expected, List<Vector4> actual, double tolerance) {
        // Only x, y and z are compared, and the search runs from actual to expected, so an
        // expected point with no close match is not by itself reported.
        for (Vector4 a : actual) {
            boolean found = false;
            for (Vector4 e : expected)
                found |= Math.abs(a.x - e.x) <= tolerance && Math.abs(a.y - e.y) <= tolerance && Math.abs(a.z - e.z) <= tolerance;
            assertTrue(found, "position off the original: " + a);
        }
    }

    @Test
    void meshRoundTripsAtEveryCompressionLevel() throws Exception {
        Mesh box = new Box(2, 2, 2).toMesh();
        assertNotNull(box.getElement(VertexElementType.NORMAL));
        assertNotNull(box.getElement(VertexElementType.UV));
        // The decoded count is compared with the triangulated count, so the round trip must yield
        // triangles rather than the box's original polygons.
        int triangles = PolygonModifier.triangulate(box).getPolygonCount();
        for (DracoCompressionLevel level : DracoCompressionLevel.values()) {
            Scene scene = new Scene();
            scene.getRootNode().createChildNode("box", box);
            DracoSaveOptions options = new DracoSaveOptions();
            options.setCompressionLevel(level);
            // Naming the file after the level gives each iteration its own file.
            Path file = dir.resolve(level + ".drc");
            scene.save(file.toString(), options);

            Mesh back = (Mesh) firstEntity(Scene.fromFile(file.toString()));
            assertEquals(triangles, back.getPolygonCount(), level.toString());
            // the cube spans 2 units quantized to the position bits
            double step = 2.0 / ((1 << options.getPositionBits()) - 1);
            assertNear(box.getControlPoints(), back.getControlPoints(), step);
            assertNotNull(back.getElement(VertexElementType.NORMAL));
            assertNotNull(back.getElement(VertexElementType.UV));
        }
    }

    @Test
    void pointCloudRoundTrips() throws Exception {
        PointCloud cloud = new PointCloud();
        for (int i = 0; i < 20; i++)
            cloud.getControlPoints().add(new Vector4(i * 0.5, Math.sin(i), -i, 1));
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("cloud", cloud);
        Path file = dir.resolve("cloud.drc");
        DracoSaveOptions options = new DracoSaveOptions();
        options.setPointCloud(true);
        scene.save(file.toString(), options);

        Entity back = firstEntity(Scene.fromFile(file.toString()));
        assertTrue(back instanceof PointCloud);
        PointCloud points = (PointCloud) back;
        assertEquals(20, points.getControlPoints().size());
        // The cloud's x runs 0 to 9.5 and z runs 0 to -19, a widest span of 19, so 20 is a bound
        // that keeps the step at least as large as the true quantization step.
        double step = 20.0 / ((1 << options.getPositionBits()) - 1);
        assertNear(cloud.getControlPoints(), points.getControlPoints(), step);
    }

    @Test
    void meshSavedAsPointCloudKeepsItsPositions() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh());
        Path file = dir.resolve("box-points.drc");
        DracoSaveOptions options = new DracoSaveOptions();
        options.setPointCloud(true);
        scene.save(file.toString(), options);

        PointCloud back = (PointCloud) firstEntity(Scene.fromFile(file.toString()));
        assertFalse(back.getControlPoints().isEmpty());
        // the points are sampled on the cube's faces, so each lies on a side, none at the centre
        double step = 2.0 / ((1 << options.getPositionBits()) - 1);
        for (Vector4 p : back.getControlPoints())
            assertEquals(1, Math.max(Math.abs(p.x), Math.max(Math.abs(p.y), Math.abs(p.z))), step, "point off the cube: " + p);
    }

    @Test
    void encodeWithPointCloudOptionWritesPointCloud() throws Exception {
        DracoSaveOptions options = new DracoSaveOptions();
        options.setPointCloud(true);
        Path file = dir.resolve("encoded-points.drc");
        // Encoding a bare mesh with the point-cloud option must still produce a point cloud when
        // decoded, not a mesh.
        FileFormat.DRACO.encode(new Box(2, 2, 2).toMesh(), file.toString(), options);
        assertTrue(FileFormat.DRACO.decode(file.toString()) instanceof PointCloud);
    }

    private static String resource(String name) throws Exception {
        // Converting the resource URI to a Path works only when resources sit on the file system;
        // inside a jar, Path.of would fail.
        return Path.of(DracoTest.class.getResource("/" + name).toURI()).toString();
    }

    /** Point i of the cube in the resources' Draco files: x, y, z take bits 0, 1, 2 of i (the README beside them). */
    private static int cubePoint(Vector4 v) {
        // Positive x, y and z set 1, 2 and 4. For example, (1, -1, 1) gives 1 | 0 | 4 = 5.
        return (v.x > 0 ? 1 : 0) | (v.y > 0 ? 2 : 0) | (v.z > 0 ? 4 : 0);
    }

    @Test
    void referenceUvsPredictedFrom16BitPositions() throws Exception {
        // written by the reference encoder: positions at 16 bits, UVs predicted from them
        Mesh mesh = (Mesh) FileFormat.DRACO.decode(resource("cube-uv-pos16.drc"));
        VertexElementUV uv = (VertexElementUV) mesh.getElement(VertexElementType.UV);
        // k walks every polygon corner in order, since the UVs are indexed per corner rather than
        // per control point.
        int k = 0;
        for (int[] polygon : mesh.getPolygons())
            for (int p : polygon) {
                int i = cubePoint(mesh.getControlPoints().get(p));
                FVector4 t = uv.getData().get(uv.getIndices().get(k++));
                // For point 5, u = 0.05 + 0.55 % 0.9 = 0.60 and v = 0.9 - 0.35 % 0.85 = 0.55.
                assertEquals(0.05 + (0.11 * i) % 0.9, t.x, 1e-3, "u of point " + i);
                assertEquals(0.9 - (0.07 * i) % 0.85, t.y, 1e-3, "v of point " + i);
            }
        // The assertion fixes the file's total at 36 corners.
        assertEquals(36, k);
    }

    @Test
    void referenceByteColoursComeInAsFractions() throws Exception {
        // written by the reference encoder: colours as normalized unsigned bytes
        Mesh mesh = (Mesh) FileFormat.DRACO.decode(resource("cube-rgb8.drc"));
        VertexElementFVector colors = (VertexElementFVector) mesh.getElement(VertexElementType.VERTEX_COLOR);
        int k = 0;
        for (int[] polygon : mesh.getPolygons())
            for (int p : polygon) {
                int i = cubePoint(mesh.getControlPoints().get(p));
                FVector4 c = colors.getData().get(colors.getIndices().get(k++));
                // For point 5: red (20 + 145) % 256 = 165, green 200 - 115 = 85, blue 312 % 256 =
                // 56, each divided by 255.
                assertEquals((20 + 29 * i) % 256 / 255.0, c.x, 1e-6, "red of point " + i);
                assertEquals((200 - 23 * i) % 256 / 255.0, c.y, 1e-6, "green of point " + i);
                assertEquals((7 + 61 * i) % 256 / 255.0, c.z, 1e-6, "blue of point " + i);
            }
        assertEquals(36, k);
    }

    @Test
    void corruptedDataEndsInImportException() throws Exception {
        // Encoding without a path returns the bytes directly, so the data can be altered in
        // memory.
        byte[] data = FileFormat.DRACO.encode(new Box(1, 1, 1).toMesh());
        // keep the header, scramble the body
        for (int i = 11; i < data.length; i++)
            data[i] = (byte) (0xA5 ^ i);
        // Any failure other than ImportException, such as an index or array error leaking out,
        // makes this assertion fail.
        assertThrows(ImportException.class, () -> FileFormat.DRACO.decode(data));
    }
}
