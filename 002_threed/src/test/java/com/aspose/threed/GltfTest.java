/*
 * Saves scenes as glTF 1 and 2, text and binary, with and without Draco compression, reads them
 * back and checks meshes, per-corner normals, UVs and colours, materials and textures, cameras,
 * lights, morph targets, skins and animation. Many tests instead write small hand-made glTF 2
 * files whose buffer is embedded as a base64 data: URI, so one reader rule at a time can be
 * checked against known bytes. cornerValue resolves an element's value at a polygon corner
 * whatever its mapping and reference mode, and several tests compare normals, UVs or colours with
 * positions through it.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.aspose.threed.utils.MemoryStream;

class GltfTest {
    /**
     * JUnit fills this field with a fresh temporary directory; hand-made files and saved scenes
     * are written there.
     */
    @TempDir
    Path dir;

    /**
     * Sixteen bytes starting with the PNG signature; tests only compare them byte for byte after a
     * round trip.
     */
    private static final byte[] PNG = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10, 0, 0, 0, 13, 'I', 'H', 'D', 'R'};

    /**
     * Scene for the round-trip tests: a box translated to (1, 2, 3) with a red PBR material
     * carrying an in-memory texture, a camera with far plane 500, a point light, and an X
     * translation curve.
     */
    private static Scene buildScene() {
        Scene scene = new Scene();
        Node boxNode = scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh());
        boxNode.getTransform().setTranslation(1, 2, 3);
        PbrMaterial mat = new PbrMaterial("red");
        mat.setAlbedo(new Vector3(1, 0, 0));
        Texture tex = new Texture("tex");
        tex.setFileName("tex.png");
        // The texture has content but no file beside the output, so the writer has to embed the
        // bytes for assertSameScene to get them back.
        tex.setContent(PNG);
        mat.setAlbedoTexture(tex);
        boxNode.setMaterial(mat);
        Camera camera = new Camera("cam", ProjectionType.PERSPECTIVE);
        camera.setFarPlane(500);
        scene.getRootNode().createChildNode("cam", camera);
        Light light = new Light("sun");
        light.setLightType(LightType.POINT);
        scene.getRootNode().createChildNode("light", light);
        KeyframeSequence x = scene.createAnimationClip("move").createAnimationNode("box")
                .createBindPoint(boxNode.getTransform(), "Translation").createKeyframeSequence("X");
        x.add(0, 1f);
        x.add(1, 4f);
        return scene;
    }

    /**
     * Control point and polygon counts are lower bounds, not exact values, so output whose faces
     * are triangulated or whose corners are split into separate vertices still passes.
     */
    private static void assertSameScene(Scene back) {
        Node box = back.getRootNode().getChild("box");
        assertNotNull(box);
        Vector3 t = box.getTransform().getTranslation();
        assertEquals(1, t.x, 1e-6);
        assertEquals(2, t.y, 1e-6);
        assertEquals(3, t.z, 1e-6);
        Mesh mesh = (Mesh) box.getEntity();
        assertTrue(mesh.getControlPoints().size() >= 8);
        assertTrue(mesh.getPolygonCount() >= 6);
        assertTrue(box.getMaterial() instanceof PbrMaterial);
        assertEquals(1, ((PbrMaterial) box.getMaterial()).getAlbedo().x, 1e-6);
        assertArrayEquals(PNG, ((Texture) ((PbrMaterial) box.getMaterial()).getAlbedoTexture()).getContent());
        assertEquals(500, ((Camera) back.getRootNode().getChild("cam").getEntity()).getFarPlane(), 1e-6);
        // Takes the first clip's first animation node and its first bind point; buildScene made
        // only one of each.
        AnimationNode anim = back.getAnimationClips().get(0).getAnimations().get(0);
        KeyframeSequence x = anim.getBindPoints().get(0).getKeyframeSequence("X");
        // The last key is at the highest index; buildScene gave it the value 4.
        assertEquals(4, x.getKeyFrames().get(x.getKeyFrames().size() - 1).getValue(), 1e-6);
    }

    @Test
    void gltf2TextAndBinaryRoundTrip() throws Exception {
        Scene scene = buildScene();
        String text = dir.resolve("a.gltf").toString();
        String bin = dir.resolve("a.glb").toString();
        // The same scene is saved as JSON text and as binary, and both copies must pass the same
        // checks.
        scene.save(text, FileFormat.GLTF2);
        scene.save(bin, FileFormat.GLTF2_BINARY);
        assertSameScene(Scene.fromFile(text));
        assertSameScene(Scene.fromFile(bin));
    }

    @Test
    void jsonWithTheAssetObjectFirstIsDetectedByItsCollections() throws Exception {
        // glTF 2 keeps scenes in an array; the asset object comes first and carries extras, and an
        // empty extensions object follows.
        String gltf2 = "{\"asset\":{\"version\":\"2.0\",\"extras\":{}},\"extensions\":{},\"scene\":0,\"scenes\":[{\"nodes\":[]}]}";
        // glTF 1 keeps scenes in an object keyed by id, which is what tells the two versions apart
        // when asset comes first.
        String gltf1 = "{\"asset\":{\"version\":\"1.0\"},\"scenes\":{\"s\":{\"nodes\":[]}}}";
        // null is passed as the second argument, so only the stream's bytes can decide the format.
        assertEquals(FileFormat.GLTF2, FileFormat.detect(new MemoryStream(gltf2.getBytes(StandardCharsets.UTF_8)), null));
        assertEquals(FileFormat.GLTF, FileFormat.detect(new MemoryStream(gltf1.getBytes(StandardCharsets.UTF_8)), null));
    }

    @Test
    void dracoCompressedGltf2RoundTrip() throws Exception {
        GltfSaveOptions options = new GltfSaveOptions(FileFormat.GLTF2_BINARY);
        options.setDracoCompression(true);
        String file = dir.resolve("draco.glb").toString();
        buildScene().save(file, options);
        // The binary file is read as ISO-8859-1 so the extension name can be found among arbitrary
        // bytes.
        assertTrue(new String(Files.readAllBytes(Path.of(file)), StandardCharsets.ISO_8859_1).contains("KHR_draco_mesh_compression"));
        Mesh mesh = (Mesh) Scene.fromFile(file).getRootNode().getChild("box").getEntity();
        // The box's six faces come back as twelve triangles.
        assertEquals(12, mesh.getPolygonCount());
        // Squaring accepts either sign of x, which is 1 or -1 for this box of size 2; the 1e-3
        // tolerance leaves room for Draco's quantisation of positions.
        assertEquals(1, mesh.getControlPoints().get(0).x * mesh.getControlPoints().get(0).x, 1e-3);
    }

    // Corner c of the mesh: its control point and the element's value there.
    private static FVector4 cornerValue(Mesh m, VertexElementType type, int polygon, int corner) {
        VertexElementFVector e = (VertexElementFVector) m.getElement(type);
        // k becomes the corner's flat index over the whole mesh: for polygon sizes 3 and 4, corner
        // 2 of polygon 1 gives k = 3 + 2 = 5.
        int k = corner;
        for (int p = 0; p < polygon; p++) k += m.getPolygonSize(p);
        // Control-point mapping indexes by the corner's control point; any other mode uses the
        // flat corner index k.
        int i = e.getMappingMode() == MappingMode.CONTROL_POINT ? m.getPolygons().get(polygon)[corner] : k;
        // Index-to-direct data is reached through the element's index list; direct data is indexed
        // straight.
        return e.getData().get(e.getReferenceMode() == ReferenceMode.INDEX_TO_DIRECT ? e.getIndices().get(i) : i);
    }

    @Test
    void dracoCompressedGltf2KeepsNormalsUvsAndColours() throws Exception {
        Scene scene = new Scene();
        // Sphere of radius 1; its normals and UVs are checked against positions below.
        scene.getRootNode().createChildNode("sphere", new Sphere(1).toMesh());
        Mesh quad = new Mesh();
        // Unit square in the z = 0 plane; its colour and UV values are derived from the corner
        // positions.
        double[][] p = {{0, 0}, {1, 0}, {1, 1}, {0, 1}};
        for (double[] v : p) quad.getControlPoints().add(new Vector4(v[0], v[1], 0, 1));
        quad.createPolygon(0, 1, 2, 3);
        VertexElementVertexColor colours = (VertexElementVertexColor) quad.createElement(VertexElementType.VERTEX_COLOR, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        // Colour at (x, y) is (x, 0.25, y, 1), so the reread colour can be checked against the
        // reread position.
        for (double[] v : p) colours.getData().add(new FVector4((float) v[0], 0.25f, (float) v[1], 1));
        VertexElementUV uvs = quad.createElementUV(TextureMapping.DIFFUSE, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        // v = 0.25 y + 0.1, giving 0.1 at y = 0 and 0.35 at y = 1; u stays 0.
        for (double[] v : p) uvs.getData().add(new FVector4(0, (float) v[1] * 0.25f + 0.1f, 0, 0));
        scene.getRootNode().createChildNode("quad", quad);
        GltfSaveOptions options = new GltfSaveOptions(FileFormat.GLTF2_BINARY);
        options.setDracoCompression(true);
        String file = dir.resolve("parts.glb").toString();
        scene.save(file, options);
        Scene back = Scene.fromFile(file);
        Mesh sphere = (Mesh) back.getRootNode().getChild("sphere").getEntity();
        double minU = 1, maxU = 0, minV = 1, maxV = 0;
        for (int i = 0; i < sphere.getPolygonCount(); i++) {
            // Three corners per polygon: the reread meshes hold triangles.
            for (int c = 0; c < 3; c++) {
                Vector4 cp = sphere.getControlPoints().get(sphere.getPolygons().get(i)[c]);
                FVector4 n = cornerValue(sphere, VertexElementType.NORMAL, i, c);
                // On a sphere of radius 1 about the origin the unit normal at point p is p itself,
                // so their dot product is 1; 0.02 allows for compression loss.
                assertEquals(1, n.x * cp.x + n.y * cp.y + n.z * cp.z, 0.02, "normal at " + cp);
                FVector4 uv = cornerValue(sphere, VertexElementType.UV, i, c);
                // Tracks the spread of U and V over the sphere's corners.
                minU = Math.min(minU, uv.x); maxU = Math.max(maxU, uv.x);
                minV = Math.min(minV, uv.y); maxV = Math.max(maxV, uv.y);
            }
        }
        // UVs must still span the full 0 to 1 range in both directions, within 0.01.
        assertArrayEquals(new double[]{0, 1, 0, 1}, new double[]{minU, maxU, minV, maxV}, 0.01);
        Mesh q = (Mesh) back.getRootNode().getChild("quad").getEntity();
        for (int i = 0; i < q.getPolygonCount(); i++) {
            for (int c = 0; c < 3; c++) {
                Vector4 cp = q.getControlPoints().get(q.getPolygons().get(i)[c]);
                FVector4 colour = cornerValue(q, VertexElementType.VERTEX_COLOR, i, c);
                // Red and blue must equal the corner's x and y, and green stays 0.25, as set
                // above.
                assertEquals(cp.x, colour.x, 1e-3, "red at " + cp);
                assertEquals(0.25, colour.y, 1e-3, "green at " + cp);
                assertEquals(cp.y, colour.z, 1e-3, "blue at " + cp);
                assertEquals(cp.y * 0.25 + 0.1, cornerValue(q, VertexElementType.UV, i, c).y, 1e-3, "v at " + cp);
            }
        }
    }

    @Test
    void dracoCompressedGltf2NamesColour0AndBoundsPositions() throws Exception {
        Mesh quad = new Mesh();
        double[][] p = {{5, 5}, {6, 5}, {6, 6}, {5, 6}};
        for (double[] v : p) quad.getControlPoints().add(new Vector4(v[0], v[1], 2, 1));
        quad.createPolygon(0, 1, 2, 3);
        VertexElementVertexColor colours = (VertexElementVertexColor) quad.createElement(VertexElementType.VERTEX_COLOR, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        for (int i = 0; i < 4; i++) colours.getData().add(new FVector4(1, 0, 0, 1));
        VertexElementUV uvs = quad.createElementUV(TextureMapping.DIFFUSE, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        // u = x / 2 - 2.25 and v = y / 4 - 1.125, e.g. x = 5 gives 2.5 - 2.25 = 0.25 and y = 6
        // gives 1.5 - 1.125 = 0.375.
        for (double[] v : p) uvs.getData().add(new FVector4((float) v[0] / 2 - 2.25f, (float) v[1] / 4 - 1.125f, 0, 0));
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("quad", quad);
        GltfSaveOptions options = new GltfSaveOptions(FileFormat.GLTF2);
        options.setDracoCompression(true);
        Path file = dir.resolve("quad.gltf");
        scene.save(file.toString(), options);
        // Blanks are removed so the checks below do not depend on the writer's formatting.
        String json = Files.readString(file).replace(" ", "");
        // The colour attribute must carry a set index; a bare COLOR must not appear.
        assertFalse(json.contains("\"COLOR\""));
        // Counts occurrences by splitting; the limit -1 keeps a trailing empty piece, so a match
        // at the very end still counts.
        assertEquals(2, json.split("\"COLOR_0\"", -1).length - 1);
        // The POSITION accessor's bounds must be the quad's exact box: x and y from 5 to 6, z
        // fixed at 2.
        assertTrue(json.contains("\"max\":[6.0,6.0,2.0],\"min\":[5.0,5.0,2.0]"), json);
        // colours all positive; u from 0.25 to 0.75, v from 0.125 to 0.375 stored as 1 - v
        assertTrue(json.contains("\"max\":[1.0,0.0,0.0],\"min\":[1.0,0.0,0.0]"), json);
        assertTrue(json.contains("\"max\":[0.75,0.875],\"min\":[0.25,0.625]"), json);
    }

    @Test
    void gltf2LeavesOutEmptyTopLevelArrays() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        Path file = dir.resolve("plain.gltf");
        scene.save(file.toString(), FileFormat.GLTF2);
        String json = Files.readString(file).replace(" ", "");
        // With blanks removed, any empty array would show as [], so none may be written.
        assertFalse(json.contains("[]"), json);
        assertEquals(12, ((Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("box").getEntity()).getPolygonCount());
    }

    @Test
    void gltf2MeshSharedByAMergedNodeAndANodeWithOtherMaterialsSaves() throws Exception {
        Scene scene = new Scene();
        Mesh box = new Box(1, 1, 1).toMesh();
        // The mesh is shared: node "both" holds it together with a second box mesh, and node
        // "other" holds it with its own material.
        scene.getRootNode().createChildNode("both", box).addEntity(new Box(2, 2, 2).toMesh());
        scene.getRootNode().createChildNode("other", box).setMaterial(new LambertMaterial("b"));
        String file = dir.resolve("shared.gltf").toString();
        scene.save(file, FileFormat.GLTF2);
        // The save must succeed and the "other" node must still get the full twelve-triangle box.
        assertEquals(12, ((Mesh) Scene.fromFile(file).getRootNode().getChild("other").getEntity()).getPolygonCount());
    }

    @Test
    void gltf1RoundTrip() throws Exception {
        String file = dir.resolve("v1.gltf").toString();
        Scene scene = buildScene();
        // A second material makes a second technique, which lists the light again.
        scene.getRootNode().createChildNode("plain", new Box(1, 1, 1).toMesh()).setMaterial(new PhongMaterial("plain"));
        // glTF 1 text form, including the second material's technique.
        scene.save(file, FileFormat.GLTF);
        Scene back = Scene.fromFile(file);
        Node box = back.getRootNode().getChild("box");
        assertNotNull(box);
        assertTrue(((Mesh) box.getEntity()).getPolygonCount() >= 6);
        // The light is kept, once, through the technique parameters that tie its transform to its node.
        Node light = back.getRootNode().getChild("light");
        assertEquals(1, light.getEntities().size());
        assertEquals(LightType.POINT, ((Light) light.getEntity()).getLightType());
        // In the binary form the body starts right after the content, so the content length covers the JSON's padding.
        String glb = dir.resolve("v1.glb").toString();
        buildScene().save(glb, FileFormat.GLTF_BINARY);
        // The int at offset 12 of the binary header is the content length; & 3 is zero only for
        // multiples of 4, e.g. 203 & 3 = 3 while 204 & 3 = 0.
        assertEquals(0, ByteBuffer.wrap(Files.readAllBytes(Path.of(glb))).order(ByteOrder.LITTLE_ENDIAN).getInt(12) & 3);
    }

    @Test
    void gltf1ShaderConditionalsInsideASkippedBlockStaySkipped() throws Exception {
        MacroPreprocessor.MacroTable macros = new MacroPreprocessor.MacroTable();
        // A is defined and B is not.
        macros.define("A", null, "");
        // B is undefined, so everything up to the matching outer #endif is skipped: the nested
        // #ifdef A and #else produce nothing, and #define C and #undef A must not take effect. C
        // therefore stays undefined and A stays defined, leaving only the line "a".
        String source = "#ifdef B\n#ifdef A\nnested\n#else\nother\n#endif\n#define C\n#undef A\n#endif\n"
                + "#ifdef C\nc\n#endif\n#ifdef A\na\n#endif\n";
        assertEquals("a\n", MacroPreprocessor.preprocess(macros, source));
    }

    @Test
    void gltf1BoxKeepsEachVertexsOwnNormal() throws Exception {
        Scene scene = new Scene();
        // Box of size 2, whose faces lie at plus or minus 1 on each axis.
        scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh());
        String file = dir.resolve("box1.gltf").toString();
        scene.save(file, FileFormat.GLTF);
        Mesh m = (Mesh) Scene.fromFile(file).getRootNode().getChild("box").getEntity();
        for (int i = 0; i < m.getPolygonCount(); i++) {
            for (int c = 0; c < 3; c++) {
                Vector4 cp = m.getControlPoints().get(m.getPolygons().get(i)[c]);
                FVector4 n = cornerValue(m, VertexElementType.NORMAL, i, c);
                // A face's unit normal dotted with any corner of that face gives 1; a normal
                // averaged over three faces, (1,1,1)/√3, would give √3 at (1,1,1).
                assertEquals(1, n.x * cp.x + n.y * cp.y + n.z * cp.z, 1e-6, "normal at " + cp);
            }
        }
    }

    @Test
    void triangleAndQuadKeepTheirCornerNormals() throws Exception {
        // The quad is triangulated on save; its corners must keep the quad's normals.
        Mesh m = new Mesh();
        // Points 0 and 2 are shared by the triangle and the quad; points 3 and 4 belong to the
        // quad alone.
        double[][] p = {{0, 0}, {1, 0}, {1, 1}, {0, 2}, {-1, 1}};
        for (double[] v : p) m.getControlPoints().add(new Vector4(v[0], v[1], 0, 1));
        m.createPolygon(0, 1, 2);
        m.createPolygon(0, 2, 3, 4);
        // One normal per polygon corner: three for the triangle, then four for the quad, seven in
        // all.
        VertexElementNormal n = (VertexElementNormal) m.createElement(VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
        // The triangle's corners get +Z and the quad's corners get +X.
        for (int i = 0; i < 7; i++) n.getData().add(i < 3 ? new FVector4(0, 0, 1, 0) : new FVector4(1, 0, 0, 0));
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("m", m);
        String file = dir.resolve("mixed.glb").toString();
        scene.save(file, FileFormat.GLTF2_BINARY);
        Mesh back = (Mesh) Scene.fromFile(file).getRootNode().getChild("m").getEntity();
        VertexElementNormal bn = (VertexElementNormal) back.getElement(VertexElementType.NORMAL);
        int quadCorners = 0;
        // After the round trip normals are read per control point, so index i addresses both
        // lists.
        for (int i = 0; i < back.getControlPoints().size(); i++) {
            Vector4 v = back.getControlPoints().get(i);
            assertEquals(1, v.w, 1e-6);
            // Only points 0, 1 and 2 of the triangle satisfy y < 2 and x >= 0; the quad-only
            // points (0, 2) and (-1, 1) must never carry the triangle's normal.
            if (bn.getData().get(i).x == 1) quadCorners++;
            else assertTrue(v.y < 2 && v.x >= 0, "triangle normal on a quad-only corner " + v);
        }
        // Points 0 and 2 carry two normals each and must be split, so exactly four reread vertices
        // carry the quad's normal.
        assertEquals(4, quadCorners);
    }

    // One triangle, as in the specification's minimal example: positions as floats, indices as shorts.
    private static byte[] triangleBuffer() {
        // 44 bytes: three 16-bit indices, a zero short that pads them to 8 bytes so the floats
        // start on a 4-byte boundary as glTF requires, then nine floats (36 bytes) of positions.
        ByteBuffer b = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) 0).putShort((short) 1).putShort((short) 2).putShort((short) 0);
        float[] p = {0, 0, 0, 1, 0, 0, 0, 1, 0};
        for (float f : p) b.putFloat(f);
        return b.array();
    }

    private static String triangleJson(String uri) {
        // View 0 covers the six index bytes and view 1 the 36 position bytes from offset 8.
        // Component types 5123 and 5126 are glTF's unsigned short and float. A null uri leaves the
        // buffer without one, so in a binary file it refers to the embedded binary chunk.
        return "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"name\":\"tri\",\"mesh\":0}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":1},\"indices\":0}]}],"
                + "\"buffers\":[{" + (uri == null ? "" : "\"uri\":\"" + uri + "\",") + "\"byteLength\":44}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteOffset\":0,\"byteLength\":6,\"target\":34963},"
                + "{\"buffer\":0,\"byteOffset\":8,\"byteLength\":36,\"target\":34962}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5123,\"count\":3,\"type\":\"SCALAR\"},"
                + "{\"bufferView\":1,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\","
                + "\"max\":[1,1,0],\"min\":[0,0,0]}]}";
    }

    @Test
    void handWrittenGltf2IsDetectedByContent() throws Exception {
        // The .txt and .bin3d names below give no format hint, so both files must be recognised by
        // content.
        String uri = "data:application/octet-stream;base64," + Base64.getEncoder().encodeToString(triangleBuffer());
        File text = dir.resolve("tri.txt").toFile();
        Files.write(text.toPath(), triangleJson(uri).getBytes(StandardCharsets.UTF_8));
        Mesh m = (Mesh) Scene.fromFile(text.getPath()).getRootNode().getChild("tri").getEntity();
        assertEquals(3, m.getControlPoints().size());
        assertEquals(1, m.getPolygonCount());

        byte[] json = triangleJson(null).getBytes(StandardCharsets.UTF_8);
        // Rounds the JSON length up to a multiple of 4, e.g. 501 becomes 504.
        int jsonLen = (json.length + 3) & ~3;
        byte[] bin = triangleBuffer();
        // A 12-byte file header, then two chunks, each with an 8-byte length and type header.
        ByteBuffer glb = ByteBuffer.allocate(12 + 8 + jsonLen + 8 + bin.length).order(ByteOrder.LITTLE_ENDIAN);
        // GLB magic, container version 2, and total length, which is the buffer's whole capacity.
        glb.putInt(0x46546C67).putInt(2).putInt(glb.capacity());
        // JSON chunk: padded length, chunk type, then the text.
        glb.putInt(jsonLen).putInt(0x4E4F534A).put(json);
        // The JSON chunk is padded with spaces, as the binary glTF format requires.
        for (int i = json.length; i < jsonLen; i++) glb.put((byte) ' ');
        // Binary chunk; the 44 bytes are already a multiple of 4, so no padding is needed.
        glb.putInt(bin.length).putInt(0x004E4942).put(bin);
        File binary = dir.resolve("tri.bin3d").toFile();
        Files.write(binary.toPath(), glb.array());
        Mesh mb = (Mesh) Scene.fromFile(binary.getPath()).getRootNode().getChild("tri").getEntity();
        assertEquals(3, mb.getControlPoints().size());
    }

    // One triangle (0,0,0), (1,0,0), (0,1,0) with one more float attribute, in a .gltf with a data: URI buffer.
    private Path triangleWith(String attribute, String type, float... values) throws Exception {
        // Nine position floats (36 bytes) followed by 4 bytes for each extra value.
        ByteBuffer b = ByteBuffer.allocate(36 + 4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : new float[]{0, 0, 0, 1, 0, 0, 0, 1, 0}) b.putFloat(f);
        for (float f : values) b.putFloat(f);
        Path file = dir.resolve(attribute + ".gltf");
        Files.writeString(file, "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"name\":\"tri\",\"mesh\":0}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"" + attribute + "\":1}}]}],"
                + "\"buffers\":[{\"uri\":\"data:application/octet-stream;base64,"
                + Base64.getEncoder().encodeToString(b.array()) + "\",\"byteLength\":" + b.capacity() + "}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":36},"
                + "{\"buffer\":0,\"byteOffset\":36,\"byteLength\":" + 4 * values.length + "}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\","
                + "\"max\":[1,1,0],\"min\":[0,0,0]},"
                + "{\"bufferView\":1,\"componentType\":5126,\"count\":3,\"type\":\"" + type + "\"}]}");
        return file;
    }

    @Test
    void handWrittenGltf2Vec3ColoursAreOpaque() throws Exception {
        // Three opaque-less colours: red, green and blue without alpha.
        Path file = triangleWith("COLOR_0", "VEC3", 1, 0, 0, 0, 1, 0, 0, 0, 1);
        Mesh m = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("tri").getEntity();
        VertexElementVertexColor colours = (VertexElementVertexColor) m.getElement(VertexElementType.VERTEX_COLOR);
        // The reader adds an alpha of 1 to each VEC3 colour.
        assertEquals(java.util.List.of(new FVector4(1, 0, 0, 1), new FVector4(0, 1, 0, 1), new FVector4(0, 0, 1, 1)), colours.getData());
    }

    @Test
    void handWrittenGltf2UvsOpenFlippedAsOneMinusV() throws Exception {
        // Raw UVs (0, 0), (1, 0) and (0.25, 0.75).
        Path file = triangleWith("TEXCOORD_0", "VEC2", 0, 0, 1, 0, 0.25f, 0.75f);
        Mesh m = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("tri").getEntity();
        VertexElementUV uv = (VertexElementUV) m.getElement(VertexElementType.UV);
        // Each v becomes 1 - v: (0, 0) opens as (0, 1) and (0.25, 0.75) as (0.25, 0.25).
        assertEquals(java.util.List.of(new FVector4(0, 1, 0, 0), new FVector4(1, 1, 0, 0), new FVector4(0.25f, 0.25f, 0, 0)), uv.getData());
    }

    @Test
    void handWrittenGltf2SparsePositionsKeepTheirBaseValues() throws Exception {
        // Vertex 1 of the triangle (0,0,0), (1,0,0), (0,1,0) is replaced by (2,0,0); the others come from the buffer view.
        ByteBuffer b = floats(0, 0, 0, 1, 0, 0, 0, 1, 0, 2, 0, 0, 0).putShort(48, (short) 1);
        Path file = gltfWith("sparse", b, "\"scenes\":[{\"nodes\":[0]}],\"nodes\":[{\"name\":\"tri\",\"mesh\":0}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0}}]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":52}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\",\"max\":[2,1,0],\"min\":[0,0,0],"
                + "\"sparse\":{\"count\":1,\"indices\":{\"bufferView\":0,\"byteOffset\":48,\"componentType\":5123},"
                + "\"values\":{\"bufferView\":0,\"byteOffset\":36}}}]");
        Mesh m = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("tri").getEntity();
        // Vertices 0 and 2 keep their buffer values while vertex 1 takes the sparse one.
        assertEquals(java.util.List.of(new Vector4(0, 0, 0, 1), new Vector4(2, 0, 0, 1), new Vector4(0, 1, 0, 1)), m.getControlPoints());
    }

    @Test
    void handWrittenGltf2AccessorEndingPastItsViewIsRefused() throws Exception {
        // The view holds 32 of the buffer's 36 bytes: the third position starts inside it but ends past it.
        Path file = gltfWith("short", floats(0, 0, 0, 1, 0, 0, 0, 1, 0), "\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"name\":\"tri\",\"mesh\":0}],\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0}}]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":32}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\"}]");
        // Reading must fail with ImportException rather than read past the view.
        assertThrows(ImportException.class, () -> Scene.fromFile(file.toString()));
    }

    @Test
    void handWrittenGltf2StructuralMetadataScalarStaysScalar() throws Exception {
        // Class "tree" with a FLOAT32 property that leaves out "array" and "normalized", and a table of two rows.
        Path file = gltfWith("meta", floats(1.5f, 2.5f), "\"extensionsUsed\":[\"EXT_structural_metadata\"],"
                + "\"extensions\":{\"EXT_structural_metadata\":{\"schema\":{\"id\":\"s\",\"classes\":{\"tree\":{\"properties\":"
                + "{\"height\":{\"type\":\"SCALAR\",\"componentType\":\"FLOAT32\"}}}}},"
                + "\"propertyTables\":[{\"class\":\"tree\",\"count\":2,\"properties\":{\"height\":{\"values\":0}}}]}},"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":8}],\"scenes\":[{\"nodes\":[]}]");
        StructuralMetadata metadata = StructuralMetadata.from(Scene.fromFile(file.toString()));
        // A FLOAT32 scalar with no array flag must map to float, not to an array type.
        assertEquals(float.class, metadata.getClasses().get("tree").getProperties().get(0).getType());
        // The table's two rows come back as a double array.
        assertArrayEquals(new double[]{1.5, 2.5}, (double[]) metadata.getPropertyTables().get(0).getValue("height"));
        // Adding a second property with an existing name must be refused.
        assertThrows(IllegalArgumentException.class, () -> metadata.getClasses().get("tree").addProperty("height", float.class));
    }

    @Test
    void handWrittenGltf2SpecularGlossinessMaterialKeepsItsName() throws Exception {
        String uri = "data:application/octet-stream;base64," + Base64.getEncoder().encodeToString(triangleBuffer());
        // Gives the primitive material 0 and declares the specular-glossiness extension in use.
        String json = triangleJson(uri).replace("\"indices\":0}", "\"indices\":0,\"material\":0}")
                .replace("{\"asset\"", "{\"extensionsUsed\":[\"KHR_materials_pbrSpecularGlossiness\"],\"asset\"");
        // Drops the closing brace, appends a materials array with the named material, and closes
        // the object again.
        json = json.substring(0, json.length() - 1) + ",\"materials\":[{\"name\":\"gloss\",\"extensions\":"
                + "{\"KHR_materials_pbrSpecularGlossiness\":{\"diffuseFactor\":[1,0,0,1]}}}]}";
        File file = dir.resolve("gloss.gltf").toFile();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        Material material = Scene.fromFile(file.getPath()).getRootNode().getChild("tri").getMaterial();
        assertTrue(material instanceof PbrSpecularMaterial);
        assertEquals("gloss", material.getName());
    }

    @Test
    void handWrittenGltf2NodeNamesCommonLight() throws Exception {
        File file = dir.resolve("lamp.gltf").toFile();
        // The light is declared in the file's extension and the node refers to it by index 0.
        Files.write(file.toPath(), ("{\"asset\":{\"version\":\"2.0\"},\"extensionsUsed\":[\"KHR_materials_common\"],"
                + "\"extensions\":{\"KHR_materials_common\":{\"lights\":[{\"type\":\"point\",\"point\":{\"color\":[1,0.5,0]}}]}},"
                + "\"scene\":0,\"scenes\":[{\"nodes\":[0]}],"
                + "\"nodes\":[{\"name\":\"lamp\",\"extensions\":{\"KHR_materials_common\":{\"light\":0}}}]}").getBytes(StandardCharsets.UTF_8));
        Light light = (Light) Scene.fromFile(file.getPath()).getRootNode().getChild("lamp").getEntity();
        assertEquals(LightType.POINT, light.getLightType());
        // The light's colour comes from the point light's colour array.
        assertEquals(new Vector3(1, 0.5, 0), light.getColor());
    }

    @Test
    void brokenInputEndsInReaderException() throws Exception {
        File json = dir.resolve("broken.gltf").toFile();
        // JSON cut off inside the first node object.
        Files.write(json.toPath(), "{\"asset\":{\"version\":\"2.0\"},\"nodes\":[{".getBytes(StandardCharsets.UTF_8));
        // The load guard wraps every reader failure; the JSON reader's own exception is the cause.
        ImportException e = assertThrows(ImportException.class, () -> Scene.fromFile(json.getPath(), FileFormat.GLTF2));
        // The cause must be the JSON reader's ParseException.
        assertTrue(e.getCause() instanceof ParseException);
        File glb = dir.resolve("broken.glb").toFile();
        // A 12-byte header whose magic does not match and whose declared length, 20, is more than
        // the bytes present.
        Files.write(glb.toPath(), new byte[]{'x', 'l', 'T', 'F', 2, 0, 0, 0, 20, 0, 0, 0});
        assertThrows(ImportException.class, () -> Scene.fromFile(glb.getPath(), FileFormat.GLTF2_BINARY));
    }

    @Test
    void gltf2ChannelWithoutKeysKeepsItsDefault() throws Exception {
        Scene scene = new Scene();
        Node node = scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        // The node's z translation is -1, and no channel keys z.
        node.getTransform().setTranslation(2, 0, -1);
        BindPoint bp = scene.createAnimationClip("move").createAnimationNode("box")
                .createBindPoint(node.getTransform(), "Translation");
        KeyframeSequence x = bp.createKeyframeSequence("X");
        KeyframeSequence y = bp.createKeyframeSequence("Y");
        for (int t = 0; t < 3; t++) {
            // X takes the keys 2, 4, 0 and Y takes 0, 1, 2 at times 0, 1 and 2.
            x.add(t, new float[]{2, 4, 0}[t]);
            y.add(t, t);
        }
        String file = dir.resolve("partial.gltf").toString();
        scene.save(file, FileFormat.GLTF2);
        // The reread animation has a Z channel, filled in by the round trip.
        KeyframeSequence z = Scene.fromFile(file).getAnimationClips().get(0).getAnimations().get(0)
                .getBindPoints().get(0).getKeyframeSequence("Z");
        // Z gets one key per key time, three in all, each holding the node's own z of -1.
        assertEquals(3, z.getKeyFrames().size());
        for (KeyFrame key : z.getKeyFrames())
            assertEquals(-1, key.getValue(), 1e-6, "z at " + key.getTime());
    }

    @Test
    void exportedTextureBesideTheOutputKeepsItsBytes() throws Exception {
        // The image is written beside the output under the name the texture uses.
        Path image = dir.resolve("checker.png");
        Files.write(image, PNG);
        Scene scene = new Scene();
        Node node = scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        PbrMaterial mat = new PbrMaterial("checker");
        Texture tex = new Texture("checker");
        // The texture has only a file name and no content, so exporting has to use the file on
        // disk.
        tex.setFileName("checker.png");
        mat.setAlbedoTexture(tex);
        node.setMaterial(mat);
        GltfSaveOptions options = new GltfSaveOptions(FileFormat.GLTF2);
        options.setExportTextures(true);
        Path file = dir.resolve("textured.gltf");
        scene.save(file.toString(), options);
        // Exporting must leave the source image's bytes unchanged.
        assertArrayEquals(PNG, Files.readAllBytes(image));
        // The saved JSON must refer to the image by its plain file name.
        assertTrue(Files.readString(file).replace(" ", "").contains("\"uri\":\"checker.png\""));
    }

    @Test
    void gltf2MeshWeightIsTheMorphChannelWeight() throws Exception {
        Mesh tri = new Mesh();
        for (double[] v : new double[][]{{0, 0}, {1, 0}, {0, 1}}) tri.getControlPoints().add(new Vector4(v[0], v[1], 0, 1));
        tri.createPolygon(0, 1, 2);
        MorphTargetChannel channel = new MorphTargetChannel("raise");
        // The target moves each of the three points up by 1 in z.
        channel.getTargets().add(Shape.fromControlPoints(new Vector3(0, 0, 1), new Vector3(1, 0, 1), new Vector3(0, 1, 1)));
        // A channel weight of 0.5 must be written as the mesh's weights entry and read back.
        channel.setChannelWeight(0.5);
        MorphTargetDeformer deformer = new MorphTargetDeformer();
        deformer.getChannels().add(channel);
        tri.getDeformers().add(deformer);
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("tri", tri);
        Path file = dir.resolve("morph.gltf");
        scene.save(file.toString(), FileFormat.GLTF2);
        String json = Files.readString(file).replace(" ", "");
        assertTrue(json.contains("\"weights\":[0.5]"), json);
        Mesh reopened = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("tri").getEntity();
        assertEquals(0.5, ((MorphTargetDeformer) reopened.getDeformers().iterator().next()).getChannels().get(0).getChannelWeight());
    }

    @Test
    void gltf2DeformPercentKeysAreWrittenAsWeights() throws Exception {
        Mesh tri = new Mesh();
        for (double[] v : new double[][]{{0, 0}, {1, 0}, {0, 1}}) tri.getControlPoints().add(new Vector4(v[0], v[1], 0, 1));
        tri.createPolygon(0, 1, 2);
        MorphTargetChannel channel = new MorphTargetChannel("raise");
        channel.getTargets().add(Shape.fromControlPoints(new Vector3(0, 0, 1), new Vector3(1, 0, 1), new Vector3(0, 1, 1)));
        // The channel starts at a DeformPercent of 0.
        channel.setProperty("DeformPercent", 0.0);
        MorphTargetDeformer deformer = new MorphTargetDeformer();
        deformer.getChannels().add(channel);
        tri.getDeformers().add(deformer);
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("tri", tri);
        KeyframeSequence percent = scene.createAnimationClip("raise").createAnimationNode("tri")
                .createBindPoint(channel, "DeformPercent").createKeyframeSequence("DeformPercent");
        // DeformPercent keys 0 and 50 at times 0 and 1.
        percent.add(0, 0f);
        percent.add(1, 50f);
        Path file = dir.resolve("percent.gltf");
        scene.save(file.toString(), FileFormat.GLTF2);
        KeyframeSequence weight = Scene.fromFile(file.toString()).getAnimationClips().get(0).getAnimations().get(0)
                .getBindPoints().get(0).getKeyframeSequence("ChannelWeight");
        // Percent is divided by 100: 50 becomes a weight of 0.5.
        assertEquals(java.util.List.of(0f, 0.5f), weight.getKeyFrames().stream().map(KeyFrame::getValue).toList());
    }

    private static ByteBuffer floats(float... data) {
        // Little-endian, as glTF stores numbers; the position is left at the end, and callers use
        // array() and capacity(), so that does not matter.
        ByteBuffer b = ByteBuffer.allocate(4 * data.length).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : data) b.putFloat(f);
        return b;
    }

    // A .gltf whose one buffer holds the given bytes, as a data: URI, followed by the given JSON members.
    private Path gltfWith(String name, ByteBuffer b, String members) throws Exception {
        Path file = dir.resolve(name + ".gltf");
        // Every hand-made file gets the same asset, default scene 0 and one embedded buffer whose
        // byteLength is the buffer's capacity; the caller's members follow.
        Files.writeString(file, "{\"asset\":{\"version\":\"2.0\"},\"scene\":0,\"buffers\":[{\"uri\":\"data:application/octet-stream;base64,"
                + Base64.getEncoder().encodeToString(b.array()) + "\",\"byteLength\":" + b.capacity() + "}]," + members + "}");
        return file;
    }

    // Node "n" with one animation sampler of the given interpolation on its translation: key times, then VEC3 outputs
    // whose x is each of xs (three per key for CUBICSPLINE). Returns the X key sequence as read back.
    private KeyframeSequence translationX(String interpolation, float[] times, float... xs) throws Exception {
        // Key times first, then three floats per output; only x is set, so y and z stay 0.
        float[] data = new float[times.length + 3 * xs.length];
        System.arraycopy(times, 0, data, 0, times.length);
        // With three times, output i's x goes to index 3 + 3i, e.g. xs[1] to index 6.
        for (int i = 0; i < xs.length; i++) data[times.length + 3 * i] = xs[i];
        Path file = gltfWith("anim" + interpolation, floats(data), "\"scenes\":[{\"nodes\":[0]}],\"nodes\":[{\"name\":\"n\"}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":" + 4 * times.length + "},"
                + "{\"buffer\":0,\"byteOffset\":" + 4 * times.length + ",\"byteLength\":" + 12 * xs.length + "}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":" + times.length + ",\"type\":\"SCALAR\"},"
                + "{\"bufferView\":1,\"componentType\":5126,\"count\":" + xs.length + ",\"type\":\"VEC3\"}],"
                + "\"animations\":[{\"channels\":[{\"sampler\":0,\"target\":{\"node\":0,\"path\":\"translation\"}}],"
                + "\"samplers\":[{\"input\":0,\"output\":1,\"interpolation\":\"" + interpolation + "\"}]}]");
        // The file has one clip, one animated node and one bind point, so the first of each is the
        // translation.
        return Scene.fromFile(file.toString()).getAnimationClips().get(0).getAnimations().get(0).getBindPoints().get(0).getKeyframeSequence("X");
    }

    @Test
    void handWrittenGltf2KeyTimesKeepTheirFractions() throws Exception {
        KeyframeSequence x = translationX("LINEAR", new float[]{0, 0.042f, 1.042f}, 1, 5, 3);
        // Fractional key times must come back within 1e-6, not rounded.
        assertEquals(0.042f, x.getKeyFrames().get(1).getTime(), 1e-6);
        assertEquals(1.042f, x.getKeyFrames().get(2).getTime(), 1e-6);
    }

    @Test
    void handWrittenGltf2CubicSplineKeysTakeTheirValuesNotTangents() throws Exception {
        // glTF's cubic spline stores each key as in-tangent, value, out-tangent; the 9s are
        // tangents and the values are 2, 4 and 0.
        KeyframeSequence x = translationX("CUBICSPLINE", new float[]{0, 1, 2}, 9, 2, 9, 9, 4, 9, 9, 0, 9);
        assertEquals(java.util.List.of(2f, 4f, 0f), x.getKeyFrames().stream().map(KeyFrame::getValue).toList());
    }

    @Test
    void handWrittenGltf2StepKeysHoldUntilTheNextKey() throws Exception {
        KeyframeSequence x = translationX("STEP", new float[]{0, 2, 4}, 1, 5, 3);
        // STEP holds each key's value until the next key: 1 at time 1 and 5 at time 3, where
        // linear interpolation would give 3 and 4.
        assertEquals(1, x.evaluate(1), 1e-6);
        assertEquals(5, x.evaluate(3), 1e-6);
    }

    @Test
    void handWrittenGltf2AnimatedMorphWeightOpens() throws Exception {
        // 28 floats: base positions, the target's offsets (0, 1, 0) for each of three points, five
        // times 0 to 4, and five weights 0, 0.5, 1, 1, 1.
        Path file = gltfWith("morph", floats(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1, 2, 3, 4, 0, 0.5f, 1, 1, 1),
                "\"scenes\":[{\"nodes\":[0]}],\"nodes\":[{\"name\":\"m\",\"mesh\":0}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0},\"targets\":[{\"POSITION\":1}]}],\"weights\":[0]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":112}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\",\"max\":[1,1,0],\"min\":[0,0,0]},"
                + "{\"bufferView\":0,\"byteOffset\":36,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\"},"
                + "{\"bufferView\":0,\"byteOffset\":72,\"componentType\":5126,\"count\":5,\"type\":\"SCALAR\"},"
                + "{\"bufferView\":0,\"byteOffset\":92,\"componentType\":5126,\"count\":5,\"type\":\"SCALAR\"}],"
                + "\"animations\":[{\"channels\":[{\"sampler\":0,\"target\":{\"node\":0,\"path\":\"weights\"}}],"
                + "\"samplers\":[{\"input\":2,\"output\":3}]}]");
        Scene scene = Scene.fromFile(file.toString());
        Mesh mesh = (Mesh) scene.getRootNode().getChild("m").getEntity();
        MorphTargetDeformer deformer = (MorphTargetDeformer) mesh.getDeformers().iterator().next();
        // The third point of the only target carries the offset (0, 1, 0).
        Vector4 offset = deformer.getChannels().get(0).getTargets().get(0).getControlPoints().get(2);
        assertEquals(new Vector3(0, 1, 0), new Vector3(offset.x, offset.y, offset.z));
        KeyframeSequence weights = scene.getAnimationClips().get(0).getAnimations().get(0).getBindPoints().get(0).getKeyframeSequence("ChannelWeight");
        // A sampler without interpolation is linear in glTF, and each of its five outputs becomes
        // one key.
        assertEquals(java.util.List.of(0f, 0.5f, 1f, 1f, 1f), weights.getKeyFrames().stream().map(KeyFrame::getValue).toList());
    }

    // Triangle "m" with one morph target (vertex 2 moved by (0, 1, 0)) whose weight is keyed by a sampler of the given
    // interpolation: key times, then outputs (three per key for CUBICSPLINE).
    private Path morphTriangle(String interpolation, float[] times, float... outputs) throws Exception {
        // Eighteen floats for the all-zero positions and the target offsets, then times, then
        // outputs.
        float[] data = new float[18 + times.length + outputs.length];
        // Index 16 is the y of target point 2: the target's floats run from 9 to 17 and point 2
        // takes 15 to 17.
        data[16] = 1;
        System.arraycopy(times, 0, data, 18, times.length);
        System.arraycopy(outputs, 0, data, 18 + times.length, outputs.length);
        return gltfWith("morph" + interpolation, floats(data), "\"scenes\":[{\"nodes\":[0]}],\"nodes\":[{\"name\":\"m\",\"mesh\":0}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0},\"targets\":[{\"POSITION\":1}]}]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":" + 4 * data.length + "}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\",\"max\":[0,0,0],\"min\":[0,0,0]},"
                + "{\"bufferView\":0,\"byteOffset\":36,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\"},"
                + "{\"bufferView\":0,\"byteOffset\":72,\"componentType\":5126,\"count\":" + times.length + ",\"type\":\"SCALAR\"},"
                + "{\"bufferView\":0,\"byteOffset\":" + (72 + 4 * times.length) + ",\"componentType\":5126,\"count\":" + outputs.length + ",\"type\":\"SCALAR\"}],"
                + "\"animations\":[{\"channels\":[{\"sampler\":0,\"target\":{\"node\":0,\"path\":\"weights\"}}],"
                + "\"samplers\":[{\"input\":2,\"output\":3,\"interpolation\":\"" + interpolation + "\"}]}]");
    }

    // The weight of morphTriangle's target as read back at t = 0..4.
    private float[] morphWeightAt0To4(String interpolation, float[] times, float... outputs) throws Exception {
        KeyframeSequence weight = Scene.fromFile(morphTriangle(interpolation, times, outputs).toString()).getAnimationClips().get(0).getAnimations().get(0)
                .getBindPoints().get(0).getKeyframeSequence("ChannelWeight");
        float[] values = new float[5];
        // Samples the reread weight at whole times 0 to 4.
        for (int t = 0; t < 5; t++) values[t] = weight.evaluate(t);
        return values;
    }

    @Test
    void handWrittenGltf2StepAndCubicSplineMorphWeightsOpenAsBlenderKeysThem() throws Exception {
        // STEP from 0 at time 0 to 1 at time 2 holds 0 at time 1 and gives 1 from time 2 on.
        assertArrayEquals(new float[]{0, 0, 1, 1, 1}, morphWeightAt0To4("STEP", new float[]{0, 2}, 0, 1));
        // The spline triples (9, 0, 9) and (9, 1, 9) hold values 0 and 1; the expected 0.5 at time
        // 1 is halfway between them, so the tangent 9s do not shape the read curve.
        assertArrayEquals(new float[]{0, 0.5f, 1, 1, 1}, morphWeightAt0To4("CUBICSPLINE", new float[]{0, 2}, 9, 0, 9, 9, 1, 9));
    }

    @Test
    void handWrittenGltf2MorphTargetIndexesEachPointAndSavesToFbx() throws Exception {
        // A single linear key is enough; the test is about the target's points.
        Scene scene = Scene.fromFile(morphTriangle("LINEAR", new float[]{0}, 0).toString());
        String fbx = dir.resolve("morph.fbx").toString();
        scene.save(fbx, FileFormat.FBX7400_BINARY);
        // The same checks run on the glTF scene and on its copy reread from FBX.
        for (Scene s : new Scene[]{scene, Scene.fromFile(fbx)}) {
            Shape target = ((MorphTargetDeformer) ((Mesh) s.getRootNode().getChild("m").getEntity()).getDeformers().iterator().next())
                    .getChannels().get(0).getTargets().get(0);
            // The target lists all three points, including the two it leaves unmoved.
            assertEquals(java.util.List.of(0, 1, 2), target.getIndices());
            // Point 2's offset (0, 1, 0) keeps w = 1 after both reads.
            assertEquals(new Vector4(0, 1, 0, 1), target.getControlPoints().get(2));
        }
    }

    // Triangle "m" skinned to bones b0 and b1: vertex 0 on b0, vertex 1 on b1 (JOINTS_0 slot 0), vertex 2 a quarter
    // on b0 and three quarters on b1; the inverse bind matrices (translations (-1, -0.5, 2) and (-1, -1.5, 2)) last.
    private SkinDeformer skinnedTriangle() throws Exception {
        // 56 floats (224 bytes): positions at 0, three placeholder floats at 36 for the joint
        // bytes, weights (1,0,0,0), (0,1,0,0), (0.25,0.75,0,0) at 48, then two column-major MAT4s
        // at 96 whose last columns carry the translations.
        ByteBuffer b = floats(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0.25f, 0.75f, 0, 0,
                1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, -1, -0.5f, 2, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, -1, -1.5f, 2, 1);
        // Unsigned-byte joint slots at byte 36: vertex 0 uses joint 0, vertex 1 joint 1, and
        // vertex 2 joints 0 and 1.
        b.put(36, new byte[]{0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0});
        // b1 is b0's child, so its global position is (1, 0.5, -2) + (0, 1, 0) = (1, 1.5, -2),
        // whose inverse is the second matrix. The skin's joints 1 and 2 are the node indices of b0
        // and b1.
        Path file = gltfWith("skin", b, "\"scenes\":[{\"nodes\":[0,1]}],\"nodes\":[{\"name\":\"m\",\"mesh\":0,\"skin\":0},"
                + "{\"name\":\"b0\",\"children\":[2],\"translation\":[1,0.5,-2]},{\"name\":\"b1\",\"translation\":[0,1,0]}],"
                + "\"skins\":[{\"inverseBindMatrices\":3,\"joints\":[1,2]}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"JOINTS_0\":1,\"WEIGHTS_0\":2}}]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":224}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\",\"max\":[1,1,0],\"min\":[0,0,0]},"
                + "{\"bufferView\":0,\"byteOffset\":36,\"componentType\":5121,\"count\":3,\"type\":\"VEC4\"},"
                + "{\"bufferView\":0,\"byteOffset\":48,\"componentType\":5126,\"count\":3,\"type\":\"VEC4\"},"
                + "{\"bufferView\":0,\"byteOffset\":96,\"componentType\":5126,\"count\":2,\"type\":\"MAT4\"}]");
        Mesh mesh = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("m").getEntity();
        return (SkinDeformer) mesh.getDeformers().iterator().next();
    }

    @Test
    void handWrittenGltf2SkinKeepsItsInverseBindMatrices() throws Exception {
        java.util.List<Bone> bones = skinnedTriangle().getBones();
        assertEquals("b0", bones.get(0).getNode().getName());
        assertEquals("b1", bones.get(1).getNode().getName());
        // The inverse bind matrices become the bones' transforms unchanged.
        assertEquals(Matrix4.translate(-1, -0.5, 2), bones.get(0).getTransform());
        assertEquals(Matrix4.translate(-1, -1.5, 2), bones.get(1).getTransform());
    }

    @Test
    void handWrittenGltf2SkinWeightsGoToTheirJoints() throws Exception {
        java.util.List<Bone> bones = skinnedTriangle().getBones();
        // Each vertex's weight lands on the bone its joint slot names: vertex 2 gives 0.25 to b0
        // and 0.75 to b1.
        assertArrayEquals(new double[]{1, 0, 0.25}, new double[]{bones.get(0).getWeight(0), bones.get(0).getWeight(1), bones.get(0).getWeight(2)});
        assertArrayEquals(new double[]{0, 1, 0.75}, new double[]{bones.get(1).getWeight(0), bones.get(1).getWeight(1), bones.get(1).getWeight(2)});
    }

    // Triangle "m" of two primitives sharing its positions and weights (1 on JOINTS_0 slot 0): the first on b0, the second on b1.
    @Test
    void handWrittenGltf2SkinOfTwoPrimitivesTakesEachItsOwnWeights() throws Exception {
        // 59 floats (236 bytes): positions, 12 zero bytes at 36 for the first joint set, 12 bytes
        // at 48 for the second, weights of 1 on slot 0 at 60, and two identity MAT4s at 108.
        ByteBuffer b = floats(0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0,
                1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
        // The second primitive's joint bytes point slot 0 at joint 1 for each vertex; the first
        // primitive's bytes stay zero, pointing at joint 0.
        b.put(48, new byte[]{1, 0, 0, 0, 1, 0, 0, 0, 1, 0, 0, 0});
        Path file = gltfWith("skin2", b, "\"scenes\":[{\"nodes\":[0,1,2]}],\"nodes\":[{\"name\":\"m\",\"mesh\":0,\"skin\":0},"
                + "{\"name\":\"b0\"},{\"name\":\"b1\"}],\"skins\":[{\"inverseBindMatrices\":4,\"joints\":[1,2]}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0,\"JOINTS_0\":1,\"WEIGHTS_0\":3}},"
                + "{\"attributes\":{\"POSITION\":0,\"JOINTS_0\":2,\"WEIGHTS_0\":3}}]}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":236}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":3,\"type\":\"VEC3\",\"max\":[1,1,0],\"min\":[0,0,0]},"
                + "{\"bufferView\":0,\"byteOffset\":36,\"componentType\":5121,\"count\":3,\"type\":\"VEC4\"},"
                + "{\"bufferView\":0,\"byteOffset\":48,\"componentType\":5121,\"count\":3,\"type\":\"VEC4\"},"
                + "{\"bufferView\":0,\"byteOffset\":60,\"componentType\":5126,\"count\":3,\"type\":\"VEC4\"},"
                + "{\"bufferView\":0,\"byteOffset\":108,\"componentType\":5126,\"count\":2,\"type\":\"MAT4\"}]");
        // Each primitive becomes its own mesh entity on node "m".
        java.util.List<Entity> entities = Scene.fromFile(file.toString()).getRootNode().getChild("m").getEntities();
        for (int p = 0; p < 2; p++) {
            java.util.List<Bone> bones = ((SkinDeformer) ((Mesh) entities.get(p)).getDeformers().iterator().next()).getBones();
            for (int v = 0; v < 3; v++)
                assertArrayEquals(new double[]{1 - p, p}, new double[]{bones.get(0).getWeight(v), bones.get(1).getWeight(v)}, "primitive " + p);
        }
    }
}
