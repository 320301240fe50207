/*
 * Exercises the Wavefront OBJ and STL readers and writers through Scene.save, Scene.fromFile and
 * Scene.open on a stream. Scenes are either built in code and saved into a temporary directory, or
 * written as raw text and byte buffers and opened directly. The mesh nodes found under the root
 * are then compared by rounded corner positions, polygon counts, normals and materials. Several
 * checks parse the written OBJ text itself, reading v, vn and f lines to verify that each face's
 * normals follow its vertices through node transforms, axis changes and non-uniform scale.
 * Malformed, cut-off or cancelled input is expected to end in ImportException or IOException.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** OBJ and STL: round trips of scenes built in code, hand-written files, malformed files. */
class ObjStlTest {
    /**
     * JUnit injects a new temporary directory for each test method; tests that reuse a file name
     * within one method, such as normals.obj or placed.obj, simply overwrite it.
     */
    @TempDir
    Path dir;

    /**
     * Collects only the direct children of the root whose entity is a Mesh, in child order; deeper
     * descendants and other entity types are skipped, so tests index the result by the order in
     * which the reader created the nodes.
     */
    private static List<Node> meshNodes(Scene scene) {
        List<Node> nodes = new ArrayList<Node>();
        for (Node node : scene.getRootNode().getChildNodes())
            if (node.getEntity() instanceof Mesh)
                nodes.add(node);
        return nodes;
    }

    /** Distinct positions, rounded, so shared and split vertices compare alike. */
    private static Set<String> corners(Mesh mesh, double dx) {
        // The TreeSet drops duplicates and sorts, so a mesh that repeats a corner per face and one
        // that shares it give equal sets. dx shifts x before rounding: for box b moved to x = 5, a
        // corner at x = 1 of the unsaved box becomes "6.000 ..." and matches the read-back mesh.
        Set<String> set = new TreeSet<String>();
        for (Vector4 v : mesh.getControlPoints())
            set.add(String.format("%.3f %.3f %.3f", v.x + dx, v.y, v.z));
        return set;
    }

    /**
     * The text is fed as ASCII bytes without naming a format, so the reader has to tell OBJ from
     * STL by the content.
     */
    private static Scene open(String text) throws IOException {
        Scene scene = new Scene();
        scene.open(new MemoryStream(text.getBytes(StandardCharsets.US_ASCII)));
        return scene;
    }

    @Test
    void objWithMaterialsNormalsAndUvsRoundTrips() throws Exception {
        Scene scene = new Scene();
        PhongMaterial red = new PhongMaterial("red");
        red.setDiffuseColor(new Vector3(1, 0, 0));
        PhongMaterial blue = new PhongMaterial("blue");
        blue.setDiffuseColor(new Vector3(0, 0, 1));
        Mesh box = new Box(2, 2, 2).toMesh();
        scene.getRootNode().createChildNode("a", box, red);
        Node b = scene.getRootNode().createChildNode("b", new Box(2, 2, 2).toMesh(), blue);
        // Only b is moved, and the check below compares b's read-back positions against the
        // unsaved box shifted by 5, so the saved OBJ must carry the node's translation in its
        // vertices.
        b.getTransform().setTranslation(5, 0, 0);
        Path file = dir.resolve("scene.obj");
        scene.save(file.toString(), FileFormat.WAVEFRONTOBJ);
        // Saving an OBJ that has materials also writes a material library beside it, named after
        // the OBJ file.
        assertTrue(Files.exists(dir.resolve("scene.mtl")));

        Scene back = Scene.fromFile(file.toString());
        List<Node> nodes = meshNodes(back);
        assertEquals(2, nodes.size());
        for (Node node : nodes) {
            // Node order after reading is not assumed; the node's name decides which box it is
            // compared with.
            boolean isB = "b".equals(node.getName());
            assertTrue(isB || "a".equals(node.getName()));
            Mesh mesh = (Mesh) node.getEntity();
            assertEquals(box.getPolygonCount(), mesh.getPolygonCount());
            assertEquals(corners(box, isB ? 5 : 0), corners(mesh, 0));
            assertNotNull(mesh.getElement(VertexElementType.NORMAL));
            assertNotNull(mesh.getElement(VertexElementType.UV));
            PhongMaterial mat = (PhongMaterial) node.getMaterial();
            assertEquals(isB ? "blue" : "red", mat.getName());
            // Blue's diffuse z is 1 and red's is 0, which tells the two materials apart after the
            // mtl file is read back.
            assertEquals(isB ? 1.0 : 0.0, mat.getDiffuseColor().z, 1e-6);
        }
    }

    @Test
    void objPolygonInALaterMaterialSlotIsSaved() throws Exception {
        // One triangle whose material index, 1, is not below the polygon count.
        Mesh mesh = new Mesh();
        mesh.getControlPoints().add(new Vector4(0, 0, 0));
        mesh.getControlPoints().add(new Vector4(1, 0, 0));
        mesh.getControlPoints().add(new Vector4(0, 1, 0));
        mesh.createPolygon(0, 1, 2);
        // A per-polygon, indexed material element whose single index 1 makes the triangle use the
        // node's second material, added below as blue.
        mesh.createElement(VertexElementType.MATERIAL, MappingMode.POLYGON, ReferenceMode.INDEX).getIndices().add(1);
        Scene scene = new Scene();
        Node node = scene.getRootNode().createChildNode("tri", mesh, new LambertMaterial("red"));
        node.getMaterials().add(new LambertMaterial("blue"));
        Path file = dir.resolve("slot.obj");
        scene.save(file.toString(), FileFormat.WAVEFRONTOBJ);
        // The text must name blue in a usemtl line and hold the face with plain 1-based indices,
        // because the mesh has no UVs or normals to reference.
        String text = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII);
        assertTrue(text.contains("usemtl blue"), text);
        assertTrue(text.contains("f 1 2 3"), text);
    }

    @Test
    void stlAsciiAndBinaryRoundTrip() throws Exception {
        Mesh box = new Box(2, 2, 2).toMesh();
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", box);
        // Both content types go through the same scene and the same checks; the enum's text is
        // part of the file name so the two files stay apart.
        for (FileContentType type : new FileContentType[] {FileContentType.ASCII, FileContentType.BINARY}) {
            Path file = dir.resolve("box-" + type + ".stl");
            scene.save(file.toString(), new StlSaveOptions(type));
            Scene back = Scene.fromFile(file.toString());
            List<Node> nodes = meshNodes(back);
            assertEquals(1, nodes.size());
            Mesh mesh = (Mesh) nodes.get(0).getEntity();
            // Every quad of the box comes back as two triangles.
            assertEquals(2 * box.getPolygonCount(), mesh.getPolygonCount());
            assertEquals(corners(box, 0), corners(mesh, 0));
            // Each facet's normal points out of the box: a corner of a face lies along it.
            VertexElementNormal ne = (VertexElementNormal) mesh.getElement(VertexElementType.NORMAL);
            for (int i = 0; i < mesh.getPolygonCount(); i++) {
                // The reader may store one normal per polygon (DIRECT) or shared normal data
                // addressed by an index per polygon; either way, this picks polygon i's normal.
                FVector4 n = ne.getData().get(ne.getReferenceMode() == ReferenceMode.DIRECT ? i : ne.getIndices().get(i));
                Vector4 c = mesh.getControlPoints().get(mesh.getPolygons().get(i)[0]);
                // The box is centred with half size 1, so a corner of the +x face has x = 1. Its
                // dot product is 1 with the outward normal (1, 0, 0) and -1 with an inward one,
                // and 0.5 separates the two cases.
                assertTrue(n.x * c.x + n.y * c.y + n.z * c.z > 0.5, type + " facet " + i);
            }
        }
    }

    @Test
    void handWrittenFilesAreDetectedByContent() throws Exception {
        // Faces use v/vt/vn triplets, and the g line's group name becomes the node name.
        Scene obj = open("# one triangle\nv 0 0 0\nv 1 0 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 0 1\nvn 0 0 1\n"
                + "g tri\nf 1/1/1 2/2/1 3/3/1\n");
        Mesh mesh = (Mesh) meshNodes(obj).get(0).getEntity();
        assertEquals("tri", meshNodes(obj).get(0).getName());
        assertEquals(3, mesh.getControlPoints().size());
        assertEquals(1, mesh.getPolygonCount());
        assertNotNull(mesh.getElement(VertexElementType.UV));
        // A group keyword alone on its line leaves the next line, a vertex, to be read.
        Scene bare = open("g\nv 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 3\n");
        assertEquals(3, ((Mesh) meshNodes(bare).get(0).getEntity()).getControlPoints().size());

        // An ASCII STL solid: the name after solid becomes the node name, and its single facet
        // becomes one polygon.
        Scene stl = open("solid tri\n facet normal 0 0 1\n  outer loop\n   vertex 0 0 0\n   vertex 1 0 0\n"
                + "   vertex 0 1 0\n  endloop\n endfacet\nendsolid tri\n");
        List<Node> nodes = meshNodes(stl);
        assertEquals(1, nodes.size());
        assertEquals("tri", nodes.get(0).getName());
        assertEquals(1, ((Mesh) nodes.get(0).getEntity()).getPolygonCount());
    }

    /**
     * Builds one ASCII STL facet block; vertices must already hold the three indented vertex
     * lines, each ending in a newline.
     */
    private static String facet(String normal, String vertices) {
        return " facet normal " + normal + "\n  outer loop\n" + vertices + "  endloop\n endfacet\n";
    }

    @Test
    void secondAsciiSolidHasItsOwnPointsAndNormals() throws Exception {
        String tri = "   vertex 0 0 0\n   vertex 1 0 0\n   vertex 0 1 0\n";
        String up = facet("0 0 1", tri);
        // Solid a repeats one upward facet four times, while solid b holds the same triangle twice
        // with normals along x and y. Mesh b therefore must not inherit a's points or its (0, 0,
        // 1) normal.
        Scene scene = open("solid a\n" + up + up + up + up + "endsolid a\nsolid b\n" + facet("1 0 0", tri)
                + facet("0 1 0", tri) + "endsolid b\n");
        Mesh b = (Mesh) meshNodes(scene).get(1).getEntity();
        // Two facets of three vertices give 6 points, even though both facets use the same three
        // positions.
        assertEquals(6, b.getControlPoints().size());
        VertexElementNormal ne = (VertexElementNormal) b.getElement(VertexElementType.NORMAL);
        // Only b's two distinct normals are stored, in facet order: (1, 0, 0) first, then (0, 1,
        // 0).
        assertEquals(2, ne.getData().size());
        assertEquals(1, ne.getData().get(0).x, 0);
        assertEquals(1, ne.getData().get(1).y, 0);
    }

    @Test
    void binaryStlKeepsEachFacetsNormalWhenSavedAgain() throws Exception {
        // Three facets; the first two share a normal, so the reader stores two normals and an index.
        float[][] normals = {{0, 0, 1}, {0, 0, 1}, {1, 0, 0}};
        // Binary STL layout: an 80-byte header left as zeros, a little-endian 32-bit facet count,
        // then 50 bytes per facet. Each facet holds twelve floats (the normal and three vertices)
        // and a 16-bit attribute count.
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(84 + 3 * 50).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        buf.position(80);
        buf.putInt(3);
        for (int f = 0; f < 3; f++) {
            for (float c : normals[f])
                buf.putFloat(c);
            // Facet f is the triangle (f, 0, 0), (f + 1, 0, 0), (f, 1, 0) in the z = 0 plane.
            // Facet 2's stored normal (1, 0, 0) is therefore not the one its vertices give, so the
            // checks below pass only if the stored normal is kept.
            for (float c : new float[] {f, 0, 0, f + 1, 0, 0, f, 1, 0})
                buf.putFloat(c);
            buf.putShort((short) 0);
        }
        Scene scene = new Scene();
        scene.open(new MemoryStream(buf.array()), FileFormat.STL_BINARY);
        // The scene read from the bytes is saved in each content type and read back, so each
        // facet's normal must survive the binary reader's storage and both writers.
        for (FileContentType type : new FileContentType[] {FileContentType.ASCII, FileContentType.BINARY}) {
            Path file = dir.resolve("again-" + type + ".stl");
            scene.save(file.toString(), new StlSaveOptions(type));
            Mesh mesh = (Mesh) meshNodes(Scene.fromFile(file.toString())).get(0).getEntity();
            VertexElementNormal ne = (VertexElementNormal) mesh.getElement(VertexElementType.NORMAL);
            for (int i = 0; i < 3; i++) {
                FVector4 n = ne.getData().get(ne.getReferenceMode() == ReferenceMode.DIRECT ? i : ne.getIndices().get(i));
                // Facets 0 and 1 expect (0, 0, 1) and facet 2 expects (1, 0, 0); y is 0 in all
                // three, so comparing x and z suffices.
                assertEquals(normals[i][0], n.x, 1e-6, type + " facet " + i);
                assertEquals(normals[i][2], n.z, 1e-6, type + " facet " + i);
            }
        }
    }

    @Test
    void binaryStlCancelledMidReadThrowsWhileACutOffOneKeepsItsWholeFacets() throws Exception {
        // Two facets announced, one whole record and part of the next stored.
        java.nio.ByteBuffer buf = java.nio.ByteBuffer.allocate(84 + 50 + 20).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        // The buffer is 84 + 50 + 20 bytes: header and count, one whole 50-byte record, then 20
        // bytes of the second. The loop writes 48 bytes of floats, so the first record's attribute
        // count and the partial record stay zero from allocation.
        buf.position(80);
        buf.putInt(2);
        for (float c : new float[] {0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0})
            buf.putFloat(c);
        Scene cut = new Scene();
        cut.open(new MemoryStream(buf.array()), FileFormat.STL_BINARY);
        // The cut-off file still yields a mesh holding the one whole facet.
        assertEquals(1, ((Mesh) meshNodes(cut).get(0).getEntity()).getPolygonCount());

        // The token is already cancelled when open starts, and the read must fail with an
        // ImportException whose cause is the CancellationException.
        Cancellation cancel = new Cancellation();
        cancel.cancel();
        ImportException e = assertThrows(ImportException.class,
                () -> new Scene().open(new MemoryStream(buf.array()), FileFormat.STL_BINARY, cancel));
        assertTrue(e.getCause() instanceof java.util.concurrent.CancellationException, e.toString());
    }

    /** An upright triangle facing local +z (with a stored facet normal or none) on a moved, turned and scaled node. */
    private static Scene turnedTriangle(boolean storedNormal) {
        Mesh mesh = new Mesh();
        mesh.getControlPoints().add(new Vector4(0, 0, 0));
        mesh.getControlPoints().add(new Vector4(1, 0, 0));
        mesh.getControlPoints().add(new Vector4(0, 1, 0));
        mesh.createPolygon(0, 1, 2);
        // With a stored normal, the writers have to turn it with the node; without one, they have
        // to derive it from the three vertices.
        if (storedNormal) {
            VertexElementNormal ne = (VertexElementNormal) mesh.createElement(VertexElementType.NORMAL, MappingMode.POLYGON, ReferenceMode.DIRECT);
            ne.getData().add(new FVector4(0, 0, 1, 0));
        }
        Scene scene = new Scene();
        // Turning 90 degrees about Y takes local +z to world +x. After the move, vertex 0 at the
        // local origin lands at (3, 1, -2); the scale of 1.5 changes lengths but not directions.
        scene.getRootNode().createChildNode("plate", mesh).getTransform()
                .setTranslation(3, 1, -2).setEulerAngles(0, 90, 0).setScale(1.5, 1.5, 1.5);
        return scene;
    }

    @Test
    void stlFacetNormalsTurnWithTheirVertices() throws Exception {
        for (boolean stored : new boolean[] {true, false}) {
            for (FileContentType type : new FileContentType[] {FileContentType.ASCII, FileContentType.BINARY}) {
                Path file = dir.resolve("turned-" + stored + type + ".stl");
                // Each of the four combinations writes its own file, named from both loop values.
                turnedTriangle(stored).save(file.toString(), new StlSaveOptions(type));
                Mesh mesh = (Mesh) meshNodes(Scene.fromFile(file.toString())).get(0).getEntity();
                // Vertex 0 sits at the local origin, so its saved x equals the node's translation,
                // 3.
                assertEquals(3, mesh.getControlPoints().get(0).x, 1e-5, type + " vertex");
                FVector4 n = ((VertexElementNormal) mesh.getElement(VertexElementType.NORMAL)).getData().get(0);
                String what = type + (stored ? " stored" : " computed") + " normal " + n;
                // Stored or computed, the facet normal must be the turned +z, exactly (1, 0, 0) at
                // unit length despite the node's scale of 1.5.
                assertEquals(1, n.x, 1e-5, what);
                assertEquals(0, n.y, 1e-5, what);
                assertEquals(0, n.z, 1e-5, what);
            }
        }
    }

    @Test
    void savingObjTwiceWritesTheSameNormals() throws Exception {
        // The same scene is saved twice, and both outputs must match once the file names are
        // removed.
        Scene scene = turnedTriangle(true);
        String[] texts = new String[2];
        for (int i = 0; i < 2; i++) {
            Path file = dir.resolve("twice" + i + ".obj");
            scene.save(file.toString(), FileFormat.WAVEFRONTOBJ);
            // Each text names its own file somewhere (twice0 or twice1), so that name is reduced
            // to a common form before comparing.
            texts[i] = new String(Files.readAllBytes(file), StandardCharsets.US_ASCII).replace("twice" + i, "twice");
        }
        // The stored (0, 0, 1) normal turned with the node gives this line. Equal texts show that
        // the first save changed nothing the second one reads.
        assertTrue(texts[0].contains("vn 1.0 0.0 "), texts[0]); // (1, 0, 0)
        assertEquals(texts[0], texts[1]);
    }

    @Test
    void objNormalsTurnAsTheirPositions() throws Exception {
        // A box saved flipped to Z up, and the same box turned 30 degrees about Y under a parent scaled (3, 1, 1).
        Scene flipped = new Scene();
        flipped.getRootNode().createChildNode("box", new Box(1, 2, 3).toMesh());
        // Saving flips to a Z-up right-handed axis system, so positions and normals are both
        // rewritten. The normals must still match the faces that the written positions form.
        ObjSaveOptions zUp = new ObjSaveOptions();
        zUp.setFlipCoordinateSystem(true);
        zUp.setAxisSystem(new AxisSystem(CoordinateSystem.RIGHT_HANDED, Axis.Z_AXIS, Axis.Y_AXIS));
        Scene scaled = new Scene();
        Node parent = scaled.getRootNode().createChildNode("parent");
        // With the parent's non-uniform scale and the child's 30 degree turn, the box faces are
        // not axis aligned in world space. The check below therefore needs normals that stay
        // perpendicular to the stretched faces.
        parent.getTransform().setScale(3, 1, 1);
        parent.createChildNode("box", new Box(1, 2, 3).toMesh()).getTransform().setEulerAngles(0, 30, 0);
        for (Scene scene : new Scene[] {flipped, scaled}) {
            // Both scenes write the same path; each save replaces the earlier file before it is
            // checked.
            Path file = dir.resolve("normals.obj");
            scene.save(file.toString(), scene == flipped ? zUp : new ObjSaveOptions());
            assertNormalsAlongFaces(file);
        }
    }

    /** Checks that each face's normals lie along the face; returns the file's v lines. */
    private static Set<String> assertNormalsAlongFaces(Path file) throws IOException {
        // The v and vn entries are collected across the whole file, since OBJ indices count from
        // the start of the file and not per group. points keeps the raw v lines so two files can
        // be compared as sets.
        Set<String> points = new TreeSet<String>();
        List<Vector3> v = new ArrayList<Vector3>(), vn = new ArrayList<Vector3>();
        for (String line : Files.readAllLines(file)) {
            // Lines are split on whitespace and matched on their first word, so comments, blank
            // lines and other keywords pass through untouched.
            String[] w = line.trim().split("\\s+");
            if (w[0].equals("v"))
                points.add(line);
            if (w[0].equals("v") || w[0].equals("vn"))
                (w[0].equals("v") ? v : vn).add(new Vector3(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
            // For each vertex of a face line, the face direction comes from its first three
            // vertices as (v2 - v1) x (v3 - v1), normalized, which points out of a
            // counter-clockwise face.
            for (int i = 1; w[0].equals("f") && i < w.length; i++) {
                Vector3 a = v.get(Integer.parseInt(w[1].split("/")[0]) - 1);
                Vector3 face = Vector3.sub(v.get(Integer.parseInt(w[2].split("/")[0]) - 1), a)
                        .cross(Vector3.sub(v.get(Integer.parseInt(w[3].split("/")[0]) - 1), a)).normalize();
                // The normal index is the third slash-separated field, so face entries must be
                // written as v/vt/vn or v//vn. The required dot product of 1 means a unit normal
                // along the face direction.
                Vector3 n = vn.get(Integer.parseInt(w[i].split("/")[2]) - 1);
                assertEquals(1, Vector3.dot(face, n), 1e-5, line + ": " + n);
            }
        }
        return points;
    }

    @Test
    void objTriMeshIsPlacedByItsNode() throws Exception {
        // The same box as a Mesh and as a TriMesh, under a node moved to (0, 5, 0) and turned 90 degrees about Z.
        List<Set<String>> points = new ArrayList<Set<String>>();
        // The same box as a Mesh and as a TriMesh, each saved under the same move and turn.
        for (Entity box : new Entity[] {new Box(1, 2, 3).toMesh(), TriMesh.fromMesh(new Box(1, 2, 3).toMesh(), true)}) {
            Scene scene = new Scene();
            scene.getRootNode().createChildNode("box", box).getTransform().setTranslation(0, 5, 0).setEulerAngles(0, 0, 90);
            Path file = dir.resolve("placed.obj");
            scene.save(file.toString(), FileFormat.WAVEFRONTOBJ);
            points.add(assertNormalsAlongFaces(file));
        }
        // This is one corner expected after the move and the turn, in the writer's number format.
        // The TriMesh must give exactly the same set of v lines.
        assertTrue(points.get(0).contains("v -1.5 4.0 0.5"), points.get(0).toString());
        assertEquals(points.get(0), points.get(1));
    }

    @Test
    void objTriMeshAfterAMeshTakesItsOwnNormals() throws Exception {
        // The mesh written first has one normal for its three control points, so the TriMesh's normal base differs.
        Mesh plate = new Mesh();
        plate.getControlPoints().add(new Vector4(0, 0, 0));
        plate.getControlPoints().add(new Vector4(1, 0, 0));
        plate.getControlPoints().add(new Vector4(0, 1, 0));
        plate.createPolygon(0, 1, 2);
        // The plate is written first, with three positions and one normal. The TriMesh's positions
        // therefore start at index 4 but its normals at index 2, and the face check fails if its
        // vn references are offset by the position count.
        VertexElement normal = plate.createElement(VertexElementType.NORMAL, MappingMode.POLYGON, ReferenceMode.DIRECT);
        ((VertexElementNormal) normal).getData().add(new FVector4(0, 0, 1, 0));
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("plate", plate);
        scene.getRootNode().createChildNode("tri", TriMesh.fromMesh(new Box(1, 2, 3).toMesh(), true));
        Path file = dir.resolve("both.obj");
        scene.save(file.toString(), FileFormat.WAVEFRONTOBJ);
        assertNormalsAlongFaces(file);
    }

    @Test
    void objMeshAfterACameraOnTheSameNodeIsSaved() throws Exception {
        Scene scene = new Scene();
        // The camera is the node's first entity and the mesh is added second; the output must
        // still carry the node's group and faces from the mesh.
        Node node = scene.getRootNode().createChildNode("rig", new Camera());
        node.addEntity(new Box(1, 1, 1).toMesh());
        MemoryStream ms = new MemoryStream();
        scene.save(ms, FileFormat.WAVEFRONTOBJ);
        String text = new String(ms.toArray(), StandardCharsets.US_ASCII);
        assertTrue(text.contains("g rig"), text);
        assertTrue(text.contains("f "), text);
    }

    @Test
    void mtlNsIsTheShininessBothWays() throws Exception {
        // A hand-written material library whose Ns of 20 must come back as a shininess of exactly
        // 20.
        Files.write(dir.resolve("m.mtl"), "newmtl shiny\nKd 1 0 0\nNs 20\n".getBytes(StandardCharsets.US_ASCII));
        Path obj = dir.resolve("m.obj");
        Files.write(obj, "mtllib m.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\nusemtl shiny\nf 1 2 3\n"
                .getBytes(StandardCharsets.US_ASCII));
        Scene scene = Scene.fromFile(obj.toString());
        assertEquals(20, ((PhongMaterial) meshNodes(scene).get(0).getMaterial()).getShininess(), 1e-9);
        // Saving into a subdirectory makes the writer's m.mtl a new file, so the check reads the
        // writer's output and not the hand-written library beside the input.
        Path out = dir.resolve("out").resolve("m.obj");
        Files.createDirectories(out.getParent());
        scene.save(out.toString(), FileFormat.WAVEFRONTOBJ);
        String mtl = new String(Files.readAllBytes(dir.resolve("out").resolve("m.mtl")), StandardCharsets.US_ASCII);
        assertTrue(mtl.contains("Ns 20.0"), mtl);
    }

    @Test
    void malformedFilesEndInTheReadersException() throws Exception {
        // The face names vertex 9 while only three exist.
        assertThrows(ImportException.class, () -> open("v 0 0 0\nv 1 0 0\nv 0 1 0\nf 1 2 9\n"));
        // A binary STL cut off before its facet count.
        byte[] truncated = new byte[60];
        // 60 bytes is short of the 84 a binary STL needs for its header and facet count; the 50
        // bytes after the copied text stay zero.
        System.arraycopy("STLEXP cut".getBytes(StandardCharsets.US_ASCII), 0, truncated, 0, 10);
        Scene scene = new Scene();
        // Because the format is named, the stream is read as binary STL, and the short read must
        // surface as an IOException.
        assertThrows(IOException.class, () -> scene.open(new MemoryStream(truncated), FileFormat.STL_BINARY));
    }
}
