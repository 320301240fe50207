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

    @Test
    void blenderExtrasAfterOpticsAndLightTechniqueKeepTheScene() throws Exception {
        // Blender writes <extra> after a camera's <optics> and after a light's <technique_common>
        String extra = "<extra><technique profile=\"blender\"><x sid=\"x\">1</x></technique></extra>";
        String dae = "<?xml version=\"1.0\"?>\n"
                + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
                + " <asset><unit meter=\"1\" name=\"meter\"/><up_axis>Z_UP</up_axis></asset>\n"
                + " <library_cameras><camera id=\"cam-camera\" name=\"cam\"><optics><technique_common><perspective>"
                + "<xfov sid=\"xfov\">40</xfov><znear sid=\"znear\">0.1</znear><zfar sid=\"zfar\">100</zfar>"
                + "</perspective></technique_common></optics>" + extra + "</camera></library_cameras>\n"
                + " <library_lights><light id=\"point-light\" name=\"point\"><technique_common><point>"
                + "<color sid=\"color\">1 0.5 0</color><constant_attenuation>1</constant_attenuation></point></technique_common>"
                + extra + "</light>\n"
                + "  <light id=\"sun-light\" name=\"sun\"><technique_common><directional><color sid=\"color\">0 0 1</color>"
                + "</directional></technique_common>" + extra + "</light></library_lights>\n"
                + " <library_effects>"
                + "<effect id=\"red-effect\"><profile_COMMON><technique sid=\"common\"><lambert><diffuse>"
                + "<color sid=\"diffuse\">0.8 0.1 0.1 1</color></diffuse></lambert></technique></profile_COMMON></effect>"
                + "<effect id=\"blue-effect\"><profile_COMMON><technique sid=\"common\"><lambert><diffuse>"
                + "<color sid=\"diffuse\">0.1 0.1 0.8 1</color></diffuse></lambert></technique></profile_COMMON></effect>"
                + "</library_effects>\n"
                + " <library_materials><material id=\"red-material\" name=\"red\"><instance_effect url=\"#red-effect\"/></material>"
                + "<material id=\"blue-material\" name=\"blue\"><instance_effect url=\"#blue-effect\"/></material></library_materials>\n"
                + " <library_geometries><geometry id=\"tri-mesh\" name=\"tri\"><mesh>\n"
                + "  <source id=\"pos\"><float_array id=\"pos-array\" count=\"9\">0 0 0 1 0 0 0 1 0</float_array>\n"
                + "   <technique_common><accessor source=\"#pos-array\" count=\"3\" stride=\"3\">\n"
                + "    <param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/><param name=\"Z\" type=\"float\"/>\n"
                + "   </accessor></technique_common></source>\n"
                + "  <vertices id=\"verts\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>\n"
                + "  <triangles material=\"mat\" count=\"1\"><input semantic=\"VERTEX\" source=\"#verts\" offset=\"0\"/><p>0 1 2</p></triangles>\n"
                + " </mesh></geometry></library_geometries>\n"
                + " <library_visual_scenes><visual_scene id=\"scene\">\n"
                + "  <node id=\"cube\" name=\"cube\" type=\"NODE\"><matrix sid=\"transform\">1 0 0 1 0 1 0 2 0 0 1 3 0 0 0 1</matrix>"
                + "<instance_geometry url=\"#tri-mesh\"><bind_material><technique_common>"
                + "<instance_material symbol=\"mat\" target=\"#red-material\"/></technique_common></bind_material></instance_geometry>\n"
                + "   <node id=\"plate\" name=\"plate\" type=\"NODE\"><matrix sid=\"transform\">1 0 0 0 0 1 0 0 0 0 1 1 0 0 0 1</matrix>"
                + "<instance_geometry url=\"#tri-mesh\"><bind_material><technique_common>"
                + "<instance_material symbol=\"mat\" target=\"#blue-material\"/></technique_common></bind_material></instance_geometry></node>\n"
                + "  </node>\n"
                + "  <node id=\"cam\" name=\"cam\" type=\"NODE\"><matrix sid=\"transform\">1 0 0 0 0 1 0 -5 0 0 1 0 0 0 0 1</matrix>"
                + "<instance_camera url=\"#cam-camera\"/></node>\n"
                + "  <node id=\"point\" name=\"point\" type=\"NODE\"><matrix sid=\"transform\">1 0 0 4 0 1 0 0 0 0 1 0 0 0 0 1</matrix>"
                + "<instance_light url=\"#point-light\"/></node>\n"
                + "  <node id=\"sun\" name=\"sun\" type=\"NODE\"><matrix sid=\"transform\">1 0 0 0 0 1 0 0 0 0 1 9 0 0 0 1</matrix>"
                + "<instance_light url=\"#sun-light\"/></node>\n"
                + " </visual_scene></library_visual_scenes>\n"
                + " <scene><instance_visual_scene url=\"#scene\"/></scene>\n"
                + "</COLLADA>\n";
        Path file = dir.resolve("blender.dae");
        Files.write(file, dae.getBytes(StandardCharsets.UTF_8));
        Node root = Scene.fromFile(file.toString()).getRootNode();
        Node cube = root.getChild("cube");
        Node plate = cube.getChild("plate");
        assertEquals(3, cube.getTransform().getTranslation().z, 1e-6);
        assertEquals(4, plate.getGlobalTransform().getTranslation().z, 1e-6);
        assertEquals(1, ((Mesh) plate.getEntity()).getPolygonCount());
        assertEquals(0.8, ((LambertMaterial) cube.getMaterial()).getDiffuseColor().x, 1e-6);
        assertEquals(0.8, ((LambertMaterial) plate.getMaterial()).getDiffuseColor().z, 1e-6);
        Node cam = root.getChild("cam");
        assertEquals(-5, cam.getTransform().getTranslation().y, 1e-6);
        assertEquals(100, ((Camera) cam.getEntity()).getFarPlane(), 1e-6);
        Light point = (Light) root.getChild("point").getEntity();
        assertEquals(LightType.POINT, point.getLightType());
        assertEquals(0.5, point.getColor().y, 1e-6);
        Node sun = root.getChild("sun");
        assertEquals(9, sun.getTransform().getTranslation().z, 1e-6);
        assertEquals(LightType.DIRECTIONAL, ((Light) sun.getEntity()).getLightType());
    }

    @Test
    void nestedAnimationsKeepTheirChannels() throws Exception {
        // Blender: an outer <animation> per object holding an inner one with the sampled matrix channel
        String key = " 1 0 0 %s 0 1 0 %s 0 0 1 1 0 0 0 1";
        String animations = " <library_animations><animation id=\"action_container-plate\" name=\"plate\">"
                + "<animation id=\"plate_action_transform\" name=\"plate\">\n"
                + "  <source id=\"in\"><float_array id=\"in-array\" count=\"3\">0 1 2</float_array><technique_common>"
                + "<accessor source=\"#in-array\" count=\"3\" stride=\"1\"><param name=\"TIME\" type=\"float\"/></accessor></technique_common></source>\n"
                + "  <source id=\"out\"><float_array id=\"out-array\" count=\"48\">" + String.format(key + key + key, 0.5, 0, 2, 1, 0.5, 0)
                + "</float_array><technique_common><accessor source=\"#out-array\" count=\"3\" stride=\"16\">"
                + "<param name=\"TRANSFORM\" type=\"float4x4\"/></accessor></technique_common></source>\n"
                + "  <source id=\"interp\"><Name_array id=\"interp-array\" count=\"3\">LINEAR LINEAR LINEAR</Name_array><technique_common>"
                + "<accessor source=\"#interp-array\" count=\"3\" stride=\"1\"><param name=\"INTERPOLATION\" type=\"name\"/></accessor></technique_common></source>\n"
                + "  <sampler id=\"sampler\"><input semantic=\"INPUT\" source=\"#in\"/><input semantic=\"OUTPUT\" source=\"#out\"/>"
                + "<input semantic=\"INTERPOLATION\" source=\"#interp\"/></sampler>\n"
                + "  <channel source=\"#sampler\" target=\"plate/transform\"/>\n"
                + " </animation></animation></library_animations>\n";
        String nodes = "<node id=\"cube\" name=\"cube\"><instance_geometry url=\"#tri-mesh\"/><node id=\"plate\" name=\"plate\">"
                + "<matrix sid=\"transform\">" + String.format(key, 0.5, 0) + "</matrix><instance_geometry url=\"#tri-mesh\"/></node></node>\n";
        String dae = TRIANGLE_DAE.replace(" <library_visual_scenes>", animations + " <library_visual_scenes>")
                .replaceAll("<node id=\"tri\".*\n", nodes);
        Path file = dir.resolve("nested.dae");
        Files.write(file, dae.getBytes(StandardCharsets.UTF_8));
        Scene scene = Scene.fromFile(file.toString());
        Node plate = scene.getRootNode().getChild("cube").getChild("plate");
        AnimationNode anim = scene.getAnimationClips().get(0).getAnimations().get(0);
        BindPoint translation = anim.findBindPoint(plate.getTransform(), "Translation");
        double[][] expected = {{2, 1, 1}, {0.5, 0, 1}};
        for (int t = 1; t <= 2; t++) {
            for (int i = 0; i < 3; i++) {
                AnimationChannel channel = translation.getChannel("XYZ".substring(i, i + 1));
                KeyframeSequence keys = channel.getKeyframeSequence();
                // a component that stays the same is not keyed and keeps the node's value
                double value = keys != null ? keys.evaluate(t) : (Double) channel.getDefaultValue();
                assertEquals(expected[t - 1][i], value, 1e-6, "t=" + t + " axis " + i);
            }
        }
    }
}
