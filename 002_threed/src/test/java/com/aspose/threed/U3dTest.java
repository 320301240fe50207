package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** U3D: a scene built in code saved and opened again; a cut file. */
class U3dTest {
    @TempDir
    Path dir;

    private static Node meshNode(Node node) {
        if (node.getEntity() instanceof Mesh)
            return node;
        for (Node child : node.getChildNodes()) {
            Node found = meshNode(child);
            if (found != null)
                return found;
        }
        return null;
    }

    /** The distinct values of a vertex element, rounded. */
    private static Set<String> values(Mesh mesh, VertexElementType type) {
        Set<String> out = new TreeSet<>();
        for (FVector4 v : ((VertexElementFVector) mesh.getElement(type)).getData())
            out.add(String.format("%.3f %.3f %.3f", v.x, v.y, v.z));
        return out;
    }

    @Test
    void meshNodeAndMaterialRoundTrip() throws Exception {
        Scene scene = new Scene();
        PhongMaterial red = new PhongMaterial("red");
        red.setDiffuseColor(new Vector3(1, 0, 0));
        Mesh box = new Box(2, 2, 2).toMesh();
        scene.getRootNode().createChildNode("group").createChildNode("box", box, red);
        Light lamp = new Light("lamp");
        lamp.setLightType(LightType.POINT);
        lamp.setColor(new Vector3(0, 1, 0));
        scene.getRootNode().createChildNode("lampNode", lamp);
        Path file = dir.resolve("box.u3d");
        scene.save(file.toString(), FileFormat.UNIVERSAL3D);
        assertEquals(FileFormat.UNIVERSAL3D, FileFormat.detect(file.toString()));

        Scene back = Scene.fromFile(file.toString());
        Node node = meshNode(back.getRootNode());
        assertNotNull(node);
        assertEquals("box", node.getName());
        assertEquals("group", node.getParentNode().getName());
        assertSame(back.getRootNode(), node.getParentNode().getParentNode());
        Mesh mesh = (Mesh) node.getEntity();
        // Quads come back as triangles over the same corners.
        assertEquals(2 * box.getPolygonCount(), mesh.getPolygonCount());
        assertEquals(box.getControlPoints().size(), mesh.getControlPoints().size());
        for (Vector4 v : mesh.getControlPoints())
            assertEquals(3.0, Math.abs(v.x) + Math.abs(v.y) + Math.abs(v.z), 1e-3);
        // Each triangle lies on one side of the box: its corners share one coordinate.
        for (int[] tri : mesh.getPolygons()) {
            Vector4 a = mesh.getControlPoints().get(tri[0]), b = mesh.getControlPoints().get(tri[1]), c = mesh.getControlPoints().get(tri[2]);
            assertTrue((a.x == b.x && b.x == c.x) || (a.y == b.y && b.y == c.y) || (a.z == b.z && b.z == c.z));
        }
        assertEquals(values(box, VertexElementType.NORMAL), values(mesh, VertexElementType.NORMAL));
        assertEquals(values(box, VertexElementType.UV), values(mesh, VertexElementType.UV));
        Light light = (Light) back.getRootNode().getChild("lampNode").getEntity();
        assertEquals(LightType.POINT, light.getLightType());
        assertEquals(1.0, light.getColor().y, 1e-3);
        PhongMaterial mat = (PhongMaterial) node.getMaterial();
        assertEquals(1.0, mat.getDiffuseColor().x, 1e-3);
        assertEquals(0.0, mat.getDiffuseColor().z, 1e-3);
    }

    @Test
    void lightKeepsColourAndCastLight() throws Exception {
        Light lamp = new Light("lamp");
        lamp.setLightType(LightType.SPOT);
        lamp.setColor(new Vector3(0.25, 0.5, 0.75));
        lamp.setCastLight(false);
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("lampNode", lamp);
        Path file = dir.resolve("lamp.u3d");
        scene.save(file.toString(), FileFormat.UNIVERSAL3D);
        Light back = (Light) Scene.fromFile(file.toString()).getRootNode().getChild("lampNode").getEntity();
        assertEquals(0.25, back.getColor().x, 1e-3);
        assertEquals(0.75, back.getColor().z, 1e-3);
        assertFalse(back.getCastLight());
    }

    @Test
    void truncatedFileEndsInImportException() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh());
        Path file = dir.resolve("cut.u3d");
        scene.save(file.toString(), FileFormat.UNIVERSAL3D);
        byte[] all = Files.readAllBytes(file);
        byte[] cut = Arrays.copyOf(all, all.length / 2);
        assertThrows(ImportException.class, () -> new Scene().open(new MemoryStream(cut), FileFormat.UNIVERSAL3D));
    }

    @Test
    void externalTextureKeepsItsFileName() throws Exception {
        // embedding is off by default, so the texture is written as a reference to its file
        Texture tex = new Texture("tex");
        tex.setFileName("bricks.png");
        PhongMaterial mat = new PhongMaterial("wall");
        mat.setTexture("DiffuseColor", tex);
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh(), mat);
        Path file = dir.resolve("textured.u3d");
        scene.save(file.toString(), FileFormat.UNIVERSAL3D);
        Material back = meshNode(Scene.fromFile(file.toString()).getRootNode()).getMaterial();
        assertEquals("bricks.png", ((Texture) back.getTexture("DiffuseColor")).getFileName());
    }
}
