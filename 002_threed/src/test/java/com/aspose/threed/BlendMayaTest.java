package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** Opening Maya ASCII (.ma) and Blender (.blend) files, each detected by its content. */
class BlendMayaTest {
    private static final String MA = String.join("\n",
            "//Maya ASCII 2018 scene",
            "requires maya \"2018\";",
            "currentUnit -l centimeter -a degree -t film;",
            "createNode transform -n \"group1\";",
            "createNode transform -n \"pQuad1\" -p \"group1\";",
            "\tsetAttr \".t\" -type \"double3\" 1 2 3 ;",
            "createNode mesh -n \"pQuadShape1\" -p \"pQuad1\";",
            "\tsetAttr -s 4 \".vt[0:3]\"  -0.5 -0.5 0  0.5 -0.5 0  -0.5 0.5 0  0.5 0.5 0;",
            "\tsetAttr -s 4 \".ed[0:3]\"  0 1 0  0 2 0  1 3 0  2 3 0;",
            "\tsetAttr -s 1 \".fc[0:0]\" -type \"polyFaces\" ",
            "\t\tf 4 0 2 -4 -2 ;",
            "");

    // SDNA structs: name, then (type, field name) pairs; a '*' name is a pointer. The scene lists its
    // objects in a base list; the master collection was added in Blender 2.80.
    private static final String[][] STRUCTS = {
            {"ID", "char", "name[66]", "short", "flag"},
            {"ListBase", "void", "*first", "void", "*last"},
            {"Scene", "ID", "id", "ListBase", "base"},
            {"Base", "Base", "*next", "Object", "*object"},
            {"Object", "ID", "id", "short", "type", "float", "loc[3]", "float", "rot[3]", "float", "scale[3]",
                    "float", "obmat[4][4]", "float", "parentinv[4][4]", "char", "parsubstr[64]",
                    "Object", "*parent", "Object", "*track", "Object", "*proxy", "Object", "*proxy_group", "Object", "*dup_group",
                    "void", "*data"},
            {"Mesh", "ID", "id", "int", "totface", "int", "totedge", "int", "totvert", "int", "totloop", "int", "totpoly",
                    "short", "subdiv", "short", "subdivr", "char", "subsurftype", "float", "smoothresh",
                    "MVert", "*mvert", "MLoop", "*mloop", "MPoly", "*mpoly", "MLoopUV", "*mloopuv", "void", "*mface", "MCol", "*mcol", "MLoopCol", "*mloopcol"},
            {"MVert", "float", "co[3]", "short", "no[3]", "char", "flag", "char", "bweight"},
            {"MLoop", "int", "v", "int", "e"},
            {"MPoly", "int", "loopstart", "int", "totloop", "short", "mat_nr", "char", "flag"},
            {"MLoopUV", "float", "uv[2]", "int", "flag"},
            {"MCol", "char", "a", "char", "r", "char", "g", "char", "b"},
            {"MLoopCol", "char", "r", "char", "g", "char", "b", "char", "a"},
            {"Lamp"},
            {"Camera", "ID", "id", "char", "type", "float", "lens", "float", "ortho_scale", "float", "clipsta", "float", "clipend", "float", "sensor_x"},
            {"FileGlobal"},
            {"Collection", "ID", "id", "ListBase", "gobject", "ListBase", "children"},
            {"CollectionObject", "CollectionObject", "*next", "CollectionObject", "*prev", "Object", "*ob"}};
    private static final String[] SCENE_WITH_COLLECTION = {"Scene", "ID", "id", "ListBase", "base", "Collection", "*master_collection"};
    // Blender 3.4 dropped the vertex normals; the vertex keeps its size
    private static final String[] MVERT_WITHOUT_NORMALS = {"MVert", "float", "co[3]", "char", "_pad[6]", "char", "flag", "char", "bweight"};

    // world matrices (obmat) as Blender stores them, [4][4] with the translation last: the plane
    // turned a quarter about z and moved to (1,2,3); the empty moved to (0,0,-1)
    private static final float[] PLANE_WORLD = {0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1};
    private static final float[] EMPTY_WORLD = {1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, -1, 1};

    /**
     * A little-endian 64-bit .blend: header, a scene, two objects, the plane's mesh with its vertex,
     * loop and polygon arrays (a square of two triangles), the SDNA describing all of it, and the end
     * block. OBPlane sits at location (1,2,3), turned pi/2 about z (rot is in radians), and carries the
     * mesh, whose UV map gives each corner its x and y; OBEmpty sits at (0,0,-1). Each also carries its world matrix as Blender writes it. With
     * {@code collection} (Blender 2.80 and later) the scene's master collection lists the objects,
     * otherwise the scene's base list does. {@code replaced} structs stand in for those of the same name.
     */
    private static byte[] blend(boolean validDna, boolean collection, String[]... replaced) {
        return blend(validDna, collection, null, replaced);
    }

    /** As above; with {@code loopColours} (r, g, b, a for each of the six corners) the mesh also carries an MLoopCol array. */
    private static byte[] blend(boolean validDna, boolean collection, byte[] loopColours, String[]... replaced) {
        Blend b = scene(collection, replaced);
        b.object(0x3000, "OBPlane", new float[]{1, 2, 3}, new float[]{0, 0, (float) (Math.PI / 2)}, PLANE_WORLD, 0x4000);
        b.object(0x3800, "OBEmpty", new float[]{0, 0, -1}, new float[]{0, 0, 0}, EMPTY_WORLD, 0);
        int me = b.block("ME", "Mesh", 0x4000, 1);
        b.buf.put("MEPlane".getBytes(StandardCharsets.US_ASCII));
        b.at(me, "Mesh.totvert").putInt(4).putInt(6).putInt(2);
        b.at(me, "Mesh.*mvert").putLong(0x5000).putLong(0x6000).putLong(0x7000).putLong(0x7800);
        b.block("DATA", "MVert", 0x5000, 4);
        for (float[] v : new float[][]{{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}})
            b.buf.putFloat(v[0]).putFloat(v[1]).putFloat(v[2]).putShort((short) 0).putShort((short) 0).putShort((short) 32767).putShort((short) 0);
        b.block("DATA", "MLoop", 0x6000, 6);
        for (int v : new int[]{0, 1, 2, 0, 2, 3})
            b.buf.putInt(v).putInt(0);
        b.block("DATA", "MPoly", 0x7000, 2);
        b.buf.putInt(0).putInt(3).putShort((short) 0).put((byte) 0).putInt(3).putInt(3).putShort((short) 0).put((byte) 0);
        b.block("DATA", "MLoopUV", 0x7800, 6);
        for (float[] uv : new float[][]{{0, 0}, {1, 0}, {1, 1}, {0, 0}, {1, 1}, {0, 1}})
            b.buf.putFloat(uv[0]).putFloat(uv[1]).putInt(0);
        if (loopColours != null) {
            b.at(me, "Mesh.*mloopcol").putLong(0x7c00);
            b.block("DATA", "MLoopCol", 0x7c00, 6);
            b.buf.put(loopColours);
        }
        return b.finish(validDna);
    }

    /** The scene block and the list of its two objects, which are to be written at 0x3000 and 0x3800. */
    private static Blend scene(boolean collection, String[]... replaced) {
        Blend b = new Blend(collection, replaced);
        int sc = b.block("SC", "Scene", 0x1000, 1);
        b.buf.put("SCScene".getBytes(StandardCharsets.US_ASCII));
        long[] objects = {0x3000, 0x3800};
        if (collection) {
            b.at(sc, "Scene.*master_collection").putLong(0x1800);
            int gr = b.block("DATA", "Collection", 0x1800, 1);
            b.buf.put("GRMaster Collection".getBytes(StandardCharsets.US_ASCII));
            b.at(gr, "Collection.gobject").putLong(0x2000).putLong(0x2100);
            b.block("DATA", "CollectionObject", 0x2000, 1);
            b.buf.putLong(0x2100).putLong(0).putLong(objects[0]);
            b.block("DATA", "CollectionObject", 0x2100, 1);
            b.buf.putLong(0).putLong(0x2000).putLong(objects[1]);
        } else {
            b.at(sc, "Scene.base").putLong(0x2000).putLong(0x2100);
            b.block("DATA", "Base", 0x2000, 1);
            b.buf.putLong(0x2100).putLong(objects[0]);
            b.block("DATA", "Base", 0x2100, 1);
            b.buf.putLong(0).putLong(objects[1]);
        }
        return b;
    }

    /**
     * Blender 2.80, OBQuad parented to OBTri by Ctrl+P: OBTri sits at (1,2,3); OBQuad's loc is (-1,0,0),
     * turned pi/2 about z, its parentinv the inverse of OBTri's world matrix; the master collection lists both.
     */
    private static byte[] parentedBlend() {
        Blend b = scene(true);
        b.object(0x3000, "OBTri", new float[]{1, 2, 3}, new float[3], new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 1, 2, 3, 1}, 0);
        int quad = b.object(0x3800, "OBQuad", new float[]{-1, 0, 0}, new float[]{0, 0, (float) (Math.PI / 2)},
                new float[]{0, 1, 0, 0, -1, 0, 0, 0, 0, 0, 1, 0, -1, 0, 0, 1}, 0);
        for (float v : new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, -1, -2, -3, 1})
            b.buf.putFloat(v);
        b.at(quad, "Object.*parent").putLong(0x3000);
        return b.finish(true);
    }

    /** Two Blender 2.8 cameras: OBCam perspective, lens 35 mm on a 36 mm sensor; OBOrtho orthographic, scale 7.5. */
    private static byte[] cameras() {
        Blend b = scene(false);
        b.object(0x3000, "OBCam", new float[3], new float[3], new float[16], 0x4000);
        b.object(0x3800, "OBOrtho", new float[3], new float[3], new float[16], 0x4800);
        for (int type = 0; type < 2; type++) {
            int ca = b.block("CA", "Camera", 0x4000 + type * 0x800, 1);
            b.buf.put("CACamera".getBytes(StandardCharsets.US_ASCII));
            b.at(ca, "Camera.type").put((byte) type).putFloat(35).putFloat(7.5f).putFloat(0.1f).putFloat(100).putFloat(36);
        }
        return b.finish(true);
    }

    /** Lays out the blocks of a .blend; struct sizes and field offsets follow the SDNA, one field after another. */
    private static final class Blend {
        final String[][] structs;
        final ByteBuffer buf = ByteBuffer.allocate(8192).order(ByteOrder.LITTLE_ENDIAN);
        final List<String> types = new ArrayList<>(List.of("char", "short", "int", "float", "void"));
        final List<String> names = new ArrayList<>();
        final Map<String, Integer> sizes = new HashMap<>(Map.of("char", 1, "short", 2, "int", 4, "float", 4, "void", 0));
        final Map<String, Integer> offsets = new HashMap<>();
        int end;

        Blend(boolean collection, String[]... replaced) {
            structs = collection ? STRUCTS.clone() : Arrays.copyOf(STRUCTS, STRUCTS.length - 2);
            if (collection)
                structs[2] = SCENE_WITH_COLLECTION;
            for (String[] r : replaced)
                for (int i = 0; i < structs.length; i++)
                    if (structs[i][0].equals(r[0]))
                        structs[i] = r;
            for (String[] s : structs) {
                types.add(s[0]);
                int size = 0;
                for (int i = 1; i < s.length; i += 2) {
                    if (!names.contains(s[i + 1]))
                        names.add(s[i + 1]);
                    offsets.put(s[0] + "." + s[i + 1].split("\\[")[0], size);
                    int n = 1;
                    for (String d : s[i + 1].split("\\["))
                        if (d.endsWith("]"))
                            n *= Integer.parseInt(d.substring(0, d.length() - 1));
                    size += s[i + 1].startsWith("*") ? 8 : sizes.get(s[i]) * n;
                }
                sizes.put(s[0], size);
            }
            buf.put("BLENDER-v280".getBytes(StandardCharsets.US_ASCII));
        }

        /** Starts a block holding {@code count} of the named struct (zeros until written); returns where its data starts. */
        int block(String code, String struct, long address, int count) {
            int sdna = 0;
            while (!structs[sdna][0].equals(struct))
                sdna++;
            buf.position(end > 0 ? end : buf.position());
            int start = header(code, sdna, address, count, count * sizes.get(struct));
            end = start + count * sizes.get(struct);
            return start;
        }

        /** Moves to a field of the struct starting at {@code start}, e.g. "Object.loc". */
        ByteBuffer at(int start, String field) {
            return buf.position(start + offsets.get(field));
        }

        /** An object block: name, location, rotation, scale one, world matrix and data; returns where it starts, left at parentinv. */
        int object(long address, String name, float[] loc, float[] rot, float[] world, long data) {
            int ob = block("OB", "Object", address, 1);
            buf.put(name.getBytes(StandardCharsets.US_ASCII));
            at(ob, "Object.loc");
            for (float[] values : new float[][]{loc, rot, {1, 1, 1}, world})
                for (float v : values)
                    buf.putFloat(v);
            at(ob, "Object.*data").putLong(data);
            at(ob, "Object.parentinv");
            return ob;
        }

        /** Writes a block header (code, length, old address, SDNA index, count); returns where the data starts. */
        int header(String code, int sdna, long address, int count, int length) {
            buf.put(Arrays.copyOf(code.getBytes(StandardCharsets.US_ASCII), 4)).putInt(length).putLong(address).putInt(sdna).putInt(count);
            return buf.position();
        }

        /** The SDNA block and the end block. */
        byte[] finish(boolean validDna) {
            buf.position(end);
            int dna = header("DNA1", 0, 0x8000, 1, 0);
            buf.put((validDna ? "SDNANAME" : "SDNAEMAN").getBytes(StandardCharsets.US_ASCII)).putInt(names.size());
            for (String n : names)
                buf.put((n + "\0").getBytes(StandardCharsets.US_ASCII));
            buf.position((buf.position() + 3) & ~3).put("TYPE".getBytes(StandardCharsets.US_ASCII)).putInt(types.size());
            for (String t : types)
                buf.put((t + "\0").getBytes(StandardCharsets.US_ASCII));
            buf.position((buf.position() + 3) & ~3).put("TLEN".getBytes(StandardCharsets.US_ASCII));
            for (String t : types)
                buf.putShort(sizes.get(t).shortValue());
            buf.position((buf.position() + 3) & ~3).put("STRC".getBytes(StandardCharsets.US_ASCII)).putInt(structs.length);
            for (String[] s : structs) {
                buf.putShort((short) types.indexOf(s[0])).putShort((short) (s.length / 2));
                for (int i = 1; i < s.length; i += 2)
                    buf.putShort((short) types.indexOf(s[i])).putShort((short) names.indexOf(s[i + 1]));
            }
            buf.position((buf.position() + 3) & ~3);
            buf.putInt(dna - 20, buf.position() - dna);
            header("ENDB", 0, 0, 0, 0);
            return Arrays.copyOf(buf.array(), buf.position());
        }
    }

    private static Scene open(byte[] content) throws Exception {
        Scene scene = new Scene();
        scene.open(new MemoryStream(content));
        return scene;
    }

    @Test
    void mayaAsciiOpensHierarchyAndMesh() throws Exception {
        Scene scene = open(MA.getBytes(StandardCharsets.UTF_8));
        Node group = scene.getRootNode().getChild("group1");
        Node quad = group.getChild("pQuad1");
        assertEquals(new Vector3(1, 2, 3), quad.getTransform().getTranslation());
        Mesh mesh = (Mesh) quad.getEntity();
        assertEquals(4, mesh.getControlPoints().size());
        assertEquals(new Vector4(0.5, 0.5, 0, 1), mesh.getControlPoints().get(3));
        // the face walks edges 0, 2, 3 reversed and 1 reversed
        assertArrayEquals(new int[]{0, 1, 3, 2}, mesh.getPolygons().get(0));
    }

    @Test
    void mayaAsciiCutShortEndsInsteadOfHanging() {
        // cut after a setAttr's values, after an untyped list of them, or inside a command, before the closing ';'
        byte[] cutInSetAttr = MA.substring(0, MA.indexOf("1 2 3") + 5).getBytes(StandardCharsets.UTF_8);
        byte[] cutInList = MA.substring(0, MA.indexOf(';', MA.indexOf(".ed["))).getBytes(StandardCharsets.UTF_8);
        byte[] cutInCommand = MA.substring(0, MA.indexOf(" -p \"group1\"")).getBytes(StandardCharsets.UTF_8);
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            assertThrows(ImportException.class, () -> open(cutInSetAttr));
            assertThrows(ImportException.class, () -> open(cutInList));
            assertNotNull(open(cutInCommand).getRootNode().getChild("pQuad1"));
        });
    }

    @Test
    void blendOpensObjectWithMesh() throws Exception {
        Scene scene = open(blend(true, false));
        Node plane = scene.getRootNode().getChild("OBPlane");
        assertEquals(new Vector3(1, 2, 3), plane.getTransform().getTranslation());
        Mesh mesh = (Mesh) plane.getEntity();
        assertEquals(new Vector4(1, 1, 0, 1), mesh.getControlPoints().get(2));
        assertEquals(2, mesh.getPolygonCount());
        assertArrayEquals(new int[]{0, 2, 3}, mesh.getPolygons().get(1));
        VertexElementNormal normals = (VertexElementNormal) mesh.getElement(VertexElementType.NORMAL);
        assertEquals(new FVector4(0, 0, 1, 0), normals.getData().get(0));
    }

    @Test
    void blendMeshOpensWithItsUvMapAndOnlyTheElementsItsFileHolds() throws Exception {
        // a Blender 2.8x file, then one of Blender 3.4 whose vertices have no normals; *mcol is empty in both
        for (boolean normals : new boolean[]{true, false}) {
            Mesh mesh = (Mesh) open(normals ? blend(true, false) : blend(true, false, MVERT_WITHOUT_NORMALS)).getRootNode().getChild("OBPlane").getEntity();
            List<VertexElementType> expected = normals ? List.of(VertexElementType.NORMAL, VertexElementType.UV) : List.of(VertexElementType.UV);
            assertEquals(expected, mesh.getVertexElements().stream().map(VertexElement::getVertexElementType).toList());
            VertexElementUV uv = (VertexElementUV) mesh.getElement(VertexElementType.UV);
            assertEquals(MappingMode.POLYGON_VERTEX, uv.getMappingMode());
            // the second triangle's corners 0, 2, 3
            assertEquals(List.of(new FVector4(0, 0, 0, 0), new FVector4(1, 1, 0, 0), new FVector4(0, 1, 0, 0)), uv.getData().subList(3, 6));
        }
    }

    @Test
    void blendLoopColoursOpenAsVertexColours() throws Exception {
        // vertices without normals, so the UV map and the colours are the two elements the evaluation keeps
        byte[] bytes = new byte[24];
        for (int i = 0; i < 6; i++)
            bytes[4 * i] = (byte) (51 * i);
        Arrays.fill(bytes, 21, 24, (byte) 255);
        Mesh mesh = (Mesh) open(blend(true, false, bytes, MVERT_WITHOUT_NORMALS)).getRootNode().getChild("OBPlane").getEntity();
        VertexElementVertexColor colours = (VertexElementVertexColor) mesh.getElement(VertexElementType.VERTEX_COLOR);
        assertEquals(MappingMode.POLYGON_VERTEX, colours.getMappingMode());
        assertEquals(6, colours.getData().size());
        assertEquals(new FVector4(0.2f, 0, 0, 0), colours.getData().get(1));
        // the last corner: bytes 255 read unsigned
        assertEquals(new FVector4(1, 1, 1, 1), colours.getData().get(5));
    }

    @Test
    void blendCamerasOpenWithTheirLensOrOrthographicScale() throws Exception {
        Node root = open(cameras()).getRootNode();
        Camera perspective = (Camera) root.getChild("OBCam").getEntity();
        assertEquals(ProjectionType.PERSPECTIVE, perspective.getProjectionType());
        assertEquals(35, perspective.getFocalLength(), 1e-6);
        // horizontal: 2 atan(36 / (2 x 35))
        assertEquals(ApertureMode.HORIZONTAL, perspective.getApertureMode());
        assertEquals(54.43, perspective.getFieldOfView(), 0.005);
        Camera ortho = (Camera) root.getChild("OBOrtho").getEntity();
        assertEquals(ProjectionType.ORTHOGRAPHIC, ortho.getProjectionType());
        assertEquals(7.5, ortho.getOrthoHeight(), 1e-6);
    }

    @Test
    void blendObjectsComeInWhereTheFilePlacesThem() throws Exception {
        // listed by the scene's base list, and by the master collection of a Blender 2.80+ file
        for (boolean collection : new boolean[]{false, true}) {
            Node root = open(blend(true, collection)).getRootNode();
            assertEquals(List.of("OBPlane", "OBEmpty"), root.getChildNodes().stream().map(Node::getName).toList());
            Node plane = root.getChild("OBPlane");
            assertEquals(90, plane.getTransform().getEulerAngles().z, 1e-4);
            // the plane's corner (1,0,0) turns to (0,1,0) and moves by (1,2,3)
            assertPoint(new Vector3(1, 3, 3), plane, new Vector3(1, 0, 0));
            assertPoint(new Vector3(0, 0, -1), root.getChild("OBEmpty"), new Vector3());
        }
    }

    @Test
    void blendChildStaysUnderItsParentWhereBlenderShowsIt() throws Exception {
        Node tri = open(parentedBlend()).getRootNode().getChild("OBTri");
        Node quad = tri.getChild("OBQuad");
        assertNotNull(quad, "OBQuad under OBTri");
        // the 2x2 square's corners, as Blender shows them: world = parent world x parentinv x own loc/rot
        float[][] corners = {{0, 0}, {2, 0}, {2, 2}, {0, 2}}, world = {{-1, 0}, {-1, 2}, {-3, 2}, {-3, 0}};
        for (int i = 0; i < 4; i++)
            assertPoint(new Vector3(world[i][0], world[i][1], 0), quad, new Vector3(corners[i][0], corners[i][1], 0));
    }

    /** Asserts where a point given in the node's own space lands in the world. */
    private static void assertPoint(Vector3 expected, Node node, Vector3 local) {
        Vector3 world = Matrix4.mul(node.evaluateGlobalTransform(true), local);
        assertEquals(0, Vector3.sub(expected, world).getLength(), 1e-5, node.getName() + " at " + world);
    }

    @Test
    void malformedFilesEndInTheReadersOwnException() {
        // a non-number among the translation's values; a .blend whose SDNA lacks its NAME section
        byte[] badMa = MA.replace("1 2 3", "1 x 3").getBytes(StandardCharsets.UTF_8);
        for (byte[] bad : new byte[][]{badMa, blend(false, false)}) {
            ImportException e = assertThrows(ImportException.class, () -> open(bad));
            assertNull(e.getCause(), "thrown by the reader itself, not wrapped");
        }
    }
}
