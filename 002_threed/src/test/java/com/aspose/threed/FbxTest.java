package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FbxTest {
    @TempDir
    Path dir;

    private static Scene buildScene() {
        Scene scene = new Scene();
        Mesh mesh = new Box(2, 2, 2).toMesh();
        Node boxNode = scene.getRootNode().createChildNode("box", mesh);
        boxNode.getTransform().setTranslation(1, 2, 3);
        LambertMaterial mat = new LambertMaterial("red");
        mat.setDiffuseColor(new Vector3(1, 0, 0));
        boxNode.setMaterial(mat);
        scene.getRootNode().createChildNode("cam", new Camera("cam", ProjectionType.PERSPECTIVE));
        Light light = new Light("sun");
        light.setLightType(LightType.POINT);
        scene.getRootNode().createChildNode("light", light);
        return scene;
    }

    private static void assertSameScene(Scene scene, Scene back) {
        Mesh src = (Mesh) scene.getRootNode().getChild("box").getEntity();
        Node box = back.getRootNode().getChild("box");
        assertNotNull(box);
        assertEquals(2, box.getTransform().getTranslation().y, 1e-6);
        Mesh mesh = (Mesh) box.getEntity();
        assertEquals(src.getControlPoints().size(), mesh.getControlPoints().size());
        assertEquals(src.getPolygonCount(), mesh.getPolygonCount());
        assertArrayEquals(src.getPolygons().get(0), mesh.getPolygons().get(0));
        assertTrue(box.getMaterial() instanceof LambertMaterial);
        assertEquals(1, ((LambertMaterial) box.getMaterial()).getDiffuseColor().x, 1e-6);
        assertTrue(back.getRootNode().getChild("cam").getEntity() instanceof Camera);
        assertTrue(back.getRootNode().getChild("light").getEntity() instanceof Light);
    }

    @Test
    void roundTripEveryVersionAsciiAndBinary() throws Exception {
        Scene scene = buildScene();
        for (FileFormat format : Arrays.asList(FileFormat.FBX7200ASCII, FileFormat.FBX7200_BINARY,
                FileFormat.FBX7400ASCII, FileFormat.FBX7400_BINARY, FileFormat.FBX7500ASCII,
                FileFormat.FBX7500_BINARY, FileFormat.FBX7700ASCII, FileFormat.FBX7700_BINARY)) {
            String file = dir.resolve("a" + format.getVersion() + format.getContentType() + ".fbx").toString();
            scene.save(file, format);
            assertEquals(format, FileFormat.detect(file));
            assertSameScene(scene, Scene.fromFile(file));
        }
    }

    @Test
    void handWrittenAsciiIsDetectedAndRead() throws Exception {
        String fbx = "; FBX 7.4.0 project file\n"
                + "FBXHeaderExtension:  {\n FBXHeaderVersion: 1003\n FBXVersion: 7400\n}\n"
                + "Objects:  {\n"
                + " Geometry: 10, \"Geometry::tri\", \"Mesh\" {\n"
                + "  Vertices: *9 {\n   a: 0,0,0,1,0,0,0,1,0\n  }\n"
                + "  PolygonVertexIndex: *3 {\n   a: 0,1,-3\n  }\n }\n"
                + " Model: 20, \"Model::tri\", \"Mesh\" {\n }\n"
                + "}\n"
                + "Connections:  {\n C: \"OO\",10,20\n C: \"OO\",20,0\n}\n";
        Path file = dir.resolve("hand.fbx");
        Files.write(file, fbx.getBytes(StandardCharsets.US_ASCII));
        FileFormat format = FileFormat.detect(file.toString());
        assertEquals(FileFormat.FBX7400ASCII, format);
        Mesh mesh = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("tri").getEntity();
        assertEquals(3, mesh.getControlPoints().size());
        assertArrayEquals(new int[]{0, 1, 2}, mesh.getPolygons().get(0));
    }

    @Test
    void damagedFilesEndInImportException() throws Exception {
        Scene scene = buildScene();
        String file = dir.resolve("b.fbx").toString();
        scene.save(file, FileFormat.FBX7400_BINARY);
        byte[] data = Files.readAllBytes(Path.of(file));
        Path cut = dir.resolve("cut.fbx");
        Files.write(cut, Arrays.copyOf(data, data.length / 2));
        assertThrows(ImportException.class, () -> Scene.fromFile(cut.toString(), FileFormat.FBX7400_BINARY));
        Path bad = dir.resolve("bad.fbx");
        Files.write(bad, "FBXHeaderExtension:  {\n FBXHeaderVersion: 1003\n FBXVersion: 7400\n}\nObjects: {\n Model: \"x\n"
                .getBytes(StandardCharsets.US_ASCII));
        assertThrows(ImportException.class, () -> Scene.fromFile(bad.toString(), FileFormat.FBX7400ASCII));
    }
}
