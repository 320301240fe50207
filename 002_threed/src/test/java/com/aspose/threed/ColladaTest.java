package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColladaTest {
    @TempDir
    Path dir;

    @Test
    void savesAndOpensBothTransformStyles() throws Exception {
        // evaluation mode keeps two vertex elements per mesh on load; the box has normals and UVs
        TrialException.setSuppressTrialException(true);
        Scene scene = new Scene();
        Node parent = scene.getRootNode().createChildNode("parent");
        parent.getTransform().setTranslation(0, 5, 0);
        Node box = parent.createChildNode("box", new Box(2, 2, 2).toMesh());
        box.getTransform().setTranslation(1, 2, 3);
        LambertMaterial lambert = new LambertMaterial("red");
        lambert.setDiffuseColor(new Vector3(1, 0, 0));
        box.setMaterial(lambert);
        // a texture takes the place of the colour in the file
        Texture tex = new Texture("tex");
        tex.setFileName("tex.png");
        PhongMaterial phong = new PhongMaterial("shiny");
        phong.setTexture("DiffuseColor", tex);
        Node ball = scene.getRootNode().createChildNode("ball", new Sphere().toMesh());
        ball.setMaterial(phong);
        Camera camera = new Camera("cam", ProjectionType.PERSPECTIVE);
        camera.setFarPlane(500);
        scene.getRootNode().createChildNode("cam", camera);
        Light lamp = new Light("lamp", LightType.POINT);
        lamp.setColor(new Vector3(0.5, 0.25, 1));
        scene.getRootNode().createChildNode("light", lamp);
        AnimationNode anim = scene.createAnimationClip("move").createAnimationNode("box");
        KeyframeSequence x = anim.createBindPoint(box.getTransform(), "Translation").createKeyframeSequence("X");
        x.add(0, 1f);
        x.add(1, 4f);

        for (ColladaTransformStyle style : ColladaTransformStyle.values()) {
            ColladaSaveOptions options = new ColladaSaveOptions();
            options.setTransformStyle(style);
            String file = dir.resolve(style + ".dae").toString();
            scene.save(file, options);
            Scene back = Scene.fromFile(file);
            Node p = back.getRootNode().getChild("parent");
            Node b = p.getChild("box");
            assertEquals(2, b.getTransform().getTranslation().y, 1e-6);
            assertEquals(5, p.getTransform().getTranslation().y, 1e-6);
            Mesh src = (Mesh) box.getEntity();
            Mesh mesh = (Mesh) b.getEntity();
            assertEquals(src.getPolygonCount(), mesh.getPolygonCount());
            LambertMaterial m = (LambertMaterial) b.getMaterial();
            assertEquals(1, m.getDiffuseColor().x, 1e-6);
            PhongMaterial shiny = (PhongMaterial) back.getRootNode().getChild("ball").getMaterial();
            assertEquals("tex.png", ((Texture) shiny.getTexture("DiffuseColor")).getFileName());
            assertEquals(500, ((Camera) back.getRootNode().getChild("cam").getEntity()).getFarPlane(), 1e-6);
            assertEquals(0.25, ((Light) back.getRootNode().getChild("light").getEntity()).getColor().y, 1e-6);
            assertFalse(back.getAnimationClips().isEmpty());
        }
    }

    private static final String TRIANGLE_DAE = "<?xml version=\"1.0\"?>\n"
                + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
                + " <asset><unit meter=\"1\" name=\"meter\"/><up_axis>Y_UP</up_axis></asset>\n"
                + " <library_geometries><geometry id=\"tri-mesh\" name=\"tri\"><mesh>\n"
                + "  <source id=\"pos\"><float_array id=\"pos-array\" count=\"9\">0 0 0 1 0 0 0 1 0</float_array>\n"
                + "   <technique_common><accessor source=\"#pos-array\" count=\"3\" stride=\"3\">\n"
                + "    <param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/><param name=\"Z\" type=\"float\"/>\n"
                + "   </accessor></technique_common></source>\n"
                + "  <vertices id=\"verts\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>\n"
                + "  <triangles count=\"1\"><input semantic=\"VERTEX\" source=\"#verts\" offset=\"0\"/><p>0 1 2</p></triangles>\n"
                + " </mesh></geometry></library_geometries>\n"
                + " <library_visual_scenes><visual_scene id=\"scene\">\n"
                + "  <node id=\"tri\" name=\"tri\"><asset><title>t</title></asset><translate>0 2 0</translate><instance_geometry url=\"#tri-mesh\"/></node>\n"
                + " </visual_scene></library_visual_scenes>\n"
                + " <scene><instance_visual_scene url=\"#scene\"/></scene>\n"
                + "</COLLADA>\n";

    @Test
    void handWrittenFileIsDetectedByContent() throws Exception {
        String dae = TRIANGLE_DAE;
        Path file = dir.resolve("tri.model");
        Files.write(file, dae.getBytes(StandardCharsets.UTF_8));
        FileFormat detected = FileFormat.detect(file.toString());
        assertEquals(FileFormatType.COLLADA, detected.getFileFormatType());
        assertEquals("1.4.1", detected.getVersion().toString());
        Node tri = Scene.fromFile(file.toString()).getRootNode().getChild("tri");
        assertEquals(2, tri.getTransform().getTranslation().y, 1e-6);
        Mesh mesh = (Mesh) tri.getEntity();
        assertEquals(3, mesh.getControlPoints().size());
        assertEquals(1, mesh.getPolygonCount());
    }

    @Test
    void componentsStyleKeepsTranslationOfARotatedNode() throws Exception {
        Scene scene = new Scene();
        Node node = scene.getRootNode().createChildNode("turned", new Box(1, 1, 1).toMesh());
        node.getTransform().setTranslation(0, 5, 0);
        node.getTransform().setRotation(Quaternion.fromAngleAxis(Math.PI / 2, new Vector3(0, 0, 1)));
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.COMPONENTS);
        String file = dir.resolve("turned.dae").toString();
        scene.save(file, options);
        Vector3 t = Scene.fromFile(file).getRootNode().getChild("turned").getGlobalTransform().getTranslation();
        assertEquals(0, t.x, 1e-6);
        assertEquals(5, t.y, 1e-6);
    }

    @Test
    void zUpFileConvertsToPlyWithFinitePositions() throws Exception {
        String dae = TRIANGLE_DAE.replace("<unit meter=\"1\" name=\"meter\"/><up_axis>Y_UP", "<up_axis>Z_UP");
        Path in = dir.resolve("zup.dae");
        Files.write(in, dae.getBytes(StandardCharsets.UTF_8));
        String out = dir.resolve("zup.ply").toString();
        Scene.fromFile(in.toString()).save(out);
        Mesh mesh = (Mesh) Scene.fromFile(out).getRootNode().getChildNodes().get(0).getEntity();
        assertEquals(3, mesh.getControlPoints().size());
        for (Vector4 v : mesh.getControlPoints())
            assertTrue(Double.isFinite(v.x + v.y + v.z), v.toString());
    }

    @Test
    void polylistWritesVcountBeforeP() throws Exception {
        // the COLLADA schema orders a polylist's children: inputs, vcount, p
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box(2, 2, 2).toMesh());
        Path file = dir.resolve("quads.dae");
        scene.save(file.toString(), FileFormat.COLLADA);
        String dae = Files.readString(file);
        int polylist = dae.indexOf("<polylist");
        assertTrue(polylist >= 0);
        int vcount = dae.indexOf("<vcount>", polylist);
        assertTrue(vcount > dae.lastIndexOf("<input", dae.indexOf("</polylist>")));
        assertTrue(vcount < dae.indexOf("<p>", polylist));
    }

    @Test
    void malformedXmlFailsWithImportException() throws Exception {
        Path file = dir.resolve("bad.dae");
        Files.write(file, "<COLLADA version=\"1.4.1\"><asset></COLLADA>".getBytes(StandardCharsets.UTF_8));
        Scene scene = new Scene();
        assertThrows(ImportException.class, () -> scene.open(file.toString(), FileFormat.COLLADA));
    }

    /** Text of the nodes that an XPath expression selects in a saved file, one space apart. */
    private static String xpath(Path file, String expression) throws Exception {
        org.w3c.dom.NodeList found = (org.w3c.dom.NodeList) javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate(expression,
                javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()),
                javax.xml.xpath.XPathConstants.NODESET);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < found.getLength(); i++)
            sb.append(i > 0 ? " " : "").append(found.item(i).getTextContent().trim());
        return sb.toString();
    }

    /** Keys a transform property's channels, one array of values per channel, at 0, 1, 2 s. */
    private static void key(AnimationNode anim, Node node, String property, String[] channels, float[]... values) {
        BindPoint bp = anim.createBindPoint(node.getTransform(), property);
        for (int c = 0; c < channels.length; c++) {
            KeyframeSequence seq = bp.createKeyframeSequence(channels[c]);
            for (int k = 0; k < values[c].length; k++)
                seq.add(k, values[c][k]);
        }
    }

    private static final String[] XYZ = {"X", "Y", "Z"};

    @Test
    void componentsStyleWritesOneFloatParamPerKeyedComponent() throws Exception {
        // readers bind one value to each param: a single float3 param leaves Y and Z unread
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        AnimationNode anim = scene.createAnimationClip("move").createAnimationNode("move");
        key(anim, box, "Translation", XYZ, new float[] {1, 4, -2}, new float[] {0, 3, 6}, new float[] {0, 0, 0});
        key(anim, box, "EulerAngles", new String[] {"Y"}, new float[] {0, 90, 180});
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.COMPONENTS);
        Path file = dir.resolve("params.dae");
        scene.save(file.toString(), options);
        assertEquals("X Y Z", xpath(file, "//source[@id='box-t-output']//param/@name"));
        assertEquals("float float float", xpath(file, "//source[@id='box-t-output']//param/@type"));
        assertEquals("X Y Z ANGLE", xpath(file, "//source[@id='box-r-output']//param/@name"));
        assertEquals("float float float float", xpath(file, "//source[@id='box-r-output']//param/@type"));
        assertEquals("1.0 0.0 0.0 4.0 3.0 0.0 -2.0 6.0 0.0", xpath(file, "//source[@id='box-t-output']/float_array"));
    }

    /** The values of the output source that the channel aimed at target reads. */
    private static double[] keyValues(Path file, String target) throws Exception {
        String sampler = xpath(file, "//channel[@target='" + target + "']/@source").substring(1);
        String output = xpath(file, "//sampler[@id='" + sampler + "']/input[@semantic='OUTPUT']/@source").substring(1);
        return java.util.Arrays.stream(xpath(file, "//source[@id='" + output + "']/float_array").split("\\s+"))
                .mapToDouble(Double::parseDouble).toArray();
    }

    @Test
    void scalingKeysAreWrittenInBothTransformStyles() throws Exception {
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        AnimationNode anim = scene.createAnimationClip("grow").createAnimationNode("grow");
        key(anim, box, "Scaling", XYZ, new float[] {1, 2, 3}, new float[] {1, 1, 1}, new float[] {1, 0.5f, 2});
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.COMPONENTS);
        Path file = dir.resolve("scale-components.dae");
        scene.save(file.toString(), options);
        assertArrayEquals(new double[] {1, 1, 1, 2, 1, 0.5, 3, 1, 2}, keyValues(file, "box/s"), 1e-6);
        options.setTransformStyle(ColladaTransformStyle.MATRIX);
        file = dir.resolve("scale-matrix.dae");
        scene.save(file.toString(), options);
        assertEquals("transform", xpath(file, "//node[@id='box']/matrix/@sid"));
        double[] m = keyValues(file, "box/transform");
        assertArrayEquals(new double[] {2, 1, 0.5, 3, 1, 2}, new double[] {m[16], m[21], m[26], m[32], m[37], m[42]}, 1e-6);
    }

    /** A file whose one animation keys target at 0, 1, 2 s with values read through params. */
    private static String animatedDae(String nodes, String target, String params, int stride, String values) {
        return "<?xml version=\"1.0\"?>\n"
                + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
                + " <library_visual_scenes><visual_scene id=\"scene\">" + nodes + "</visual_scene></library_visual_scenes>\n"
                + " <library_animations><animation id=\"keys\">\n"
                + "  <source id=\"time\"><float_array id=\"time-a\" count=\"3\">0 1 2</float_array><technique_common>"
                + "<accessor source=\"#time-a\" count=\"3\"><param name=\"TIME\" type=\"float\"/></accessor></technique_common></source>\n"
                + "  <source id=\"out\"><float_array id=\"out-a\" count=\"" + 3 * stride + "\">" + values + "</float_array><technique_common>"
                + "<accessor source=\"#out-a\" count=\"3\" stride=\"" + stride + "\">" + params + "</accessor></technique_common></source>\n"
                + "  <source id=\"interp\"><Name_array id=\"interp-a\" count=\"3\">LINEAR LINEAR LINEAR</Name_array><technique_common>"
                + "<accessor source=\"#interp-a\" count=\"3\"><param name=\"INTERPOLATION\" type=\"name\"/></accessor></technique_common></source>\n"
                + "  <sampler id=\"keys-s\"><input semantic=\"INPUT\" source=\"#time\"/><input semantic=\"OUTPUT\" source=\"#out\"/>"
                + "<input semantic=\"INTERPOLATION\" source=\"#interp\"/></sampler>\n"
                + "  <channel source=\"#keys-s\" target=\"" + target + "\"/>\n"
                + " </animation></library_animations>\n"
                + " <scene><instance_visual_scene url=\"#scene\"/></scene>\n"
                + "</COLLADA>\n";
    }

    /** The values of one channel of a property's keys, in key order. */
    private static double[] keysOf(Scene scene, Node node, String property, String channel) {
        BindPoint bp = scene.getAnimationClips().get(0).getAnimations().get(0).findBindPoint(node.getTransform(), property);
        return bp.getKeyframeSequence(channel).getKeyFrames().stream().mapToDouble(KeyFrame::getValue).toArray();
    }

    @Test
    void scaleKeysOpenAsScaling() throws Exception {
        Path file = dir.resolve("scale-keys.dae");
        Files.writeString(file, animatedDae("<node id=\"cube\" name=\"cube\"><translate sid=\"t\">0 1 0</translate><scale sid=\"s\">1 1 1</scale></node>",
                "cube/s", "<param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/><param name=\"Z\" type=\"float\"/>", 3,
                "1 1 1 2 1 0.5 3 1 2"));
        Scene scene = Scene.fromFile(file.toString());
        Node cube = scene.getRootNode().getChild("cube");
        assertArrayEquals(new double[] {1, 2, 3}, keysOf(scene, cube, "Scaling", "X"), 1e-6);
        assertArrayEquals(new double[] {1, 0.5, 2}, keysOf(scene, cube, "Scaling", "Z"), 1e-6);
    }

    @Test
    void componentsStyleWritesEveryAnimatedElementAtItsRestValue() throws Exception {
        // rest translation zero, rotation identity and scale one: the keys still need a target
        Scene scene = new Scene();
        Node spinner = scene.getRootNode().createChildNode("spinner", new Box(1, 1, 1).toMesh());
        AnimationNode anim = scene.createAnimationClip("spin").createAnimationNode("spin");
        key(anim, spinner, "Translation", new String[] {"X"}, new float[] {0, 1, 2});
        key(anim, spinner, "EulerAngles", new String[] {"Y"}, new float[] {0, 90, 180});
        key(anim, spinner, "Scaling", new String[] {"Z"}, new float[] {1, 2, 3});
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.COMPONENTS);
        Path file = dir.resolve("spinner.dae");
        scene.save(file.toString(), options);
        assertEquals("t r s", xpath(file, "//node[@id='spinner']/*/@sid"));
        Scene back = Scene.fromFile(file.toString());
        assertEquals(90, keysOf(back, back.getRootNode().getChild("spinner"), "EulerAngles", "Y")[1], 1e-4);
    }

    @Test
    void matrixStyleRotationKeysAreWrittenLikeStaticMatrices() throws Exception {
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        AnimationNode anim = scene.createAnimationClip("turn").createAnimationNode("turn");
        key(anim, box, "EulerAngles", new String[] {"Y"}, new float[] {0, 90, 180});
        // the pose of the key at t = 1, at rest
        scene.getRootNode().createChildNode("still").getTransform().setEulerAngles(new Vector3(0, 90, 0));
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.MATRIX);
        Path file = dir.resolve("turn.dae");
        scene.save(file.toString(), options);
        double[] still = java.util.Arrays.stream(xpath(file, "//node[@id='still']/matrix").split(" ")).mapToDouble(Double::parseDouble).toArray();
        assertArrayEquals(still, java.util.Arrays.copyOfRange(keyValues(file, "box/transform"), 16, 32), 1e-6);
        Scene back = Scene.fromFile(file.toString());
        assertEquals(90, keysOf(back, back.getRootNode().getChild("box"), "EulerAngles", "Y")[1], 1e-4);
    }

    @Test
    void sampledMatrixKeysOpenInColumnOrder() throws Exception {
        // a child at (0, 2, 0) turned about Z by 0, 90, 0 degrees, its keys written as other tools do
        Path file = dir.resolve("sampled.dae");
        Files.writeString(file, animatedDae("<node id=\"parent\" name=\"parent\"><node id=\"child\" name=\"child\">"
                + "<matrix sid=\"transform\">1 0 0 0 0 1 0 2 0 0 1 0 0 0 0 1</matrix></node></node>",
                "child/transform", "<param name=\"TRANSFORM\" type=\"float4x4\"/>", 16,
                "1 0 0 0 0 1 0 2 0 0 1 0 0 0 0 1 0 -1 0 0 1 0 0 2 0 0 1 0 0 0 0 1 1 0 0 0 0 1 0 2 0 0 1 0 0 0 0 1"));
        Scene scene = Scene.fromFile(file.toString());
        Node child = scene.getRootNode().getChild("parent").getChild("child");
        assertArrayEquals(new double[] {0, 90, 0}, keysOf(scene, child, "EulerAngles", "Z"), 1e-4);
    }

    @Test
    void textureIsWrittenInTheDocumentsOwnVersion() throws Exception {
        // textures go out the 1.4.1 way (<surface>, <sampler2D><source>), so the document must be 1.4.1 throughout
        TrialException.setSuppressTrialException(true); // the box's material makes a third vertex element
        Scene scene = new Scene();
        scene.getAssetInfo().setUrl("http://example.com");
        LambertMaterial material = new LambertMaterial("mat");
        Texture tex = new Texture("tex");
        tex.setFileName("tex.png");
        material.setTexture("DiffuseColor", tex);
        scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh()).setMaterial(material);
        Path file = dir.resolve("textured.dae");
        scene.save(file.toString(), FileFormat.COLLADA);
        assertEquals("1.4.1", xpath(file, "/COLLADA/@version"));
        assertTrue(Files.readString(file).contains("<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\""));
        assertEquals("", xpath(file, "//author_website | //sampler2D/wrap_p"));
        assertEquals("tex.png", xpath(file, "//image/init_from"));
        Material back = Scene.fromFile(file.toString()).getRootNode().getChild("box").getMaterial();
        assertEquals("tex.png", ((Texture) back.getTexture("DiffuseColor")).getFileName());
    }
}
