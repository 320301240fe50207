/*
 * Checks the PLY, XYZ and PCD readers and writers in three ways: saving scenes built in memory and
 * reading them back, reading hand-made text and binary files whose format must be found from their
 * content, and reading damaged files that must fail with ImportException. Every test writes into
 * the per-test temporary directory, either through the write helper or through dir.resolve. Scenes
 * come from cloudScene or are built by hand, and results are compared through firstGeometry and
 * assertSamePoints. The PLY saves switch coordinate flipping off wherever exact values are
 * compared, so points come back as they were written.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** PLY, XYZ and PCD: round trips of scenes built in code, hand-written files, damaged files. */
class PlyXyzPcdTest {
    /**
     * JUnit creates a fresh temporary directory for each test and sets this field before the test
     * runs, so file names may repeat across tests.
     */
    @TempDir
    Path dir;

    /**
     * Builds three points with w of 1, mixed signs and fractional parts, held by one child of the
     * root, so a round trip exercises both sign and fraction handling.
     */
    private static Scene cloudScene() {
        PointCloud pc = new PointCloud();
        pc.getControlPoints().add(new Vector4(1.5, -2, 3, 1));
        pc.getControlPoints().add(new Vector4(-4, 5.25, 0.5, 1));
        pc.getControlPoints().add(new Vector4(0, 0, -7, 1));
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("cloud", pc);
        return scene;
    }

    /**
     * Looks only at the root's direct children and returns the first entity that is a Geometry, or
     * null when there is none; deeper nodes are not searched.
     */
    private static Geometry firstGeometry(Scene scene) {
        for (Node node : scene.getRootNode().getChildNodes())
            if (node.getEntity() instanceof Geometry)
                return (Geometry) node.getEntity();
        return null;
    }

    /**
     * A size mismatch fails first; after that, x, y and z of each pair are compared within 1e-5,
     * so w is ignored and small rounding from text or float storage passes.
     */
    private static void assertSamePoints(List<Vector4> expected, List<Vector4> actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            assertEquals(expected.get(i).x, actual.get(i).x, 1e-5);
            assertEquals(expected.get(i).y, actual.get(i).y, 1e-5);
            assertEquals(expected.get(i).z, actual.get(i).z, 1e-5);
        }
    }

    /**
     * Writes raw bytes under the temporary directory and returns the path, letting a test pick an
     * extension that says nothing about the real format.
     */
    private Path write(String name, byte[] data) throws Exception {
        Path file = dir.resolve(name);
        Files.write(file, data);
        return file;
    }

    @Test
    void plyMeshAndPointCloudRoundTripInAsciiAndBinary() throws Exception {
        // Box(2, 2, 2) turned into a mesh supplies the points and polygons that the PLY mesh path
        // must keep in both encodings.
        Mesh box = new Box(2, 2, 2).toMesh();
        Scene meshScene = new Scene();
        meshScene.getRootNode().createChildNode("box", box);
        Scene cloud = cloudScene();
        List<Vector4> cloudPoints = firstGeometry(cloud).getControlPoints();
        // The same two scenes are saved once as ASCII and once as binary; the content type in each
        // file name keeps the two runs' files apart.
        for (FileContentType type : new FileContentType[] {FileContentType.ASCII, FileContentType.BINARY}) {
            PlySaveOptions options = new PlySaveOptions(type);
            // With flipping off, the points must come back with their original coordinates.
            options.setFlipCoordinate(false);
            String file = dir.resolve("mesh" + type + ".ply").toString();
            meshScene.save(file, options);
            assertEquals(FileFormat.PLY, FileFormat.detect(file));
            Mesh back = (Mesh) firstGeometry(Scene.fromFile(file));
            assertSamePoints(box.getControlPoints(), back.getControlPoints());
            assertEquals(box.getPolygonCount(), back.getPolygonCount());
            // Only the first polygon's index array is compared, on top of the polygon count.
            assertArrayEquals(box.getPolygons().get(0), back.getPolygons().get(0));

            PlySaveOptions cloudOptions = new PlySaveOptions(type);
            cloudOptions.setFlipCoordinate(false);
            // The cloud is saved with the point-cloud option, and the file must read back as a
            // PointCloud rather than a Mesh.
            cloudOptions.setPointCloud(true);
            String cloudFile = dir.resolve("cloud" + type + ".ply").toString();
            cloud.save(cloudFile, cloudOptions);
            Geometry points = firstGeometry(Scene.fromFile(cloudFile));
            assertTrue(points instanceof PointCloud);
            assertSamePoints(cloudPoints, points.getControlPoints());
        }
    }

    @Test
    void plyFormatEncodesAndDecodesOneEntity() throws Exception {
        Mesh box = new Box(2, 2, 2).toMesh();
        String file = dir.resolve("encoded.ply").toString();
        // encode and decode work on a single entity, with no Scene or Node around it.
        FileFormat.PLY.encode(box, file);
        Geometry back = FileFormat.PLY.decode(file);
        assertSamePoints(box.getControlPoints(), back.getControlPoints());
        assertEquals(box.getPolygonCount(), ((Mesh) back).getPolygonCount());
    }

    @Test
    void asciiPlyKeepsDecimalPointsUnderACommaLocale() throws Exception {
        // The previous default locale is saved here and restored in finally, so the German setting
        // cannot leak into later tests.
        java.util.Locale before = java.util.Locale.getDefault();
        // The German locale formats decimals with a comma, so a writer that used the default
        // locale would emit 1,500000 instead of the expected line.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            PlySaveOptions options = new PlySaveOptions(FileContentType.ASCII);
            options.setFlipCoordinate(false);
            options.setPointCloud(true);
            Path file = dir.resolve("comma.ply");
            cloudScene().save(file.toString(), options);
            String text = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII);
            // The first point (1.5, -2, 3) must appear on a line of its own, with six decimals and
            // no fourth value for w.
            assertTrue(text.contains("\n1.500000 -2.000000 3.000000\n"), text);
        } finally {
            java.util.Locale.setDefault(before);
        }
    }

    @Test
    void xyzAndPcdPointCloudsRoundTrip() throws Exception {
        Scene scene = cloudScene();
        List<Vector4> expected = firstGeometry(scene).getControlPoints();
        int n = 0;
        // Each format is named on both save and load because the .dat extension gives nothing
        // away; n keeps the three files apart.
        for (FileFormat format : new FileFormat[] {FileFormat.XYZ, FileFormat.PCD, FileFormat.PCD_BINARY}) {
            String file = dir.resolve("cloud" + n++ + ".dat").toString();
            scene.save(file, format);
            Geometry back = firstGeometry(Scene.fromFile(file, format));
            assertTrue(back instanceof PointCloud);
            assertSamePoints(expected, back.getControlPoints());
        }
    }

    @Test
    void handWrittenFilesAreDetectedByContentAndRead() throws Exception {
        // A tetrahedron with two triangles, written as ASCII PLY under a .dat name, so detect can
        // recognise PLY only from the header text.
        Path ply = write("tetra.dat", ("ply\nformat ascii 1.0\ncomment hand written\nelement vertex 4\n"
                + "property float x\nproperty float y\nproperty float z\n"
                + "element face 2\nproperty list uchar int vertex_indices\nend_header\n"
                + "0 0 0\n1 0 0\n0 1 0\n0 0 1\n3 0 1 2\n3 0 1 3\n").getBytes(StandardCharsets.US_ASCII));
        assertEquals(FileFormat.PLY, FileFormat.detect(ply.toString()));
        // No format is passed on load, so reading also relies on detection by content.
        Mesh tetra = (Mesh) firstGeometry(Scene.fromFile(ply.toString()));
        assertEquals(4, tetra.getControlPoints().size());
        // The second face is written as 3 0 1 3; the leading count is consumed and must not be
        // stored as an index.
        assertArrayEquals(new int[] {0, 1, 3}, tetra.getPolygons().get(1));

        // Big-endian binary body: three int16 positions and one triangle.
        byte[] header = ("ply\nformat binary_big_endian 1.0\nelement vertex 3\nproperty short x\nproperty short y\n"
                + "property short z\nelement face 1\nproperty list uchar uint vertex_indices\nend_header\n")
                .getBytes(StandardCharsets.US_ASCII);
        // Sizing: nine 2-byte shorts give 18 bytes for the three vertices, and one count byte plus
        // three 4-byte uints give 13 bytes for the face. ByteBuffer is big-endian by default,
        // which matches the header.
        ByteBuffer body = ByteBuffer.allocate(header.length + 18 + 13).put(header);
        body.putShort((short) 1).putShort((short) 2).putShort((short) 3).putShort((short) -4).putShort((short) 5)
                .putShort((short) 6).putShort((short) 7).putShort((short) 8).putShort((short) 9);
        body.put((byte) 3).putInt(2).putInt(1).putInt(0);
        Mesh tri = (Mesh) firstGeometry(Scene.fromFile(write("tri.dat", body.array()).toString()));
        // Vertex 1 is (-4, 5, 6), so the int16 values must be read as signed.
        assertEquals(-4, tri.getControlPoints().get(1).x, 0);
        // The face's index order 2 1 0 must be kept exactly as written.
        assertArrayEquals(new int[] {2, 1, 0}, tri.getPolygons().get(0));

        // A comment line, then one line separated by spaces and one separated by commas with an
        // exponent; 6e1 must parse to 60.
        Path xyz = write("points.dat", "# two points\n1 2 3\n-4.5, 5, 6e1\n".getBytes(StandardCharsets.US_ASCII));
        assertEquals(FileFormat.XYZ, FileFormat.detect(xyz.toString()));
        List<Vector4> xyzPoints = firstGeometry(Scene.fromFile(xyz.toString())).getControlPoints();
        assertEquals(2, xyzPoints.size());
        assertEquals(60, xyzPoints.get(1).z, 1e-9);

        // An ASCII PCD with an unsigned rgb field after x, y and z; the positions become control
        // points and rgb becomes a vertex colour element.
        Path pcd = write("scan.dat", ("# .PCD v0.7 - Point Cloud Data file format\nVERSION 0.7\nFIELDS x y z rgb\n"
                + "SIZE 4 4 4 4\nTYPE F F F U\nCOUNT 1 1 1 1\nWIDTH 3\nHEIGHT 1\nVIEWPOINT 0 0 0 1 0 0 0\n"
                + "POINTS 3\nDATA ascii\n0 0 0 16711680\n1 0 0 65280\n0 1 0 255\n").getBytes(StandardCharsets.US_ASCII));
        assertEquals(FileFormat.PCD, FileFormat.detect(pcd.toString()));
        PointCloud scan = (PointCloud) firstGeometry(Scene.fromFile(pcd.toString()));
        assertEquals(1, scan.getControlPoints().get(1).x, 0);
        VertexElementVertexColor colors = (VertexElementVertexColor) scan.getElement(VertexElementType.VERTEX_COLOR);
        // Only two channels are checked: the first point's x channel and the third point's z
        // channel must each be at full value 1.
        assertEquals(1f, colors.getData().get(0).x, 0);
        assertEquals(1f, colors.getData().get(2).z, 0);
    }

    @Test
    void pcdFieldOfTwoValuesKeepsTheNextPointsInStep() throws Exception {
        // Field h has COUNT 2, so every point holds five values: x, y, z and two values of h.
        String header = "VERSION 0.7\nFIELDS x y z h\nSIZE 4 4 4 4\nTYPE F F F F\nCOUNT 1 1 1 2\nWIDTH 2\nHEIGHT 1\n"
                + "VIEWPOINT 0 0 0 1 0 0 0\nPOINTS 2\n";
        Path ascii = write("pair.pcd", (header + "DATA ascii\n1 2 3 8 9\n4 5 6 8 9\n").getBytes(StandardCharsets.US_ASCII));
        byte[] head = (header + "DATA binary\n").getBytes(StandardCharsets.US_ASCII);
        // The binary body is little-endian here; its 40 bytes are two points of five 4-byte
        // floats.
        ByteBuffer body = ByteBuffer.allocate(head.length + 40).order(java.nio.ByteOrder.LITTLE_ENDIAN).put(head);
        body.putFloat(1).putFloat(2).putFloat(3).putFloat(8).putFloat(9).putFloat(4).putFloat(5).putFloat(6).putFloat(8).putFloat(9);
        Path binary = write("pair-binary.pcd", body.array());
        // Both encodings must give (1, 2, 3) and (4, 5, 6). If only one value of h were consumed,
        // the second point would be read as 9, 4, 5.
        for (Path file : new Path[] {ascii, binary}) {
            List<Vector4> points = firstGeometry(Scene.fromFile(file.toString(), FileFormat.PCD)).getControlPoints();
            assertSamePoints(List.of(new Vector4(1, 2, 3), new Vector4(4, 5, 6)), points);
        }
    }

    @Test
    void flippedPlyTurnsPointsAndNormalsOnce() throws Exception {
        // Each vertex holds a position and a normal of (0, 0, -1), and one triangle uses all three
        // vertices.
        Path ply = write("flip.ply", ("ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\nproperty float y\n"
                + "property float z\nproperty float nx\nproperty float ny\nproperty float nz\n"
                + "element face 1\nproperty list uchar int vertex_indices\nend_header\n"
                + "1 2 3 0 0 -1\n0 0 0 0 0 -1\n1 0 0 0 0 -1\n3 0 1 2\n").getBytes(StandardCharsets.US_ASCII));
        PlyLoadOptions options = new PlyLoadOptions();
        // Flipping is requested on load, so the reader itself converts points and normals.
        options.setFlipCoordinateSystem(true);
        Scene scene = new Scene();
        scene.open(ply.toString(), options);
        Mesh mesh = (Mesh) firstGeometry(scene);
        Vector4 p = mesh.getControlPoints().get(0);
        // The point (1, 2, 3) comes back as (-1, 3, 2): x is negated, and y and z swap places.
        assertEquals(-1, p.x, 1e-6);
        assertEquals(3, p.y, 1e-6);
        assertEquals(2, p.z, 1e-6);
        FVector4 n = ((VertexElementNormal) mesh.getElement(VertexElementType.NORMAL)).getData().get(0);
        // The normal (0, 0, -1) goes through the same map once and becomes (0, -1, 0); a second
        // application would bring z back to -1.
        assertEquals(-1, n.y, 1e-6);
        assertEquals(0, n.z, 1e-6);
    }

    @Test
    void loneMeshIsPlacedByItsNode() throws Exception {
        Mesh mesh = new Mesh();
        mesh.getControlPoints().add(new Vector4(0, 0, 0));
        mesh.getControlPoints().add(new Vector4(1, 0, 0));
        mesh.getControlPoints().add(new Vector4(0, 1, 0));
        mesh.createPolygon(0, 1, 2);
        // Normals are mapped per control point with direct reference, one (0, 0, 1) for each of
        // the three points.
        VertexElement ne = mesh.createElement(VertexElementType.NORMAL, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        for (int i = 0; i < 3; i++)
            ((VertexElementNormal) ne).getData().add(new FVector4(0, 0, 1, 0));
        Scene scene = new Scene();
        // The node moves by (3, 1, -2), turns 90 degrees about y and scales by 1.5; the saved
        // points must carry all three.
        scene.getRootNode().createChildNode("plate", mesh).getTransform()
                .setTranslation(3, 1, -2).setEulerAngles(0, 90, 0).setScale(1.5, 1.5, 1.5);
        PlySaveOptions options = new PlySaveOptions(FileContentType.ASCII);
        options.setFlipCoordinate(false);
        String file = dir.resolve("placed.ply").toString();
        scene.save(file, options);
        Mesh back = (Mesh) firstGeometry(Scene.fromFile(file));
        // Traced: (1, 0, 0) scales to (1.5, 0, 0), turns to (0, 0, -1.5) and moves to (3, 1,
        // -3.5). Likewise (0, 1, 0) becomes (0, 1.5, 0) and then (3, 2.5, -2).
        assertSamePoints(List.of(new Vector4(3, 1, -2), new Vector4(3, 1, -3.5), new Vector4(3, 2.5, -2)), back.getControlPoints());
        FVector4 n = ((VertexElementNormal) back.getElement(VertexElementType.NORMAL)).getData().get(0);
        // The normal (0, 0, 1) turns with the node to (1, 0, 0); the translation does not move it.
        assertEquals(1, n.x, 1e-5, n.toString());
        assertEquals(0, n.z, 1e-5, n.toString());
        // The scene's own mesh is left as it was.
        assertEquals(1, mesh.getControlPoints().get(1).x, 0);
        assertEquals(1, ((VertexElementNormal) ne).getData().get(0).z, 0);
    }

    @Test
    void malformedFilesEndInImportException() throws Exception {
        // Three vertices are declared but the body holds a single value, so the reader runs out of
        // data.
        Path ply = write("short.ply", "ply\nformat ascii 1.0\nelement vertex 3\nproperty float x\nend_header\n1\n"
                .getBytes(StandardCharsets.US_ASCII));
        assertThrows(ImportException.class, () -> Scene.fromFile(ply.toString(), FileFormat.PLY));
        // The first line holds only two numbers.
        Path xyz = write("bad.xyz", "1 2\n3 4 5\n".getBytes(StandardCharsets.US_ASCII));
        assertThrows(ImportException.class, () -> Scene.fromFile(xyz.toString(), FileFormat.XYZ));
        // The PCD header gives version .7 and sizes for three fields, with no FIELDS, POINTS or
        // DATA line.
        Path pcd = write("bad.pcd", "VERSION .7\nSIZE 4 4 4\n".getBytes(StandardCharsets.US_ASCII));
        assertThrows(ImportException.class, () -> Scene.fromFile(pcd.toString(), FileFormat.PCD));
    }
}
