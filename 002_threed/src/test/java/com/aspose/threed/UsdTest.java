package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** USD: .usda/.usdc/.usdz round trips of a scene built in code, a hand-written .usda, malformed files. */
class UsdTest {
    @TempDir
    Path dir;

    private static Scene buildScene() {
        Scene scene = new Scene();
        PbrMaterial red = new PbrMaterial();
        red.setName("red");
        red.setAlbedo(new Vector3(1, 0, 0));
        red.setMetallicFactor(0.5);
        red.setRoughnessFactor(0.3);
        Node box = scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh(), red);
        box.getTransform().setTranslation(5, 0, 0);
        return scene;
    }

    private static void assertSameScene(Scene scene) {
        Node box = scene.getRootNode().getChild("box");
        assertNotNull(box);
        assertEquals(5.0, box.getTransform().getTranslation().x, 1e-6);
        Mesh mesh = (Mesh) box.getEntity();
        assertNotNull(mesh);
        assertEquals(new Box(2, 2, 2).toMesh().getPolygonCount(), mesh.getPolygonCount());
        PbrMaterial material = (PbrMaterial) box.getMaterial();
        assertEquals(0.5, material.getMetallicFactor(), 1e-6);
        assertEquals(0.3, material.getRoughnessFactor(), 1e-6);
    }

    @Test
    void sceneRoundTripsThroughUsdaUsdcAndUsdz() throws Exception {
        for (String ext : Arrays.asList("usda", "usdc", "usdz")) {
            Path file = dir.resolve("scene." + ext);
            buildScene().save(file.toString());
            Scene back = new Scene();
            back.open(file.toString());
            assertSameScene(back);
        }
        assertTrue(new String(Files.readAllBytes(dir.resolve("scene.usda")), StandardCharsets.UTF_8).startsWith("#usda 1.0"));
    }

    @Test
    void normalsAndUvsSurviveUsdaUsdcAndUsdz() throws Exception {
        for (String ext : Arrays.asList("usda", "usdc", "usdz")) {
            Mesh src = new Box(2, 2, 2).toMesh();
            Scene scene = new Scene();
            scene.getRootNode().createChildNode("box", src);
            Path file = dir.resolve("uv." + ext);
            scene.save(file.toString());
            Scene back = new Scene();
            back.open(file.toString());
            Mesh mesh = (Mesh) back.getRootNode().getChild("box").getEntity();
            for (VertexElementType t : Arrays.asList(VertexElementType.NORMAL, VertexElementType.UV)) {
                List<FVector4> a = ((VertexElementFVector) src.getElement(t)).getData();
                List<FVector4> b = ((VertexElementFVector) mesh.getElement(t)).getData();
                assertEquals(a.size(), b.size(), ext);
                for (int i = 0; i < a.size(); i++)
                    assertEquals(new FVector3(a.get(i)), new FVector3(b.get(i)), ext);
            }
        }
    }

    @Test
    void handWrittenUsdaIsDetectedByContent() throws Exception {
        String text = "#usda 1.0\n(\n    upAxis = \"Y\"\n)\n\n"
                + "def Xform \"tri\"\n{\n"
                + "    double3 xformOp:translate = (0, -1.5, 2)\n"
                + "    uniform token[] xformOpOrder = [\"xformOp:translate\"]\n\n"
                + "    def Mesh \"shape\"\n    {\n"
                + "        int[] faceVertexCounts = [3]\n"
                + "        int[] faceVertexIndices = [0, 1, 2]\n"
                + "        point3f[] points = [(0, 0, 0), (1, 0, 0), (0, 1, 0)]\n"
                + "    }\n}\n";
        Scene scene = new Scene();
        scene.open(new MemoryStream(text.getBytes(StandardCharsets.US_ASCII)));
        Node tri = scene.getRootNode().getChild("tri");
        assertEquals(-1.5, tri.getTransform().getTranslation().y, 1e-6);
        Mesh mesh = (Mesh) tri.getEntity();
        assertEquals(3, mesh.getControlPoints().size());
        assertEquals(1, mesh.getPolygonCount());
    }

    @Test
    void malformedFilesEndInImportException() throws Exception {
        byte[] usda = "#usda 1.0\ndef Xform \"a\"\n{\n    double3 xformOp:translate = (0, 1\n".getBytes(StandardCharsets.US_ASCII);
        assertThrows(ImportException.class, () -> new Scene().open(new MemoryStream(usda)));
        Path file = dir.resolve("t.usdc");
        buildScene().save(file.toString(), FileFormat.USD);
        byte[] usdc = Arrays.copyOf(Files.readAllBytes(file), 120);
        assertThrows(ImportException.class, () -> new Scene().open(new MemoryStream(usdc)));
    }

    private static final String REFERENCING_USDA = "#usda 1.0\n"
            + "def Xform \"box\" (\n    prepend references = @./geometries/g.usda@</Geometry>\n)\n{\n"
            + "    double3 xformOp:translate = (3, 1, 0.5)\n"
            + "    uniform token[] xformOpOrder = [\"xformOp:translate\"]\n}\n"
            + "def Xform \"copy\" (\n    references = </box>\n)\n{\n}\n";

    private static final String REFERENCED_USDA = "#usda 1.0\ndef \"Geometry\"\n{\n    def Mesh \"Geometry\"\n    {\n"
            + "        int[] faceVertexCounts = [3]\n        int[] faceVertexIndices = [0, 1, 2]\n"
            + "        point3f[] points = [(0, 0, 0), (1, 0, 0), (0, 1, 0)]\n    }\n}\n";

    @Test
    void referencesAreFollowedInUsdzOnDiskAndInTheSameFile() throws Exception {
        Files.createDirectories(dir.resolve("geometries"));
        Files.write(dir.resolve("model.usda"), REFERENCING_USDA.getBytes(StandardCharsets.US_ASCII));
        Files.write(dir.resolve("geometries/g.usda"), REFERENCED_USDA.getBytes(StandardCharsets.US_ASCII));
        try (ZipOutputStream zip = new ZipOutputStream(Files.newOutputStream(dir.resolve("model.usdz")))) {
            for (String name : Arrays.asList("model.usda", "geometries/g.usda")) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(Files.readAllBytes(dir.resolve(name)));
            }
        }
        for (String name : Arrays.asList("model.usda", "model.usdz")) {
            Scene scene = new Scene();
            scene.open(dir.resolve(name).toString());
            for (String node : Arrays.asList("box", "copy")) {
                Node box = scene.getRootNode().getChild(node);
                assertEquals(0.5, box.getTransform().getTranslation().z, 1e-6, name + " " + node);
                Mesh mesh = (Mesh) box.getEntity();
                assertEquals(3, mesh.getControlPoints().size(), name + " " + node);
                assertEquals(1, mesh.getPolygonCount(), name + " " + node);
            }
        }
    }

    @Test
    void bindingOnAnXformReachesTheMeshesUnderIt() throws Exception {
        String tri = "        int[] faceVertexCounts = [3]\n        int[] faceVertexIndices = [0, 1, 2]\n"
                + "        point3f[] points = [(0, 0, 0), (1, 0, 0), (0, 1, 0)]\n";
        String text = "#usda 1.0\ndef Xform \"box\"\n{\n    rel material:binding = </Materials/red>\n"
                + "    def Mesh \"m\"\n    {\n" + tri + "    }\n"
                + "    def Xform \"inner\"\n    {\n    def Mesh \"m\"\n    {\n" + tri
                + "        rel material:binding = </Materials/blue>\n    }\n    }\n}\n"
                + "def \"Materials\"\n{\n";
        for (String name : Arrays.asList("red", "blue"))
            text += "    def Material \"" + name + "\"\n    {\n"
                    + "        token outputs:surface.connect = </Materials/" + name + "/s.outputs:surface>\n"
                    + "        def Shader \"s\"\n        {\n"
                    + "            color3f inputs:diffuseColor = " + (name.equals("red") ? "(1, 0, 0)" : "(0, 0, 1)") + "\n"
                    + "            token outputs:surface\n        }\n    }\n";
        Scene scene = new Scene();
        scene.open(new MemoryStream((text + "}\n").getBytes(StandardCharsets.US_ASCII)));
        Node box = scene.getRootNode().getChild("box");
        assertEquals(new Vector3(1, 0, 0), ((PbrMaterial) box.getMaterial()).getAlbedo());
        assertEquals(new Vector3(0, 0, 1), ((PbrMaterial) box.getChild("inner").getMaterial()).getAlbedo());
    }

    @Test
    void primsWithoutPropertiesAndInvertedRotationsImport() throws Exception {
        String text = "#usda 1.0\n"
                + "def Xform \"r\"\n{\n    double3 xformOp:rotateXYZ = (30, 40, 50)\n"
                + "    uniform token[] xformOpOrder = [\"xformOp:rotateXYZ\", \"!invert!xformOp:rotateXYZ\"]\n}\n";
        for (String type : Arrays.asList("Torus", "RectangularTorus", "DirectionalLight"))
            text += "def Xform \"" + type + "\"\n{\n    def " + type + " \"p\" (\n        customData = {\n"
                    + "            double innerRadius = 0.5\n        }\n    )\n    {\n    }\n}\n";
        Scene scene = new Scene();
        scene.open(new MemoryStream(text.getBytes(StandardCharsets.US_ASCII)));
        Matrix4 m = scene.getRootNode().getChild("r").getTransform().getTransformMatrix();
        assertEquals(3.0, m.m00 + m.m11 + m.m22, 1e-9);
        assertTrue(scene.getRootNode().getChild("Torus").getEntity() instanceof Torus);
        assertTrue(scene.getRootNode().getChild("RectangularTorus").getEntity() instanceof RectangularTorus);
        assertTrue(scene.getRootNode().getChild("DirectionalLight").getEntity() instanceof Light);
    }

    @Test
    void nonAsciiTextureNameSurvivesUsdc() throws Exception {
        Scene scene = buildScene();
        Texture texture = new Texture();
        texture.setFileName("b\u00e4r.png");
        scene.getRootNode().getChild("box").getMaterial().setTexture("DiffuseColor", texture);
        Path file = dir.resolve("tex.usdc");
        scene.save(file.toString());
        Scene back = new Scene();
        back.open(file.toString());
        Texture read = (Texture) back.getRootNode().getChild("box").getMaterial().getTexture("DiffuseColor");
        assertTrue(read.getFileName().endsWith("b\u00e4r.png"), read.getFileName());
    }

    @Test
    void copyFromKeepsTheMaterialConverter() {
        MaterialConverter converter = material -> material;
        UsdSaveOptions source = new UsdSaveOptions();
        source.setMaterialConverter(converter);
        UsdSaveOptions copy = new UsdSaveOptions();
        copy.copyFrom(source);
        assertSame(converter, copy.getMaterialConverter());
    }
}
