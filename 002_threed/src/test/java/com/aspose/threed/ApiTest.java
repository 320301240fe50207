/*
 * Exercises the library's public API end to end: mesh splitting, scaling, transforming and tangent
 * building, vertex element lists, primitive shapes, watermark encoding and decoding, file systems
 * that supply a texture to a USDZ save, TGA decoding, and glTF and PCD round trips through
 * in-memory streams. Each test builds its own scene or mesh, two of them through the twoQuads
 * helper, so the tests share no data. The only shared setup is the trial switch set once before
 * any test runs, plus a temporary directory that JUnit injects into each test. The entry helper
 * reads a named member out of saved zip bytes so that USDZ output can be inspected.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.EventCallback;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.MulticastEvent;
import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Mesh tools, watermarks, file systems and point clouds through the public API. */
class ApiTest {
    /**
     * JUnit injects a fresh directory for each test. Only the file-system test uses it, to hold
     * the texture that the local file system serves.
     */
    @TempDir
    Path dir;

    /**
     * Runs once, before any test in the class, so every later test already runs with the setting
     * in place.
     */
    @BeforeAll
    static void evaluationMode() {
        // unlicensed, an optimized mesh is marked and throws unless the caller suppresses that
        TrialException.setSuppressTrialException(true);
    }

    /** Two quads side by side, the first with material 0 and the second with material 1. */
    private static Mesh twoQuads() {
        // Each call returns a new mesh, so a test may change the result without affecting another
        // test.
        Mesh mesh = new Mesh();
        // i % 3 gives x in 0..2 and i / 3 gives y in 0..1, which makes a 3 x 2 grid; for example,
        // i = 4 gives (1, 1, 0).
        for (int i = 0; i < 6; i++)
            mesh.addControlPoint(i % 3, i / 3, 0);
        // The two quads share the edge between points 1 and 4: the first covers x 0..1 and the
        // second covers x 1..2.
        mesh.createPolygon(0, 1, 4, 3);
        mesh.createPolygon(1, 2, 5, 4);
        // With POLYGON mapping and INDEX reference there is one material index per polygon, stored
        // in polygon order.
        VertexElementMaterial mat = (VertexElementMaterial) mesh.createElement(VertexElementType.MATERIAL, MappingMode.POLYGON, ReferenceMode.INDEX);
        mat.getIndices().add(0);
        mat.getIndices().add(1);
        return mesh;
    }

    @Test
    void splitMeshByEachPolicy() {
        Mesh[] cloned = PolygonModifier.splitMesh(twoQuads(), SplitMeshPolicy.CLONE_DATA);
        assertEquals(2, cloned.length);
        assertEquals(6, cloned[1].getControlPoints().size(), "every part keeps all points");
        Mesh[] compact = PolygonModifier.splitMesh(twoQuads(), SplitMeshPolicy.COMPACT_DATA);
        assertEquals(2, compact.length);
        assertEquals(4, compact[1].getControlPoints().size(), "a part keeps only the points it uses");
        // The second part's first polygon uses original points 1, 2, 5 and 4, renumbered into
        // 0..3. Its second corner must still land on original point 2, which has x = 2.
        assertEquals(2, compact[1].getControlPoints().get(compact[1].getPolygons().get(0)[1]).x, 1e-9);

        Scene scene = new Scene();
        Node node = scene.getRootNode().createChildNode("quads", twoQuads());
        node.getMaterials().add(new LambertMaterial("a"));
        node.getMaterials().add(new LambertMaterial("b"));
        // Afterwards the node holds no entity and has one child per material. The second child
        // carries "b" because quad 1 used index 1.
        PolygonModifier.splitMesh(node, SplitMeshPolicy.COMPACT_DATA, true);
        assertTrue(node.getEntities().isEmpty());
        assertEquals(2, node.getChildNodes().size());
        assertEquals("b", node.getChildNodes().get(1).getMaterial().getName());

        // a negative material index splits as material 0, together with its per-corner normals
        Mesh negative = twoQuads();
        negative.getElement(VertexElementType.MATERIAL).setIndices(new int[] {-1, 1});
        VertexElementNormal normals = (VertexElementNormal) negative.createElement(VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
        // There are eight per-corner normals, four per quad in corner order: +z for the first quad
        // and -z for the second.
        for (int i = 0; i < 8; i++)
            normals.getData().add(new FVector4(0, 0, i < 4 ? 1 : -1, 0));
        Mesh[] parts = PolygonModifier.splitMesh(negative, SplitMeshPolicy.CLONE_DATA);
        assertEquals(2, parts.length);
        // Even with CLONE_DATA, per-corner data is divided by polygon, so part 0 keeps only the
        // first quad's four +z normals.
        List<FVector4> firstNormals = ((VertexElementNormal) parts[0].getElement(VertexElementType.NORMAL)).getData();
        assertEquals(4, firstNormals.size());
        assertEquals(1, firstNormals.get(0).z, 1e-9);
    }

    @Test
    void scaleAndTransformMoveControlPoints() {
        Scene scene = new Scene();
        Mesh box = new Box().toMesh();
        // one mesh shared by two nodes is changed once
        scene.getRootNode().createChildNode("a", box);
        scene.getRootNode().createChildNode("b", box);
        // The box spans -0.5..0.5, so scaling by (2, 4, 6) moves its maximum to (1, 2, 3). If the
        // shared mesh were scaled once per node, the maximum would be (2, 8, 18).
        PolygonModifier.scale(scene, new Vector3(2, 4, 6));
        BoundingBox bb = box.getBoundingBox();
        assertEquals(new Vector3(1, 2, 3).toString(), bb.getMaximum().toString());
        // Translating by 10 in x moves the maximum x from 1 to 11.
        PolygonModifier.applyTransform(scene.getRootNode(), Matrix4.translate(10, 0, 0));
        assertEquals(11, box.getBoundingBox().getMaximum().x, 1e-9);
    }

    @Test
    void tangentsAndBinormalsArePerpendicularToNormals() {
        Mesh box = new Box().toMesh();
        PolygonModifier.buildTangentBinormal(box);
        List<FVector4> normals = ((VertexElementNormal) box.getElement(VertexElementType.NORMAL)).getData();
        List<FVector4> tangents = ((VertexElementTangent) box.getElement(VertexElementType.TANGENT)).getData();
        List<FVector4> binormals = ((VertexElementBinormal) box.getElement(VertexElementType.BINORMAL)).getData();
        // The test expects one tangent per control point, indexed in step with the normals.
        assertEquals(box.getControlPoints().size(), tangents.size());
        for (int i = 0; i < tangents.size(); i++) {
            FVector4 n = normals.get(i), t = tangents.get(i), b = binormals.get(i);
            // The dot products must vanish within 1e-5, and the tangent's squared length must be 1
            // within 1e-4.
            assertEquals(0, n.x * t.x + n.y * t.y + n.z * t.z, 1e-5);
            assertEquals(0, n.x * b.x + n.y * b.y + n.z * b.z, 1e-5);
            assertEquals(1, t.x * t.x + t.y * t.y + t.z * t.z, 1e-4);
        }
    }

    @Test
    void elementDataKeepsExactlyTheVectorsWritten() {
        Mesh mesh = new Mesh();
        List<FVector4> data = ((VertexElementNormal) mesh.createElement(VertexElementType.NORMAL, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT)).getData();
        data.add(new FVector4(1, 2, 3, 4));
        data.add(new FVector4(5, 6, 7, 8));
        data.add(new FVector4(1, 2, 3, 4));
        // Removing index 2 before index 1 keeps the second index from shifting, which leaves only
        // the first vector.
        data.remove(2);
        data.remove(1);
        // vectors with zero z or w are added, set and inserted over slots that held other values
        data.add(new FVector4(2, 2, 0, 0));
        data.add(new FVector4(3, 3, 3, 0));
        data.set(0, new FVector4(9, 9, 0, 0));
        data.add(2, new FVector4(1, 1, 0, 0));
        data.add(new FVector4(5, 6, 7, 8));
        data.set(4, new FVector4(4, 4, 4, 0));
        assertEquals(List.of(new FVector4(9, 9, 0, 0), new FVector4(2, 2, 0, 0), new FVector4(1, 1, 0, 0),
                new FVector4(3, 3, 3, 0), new FVector4(4, 4, 4, 0)), data);
    }

    @Test
    void optimizeManifoldAndEdges() {
        // a box whose faces do not share points: optimize welds them, both are closed, one open face is not
        Mesh box = new Box().toMesh();
        assertTrue(box.isManifold());
        Mesh face = new Mesh();
        face.addControlPoint(0, 0, 0);
        face.addControlPoint(1, 0, 0);
        face.addControlPoint(0, 1, 0);
        // In a single triangle each edge is used by only one face, so it cannot be closed.
        face.createPolygon(0, 1, 2);
        assertFalse(face.isManifold());
        Mesh welded = box.optimize(true);
        // After welding, the box has its eight corners and six faces.
        assertEquals(8, welded.getControlPoints().size());
        assertEquals(6, welded.getPolygonCount());
        assertTrue(welded.isManifold());

        box.getEdges().add(3);
        // The edge list holds plain integers, and the clone must carry it over.
        assertEquals(List.of(3), box.clone().getEdges());
    }

    @Test
    void primitivesPlanePyramidDish() {
        Plane plane = new Plane();
        plane.setLength(4);
        plane.setWidth(2);
        plane.setLengthSegments(2);
        plane.setWidthSegments(3);
        Mesh grid = plane.toMesh();
        // 2 length segments x 3 width segments give 6 quads, and (2 + 1) x (3 + 1) gives 12
        // points.
        assertEquals(6, grid.getPolygonCount());
        assertEquals(12, grid.getControlPoints().size());
        // With the default up vector, the length of 4 runs along z centred on 0, so the maximum z
        // is 2.
        assertEquals(2, grid.getBoundingBox().getMaximum().z, 1e-9);
        plane.setUp(new Vector3(0, 0, 1));
        BoundingBox upZ = plane.toMesh().getBoundingBox();
        // With up along z the plane lies flat at z = 0, and its length of 4 now spans y.
        assertEquals(0, upZ.getMaximum().z, 1e-9);
        assertEquals(4, upZ.getMaximum().y - upZ.getMinimum().y, 1e-9);

        Mesh pyramid = new Pyramid().toMesh();
        // The default pyramid has four sides and a base on five points.
        assertEquals(5, pyramid.getPolygonCount());
        assertEquals(5, pyramid.getControlPoints().size());
        assertTrue(pyramid.isManifold());
        Mesh frustum = new Pyramid(4, 4, 2, 2, 3).toMesh();
        // With these arguments the mesh gains a sixth face and reaches y = 1.5.
        assertEquals(6, frustum.getPolygonCount());
        assertEquals(1.5, frustum.getBoundingBox().getMaximum().y, 1e-9);
        // one normal per face, pointing away from the centre
        List<FVector4> normals = ((VertexElementNormal) frustum.getElement(VertexElementType.NORMAL)).getData();
        for (int i = 0; i < 6; i++) {
            Vector4 c = frustum.getControlPoints().get(frustum.getPolygons().get(i)[0]);
            // A positive dot product between a face's normal and one of its points means the
            // normal points away from the origin.
            assertTrue(normals.get(i).x * c.x + normals.get(i).y * c.y + normals.get(i).z * c.z > 0);
        }

        Mesh dish = new Dish("d", 2, 1, 8, 4).toMesh();
        // 32 polygons is 8 x 4, the product of the last two constructor arguments.
        assertEquals(32, dish.getPolygonCount());
        BoundingBox db = dish.getBoundingBox();
        assertEquals(1, db.getMaximum().y, 1e-9);
        assertEquals(0, db.getMinimum().y, 1e-9);
        assertEquals(2, db.getMaximum().z, 1e-9);

        // each side quad of a cylinder spans one height segment, rows run from top to bottom
        Mesh cylinder = new Cylinder(1, 1, 4, 8, 4, true).toMesh();
        for (int[] polygon : cylinder.getPolygons()) {
            // Starting top at the lowest value and bottom at the highest lets the first point set
            // both.
            double top = -Double.MAX_VALUE, bottom = Double.MAX_VALUE;
            for (int index : polygon) {
                top = Math.max(top, cylinder.getControlPoints().get(index).y);
                bottom = Math.min(bottom, cylinder.getControlPoints().get(index).y);
            }
            // Every polygon of the mesh is checked, so any polygon that does not span exactly 1 in
            // y fails the test.
            assertEquals(1, top - bottom, 1e-9);
        }

        // a turned box is bounded by all eight of its corners
        Node turned = new Scene().getRootNode().createChildNode("box", new Box(2, 2, 2));
        turned.getTransform().setEulerAngles(0, 45, 0);
        // Turning a corner that has x and z of magnitude 1 by 45 degrees about y gives an x of
        // magnitude sqrt(2), about 1.414.
        assertEquals(-Math.sqrt(2), turned.getBoundingBox().getMinimum().x, 1e-9);
    }

    @Test
    void watermarkWithAndWithoutPassword() throws Exception {
        Mesh box = new Box().toMesh();
        Mesh marked = Watermark.encodeWatermark(box, "made here");
        assertEquals("made here", Watermark.decodeWatermark(marked));
        // The unmarked input decodes to null, which shows the encoder returned a new mesh and left
        // the box untouched.
        assertNull(Watermark.decodeWatermark(box));

        Mesh locked = Watermark.encodeWatermark(box, "secret", "pw");
        assertEquals("secret", Watermark.decodeWatermark(locked, "pw"));
        // Both a missing password and a wrong password raise SecurityException.
        assertThrows(SecurityException.class, () -> Watermark.decodeWatermark(locked));
        assertThrows(SecurityException.class, () -> Watermark.decodeWatermark(locked, "wrong"));
    }

    @Test
    void watermarkKeepsEachCornersUvAndNormal() throws Exception {
        // 162 triangles hold the 88 payload bits, so no triangle is split; each corner's uv index and
        // normal name its own control point. Corners 1 and 10 of the second triangle are as near to
        // point 0, so the marking starts again from the first triangle, already turned once.
        Mesh grid = new Mesh();
        // These lines build a 10 x 10 grid: i % 10 is x and i / 10 is y.
        for (int i = 0; i < 100; i++)
            grid.addControlPoint(i % 10, i / 10, 0);
        // a runs over rows 0..8 and the a % 10 test skips column 9, leaving 9 x 9 = 81 cells of
        // two triangles each, 162 in all.
        for (int a = 0; a < 89; a++)
            if (a % 10 != 9) {
                grid.createPolygon(a, a + 1, a + 10);
                grid.createPolygon(a + 1, a + 11, a + 10);
            }
        VertexElementUV uv = grid.createElementUV(TextureMapping.DIFFUSE, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
        VertexElementFVector normal = (VertexElementFVector) grid.createElement(VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
        // The flat list of corner point indices, in polygon order. Each corner's uv index and
        // normal x are set to its own point index so that the later checks can spot any mix-up.
        for (int c : grid.polygons.indices) {
            uv.getIndices().add(c);
            normal.getData().add(new FVector4(c, 0, 0, 0));
        }
        Mesh marked = Watermark.encodeWatermark(grid, "a");
        assertEquals("a", Watermark.decodeWatermark(marked));
        List<Integer> uvs = marked.getElement(VertexElementType.UV).getIndices();
        VertexElementFVector normals = (VertexElementFVector) marked.getElement(VertexElementType.NORMAL);
        for (int c = 0; c < marked.polygons.indices.size(); c++) {
            assertEquals(marked.polygons.indices.get(c), uvs.get(c), "uv of corner " + c);
            assertEquals(marked.polygons.indices.get(c), (int) normals.getData().get(c).x, "normal of corner " + c);
        }
    }

    @Test
    void watermarkLeavesAnAllTriangleInputAsItWas() throws Exception {
        Mesh triangle = new Mesh();
        triangle.addControlPoint(0, 0, 0);
        triangle.addControlPoint(1, 0, 0);
        triangle.addControlPoint(0, 1, 0);
        triangle.createPolygon(0, 1, 2);
        Mesh marked = Watermark.encodeWatermark(triangle, "a");
        assertEquals("a", Watermark.decodeWatermark(marked));
        // The input still has 3 points and 1 polygon, so any change happened on a copy.
        assertEquals(3, triangle.getControlPoints().size());
        assertEquals(1, triangle.getPolygonCount());
    }

    @Test
    void externalTextureIsFoundThroughEachFileSystem() throws Exception {
        // The same bytes are written to disk, zipped and put in a map, so each file system serves
        // identical content.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        Files.write(dir.resolve("tex.png"), png);
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        // Closing the zip stream through try-with-resources finishes the archive before
        // toByteArray reads it.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("tex.png"));
            out.write(png);
        }
        HashMap<String, MemoryStream> files = new HashMap<>();
        files.put("tex.png", new MemoryStream(png));
        // The dummy system sits at index 3, and the assertion below compares against it by
        // reference.
        FileSystem[] systems = {FileSystem.createLocalFileSystem(dir.toString()), FileSystem.createMemoryFileSystem(files),
                FileSystem.createZipFileSystem(new MemoryStream(zip.toByteArray())), FileSystem.createDummyFileSystem()};
        for (FileSystem fs : systems) {
            Scene scene = new Scene();
            LambertMaterial mat = new LambertMaterial("m");
            Texture tex = new Texture();
            tex.setFileName("tex.png");
            mat.setTexture("DiffuseColor", tex);
            scene.getRootNode().createChildNode("box", new Box().toMesh()).setMaterial(mat);
            // A USDZ file is a zip, so the helper can pull the stored texture straight out of the
            // saved bytes.
            SaveOptions options = FileFormat.USDZ.createSaveOptions();
            options.setFileSystem(fs);
            MemoryStream out = new MemoryStream();
            scene.save(out, options);
            byte[] stored = entry(out.toArray(), "tex.png");
            // the dummy file system finds every name, with nothing in it
            assertArrayEquals(fs == systems[3] ? new byte[0] : png, stored, fs.getClass().getSimpleName());
        }

        // a page written through a memory file system puts its model beside it in the same map
        FileSystem memory = FileSystem.createMemoryFileSystem(files);
        Html5SaveOptions html = new Html5SaveOptions();
        html.setFileSystem(memory);
        new Scene(new Box()).save(new MemoryStream(), html);
        // The save adds "scene.usdz" to the shared map, and that archive must hold "main.usdc".
        assertNotNull(entry(files.get("scene.usdz").toArray(), "main.usdc"));
    }

    /**
     * Scans the entries in order and returns the bytes of the first one with the given name, or
     * null if none matches; the stream is closed in either case.
     */
    private static byte[] entry(byte[] zip, String name) throws Exception {
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; )
                if (e.getName().equals(name))
                    return in.readAllBytes();
        }
        return null;
    }

    @Test
    void tgaRedPixelDecodesAsRed() {
        // 24- and 32-bit TGA, raw and RLE, 2 x 1 of red pixels stored as B, G, R(, A)
        byte[][] files = {
            {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 24, 0, 0, 0, -1, 0, 0, -1},
            {0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 24, 0, -127, 0, 0, -1},
            {0, 0, 2, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 32, 8, 0, 0, -1, -1, 0, 0, -1, -1},
            {0, 0, 10, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 0, 1, 0, 32, 8, -127, 0, 0, -1, -1}};
        for (byte[] tga : files) {
            // No format is given, so the format is detected from the bytes.
            TextureData texture = TextureData.fromStream(new MemoryStream(tga));
            // R8G8B8 gives three bytes per pixel, so the two pixels yield six bytes.
            byte[] rgb = texture.mapPixels(PixelMapMode.READ_ONLY, PixelFormat.R8G8B8).getData();
            assertArrayEquals(new byte[] {-1, 0, 0, -1, 0, 0}, rgb, "type " + tga[2] + ", " + tga[16] + " bits");
        }
    }

    @Test
    void eulerAnglesSavedToGlbKeepTheNodesRotation() throws Exception {
        // glTF stores the quaternion of the Euler angles: it must turn a corner where the node's matrix does
        double[][] angles = {{30, 45, 60}, {0, 30, 60}, {-70, 100, -150}};
        Scene scene = new Scene();
        for (double[] a : angles)
            scene.getRootNode().createChildNode("n" + a[2], new Box(1, 2, 3)).getTransform().setEulerAngles(a[0], a[1], a[2]);
        MemoryStream ms = new MemoryStream();
        scene.save(ms, FileFormat.GLTF2_BINARY);
        Scene back = new Scene();
        back.open(new MemoryStream(ms.toArray()), FileFormat.GLTF2_BINARY);
        // Half the extents of Box(1, 2, 3): a corner of the box.
        Vector3 corner = new Vector3(0.5, 1, 1.5);
        for (double[] a : angles) {
            // Both sides use the same call, so the original node and the reloaded one are compared
            // on equal terms.
            Vector3 expected = Matrix4.mul(scene.getRootNode().getChild("n" + a[2]).evaluateGlobalTransform(false), corner);
            Vector3 actual = Matrix4.mul(back.getRootNode().getChild("n" + a[2]).evaluateGlobalTransform(false), corner);
            assertEquals(0, Vector3.sub(expected, actual).getLength(), 1e-5, Arrays.toString(a) + ": " + expected + " but " + actual);
        }
    }

    @Test
    void pointCloudDimensionIsSavedAsPcdGrid() throws Exception {
        PointCloud cloud = PointCloud.fromGeometry(new Box().toMesh());
        // 12 triangles of equal area, 10 samples each, all on the box's surface
        assertEquals(120, cloud.getControlPoints().size());
        for (Vector4 p : cloud.getControlPoints()) {
            // A largest absolute coordinate of 0.5 places the point on the surface of the unit
            // box.
            double m = Math.max(Math.abs(p.x), Math.max(Math.abs(p.y), Math.abs(p.z)));
            assertEquals(0.5, m, 1e-9);
        }
        // 12 x 10 = 120, which matches the number of points.
        cloud.setDimension(new Vector2(12, 10));
        MemoryStream ms = new MemoryStream();
        new Scene(cloud).save(ms, FileFormat.PCD);
        String text = new String(ms.toArray(), StandardCharsets.US_ASCII);
        assertTrue(text.contains("WIDTH 12\nHEIGHT 10\n"), text.substring(0, 200));
        Scene back = new Scene();
        back.open(new MemoryStream(ms.toArray()), FileFormat.PCD);
        // After reading, the cloud is the entity of the root's first child.
        PointCloud read = (PointCloud) back.getRootNode().getChildNodes().get(0).getEntity();
        assertEquals(new Vector2(12, 10).toString(), read.getDimension().toString());
    }

    @Test
    void mistakesEndInTheCodesOwnExceptions() {
        // Each call below fails with an exception type the library chose, not an incidental one.
        assertThrows(IllegalArgumentException.class, () -> PolygonModifier.generateUV(null));
        assertThrows(IllegalArgumentException.class, () -> PolygonModifier.scale((Node) null, new Vector3(1, 1, 1)));
        assertThrows(IllegalArgumentException.class, () -> PolygonModifier.splitMesh(twoQuads(), null));
        Mesh noUV = new Mesh();
        noUV.addControlPoint(0, 0, 0);
        noUV.addControlPoint(1, 0, 0);
        noUV.addControlPoint(0, 1, 0);
        noUV.createPolygon(0, 1, 2);
        // The triangle has no UV element, which the tangent build requires.
        assertThrows(IllegalArgumentException.class, () -> PolygonModifier.buildTangentBinormal(noUV));
        assertThrows(IllegalArgumentException.class, () -> PointCloud.fromGeometry(noUV, 1));
        assertThrows(java.io.FileNotFoundException.class, () -> FileSystem.createLocalFileSystem("/no/such/dir"));
        assertThrows(java.io.FileNotFoundException.class, () -> FileSystem.createMemoryFileSystem().readFile("x.png", null));
        // The test expects a 70000-character text to be refused with
        // UnsupportedOperationException.
        assertThrows(UnsupportedOperationException.class, () -> Watermark.encodeWatermark(noUV, "x".repeat(70000)));
    }

    @Test
    void listsInsertAtTheirEndAndFindKnotsByValue() {
        Mesh mesh = new Mesh();
        // On an empty list index 0 equals the size, so the insert appends.
        mesh.getControlPoints().add(0, new Vector4(1, 2, 3, 1));
        assertEquals(new Vector4(1, 2, 3, 1), mesh.getControlPoints().get(0));
        VertexElement uv = mesh.createElement(VertexElementType.UV, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
        uv.getIndices().add(0, 7);
        assertEquals(List.of(7), uv.getIndices());

        List<Double> knots = new NurbsSurface().getU().getKnotVectors();
        // Each insert index equals the list's current size, so both inserts land at the end.
        knots.add(0, 0.0);
        knots.add(1, 0.5);
        assertEquals(List.of(0.0, 0.5), knots);
        assertTrue(knots.contains(0.5));
        // The cast selects remove(Object) rather than remove(int); it returns true when the value
        // was found.
        assertTrue(knots.remove((Object) 0.5));
        assertEquals(List.of(0.0), knots);
    }

    @Test
    void aHandlerMayUnsubscribeItselfWhileTheEventRuns() {
        MulticastEvent<String> event = new MulticastEvent<>();
        StringBuilder calls = new StringBuilder();
        // An anonymous class is used rather than a lambda because `this` must refer to the
        // callback itself, so that unsubscribe can find it.
        EventCallback<String> once = new EventCallback<String>() {
            @Override
            public void call(Object sender, String args) {
                calls.append("once ");
                event.unsubscribe(this);
            }
        };
        event.subscribe(once);
        event.subscribe((sender, args) -> calls.append(args).append(' '));
        // On the first invoke, "once" runs, removes itself, and the second handler still runs,
        // giving "once a ". The second invoke runs only the second handler, giving "b ".
        event.invoke(this, "a");
        event.invoke(this, "b");
        assertEquals("once a b ", calls.toString());
    }

    @Test
    void deflateStreamReadsBackWhatItWrote() throws Exception {
        MemoryStream packed = new MemoryStream();
        DeflateStream out = new DeflateStream(packed, false, true);
        // 13 is the length of "deflated text".
        out.write("deflated text".getBytes(StandardCharsets.US_ASCII), 0, 13);
        // The writer is closed before packed.toArray(), so the bytes are read only after closing.
        out.close();
        DeflateStream in = new DeflateStream(new MemoryStream(packed.toArray()), true, false);
        StringBuilder text = new StringBuilder();
        // readByte returns -1 at the end of the stream, which stops the loop.
        for (int b; (b = in.readByte()) != -1; )
            text.append((char) b);
        in.close();
        assertEquals("deflated text", text.toString());
    }
}
