package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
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

    // SDNA structs: name, then (type, field name) pairs; a '*' name is a pointer
    private static final String[][] STRUCTS = {
            {"ID", "char", "name[66]", "short", "flag"},
            {"ListBase", "void", "*first", "void", "*last"},
            {"Scene", "ID", "id", "ListBase", "base"},
            {"Base", "Base", "*next", "Object", "*object"},
            {"Object", "ID", "id", "short", "type", "float", "loc[3]", "float", "parentinv[4][4]", "char", "parsubstr[64]",
                    "Object", "*parent", "Object", "*track", "Object", "*proxy", "Object", "*proxy_group", "Object", "*dup_group",
                    "void", "*data"},
            {"Mesh", "ID", "id", "int", "totface", "int", "totedge", "int", "totvert", "int", "totloop", "int", "totpoly",
                    "short", "subdiv", "short", "subdivr", "char", "subsurftype", "float", "smoothresh",
                    "MVert", "*mvert", "MLoop", "*mloop", "MPoly", "*mpoly"},
            {"MVert", "float", "co[3]", "short", "no[3]", "char", "flag", "char", "bweight"},
            {"MLoop", "int", "v", "int", "e"},
            {"MPoly", "int", "loopstart", "int", "totloop", "short", "mat_nr", "char", "flag"},
            {"Lamp"},
            {"FileGlobal"}};

    /**
     * A little-endian 64-bit .blend: header, a scene whose base list holds one object, the object with
     * its location and mesh, the mesh's vertex, loop and polygon arrays (a square of two triangles),
     * the SDNA describing all of it, and the end block.
     */
    private static byte[] blend(boolean validDna) {
        List<String> types = new ArrayList<>(List.of("char", "short", "int", "float", "void"));
        Map<String, Integer> sizes = new HashMap<>(Map.of("char", 1, "short", 2, "int", 4, "float", 4, "void", 0));
        List<String> names = new ArrayList<>();
        for (String[] s : STRUCTS) {
            types.add(s[0]);
            int size = 0;
            for (int i = 1; i < s.length; i += 2) {
                if (!names.contains(s[i + 1]))
                    names.add(s[i + 1]);
                int n = 1;
                for (String d : s[i + 1].split("\\["))
                    if (d.endsWith("]"))
                        n *= Integer.parseInt(d.substring(0, d.length() - 1));
                size += s[i + 1].startsWith("*") ? 8 : sizes.get(s[i]) * n;
            }
            sizes.put(s[0], size);
        }
        ByteBuffer b = ByteBuffer.allocate(4096).order(ByteOrder.LITTLE_ENDIAN);
        b.put("BLENDER-v280".getBytes(StandardCharsets.US_ASCII));
        int sc = block(b, "SC", 2, 0x1000, 1, sizes.get("Scene"));
        b.position(sc + 68).putLong(0x2000).putLong(0x2000).position(sc + sizes.get("Scene"));
        block(b, "DATA", 3, 0x2000, 1, 16);
        b.putLong(0).putLong(0x3000);
        int ob = block(b, "OB", 4, 0x3000, 1, sizes.get("Object"));
        b.put("OBPlane".getBytes(StandardCharsets.US_ASCII)).position(ob + 70).putFloat(1).putFloat(2).putFloat(3);
        b.position(ob + sizes.get("Object") - 8).putLong(0x4000);
        int me = block(b, "ME", 5, 0x4000, 1, sizes.get("Mesh"));
        b.put("MEPlane".getBytes(StandardCharsets.US_ASCII)).position(me + 76).putInt(4).putInt(6).putInt(2);
        b.position(me + 97).putLong(0x5000).putLong(0x6000).putLong(0x7000);
        block(b, "DATA", 6, 0x5000, 4, 4 * 20);
        for (float[] v : new float[][]{{0, 0, 0}, {1, 0, 0}, {1, 1, 0}, {0, 1, 0}})
            b.putFloat(v[0]).putFloat(v[1]).putFloat(v[2]).putShort((short) 0).putShort((short) 0).putShort((short) 32767).putShort((short) 0);
        block(b, "DATA", 7, 0x6000, 6, 6 * 8);
        for (int v : new int[]{0, 1, 2, 0, 2, 3})
            b.putInt(v).putInt(0);
        block(b, "DATA", 8, 0x7000, 2, 2 * 11);
        b.putInt(0).putInt(3).putShort((short) 0).put((byte) 0).putInt(3).putInt(3).putShort((short) 0).put((byte) 0);
        int dna = block(b, "DNA1", 0, 0x8000, 1, 0);
        b.put((validDna ? "SDNANAME" : "SDNAEMAN").getBytes(StandardCharsets.US_ASCII)).putInt(names.size());
        for (String n : names)
            b.put((n + "\0").getBytes(StandardCharsets.US_ASCII));
        b.position((b.position() + 3) & ~3).put("TYPE".getBytes(StandardCharsets.US_ASCII)).putInt(types.size());
        for (String t : types)
            b.put((t + "\0").getBytes(StandardCharsets.US_ASCII));
        b.position((b.position() + 3) & ~3).put("TLEN".getBytes(StandardCharsets.US_ASCII));
        for (String t : types)
            b.putShort(sizes.get(t).shortValue());
        b.position((b.position() + 3) & ~3).put("STRC".getBytes(StandardCharsets.US_ASCII)).putInt(STRUCTS.length);
        for (String[] s : STRUCTS) {
            b.putShort((short) types.indexOf(s[0])).putShort((short) (s.length / 2));
            for (int i = 1; i < s.length; i += 2)
                b.putShort((short) types.indexOf(s[i])).putShort((short) names.indexOf(s[i + 1]));
        }
        b.position((b.position() + 3) & ~3);
        b.putInt(dna - 20, b.position() - dna);
        block(b, "ENDB", 0, 0, 0, 0);
        return Arrays.copyOf(b.array(), b.position());
    }

    /** Writes a block header (code, length, old address, SDNA index, count); returns where the data starts. */
    private static int block(ByteBuffer b, String code, int sdna, long address, int count, int length) {
        b.put(Arrays.copyOf(code.getBytes(StandardCharsets.US_ASCII), 4)).putInt(length).putLong(address).putInt(sdna).putInt(count);
        return b.position();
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
    void blendOpensObjectWithMesh() throws Exception {
        Scene scene = open(blend(true));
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
    void malformedFilesEndInTheReadersOwnException() {
        // a non-number among the translation's values; a .blend whose SDNA lacks its NAME section
        byte[] badMa = MA.replace("1 2 3", "1 x 3").getBytes(StandardCharsets.UTF_8);
        for (byte[] bad : new byte[][]{badMa, blend(false)}) {
            ImportException e = assertThrows(ImportException.class, () -> open(bad));
            assertNull(e.getCause(), "thrown by the reader itself, not wrapped");
        }
    }
}
