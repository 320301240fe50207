package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A3DW and HTML5 saving, and opening a model from a ZIP archive. */
class A3dwHtml5ZipTest {
    @TempDir
    Path dir;

    private static Scene twoBoxes() {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("boxA", new Box(2, 2, 2).toMesh());
        scene.getRootNode().createChildNode("boxB", new Box(1, 1, 1).toMesh()).getTransform().setTranslation(4, 0, 0);
        return scene;
    }

    private static int varint(byte[] b, int[] pos) {
        int v = 0;
        for (int shift = 0; ; shift += 7) {
            int x = b[pos[0]++] & 0xFF;
            v |= (x & 0x7F) << shift;
            if ((x & 0x80) == 0)
                return v;
        }
    }

    /** Reads the A3DW header and top-level chunks by their published layout; the string chunk is un-XORed. */
    private static Map<Integer, byte[]> chunks(byte[] file) {
        assertEquals("A3DW", new String(file, 0, 4, StandardCharsets.US_ASCII));
        int[] pos = {13};
        assertEquals(0, varint(file, pos)); // no metadata
        Map<Integer, byte[]> map = new HashMap<>();
        while (pos[0] < file.length) {
            int type = file[pos[0]];
            int len = (file[pos[0] + 1] & 0xFF) | (file[pos[0] + 2] & 0xFF) << 8 | (file[pos[0] + 3] & 0xFF) << 16 | file[pos[0] + 4] << 24;
            byte[] chunk = java.util.Arrays.copyOfRange(file, pos[0], pos[0] + len);
            if (type == 5)
                for (int i = 5; i < len; i++)
                    chunk[i] ^= file[5 + (i & 7)];
            map.put(type, chunk);
            pos[0] += len;
        }
        return map;
    }

    @Test
    void a3dwHoldsNodesAndMeshes() throws Exception {
        MemoryStream ms = new MemoryStream();
        twoBoxes().save(ms, FileFormat.ASPOSE3D_WEB);
        Map<Integer, byte[]> chunks = chunks(ms.toArray());

        byte[] strings = chunks.get(5);
        int[] pos = {5};
        List<String> table = new ArrayList<>();
        for (int n = varint(strings, pos); n > 0; n--) {
            int len = varint(strings, pos);
            table.add(new String(strings, pos[0], len, StandardCharsets.UTF_8));
            pos[0] += len;
        }
        assertTrue(table.contains("boxA") && table.contains("boxB"), table.toString());

        byte[] nodes = chunks.get(1);
        pos[0] = 5;
        int flags = varint(nodes, pos);
        assertEquals(0, flags & 3, "identity root transform");
        if ((flags & 4) != 0)
            varint(nodes, pos);
        assertEquals(8, flags & 8);
        assertEquals(3, varint(nodes, pos), "two boxes and the evaluation quad");

        byte[] entities = chunks.get(6);
        pos[0] = 5;
        assertEquals(3, varint(entities, pos));
        assertEquals(0, varint(entities, pos), "a mesh record comes first");
    }

    @Test
    void a3dwWritesANegativeIntegerMetadataProperty() throws Exception {
        Scene scene = twoBoxes();
        scene.getRootNode().getChild("boxA").setProperty("level", -1);
        A3dwSaveOptions options = new A3dwSaveOptions();
        options.setExportMetaData(true);
        MemoryStream ms = new MemoryStream();
        scene.save(ms, options);
        // the property's value: type 5 (integral), then -1 as ten varint bytes
        String file = new String(ms.toArray(), StandardCharsets.ISO_8859_1);
        assertTrue(file.contains("\u0005\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u00ff\u0001"));
    }

    @Test
    void a3dwKeepsAPbrSpecularMaterial() throws Exception {
        Scene scene = twoBoxes();
        PbrSpecularMaterial mat = new PbrSpecularMaterial();
        mat.setDiffuse(new Vector3(1, 0, 0));
        scene.getRootNode().getChild("boxA").setMaterial(mat);
        scene.getRootNode().getChild("boxB").setMaterial(new PbrMaterial());
        MemoryStream ms = new MemoryStream();
        scene.save(ms, FileFormat.ASPOSE3D_WEB);
        Scene back = new Scene();
        back.open(new MemoryStream(ms.toArray()), FileFormat.ASPOSE3D_WEB);
        PbrMaterial a = (PbrMaterial) back.getRootNode().getChild("boxA").getMaterial();
        assertEquals(0.0, a.getAlbedo().y, 1e-6);
        assertNotNull(back.getRootNode().getChild("boxB").getMaterial());
    }

    @Test
    void a3dwSectionOfSizeZeroIsRefused() {
        // header "A3DW", version 1, 8-byte key, no metadata; then section 1 whose size is 0
        byte[] file = {'A', '3', 'D', 'W', 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0};
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(10), () -> assertThrows(ImportException.class,
                () -> new Scene().open(new MemoryStream(file), FileFormat.ASPOSE3D_WEB)));
    }

    @Test
    void a3dwPyramidWritesItsBottomOffsetOnlyUnderItsOwnFlag() throws Exception {
        int[] sizes = new int[2];
        for (int i = 0; i < 2; i++) {
            Pyramid pyramid = new Pyramid();
            pyramid.setTopArea(new Vector2(1, 1));
            if (i == 1)
                pyramid.setBottomOffset(new Vector3(0.5, 0, 0.25));
            Scene scene = new Scene();
            scene.getRootNode().createChildNode("p", pyramid);
            MemoryStream ms = new MemoryStream();
            scene.save(ms, FileFormat.ASPOSE3D_WEB);
            sizes[i] = chunks(ms.toArray()).get(6).length;
        }
        // the offset's three floats follow the top area only when the offset is set
        assertEquals(12, sizes[1] - sizes[0]);
    }

    @Test
    void html5PageLoadsTheSceneWrittenBesideIt() throws Exception {
        Html5SaveOptions options = new Html5SaveOptions();
        options.setShowGrid(false);
        Path page = dir.resolve("page.html");
        twoBoxes().save(page.toString(), options);
        String html = new String(Files.readAllBytes(page), StandardCharsets.UTF_8);
        assertTrue(html.contains("url: 'scene.usdz'"));
        assertTrue(html.contains("features : ['menu', 'summary', 'orientationBox', ]"));
        assertTrue(html.contains("far: 1000.0"));

        Scene back = Scene.fromFile(dir.resolve("scene.usdz").toString(), FileFormat.USDZ);
        List<String> names = new ArrayList<>();
        int polygons = 0;
        for (Node node : back.getRootNode().getChildNodes()) {
            names.add(node.getName());
            if (node.getEntity() instanceof Mesh)
                polygons += ((Mesh) node.getEntity()).getPolygonCount();
        }
        assertTrue(names.contains("boxA") && names.contains("boxB"), names.toString());
        assertEquals(12, polygons);
    }

    @Test
    void html5SavedByPathAloneWritesTheModelBesideThePage() throws Exception {
        Path out = Files.createDirectories(dir.resolve("out"));
        twoBoxes().save(out.resolve("page.html").toString());
        assertTrue(Files.exists(out.resolve("scene.usdz")));
    }

    private Path zip(String name, Map<String, byte[]> entries) throws IOException {
        Path file = dir.resolve(name);
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(file))) {
            for (Map.Entry<String, byte[]> e : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
                zip.closeEntry();
            }
        }
        return file;
    }

    @Test
    void zipOpensTheObjInsideWithItsMaterialAndTexture() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "png", png);
        Map<String, byte[]> entries = new HashMap<>();
        entries.put("model/tri.obj", "mtllib tri.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\nusemtl red\nf 1 2 3\n".getBytes(StandardCharsets.US_ASCII));
        entries.put("model/tri.mtl", "newmtl red\nKd 1 0 0\nmap_Kd tex.png\n".getBytes(StandardCharsets.US_ASCII));
        entries.put("model/tex.png", png.toByteArray());
        Path file = zip("model.zip", entries);

        Scene scene = Scene.fromFile(file.toString());
        Node node = scene.getRootNode().getChildNodes().get(0);
        assertEquals(1, ((Mesh) node.getEntity()).getPolygonCount());
        LambertMaterial mat = (LambertMaterial) node.getMaterial();
        assertEquals("red", mat.getName());
        assertEquals(1.0, mat.getDiffuseColor().x, 1e-6);
        Texture tex = (Texture) mat.getTexture("DiffuseColor");
        assertTrue(tex.getFileName().endsWith("tex.png"), tex.getFileName());

        // The texture the material names is the archive's entry beside the model.
        try (FileSystem fs = FileSystem.createZipFileSystem(file.toString());
             Stream s = fs.readFile("model/tex.png", null)) {
            MemoryStream copy = new MemoryStream();
            s.copyTo(copy);
            assertArrayEquals(png.toByteArray(), copy.toArray());
        }
    }

    @Test
    void zipWithoutModelIsRefused() throws Exception {
        Path file = zip("empty.zip", Map.of("readme.txt", "nothing here".getBytes(StandardCharsets.US_ASCII)));
        assertThrows(ImportException.class, () -> Scene.fromFile(file.toString()));
        // A file that only starts like a zip is refused by the archive reader itself.
        MemoryStream broken = new MemoryStream(new byte[] {'P', 'K', 3, 4, 0, 0, 0, 0});
        assertThrows(IllegalStateException.class, () -> FileSystem.createZipFileSystem(broken));
    }

    @Test
    void zipFileSystemReadsAnEmptyStoredEntryAndFallbacksUnderItsBaseDir() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("model/tri.mtl"));
            zip.write("newmtl red\nKd 1 0 0\n".getBytes(StandardCharsets.US_ASCII));
            ZipEntry empty = new ZipEntry("model/empty.txt");
            empty.setMethod(ZipEntry.STORED);
            empty.setSize(0);
            empty.setCrc(new CRC32().getValue());
            zip.putNextEntry(empty);
        }
        try (FileSystem fs = FileSystem.createZipFileSystem(new MemoryStream(bytes.toByteArray()));
             Stream s = fs.readFile("model/empty.txt", null)) {
            assertEquals(0, s.getLength());
        }

        ObjLoadOptions options = new ObjLoadOptions();
        options.setFileSystem(new ZipArchiveFileSystem(new MemoryStream(bytes.toByteArray()), "model"));
        Scene scene = new Scene();
        scene.open(new MemoryStream("mtllib tri.mtl\nv 0 0 0\nv 1 0 0\nv 0 1 0\nusemtl red\nf 1 2 3\n".getBytes(StandardCharsets.US_ASCII)), options);
        assertEquals("red", scene.getRootNode().getChildNodes().get(0).getMaterial().getName());
    }

    /** "xz block" as written by a multithreaded xz (-T2 -C crc32): the block header stores both sizes. */
    private static final String XZ_WITH_SIZES = "/Td6WFoAAAFpIt42BMAMCCEBFgAAAAAAAAAAAKx3qqQBAAd4eiBibG9jawAgvxoQAAEkCL/ctd+QQpkNAQAAAAABWVo=";

    @Test
    void xzBlockWithStoredSizesDecodes() throws Exception {
        MemoryStream out = new MemoryStream();
        try (XzInputStream xz = new XzInputStream(new MemoryStream(Base64.getDecoder().decode(XZ_WITH_SIZES)), true)) {
            xz.copyTo(out);
        }
        assertEquals("xz block", new String(out.toArray(), StandardCharsets.US_ASCII));
    }
}
