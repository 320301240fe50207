/*
 * Checks the COLLADA reader and writer through the public scene API. Some tests build a scene in
 * code, save it and reopen it. Others write hand-made documents, built from the TRIANGLE_DAE and
 * SKIN_DAE constants or from animatedDae and edited with exact String.replace calls, and then open
 * them. Saved files are inspected as XML through xpath and keyValues, and animation read back is
 * inspected through keysOf. Every file goes into the JUnit temporary directory held in dir. Tests
 * that rely on evaluation mode call the static TrialException switch themselves, so none of them
 * depends on which test ran first.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ColladaTest {
    /**
     * JUnit fills this with a new directory for each test, so tests that write files of the same
     * name do not collide.
     */
    @TempDir
    Path dir;

    /**
     * Builds one scene that holds a hierarchy, two material kinds, a texture, a camera, a light
     * and an animation clip. It saves that scene once in each transform style and checks that
     * every part comes back from the reopened file.
     */
    @Test
    void savesAndOpensBothTransformStyles() throws Exception {
        // evaluation mode keeps two vertex elements per mesh on load; the box has normals and UVs
        TrialException.setSuppressTrialException(true);
        Scene scene = new Scene();
        // a leaf node holds only its transform, a <matrix> as its last child in MATRIX style
        scene.getRootNode().createChildNode("empty").getTransform().setTranslation(0, 0, 7);
        // The parent is at y = 5 and the box is at local (1, 2, 3). A loader that flattened the
        // hierarchy would give the box y = 7 instead of the 2 checked below.
        Node parent = scene.getRootNode().createChildNode("parent");
        parent.getTransform().setTranslation(0, 5, 0);
        Node box = parent.createChildNode("box", new Box(2, 2, 2).toMesh());
        box.getTransform().setTranslation(1, 2, 3);
        // The red x component of 1 is what the reopened LambertMaterial is checked against.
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
        // A far plane of 500 differs from whatever default the camera has, so the check on the
        // reopened camera shows the value was actually written.
        Camera camera = new Camera("cam", ProjectionType.PERSPECTIVE);
        camera.setFarPlane(500);
        scene.getRootNode().createChildNode("cam", camera);
        // The green component 0.25 is the one read back, so a light whose colour channels were
        // mixed up would fail.
        Light lamp = new Light("lamp", LightType.POINT);
        lamp.setColor(new Vector3(0.5, 0.25, 1));
        scene.getRootNode().createChildNode("light", lamp);
        // Keys the box's X translation to 1 at t = 0 and to 4 at t = 1. The loop checks only that
        // some clip survives, not these values.
        AnimationNode anim = scene.createAnimationClip("move").createAnimationNode("box");
        KeyframeSequence x = anim.createBindPoint(box.getTransform(), "Translation").createKeyframeSequence("X");
        x.add(0, 1f);
        x.add(1, 4f);

        // The scene is not changed between passes, so both styles are compared against the same
        // source objects.
        for (ColladaTransformStyle style : ColladaTransformStyle.values()) {
            ColladaSaveOptions options = new ColladaSaveOptions();
            options.setTransformStyle(style);
            // Naming the file after the style keeps the MATRIX and COMPONENTS outputs in separate
            // files.
            String file = dir.resolve(style + ".dae").toString();
            scene.save(file, options);
            Scene back = Scene.fromFile(file);
            Node p = back.getRootNode().getChild("parent");
            Node b = p.getChild("box");
            // The check reads the local translation y = 2 of the box, not its global y = 7 under
            // the parent.
            assertEquals(2, b.getTransform().getTranslation().y, 1e-6);
            assertEquals(5, p.getTransform().getTranslation().y, 1e-6);
            assertEquals(7, back.getRootNode().getChild("empty").getTransform().getTranslation().z, 1e-6);
            // The source mesh comes from the in-memory box, so the polygon counts compare what was
            // saved with what was loaded.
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

    /**
     * A minimal 1.4.1 document. It holds one geometry with the points (0,0,0), (1,0,0) and
     * (0,1,0), one triangle over them, and one node "tri" that has an <asset> child before a
     * translate of (0, 2, 0). Other tests derive their documents by replacing exact substrings of
     * this text, so a replacement whose target no longer matches leaves the text unchanged without
     * any error.
     */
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
        // The ".model" extension tells the detector nothing, so FileFormat.detect has to recognise
        // COLLADA from the content. The expected version comes from the root's version attribute.
        Path file = dir.resolve("tri.model");
        Files.write(file, dae.getBytes(StandardCharsets.UTF_8));
        FileFormat detected = FileFormat.detect(file.toString());
        assertEquals(FileFormatType.COLLADA, detected.getFileFormatType());
        assertEquals("1.4.1", detected.getVersion().toString());
        // The node's <translate>0 2 0</translate> is expected as local y = 2, read past the
        // <asset> child that precedes it.
        Node tri = Scene.fromFile(file.toString()).getRootNode().getChild("tri");
        assertEquals(2, tri.getTransform().getTranslation().y, 1e-6);
        Mesh mesh = (Mesh) tri.getEntity();
        // Three control points and one polygon are the three floats triples and the single <p>0 1
        // 2</p> of the triangle.
        assertEquals(3, mesh.getControlPoints().size());
        assertEquals(1, mesh.getPolygonCount());
    }

    /**
     * Material m1 carries two <setparam> children and has no name. Material m2, named "second",
     * shares the same effect. The node binds the triangle's "mat" symbol to m2, so the loaded
     * material must be m2 after the loader has read m1's setparams.
     */
    @Test
    void setparamsOfAMaterialLeaveTheNextMaterialIntact() throws Exception {
        // One effect is shared by both materials, so the effect alone cannot tell them apart; only
        // the name "second" does.
        String effect = "<effect id=\"blue-effect\"><profile_COMMON><technique sid=\"common\"><lambert><diffuse>"
                + "<color sid=\"diffuse\">0.1 0.1 0.8 1</color></diffuse></lambert></technique></profile_COMMON></effect>";
        // Three replacements are made. The effect and material libraries go in ahead of the
        // geometries, the triangles get material="mat", and the self-closing instance_geometry
        // becomes one that binds symbol "mat" to "#m2".
        String dae = TRIANGLE_DAE.replace(" <library_geometries>", " <library_effects>" + effect + "</library_effects>\n"
                        + " <library_materials><material id=\"m1\"><instance_effect url=\"#blue-effect\">"
                        + "<setparam ref=\"a\"><float>2</float></setparam><setparam ref=\"b\"><float3>1 2 3</float3></setparam>"
                        + "</instance_effect></material><material id=\"m2\" name=\"second\"><instance_effect url=\"#blue-effect\"/>"
                        + "</material></library_materials>\n <library_geometries>")
                .replace("<triangles count", "<triangles material=\"mat\" count")
                .replace("<instance_geometry url=\"#tri-mesh\"/>", "<instance_geometry url=\"#tri-mesh\"><bind_material><technique_common>"
                        + "<instance_material symbol=\"mat\" target=\"#m2\"/></technique_common></bind_material></instance_geometry>");
        Path file = dir.resolve("setparam.dae");
        Files.write(file, dae.getBytes(StandardCharsets.UTF_8));
        Material material = Scene.fromFile(file.toString()).getRootNode().getChild("tri").getMaterial();
        assertNotNull(material);
        assertEquals("second", material.getName());
    }

    /**
     * Saves a node translated to (0, 5, 0) and turned 90 degrees about Z in COMPONENTS style. If
     * the translation were applied after the rotation on reload, (0, 5, 0) would land at (-5, 0,
     * 0), which the x and y checks reject.
     */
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
        // Reading the global transform of a child of the root checks the composed placement, not
        // just the stored translation component.
        Vector3 t = Scene.fromFile(file).getRootNode().getChild("turned").getGlobalTransform().getTranslation();
        assertEquals(0, t.x, 1e-6);
        assertEquals(5, t.y, 1e-6);
    }

    @Test
    void zUpFileConvertsToPlyWithFinitePositions() throws Exception {
        // The replacement removes the <unit> element and switches the up axis to Z_UP. The
        // document then has an axis conversion to apply and no unit scale to go with it.
        String dae = TRIANGLE_DAE.replace("<unit meter=\"1\" name=\"meter\"/><up_axis>Y_UP", "<up_axis>Z_UP");
        Path in = dir.resolve("zup.dae");
        Files.write(in, dae.getBytes(StandardCharsets.UTF_8));
        String out = dir.resolve("zup.ply").toString();
        // Saves to the PLY format chosen by the ".ply" extension, then reopens that file. The mesh
        // is taken from the first child of the root.
        Scene.fromFile(in.toString()).save(out);
        Mesh mesh = (Mesh) Scene.fromFile(out).getRootNode().getChildNodes().get(0).getEntity();
        assertEquals(3, mesh.getControlPoints().size());
        // Adding the three coordinates catches NaN or infinity in any of them, because such a
        // value makes the sum non-finite.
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
        // Only the first <polylist> is examined. The box saves as quads, and polylist is the
        // primitive that needs a <vcount>.
        int polylist = dae.indexOf("<polylist");
        assertTrue(polylist >= 0);
        int vcount = dae.indexOf("<vcount>", polylist);
        // Searching backwards from </polylist> finds the last <input> of that polylist, so
        // <vcount> must follow every input.
        assertTrue(vcount > dae.lastIndexOf("<input", dae.indexOf("</polylist>")));
        // The first <p> after the polylist start must come after <vcount>.
        assertTrue(vcount < dae.indexOf("<p>", polylist));
    }

    /**
     * The <asset> element is never closed, so the XML cannot be parsed. The loader is expected to
     * report this as its own ImportException rather than let a parser exception escape.
     */
    @Test
    void malformedXmlFailsWithImportException() throws Exception {
        Path file = dir.resolve("bad.dae");
        Files.write(file, "<COLLADA version=\"1.4.1\"><asset></COLLADA>".getBytes(StandardCharsets.UTF_8));
        Scene scene = new Scene();
        // The test uses the instance open with an explicit format, so content detection is not
        // part of this check.
        assertThrows(ImportException.class, () -> scene.open(file.toString(), FileFormat.COLLADA));
    }

    @Test
    void blenderExtrasAfterOpticsAndLightTechniqueKeepTheScene() throws Exception {
        // Blender writes <extra> after a camera's <optics> and after a light's <technique_common>
        String extra = "<extra><technique profile=\"blender\"><x sid=\"x\">1</x></technique></extra>";
        // Node matrices are listed row by row, with the translation in the fourth column. The cube
        // is at (1, 2, 3), its child plate at local (0, 0, 1), the camera at y = -5, the point
        // light at x = 4 and the sun at z = 9. The asset says Z_UP, yet the checks expect these
        // local values unchanged.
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
        // The plate's global z is 3 from the cube plus 1 of its own, which gives 4.
        assertEquals(4, plate.getGlobalTransform().getTranslation().z, 1e-6);
        assertEquals(1, ((Mesh) plate.getEntity()).getPolygonCount());
        // Both nodes instance the same geometry with the same symbol "mat", bound to different
        // materials. The red x of 0.8 on the cube and the blue z of 0.8 on the plate show that
        // each binding is resolved per node.
        assertEquals(0.8, ((LambertMaterial) cube.getMaterial()).getDiffuseColor().x, 1e-6);
        assertEquals(0.8, ((LambertMaterial) plate.getMaterial()).getDiffuseColor().z, 1e-6);
        Node cam = root.getChild("cam");
        assertEquals(-5, cam.getTransform().getTranslation().y, 1e-6);
        // The far plane comes from <zfar>100</zfar>, which precedes the <extra> the camera
        // carries.
        assertEquals(100, ((Camera) cam.getEntity()).getFarPlane(), 1e-6);
        Light point = (Light) root.getChild("point").getEntity();
        assertEquals(LightType.POINT, point.getLightType());
        // The point light's colour is 1 0.5 0, so y = 0.5 shows the colour was read before the
        // trailing <extra>.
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
        // The plate's rest matrix equals the t = 0 key, translation (0.5, 0, 1).
        String nodes = "<node id=\"cube\" name=\"cube\"><instance_geometry url=\"#tri-mesh\"/><node id=\"plate\" name=\"plate\">"
                + "<matrix sid=\"transform\">" + String.format(key, 0.5, 0) + "</matrix><instance_geometry url=\"#tri-mesh\"/></node></node>\n";
        // In the regex, "." does not match a newline, so the pattern removes exactly the "tri"
        // node's line with its line break. The replacement supplies its own trailing newline.
        String dae = TRIANGLE_DAE.replace(" <library_visual_scenes>", animations + " <library_visual_scenes>")
                .replaceAll("<node id=\"tri\".*\n", nodes);
        Path file = dir.resolve("nested.dae");
        Files.write(file, dae.getBytes(StandardCharsets.UTF_8));
        Scene scene = Scene.fromFile(file.toString());
        Node plate = scene.getRootNode().getChild("cube").getChild("plate");
        AnimationNode anim = scene.getAnimationClips().get(0).getAnimations().get(0);
        BindPoint translation = anim.findBindPoint(plate.getTransform(), "Translation");
        // These are the expected translations at t = 1 and t = 2. The loop starts at 1 because the
        // t = 0 key equals the rest pose.
        double[][] expected = {{2, 1, 1}, {0.5, 0, 1}};
        for (int t = 1; t <= 2; t++) {
            for (int i = 0; i < 3; i++) {
                // "XYZ".substring(i, i + 1) yields the channel names "X", "Y" and "Z" in turn.
                AnimationChannel channel = translation.getChannel("XYZ".substring(i, i + 1));
                KeyframeSequence keys = channel.getKeyframeSequence();
                // a component that stays the same is not keyed and keeps the node's value
                double value = keys != null ? keys.evaluate(t) : (Double) channel.getDefaultValue();
                assertEquals(expected[t - 1][i], value, 1e-6, "t=" + t + " axis " + i);
            }
        }
    }

    /** Blender's armature rig (bones root, tip) with the skinned 12-vertex column arm, placed by the bind shape matrix. */
    private static final String SKIN_DAE = "<?xml version=\"1.0\"?>\n"
                + "<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\" version=\"1.4.1\">\n"
                + " <asset><up_axis>Z_UP</up_axis></asset>\n"
                + " <library_effects><effect id=\"skin-effect\"><profile_COMMON><technique sid=\"common\"><lambert><diffuse>"
                + "<color sid=\"diffuse\">0.9 0.7 0.6 1</color></diffuse></lambert></technique></profile_COMMON></effect></library_effects>\n"
                + " <library_materials><material id=\"skin-material\" name=\"skin\"><instance_effect url=\"#skin-effect\"/></material></library_materials>\n"
                + " <library_geometries><geometry id=\"arm-mesh\" name=\"arm\"><mesh>\n"
                + "  <source id=\"arm-pos\"><float_array id=\"arm-pos-array\" count=\"36\">"
                + "0 0 0 1 0 0 1 1 0 0 1 0 0 0 1 1 0 1 1 1 1 0 1 1 0 0 2 1 0 2 1 1 2 0 1 2</float_array>\n"
                + "   <technique_common><accessor source=\"#arm-pos-array\" count=\"12\" stride=\"3\">"
                + "<param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/><param name=\"Z\" type=\"float\"/></accessor></technique_common></source>\n"
                + "  <vertices id=\"arm-verts\"><input semantic=\"POSITION\" source=\"#arm-pos\"/></vertices>\n"
                + "  <polylist material=\"skin-material\" count=\"8\"><input semantic=\"VERTEX\" source=\"#arm-verts\" offset=\"0\"/>"
                + "<vcount>4 4 4 4 4 4 4 4</vcount><p>0 1 5 4 1 2 6 5 2 3 7 6 3 0 4 7 4 5 9 8 5 6 10 9 6 7 11 10 7 4 8 11</p></polylist>\n"
                + " </mesh></geometry></library_geometries>\n"
                + " <library_controllers><controller id=\"rig_arm-skin\" name=\"rig\"><skin source=\"#arm-mesh\">\n"
                + "  <bind_shape_matrix>0.8660254 -0.5 0 0.5 0.5 0.8660254 0 0 0 0 1 0 0 0 0 1</bind_shape_matrix>\n"
                + "  <source id=\"joints\"><Name_array id=\"joints-array\" count=\"2\">root tip</Name_array><technique_common>"
                + "<accessor source=\"#joints-array\" count=\"2\" stride=\"1\"><param name=\"JOINT\" type=\"name\"/></accessor></technique_common></source>\n"
                + "  <source id=\"binds\"><float_array id=\"binds-array\" count=\"32\">"
                + "1 0 0 -1 0 0 1 0 0 -1 0 2 0 0 0 1 1 0 0 -1 0 0 1 -1 0 -1 0 2 0 0 0 1</float_array><technique_common>"
                + "<accessor source=\"#binds-array\" count=\"2\" stride=\"16\"><param name=\"TRANSFORM\" type=\"float4x4\"/></accessor></technique_common></source>\n"
                + "  <source id=\"weights\"><float_array id=\"weights-array\" count=\"2\">1 0.5</float_array><technique_common>"
                + "<accessor source=\"#weights-array\" count=\"2\" stride=\"1\"><param name=\"WEIGHT\" type=\"float\"/></accessor></technique_common></source>\n"
                + "  <joints><input semantic=\"JOINT\" source=\"#joints\"/><input semantic=\"INV_BIND_MATRIX\" source=\"#binds\"/></joints>\n"
                + "  <vertex_weights count=\"12\"><input semantic=\"JOINT\" source=\"#joints\" offset=\"0\"/>"
                + "<input semantic=\"WEIGHT\" source=\"#weights\" offset=\"1\"/><vcount>1 1 1 1 2 2 2 2 1 1 1 1</vcount>"
                + "<v>0 0 0 0 0 0 0 0 0 1 1 1 0 1 1 1 0 1 1 1 0 1 1 1 1 0 1 0 1 0 1 0</v></vertex_weights>\n"
                + " </skin></controller></library_controllers>\n"
                + " <library_visual_scenes><visual_scene id=\"scene\">\n"
                + "  <node id=\"rig\" name=\"rig\" type=\"NODE\"><matrix sid=\"transform\">1 0 0 1 0 1 0 2 0 0 1 0 0 0 0 1</matrix>\n"
                + "   <node id=\"rig_root\" name=\"root\" sid=\"root\" type=\"JOINT\"><matrix sid=\"transform\">1 0 0 0 0 0 -1 0 0 1 0 0 0 0 0 1</matrix>\n"
                + "    <node id=\"rig_tip\" name=\"tip\" sid=\"tip\" type=\"JOINT\"><matrix sid=\"transform\">1 0 0 0 0 1 0 1 0 0 1 0 0 0 0 1</matrix>"
                + "<extra><technique profile=\"blender\"><roll sid=\"roll\" type=\"float\">0</roll></technique></extra></node>\n"
                + "    <extra><technique profile=\"blender\"><roll sid=\"roll\" type=\"float\">0</roll></technique></extra></node>\n"
                + "   <node id=\"arm\" name=\"arm\" type=\"NODE\"><matrix sid=\"transform\">1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1</matrix>"
                + "<instance_controller url=\"#rig_arm-skin\"><skeleton>#rig_root</skeleton><bind_material><technique_common>"
                + "<instance_material symbol=\"skin-material\" target=\"#skin-material\"/></technique_common></bind_material></instance_controller></node>\n"
                + "  </node>\n"
                + " </visual_scene></library_visual_scenes>\n"
                + " <scene><instance_visual_scene url=\"#scene\"/></scene>\n"
                + "</COLLADA>\n";

    /**
     * Writes SKIN_DAE into this test's directory and returns the top node "rig". Each test that
     * calls it gets a freshly loaded scene.
     */
    private Node openSkinnedRig() throws Exception {
        Path file = dir.resolve("rig.dae");
        Files.write(file, SKIN_DAE.getBytes(StandardCharsets.UTF_8));
        return Scene.fromFile(file.toString()).getRootNode().getChild("rig");
    }

    /**
     * In the file, vertices 0 to 3 have one (joint 0, weight 1) pair. Vertices 4 to 7 have (0,
     * 0.5) and (1, 0.5). Vertices 8 to 11 have (1, 1).
     */
    @Test
    void skinControllerKeepsNodesBonesAndWeights() throws Exception {
        Node rig = openSkinnedRig();
        Node root = rig.getChild("root");
        Node arm = rig.getChild("arm");
        SkinDeformer skin = (SkinDeformer) ((Mesh) arm.getEntity()).getDeformers().iterator().next();
        Bone rootBone = skin.getBones().get(0);
        Bone tipBone = skin.getBones().get(1);
        // assertSame requires each bone to point at the very node in the loaded hierarchy, the one
        // reached through the <skeleton> root, not a copy of it.
        assertSame(root, rootBone.getNode());
        assertSame(root.getChild("tip"), tipBone.getNode());
        assertEquals("root tip", rootBone.getName() + " " + tipBone.getName());
        // Rows give the root and tip weights. Columns give the points' layer: v / 4 is 0 for z =
        // 0, 1 for z = 1 and 2 for z = 2.
        double[][] expected = {{1, 0.5, 0}, {0, 0.5, 1}}; // at z = 0, 1, 2
        for (int v = 0; v < 12; v++) {
            assertEquals(expected[0][v / 4], rootBone.getWeight(v), 1e-6, "root " + v);
            assertEquals(expected[1][v / 4], tipBone.getWeight(v), 1e-6, "tip " + v);
        }
    }

    @Test
    void skinMatricesPlaceArmAndGiveBoneOffsets() throws Exception {
        Node arm = openSkinnedRig().getChild("arm");
        // arm stands under rig (1, 2, 0) at (0.5, 0, 0), turned 30 degrees about Z
        Vector3 x = Matrix4.mul(arm.evaluateGlobalTransform(false), new Vector3(1, 0, 0));
        assertEquals(1.5 + Math.sqrt(0.75), x.x, 1e-6);
        assertEquals(2.5, x.y, 1e-6);
        // COLLADA skinning: boneTransform^-1 * transform = INV_BIND_MATRIX * BIND_SHAPE_MATRIX
        Matrix4 bindShape = new Matrix4(new double[] {0.8660254, -0.5, 0, 0.5, 0.5, 0.8660254, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1}).transpose();
        // These are the two 16-number matrices of the binds source, one per joint in the order
        // root, tip.
        double[][] invBinds = {{1, 0, 0, -1, 0, 0, 1, 0, 0, -1, 0, 2, 0, 0, 0, 1}, {1, 0, 0, -1, 0, 0, 1, -1, 0, -1, 0, 2, 0, 0, 0, 1}};
        SkinDeformer skin = (SkinDeformer) ((Mesh) arm.getEntity()).getDeformers().iterator().next();
        for (int i = 0; i < 2; i++) {
            Bone bone = skin.getBones().get(i);
            // boneTransform is read as a field. Its inverse times the bone's transform is the
            // matrix that the COLLADA product on the right must equal.
            double[] offset = Matrix4.mul(bone.boneTransform.inverse(), bone.getTransform()).toArray();
            double[] expected = Matrix4.mul(new Matrix4(invBinds[i]).transpose(), bindShape).toArray();
            // All 16 entries are compared, so both the rotation part and the translation part are
            // checked.
            for (int k = 0; k < 16; k++)
                assertEquals(expected[k], offset[k], 1e-6, bone.getName() + " " + k);
        }
    }

    @Test
    void skinnedMeshKeepsItsBoundMaterial() throws Exception {
        // The material comes only from the <bind_material> inside <instance_controller>, because
        // the skinned node has no instance_geometry.
        LambertMaterial skin = (LambertMaterial) openSkinnedRig().getChild("arm").getMaterial();
        assertEquals("skin", skin.getName());
        Vector3 diffuse = skin.getDiffuseColor();
        assertEquals(0.9, diffuse.x, 1e-6);
        assertEquals(0.7, diffuse.y, 1e-6);
        assertEquals(0.6, diffuse.z, 1e-6);
    }

    @Test
    void subMeshesAreBoundToTheNodeMaterialTheirIndexNames() throws Exception {
        // polygons that all use the node's second material, one by one or all alike; a mesh whose one
        // material element has no index
        Scene scene = new Scene();
        // A MATERIAL element mapped per polygon by index. Every polygon gets index 1, which is the
        // node's second material, "blue".
        Mesh second = new Box().toMesh();
        second.setName("second");
        VertexElement byPolygon = second.createElement(VertexElementType.MATERIAL, MappingMode.POLYGON, ReferenceMode.INDEX);
        for (int i = 0; i < second.getPolygonCount(); i++)
            byPolygon.getIndices().add(1);
        Mesh allSecond = new Box().toMesh();
        allSecond.setName("allSecond");
        // An element created with only its type and one index 1. The file's binding must still
        // name the second material.
        allSecond.createElement(VertexElementType.MATERIAL).getIndices().add(1);
        // Both boxes get the same two materials in the same order, so index 1 means "blue" on
        // each.
        for (Mesh mesh : new Mesh[] {second, allSecond}) {
            Node node = scene.getRootNode().createChildNode(mesh.getName() + "Box", mesh);
            node.getMaterials().add(new LambertMaterial("red"));
            node.getMaterials().add(new LambertMaterial("blue"));
        }
        // An element with no indices and a node with just one material, so the expected binding
        // falls back to the first material slot.
        Mesh unindexed = new Box().toMesh();
        unindexed.setName("unindexed");
        unindexed.createElement(VertexElementType.MATERIAL);
        scene.getRootNode().createChildNode("other", unindexed, new LambertMaterial("green"));
        Path file = dir.resolve("materials.dae");
        scene.save(file.toString(), FileFormat.COLLADA);
        // The written primitive's material attribute is "mat" followed by the slot number. The
        // geometry is found by an id equal to the mesh's name.
        assertEquals("mat1", xpath(file, "//*[@id='second']//@material"));
        assertEquals("mat1", xpath(file, "//*[@id='allSecond']//@material"));
        assertEquals("mat0", xpath(file, "//*[@id='unindexed']//@material"));
    }

    /** Text of the nodes that an XPath expression selects in a saved file, one space apart. */
    private static String xpath(Path file, String expression) throws Exception {
        // The DocumentBuilderFactory is left at its default, which is not namespace aware. That is
        // why the unprefixed names in the tests' expressions match elements of a document that
        // declares the COLLADA namespace.
        org.w3c.dom.NodeList found = (org.w3c.dom.NodeList) javax.xml.xpath.XPathFactory.newInstance().newXPath().evaluate(expression,
                javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.toFile()),
                javax.xml.xpath.XPathConstants.NODESET);
        StringBuilder sb = new StringBuilder();
        // Each match contributes its trimmed text, with a single space between matches. No match
        // yields the empty string, which one test relies on.
        for (int i = 0; i < found.getLength(); i++)
            sb.append(i > 0 ? " " : "").append(found.item(i).getTextContent().trim());
        return sb.toString();
    }

    /** Keys a transform property's channels, one array of values per channel, at 0, 1, 2 s. */
    private static void key(AnimationNode anim, Node node, String property, String[] channels, float[]... values) {
        // One bind point per call. Channel c gets a key at time k, in whole seconds, for each
        // value values[c][k]. So values needs at least as many arrays as channels has names.
        BindPoint bp = anim.createBindPoint(node.getTransform(), property);
        for (int c = 0; c < channels.length; c++) {
            KeyframeSequence seq = bp.createKeyframeSequence(channels[c]);
            for (int k = 0; k < values[c].length; k++)
                seq.add(k, values[c][k]);
        }
    }

    /**
     * The channel names of a three-component transform property.
     */
    private static final String[] XYZ = {"X", "Y", "Z"};

    @Test
    void componentsStyleWritesOneFloatParamPerKeyedComponent() throws Exception {
        // readers bind one value to each param: a single float3 param leaves Y and Z unread
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        AnimationNode anim = scene.createAnimationClip("move").createAnimationNode("move");
        // Translation keys X = 1, 4, -2, Y = 0, 3, 6 and Z = 0, 0, 0, at t = 0, 1 and 2 s.
        key(anim, box, "Translation", XYZ, new float[] {1, 4, -2}, new float[] {0, 3, 6}, new float[] {0, 0, 0});
        // A rotation keyed on Y only, at 0, 90 and 180.
        key(anim, box, "EulerAngles", new String[] {"Y"}, new float[] {0, 90, 180});
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.COMPONENTS);
        Path file = dir.resolve("params.dae");
        scene.save(file.toString(), options);
        assertEquals("X Y Z", xpath(file, "//source[@id='box-t-output']//param/@name"));
        assertEquals("float float float", xpath(file, "//source[@id='box-t-output']//param/@type"));
        // The rotation output is written as an axis with an angle, four float params per key.
        assertEquals("X Y Z ANGLE", xpath(file, "//source[@id='box-r-output']//param/@name"));
        assertEquals("float float float float", xpath(file, "//source[@id='box-r-output']//param/@type"));
        // Values are grouped by key, not by channel. Key 0 is (1, 0, 0), key 1 is (4, 3, 0) and
        // key 2 is (-2, 6, 0).
        assertEquals("1.0 0.0 0.0 4.0 3.0 0.0 -2.0 6.0 0.0", xpath(file, "//source[@id='box-t-output']/float_array"));
    }

    /** The values of the output source that the channel aimed at target reads. */
    private static double[] keyValues(Path file, String target) throws Exception {
        // The lookup follows the channel aimed at target to its sampler, then that sampler's
        // OUTPUT input to its source, and finally that source's float_array. substring(1) drops
        // the leading '#'. When no channel matches, xpath returns "" and substring(1) throws.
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
        // Scaling keys X = 1, 2, 3, Y = 1, 1, 1 and Z = 1, 0.5, 2.
        key(anim, box, "Scaling", XYZ, new float[] {1, 2, 3}, new float[] {1, 1, 1}, new float[] {1, 0.5f, 2});
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.COMPONENTS);
        Path file = dir.resolve("scale-components.dae");
        scene.save(file.toString(), options);
        // In COMPONENTS style each key is an (x, y, z) triple, so the flat array runs (1,1,1),
        // (2,1,0.5), (3,1,2).
        assertArrayEquals(new double[] {1, 1, 1, 2, 1, 0.5, 3, 1, 2}, keyValues(file, "box/s"), 1e-6);
        options.setTransformStyle(ColladaTransformStyle.MATRIX);
        file = dir.resolve("scale-matrix.dae");
        scene.save(file.toString(), options);
        // The node's static matrix must carry sid "transform", or the channel target
        // "box/transform" would have nothing to resolve to.
        assertEquals("transform", xpath(file, "//node[@id='box']/matrix/@sid"));
        double[] m = keyValues(file, "box/transform");
        // In MATRIX style each key is a 16-number row-major matrix. Key 1 starts at 16 and key 2
        // at 32, and a diagonal sits at offsets 0, 5 and 10 within a key. So indices 16, 21 and 26
        // hold key 1's scale (2, 1, 0.5), and 32, 37 and 42 hold key 2's (3, 1, 2).
        assertArrayEquals(new double[] {2, 1, 0.5, 3, 1, 2}, new double[] {m[16], m[21], m[26], m[32], m[37], m[42]}, 1e-6);
    }

    /** A file whose one animation keys target at 0, 1, 2 s with values read through params. */
    private static String animatedDae(String nodes, String target, String params, int stride, String values) {
        // The document has no asset and no geometry, only the given nodes and one animation. The
        // output array's count is three keys times stride, so values must hold exactly 3 * stride
        // numbers.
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
        // Takes the first clip's first animation node. This fits files that hold a single
        // <animation>, such as those from animatedDae and files the tests saved themselves.
        BindPoint bp = scene.getAnimationClips().get(0).getAnimations().get(0).findBindPoint(node.getTransform(), property);
        // Returns the key values in stored order. Their times are not returned.
        return bp.getKeyframeSequence(channel).getKeyFrames().stream().mapToDouble(KeyFrame::getValue).toArray();
    }

    @Test
    void scaleKeysOpenAsScaling() throws Exception {
        Path file = dir.resolve("scale-keys.dae");
        // The channel targets the <scale> element by its sid "s". Its three float params with
        // stride 3 must come back as the Scaling property, not Translation.
        Files.writeString(file, animatedDae("<node id=\"cube\" name=\"cube\"><translate sid=\"t\">0 1 0</translate><scale sid=\"s\">1 1 1</scale></node>",
                "cube/s", "<param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/><param name=\"Z\" type=\"float\"/>", 3,
                "1 1 1 2 1 0.5 3 1 2"));
        Scene scene = Scene.fromFile(file.toString());
        Node cube = scene.getRootNode().getChild("cube");
        // The X column of the triples 1 1 1, 2 1 0.5 and 3 1 2 is 1, 2, 3, and the Z column is 1,
        // 0.5, 2.
        assertArrayEquals(new double[] {1, 2, 3}, keysOf(scene, cube, "Scaling", "X"), 1e-6);
        assertArrayEquals(new double[] {1, 0.5, 2}, keysOf(scene, cube, "Scaling", "Z"), 1e-6);
        // A sampler without the optional INTERPOLATION input keys the same values, linearly, over the same range.
        Files.writeString(file, Files.readString(file).replace("<input semantic=\"INTERPOLATION\" source=\"#interp\"/>", ""));
        Scene linear = Scene.fromFile(file.toString());
        assertArrayEquals(new double[] {1, 2, 3}, keysOf(linear, linear.getRootNode().getChild("cube"), "Scaling", "X"), 1e-6);
        // The clip's stop equals the last key time, 2 s, when the interpolation input is missing.
        assertEquals(2, linear.getAnimationClips().get(0).getStop(), 1e-6);
    }

    @Test
    void componentsStyleWritesEveryAnimatedElementAtItsRestValue() throws Exception {
        // rest translation zero, rotation identity and scale one: the keys still need a target
        Scene scene = new Scene();
        Node spinner = scene.getRootNode().createChildNode("spinner", new Box(1, 1, 1).toMesh());
        AnimationNode anim = scene.createAnimationClip("spin").createAnimationNode("spin");
        // The node keeps its default transform, so each keyed property's rest value is the
        // identity value for that property.
        key(anim, spinner, "Translation", new String[] {"X"}, new float[] {0, 1, 2});
        key(anim, spinner, "EulerAngles", new String[] {"Y"}, new float[] {0, 90, 180});
        key(anim, spinner, "Scaling", new String[] {"Z"}, new float[] {1, 2, 3});
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.COMPONENTS);
        Path file = dir.resolve("spinner.dae");
        scene.save(file.toString(), options);
        // The node's children carrying a sid must be exactly translate, rotate and scale, in that
        // order. A scale, for example, is expected even though its value is one.
        assertEquals("t r s", xpath(file, "//node[@id='spinner']/*/@sid"));
        Scene back = Scene.fromFile(file.toString());
        // Key 1 was keyed at 90 degrees. The 1e-4 tolerance allows for float rounding through the
        // rotation's written form.
        assertEquals(90, keysOf(back, back.getRootNode().getChild("spinner"), "EulerAngles", "Y")[1], 1e-4);
    }

    @Test
    void matrixStyleRotationKeysAreWrittenLikeStaticMatrices() throws Exception {
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh());
        AnimationNode anim = scene.createAnimationClip("turn").createAnimationNode("turn");
        // Rotation about Y keyed to 0, 90 and 180.
        key(anim, box, "EulerAngles", new String[] {"Y"}, new float[] {0, 90, 180});
        // the pose of the key at t = 1, at rest
        scene.getRootNode().createChildNode("still").getTransform().setEulerAngles(new Vector3(0, 90, 0));
        ColladaSaveOptions options = new ColladaSaveOptions();
        options.setTransformStyle(ColladaTransformStyle.MATRIX);
        Path file = dir.resolve("turn.dae");
        scene.save(file.toString(), options);
        // The still node's static matrix text is split on single spaces. This assumes the writer
        // separates its numbers with one space.
        double[] still = java.util.Arrays.stream(xpath(file, "//node[@id='still']/matrix").split(" ")).mapToDouble(Double::parseDouble).toArray();
        // Values 16 to 31 are key 1, the t = 1 pose. They must equal the static matrix written for
        // a node resting at that same pose.
        assertArrayEquals(still, java.util.Arrays.copyOfRange(keyValues(file, "box/transform"), 16, 32), 1e-6);
        Scene back = Scene.fromFile(file.toString());
        // Reopening must turn the matrix keys back into Euler angles, giving 90 about Y at key 1.
        assertEquals(90, keysOf(back, back.getRootNode().getChild("box"), "EulerAngles", "Y")[1], 1e-4);
    }

    @Test
    void sampledMatrixKeysOpenInColumnOrder() throws Exception {
        // a child at (0, 2, 0) turned about Z by 0, 90, 0 degrees, its keys written as other tools do
        Path file = dir.resolve("sampled.dae");
        // The keys are row-major. Key 1, "0 -1 0 0 1 0 0 2 ...", has the rows (0,-1,0,0) and
        // (1,0,0,2), which send x to (0, 1, 0): +90 degrees about Z with the translation kept at
        // (0, 2, 0). Read as columns instead, the same numbers would mean -90 degrees with the
        // translation in the bottom row.
        Files.writeString(file, animatedDae("<node id=\"parent\" name=\"parent\"><node id=\"child\" name=\"child\">"
                + "<matrix sid=\"transform\">1 0 0 0 0 1 0 2 0 0 1 0 0 0 0 1</matrix></node></node>",
                "child/transform", "<param name=\"TRANSFORM\" type=\"float4x4\"/>", 16,
                "1 0 0 0 0 1 0 2 0 0 1 0 0 0 0 1 0 -1 0 0 1 0 0 2 0 0 1 0 0 0 0 1 1 0 0 0 0 1 0 2 0 0 1 0 0 0 0 1"));
        Scene scene = Scene.fromFile(file.toString());
        Node child = scene.getRootNode().getChild("parent").getChild("child");
        // Z is the only axis turned, so the Euler Z keys must be 0, 90, 0.
        assertArrayEquals(new double[] {0, 90, 0}, keysOf(scene, child, "EulerAngles", "Z"), 1e-4);
    }

    @Test
    void textureIsWrittenInTheDocumentsOwnVersion() throws Exception {
        // textures go out the 1.4.1 way (<surface>, <sampler2D><source>), so the document must be 1.4.1 throughout
        TrialException.setSuppressTrialException(true); // the box's material makes a third vertex element
        Scene scene = new Scene();
        // An asset URL is set so that the later check can show it does not produce an
        // <author_website> element.
        scene.getAssetInfo().setUrl("http://example.com");
        LambertMaterial material = new LambertMaterial("mat");
        Texture tex = new Texture("tex");
        tex.setFileName("tex.png");
        material.setTexture("DiffuseColor", tex);
        scene.getRootNode().createChildNode("box", new Box(1, 1, 1).toMesh()).setMaterial(material);
        Path file = dir.resolve("textured.dae");
        scene.save(file.toString(), FileFormat.COLLADA);
        // Checks the root's version attribute. The namespace has to be checked in the raw text,
        // because xpath's parser ignores namespaces.
        assertEquals("1.4.1", xpath(file, "/COLLADA/@version"));
        assertTrue(Files.readString(file).contains("<COLLADA xmlns=\"http://www.collada.org/2005/11/COLLADASchema\""));
        // The union selects both <author_website> and <sampler2D>/<wrap_p>. The empty result means
        // neither element appears anywhere.
        assertEquals("", xpath(file, "//author_website | //sampler2D/wrap_p"));
        // The image's <init_from> holds the file name directly as its text.
        assertEquals("tex.png", xpath(file, "//image/init_from"));
        Material back = Scene.fromFile(file.toString()).getRootNode().getChild("box").getMaterial();
        assertEquals("tex.png", ((Texture) back.getTexture("DiffuseColor")).getFileName());
    }

    @Test
    void skinBuiltInCodeIsSavedWithItsBonesNodeTransforms() throws Exception {
        // a bone that no file gave a bind transform is written with its node's global transform
        TrialException.setSuppressTrialException(true);
        // The skinned box scene comes from a builder in another test class. The expectations here
        // depend on that builder's bone placement.
        Scene scene = FbxTest.skinnedBoxBuiltInCode();
        Path file = dir.resolve("skin.dae");
        scene.save(file.toString(), FileFormat.COLLADA);
        // b1 stands at the origin, so its inverse bind matrix is the identity
        assertTrue(xpath(file, "//source[@id='skin-bind_poses']/float_array").startsWith("1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1 "));
        Mesh back = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("box").getEntity();
        // The reopened skin is read as well, so the written bind data must load back into bones
        // that have weights.
        assertEquals(1, ((SkinDeformer) back.getDeformers().iterator().next()).getBones().get(1).getWeight(1), 1e-9);
    }

    @Test
    void skinIsSavedWithEachJointsInverseBindMatrix() throws Exception {
        // COLLADA's column-vector matrices: the bind shape places the box at z = 1, each joint's inverse bind undoes its bone
        TrialException.setSuppressTrialException(true);
        Scene scene = FbxTest.skinnedBoxBuiltInCode();
        // Moving the mesh node to z = 1 is what must appear in the bind shape matrix.
        scene.getRootNode().getChild("box").getTransform().setTranslation(0, 0, 1);
        Path file = dir.resolve("moved.dae");
        scene.save(file.toString(), FileFormat.COLLADA);
        // Row-major with the translation in the fourth column, this is identity rotation plus (0,
        // 0, 1), the node's new position.
        assertEquals("1 0 0 0 0 1 0 0 0 0 1 1 0 0 0 1", xpath(file, "//bind_shape_matrix"));
        // The two joints' inverse binds in order: the identity, then a translation of -1 in x,
        // which undoes a bone placed at x = 1.
        assertEquals("1 0 0 0 0 1 0 0 0 0 1 0 0 0 0 1 1 0 0 -1 0 1 0 0 0 0 1 0 0 0 0 1",
                xpath(file, "//source[@id='skin-bind_poses']/float_array"));
    }

    @Test
    void everyPrimitiveKindOpensWithAllItsPrimitives() throws Exception {
        // Shared <vertices> text. The replace("v\"", "wv\"") and "sv" edits below rewrite both its
        // id and the "#v" references, so each geometry gets its own vertices id.
        String vertices = "  <vertices id=\"v\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>\n";
        String in = "<input semantic=\"VERTEX\" source=\"#v\" offset=\"0\"/>";
        // The positions become a unit square (0,0,0), (1,0,0), (1,1,0), (0,1,0) with four points,
        // and a normals source of four (0, 0, 1) vectors is added. The single triangle is replaced
        // by a trifan and a tristrip. Two more geometries are appended, one of <lines> and one of
        // <linestrips>, each with a node that instances it.
        String dae = TRIANGLE_DAE
                .replace("count=\"9\">0 0 0 1 0 0 0 1 0", "count=\"12\">0 0 0 1 0 0 1 1 0 0 1 0").replace("count=\"3\" stride", "count=\"4\" stride")
                .replace("<vertices id=\"verts\"><input semantic=\"POSITION\" source=\"#pos\"/></vertices>\n", vertices
                        + "  <source id=\"nrm\"><float_array id=\"nrm-array\" count=\"12\">0 0 1 0 0 1 0 0 1 0 0 1</float_array>\n"
                        + "   <technique_common><accessor source=\"#nrm-array\" count=\"4\" stride=\"3\">\n"
                        + "    <param name=\"X\" type=\"float\"/><param name=\"Y\" type=\"float\"/><param name=\"Z\" type=\"float\"/>\n"
                        + "   </accessor></technique_common></source>\n")
                .replace("<triangles count=\"1\"><input semantic=\"VERTEX\" source=\"#verts\" offset=\"0\"/><p>0 1 2</p></triangles>\n"
                        + " </mesh></geometry>",
                        // two primitive groups with different inputs: a fan, and a strip whose two inputs share one offset
                        "<trifans count=\"1\">" + in + "<p>0 1 2 3</p></trifans>\n"
                        + "  <tristrips count=\"1\">" + in + "<input semantic=\"NORMAL\" source=\"#nrm\" offset=\"0\"/><p>0 1 3 2</p></tristrips>\n"
                        + " </mesh></geometry>\n"
                        + (" <geometry id=\"wire-mesh\"><mesh>" + vertices + "<lines count=\"2\">" + in + "<p>0 1 2 3</p></lines></mesh></geometry>\n").replace("v\"", "wv\"")
                        + (" <geometry id=\"strips-mesh\"><mesh>" + vertices + "<linestrips count=\"2\">" + in + "<p>0 1 2</p><p>2 3 0</p></linestrips></mesh></geometry>").replace("v\"", "sv\""))
                .replace("</node>\n", "</node>\n  <node id=\"wire\" name=\"wire\"><instance_geometry url=\"#wire-mesh\"/></node>\n"
                        + "  <node id=\"strips\" name=\"strips\"><instance_geometry url=\"#strips-mesh\"/></node>\n");
        Path file = dir.resolve("kinds.dae");
        Files.write(file, dae.getBytes(StandardCharsets.UTF_8));
        Node root = Scene.fromFile(file.toString()).getRootNode();
        // The fan and the strip have different inputs, only the strip having normals, so they load
        // as two separate entities on the one node.
        java.util.List<Entity> surfaces = root.getChild("tri").getEntities();
        assertEquals(2, surfaces.size());
        // The fan over 0 1 2 3 uses all four distinct points.
        assertEquals(4, ((Mesh) surfaces.get(0)).getPolygons().stream().flatMapToInt(java.util.Arrays::stream).distinct().count());
        // The strip 0 1 3 2 yields two triangles, (0, 1, 3) and (1, 3, 2).
        assertEquals(2, ((Mesh) surfaces.get(1)).getPolygonCount());
        assertArrayEquals(new int[] {0, 1, 2, 3}, ((Line) root.getChild("wire").getEntity()).getSegments().get(0));
        java.util.List<int[]> strips = ((Line) root.getChild("strips").getEntity()).getSegments();
        assertEquals(2, strips.size());
        // Each <p> of the linestrips is its own segment, so the second segment is 2, 3, 0.
        assertArrayEquals(new int[] {2, 3, 0}, strips.get(1));
    }
}
