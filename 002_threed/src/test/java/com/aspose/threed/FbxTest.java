/*
 * Saves scenes as FBX text and binary in several versions, reads them back and checks what
 * survives: geometry, normals and UVs, materials, cameras, lights, skin bones and keyframe
 * animation. buildScene makes one scene holding each of these, and assertSameScene compares a
 * reread copy against it. Other tests search the written text or bytes for the names and property
 * types FBX uses, read hand-written or edited ASCII files, and check that damaged input ends in
 * ImportException. Tests write into a JUnit temporary directory or an in-memory stream.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import com.aspose.threed.utils.MemoryStream;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FbxTest {
    /**
     * JUnit fills this field with a fresh temporary directory, so files written by one test never
     * meet another test's files.
     */
    @TempDir
    Path dir;

    /**
     * Scene shared by the round-trip and damage tests: a box translated to (1, 2, 3) with a red
     * Lambert material, a perspective camera, a point light, a bone skinning the box, and a
     * two-key translation curve.
     */
    private static Scene buildScene() {
        Scene scene = new Scene();
        Mesh mesh = new Box(2, 2, 2).toMesh();
        Node boxNode = scene.getRootNode().createChildNode("box", mesh);
        boxNode.getTransform().setTranslation(1, 2, 3);
        LambertMaterial mat = new LambertMaterial("red");
        mat.setDiffuseColor(new Vector3(1, 0, 0));
        boxNode.setMaterial(mat);
        Camera cam = new Camera("cam", ProjectionType.PERSPECTIVE);
        cam.setFarPlane(500);
        cam.setNearPlane(0.5);
        cam.setFieldOfView(45);
        scene.getRootNode().createChildNode("cam", cam);
        Light light = new Light("sun");
        light.setLightType(LightType.POINT);
        light.setColor(new Vector3(1, 0.25, 0));
        scene.getRootNode().createChildNode("light", light);
        Bone bone = new Bone("b");
        // The bone's node is its own child of the root, holding a Skeleton entity; assertSameScene
        // checks that the reread bone points at that very node.
        bone.setNode(scene.getRootNode().createChildNode("bone", new Skeleton("bone", SkeletonType.BONE)));
        // Only control point 3 gets a weight (0.5); assertSameScene also checks point 0, so
        // weights must not spread to other points.
        bone.setWeight(3, 0.5);
        SkinDeformer skin = new SkinDeformer("skin");
        skin.getBones().add(bone);
        mesh.getDeformers().add(skin);
        // Clip "move", animation node "box", bound to the box transform's Translation property,
        // channel X.
        KeyframeSequence x = scene.createAnimationClip("move").createAnimationNode("box")
                .createBindPoint(boxNode.getTransform(), "Translation").createKeyframeSequence("X");
        // Keys (time 0, value 1) and (time 1, value 4); assertSameScene evaluates at time 1 and
        // expects 4.
        x.add(0, 1f);
        x.add(1, 4f);
        return scene;
    }

    /**
     * Compares a reread scene with the one buildScene made, each value taken from the source scene
     * or from the values buildScene set.
     */
    private static void assertSameScene(Scene scene, Scene back) {
        Mesh src = (Mesh) scene.getRootNode().getChild("box").getEntity();
        Node box = back.getRootNode().getChild("box");
        assertNotNull(box);
        // Only y is checked; buildScene set it to 2.
        assertEquals(2, box.getTransform().getTranslation().y, 1e-6);
        Mesh mesh = (Mesh) box.getEntity();
        assertEquals(src.getControlPoints().size(), mesh.getControlPoints().size());
        assertEquals(src.getPolygonCount(), mesh.getPolygonCount());
        // The first polygon's index array must match exactly, so the reader has to keep both the
        // indices and their order.
        assertArrayEquals(src.getPolygons().get(0), mesh.getPolygons().get(0));
        assertTrue(box.getMaterial() instanceof LambertMaterial);
        assertEquals(1, ((LambertMaterial) box.getMaterial()).getDiffuseColor().x, 1e-6);
        // Normals and UVs must come back with the same count and, after dropping w, the same
        // values in the same order.
        for (VertexElementType t : Arrays.asList(VertexElementType.NORMAL, VertexElementType.UV)) {
            List<FVector4> a = ((VertexElementFVector) src.getElement(t)).getData();
            List<FVector4> b = ((VertexElementFVector) mesh.getElement(t)).getData();
            assertEquals(a.size(), b.size());
            for (int i = 0; i < a.size(); i++) // xyz only: FBX stores no w, a read one is 1
                assertEquals(new FVector3(a.get(i)), new FVector3(b.get(i)));
        }
        Camera cam = (Camera) back.getRootNode().getChild("cam").getEntity();
        assertEquals(500, cam.getFarPlane(), 1e-6);
        assertEquals(0.5, cam.getNearPlane(), 1e-6);
        assertEquals(45, cam.getFieldOfView(), 1e-6);
        Light light = (Light) back.getRootNode().getChild("light").getEntity();
        assertEquals(LightType.POINT, light.getLightType());
        assertEquals(0.25, light.getColor().y, 1e-6);
        // Assumes the mesh's first deformer is a SkinDeformer; its first bone is the one
        // buildScene added.
        Bone bone = ((SkinDeformer) mesh.getDeformers().iterator().next()).getBones().get(0);
        // assertSame, not assertEquals: the reader must link the bone to the node instance that is
        // in the hierarchy.
        assertSame(back.getRootNode().getChild("bone"), bone.getNode());
        assertTrue(bone.getNode().getEntity() instanceof Skeleton);
        assertEquals(0.5, bone.getWeight(3), 1e-6);
        assertEquals(0, bone.getWeight(0), 1e-6);
        AnimationClip clip = back.getAnimationClip("move");
        assertNotNull(clip);
        // The bind point is looked up by the reread box's own transform, so the reader must attach
        // the curve to that object.
        BindPoint bp = clip.getAnimations().get(0).findBindPoint(box.getTransform(), "Translation");
        assertEquals(4, bp.getKeyframeSequence("X").evaluate(1), 1e-6);
    }

    /** A hand-written ASCII FBX 7.4 file holding one triangle, model "tri", with the given nine vertex values. */
    private static String triangleFbx(String vertices) {
        // Geometry 10 and model 20 are joined by the connections, and the model is connected to
        // object 0. In PolygonVertexIndex the last index of a polygon is stored bitwise-negated,
        // so -3 is ~2 and the triangle is 0, 1, 2.
        return "; FBX 7.4.0 project file\n"
                + "FBXHeaderExtension:  {\n FBXHeaderVersion: 1003\n FBXVersion: 7400\n}\n"
                + "Objects:  {\n"
                + " Geometry: 10, \"Geometry::tri\", \"Mesh\" {\n"
                + "  Vertices: *9 {\n   a: " + vertices + "\n  }\n"
                + "  PolygonVertexIndex: *3 {\n   a: 0,1,-3\n  }\n }\n"
                + " Model: 20, \"Model::tri\", \"Mesh\" {\n }\n"
                + "}\n"
                + "Connections:  {\n C: \"OO\",10,20\n C: \"OO\",20,0\n}\n";
    }

    @Test
    void roundTripEveryVersionAsciiAndBinary() throws Exception {
        Scene scene = buildScene();
        // Four FBX versions, each in ASCII and binary form, go through the same save, detect and
        // compare cycle.
        for (FileFormat format : Arrays.asList(FileFormat.FBX7200ASCII, FileFormat.FBX7200_BINARY,
                FileFormat.FBX7400ASCII, FileFormat.FBX7400_BINARY, FileFormat.FBX7500ASCII,
                FileFormat.FBX7500_BINARY, FileFormat.FBX7700ASCII, FileFormat.FBX7700_BINARY)) {
            // The name holds the version and content type, so each of the eight formats writes its
            // own file.
            String file = dir.resolve("a" + format.getVersion() + format.getContentType() + ".fbx").toString();
            scene.save(file, format);
            // Detection must recover both the version and whether the file is text or binary.
            assertEquals(format, FileFormat.detect(file));
            assertSameScene(scene, Scene.fromFile(file));
        }
    }

    @Test
    void lambertAndPhongComeBackAsTheirOwnClass() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("l", new Box().toMesh()).setMaterial(new LambertMaterial("lambert"));
        scene.getRootNode().createChildNode("p", new Box().toMesh()).setMaterial(new PhongMaterial("phong"));
        for (FileFormat format : Arrays.asList(FileFormat.FBX7400ASCII, FileFormat.FBX7400_BINARY)) {
            String file = dir.resolve("m" + format.getContentType() + ".fbx").toString();
            scene.save(file, format);
            Scene back = Scene.fromFile(file);
            assertEquals(LambertMaterial.class, back.getRootNode().getChild("l").getMaterial().getClass());
            assertEquals(PhongMaterial.class, back.getRootNode().getChild("p").getMaterial().getClass());
        }
    }

    @Test
    void spotLightKeepsItsTypeAndConeAngles() throws Exception {
        Light spot = new Light("spot", LightType.SPOT);
        spot.setHotSpot(20);
        spot.setFalloff(30);
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("light", spot);
        // The file name holds only the version; the two formats here differ in version, so the two
        // files never collide.
        for (FileFormat format : Arrays.asList(FileFormat.FBX7200ASCII, FileFormat.FBX7400_BINARY)) {
            String file = dir.resolve("l" + format.getVersion() + ".fbx").toString();
            scene.save(file, format);
            Light light = (Light) Scene.fromFile(file).getRootNode().getChild("light").getEntity();
            assertEquals(LightType.SPOT, light.getLightType());
            assertEquals(20, light.getHotSpot(), 1e-6);
            assertEquals(30, light.getFalloff(), 1e-6);
        }
    }

    @Test
    void layersUseFbxNamesAndANodeMaterialGetsALayer() throws Exception {
        // other readers know control point mapping as "ByVertice" and find a mesh's material through its layer
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box().toMesh()).setMaterial(new PhongMaterial("red"));
        Path file = dir.resolve("layers.fbx");
        scene.save(file.toString(), FileFormat.FBX7400ASCII);
        String fbx = Files.readString(file);
        // The writer must not emit ByControlPoint anywhere; the quoted ByVertice is what other
        // readers expect.
        assertFalse(fbx.contains("ByControlPoint"));
        assertTrue(fbx.contains("\"ByVertice\""));
        Mesh mesh = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("box").getEntity();
        VertexElement material = mesh.getElement(VertexElementType.MATERIAL);
        // A single node material must come back as a material element with one index, 0, shared by
        // the whole mesh.
        assertEquals(MappingMode.ALL_SAME, material.getMappingMode());
        assertEquals(List.of(0), material.getIndices());
    }

    @Test
    void animationObjectsUseFbxClassNames() throws Exception {
        // other readers check the class part of the names: AnimStack::, AnimLayer::, AnimCurveNode::, AnimCurve::
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box().toMesh());
        KeyframeSequence x = scene.createAnimationClip("slide").createAnimationNode("move")
                .createBindPoint(box.getTransform(), "Translation").createKeyframeSequence("X");
        x.add(0, 1f);
        x.add(2, -2f);
        MemoryStream out = new MemoryStream();
        scene.save(out, FileFormat.FBX7500_BINARY);
        // ISO-8859-1 maps each byte to exactly one char, so the binary output can be searched for
        // names that contain the bytes 0 and 1.
        String fbx = new String(out.toArray(), StandardCharsets.ISO_8859_1);
        // binary FBX keeps "Class::name" as "name\0\1Class"
        for (String name : List.of("slide\0\1AnimStack", "move\0\1AnimLayer", "Translation\0\1AnimCurveNode", "X\0\1AnimCurve"))
            assertTrue(fbx.contains(name), name);
        Scene back = Scene.fromStream(new MemoryStream(out.toArray()));
        BindPoint bp = back.getAnimationClip("slide").getAnimations().get(0)
                .findBindPoint(back.getRootNode().getChild("box").getTransform(), "Translation");
        // The second key (time 2, value -2) must survive the binary round trip.
        assertEquals(-2, bp.getKeyframeSequence("X").evaluate(2), 1e-6);
    }

    @Test
    void globalSettingsWriteTimeModeAndProtocolAsEnums() throws Exception {
        // readers of FBX check these two for the enum typing FBX gives them
        Scene scene = new Scene();
        Path file = dir.resolve("settings.fbx");
        scene.save(file.toString(), FileFormat.FBX7400ASCII);
        String fbx = Files.readString(file);
        // The exact text includes the type "enum", two empty strings and the value 0; any change
        // to spacing or quoting breaks this match.
        assertTrue(fbx.contains("P: \"TimeMode\", \"enum\", \"\", \"\",0"), fbx);
        assertTrue(fbx.contains("P: \"TimeProtocol\", \"enum\", \"\", \"\",0"), fbx);
    }

    @Test
    void handWrittenAsciiIsDetectedAndRead() throws Exception {
        String fbx = triangleFbx("0,0,0,1,0,0,0,1,0");
        Path file = dir.resolve("hand.fbx");
        Files.write(file, fbx.getBytes(StandardCharsets.US_ASCII));
        FileFormat format = FileFormat.detect(file.toString());
        // The header's FBXVersion 7400 in a text file must be detected as FBX 7.4 ASCII.
        assertEquals(FileFormat.FBX7400ASCII, format);
        Mesh mesh = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("tri").getEntity();
        assertEquals(3, mesh.getControlPoints().size());
        // The negated -3 must become the plain index 2 on reading.
        assertArrayEquals(new int[]{0, 1, 2}, mesh.getPolygons().get(0));
    }

    @Test
    void handWrittenAsciiReadsNumbersWithLargeExponents() throws Exception {
        String fbx = triangleFbx("0,0,0,1.0e20,0,0,0,2.5e-20,0");
        Path file = dir.resolve("exponents.fbx");
        Files.write(file, fbx.getBytes(StandardCharsets.US_ASCII));
        Mesh mesh = (Mesh) Scene.fromFile(file.toString()).getRootNode().getChild("tri").getEntity();
        // A delta of 1e6 against 1e20 is a relative error near 1e-14, far below float precision,
        // so the number must be parsed and kept as a double.
        assertEquals(1.0e20, mesh.getControlPoints().get(1).x, 1.0e6);
        // Likewise a delta of 1e-30 on 2.5e-20 needs double precision; the small exponent must not
        // be read as zero.
        assertEquals(2.5e-20, mesh.getControlPoints().get(2).y, 1.0e-30);
    }

    @Test
    void damagedFilesEndInImportException() throws Exception {
        Scene scene = buildScene();
        String file = dir.resolve("b.fbx").toString();
        scene.save(file, FileFormat.FBX7400_BINARY);
        byte[] data = Files.readAllBytes(Path.of(file));
        Path cut = dir.resolve("cut.fbx");
        // Keeps only the first half of a valid binary file, cutting its node tree off partway.
        Files.write(cut, Arrays.copyOf(data, data.length / 2));
        // The format is given, so the failure comes from the binary reader, not from detection.
        assertThrows(ImportException.class, () -> Scene.fromFile(cut.toString(), FileFormat.FBX7400_BINARY));
        Path bad = dir.resolve("bad.fbx");
        // A text file whose Objects block ends inside an unclosed quoted string.
        Files.write(bad, "FBXHeaderExtension:  {\n FBXHeaderVersion: 1003\n FBXVersion: 7400\n}\nObjects: {\n Model: \"x\n"
                .getBytes(StandardCharsets.US_ASCII));
        assertThrows(ImportException.class, () -> Scene.fromFile(bad.toString(), FileFormat.FBX7400ASCII));
    }

    @Test
    void cameraKeepsItsProjectionType() throws Exception {
        // FBX names it CameraProjectionType: 0 perspective, 1 orthographic
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("ortho", new Camera("o", ProjectionType.ORTHOGRAPHIC));
        scene.getRootNode().createChildNode("persp", new Camera("p", ProjectionType.PERSPECTIVE));
        for (FileFormat format : Arrays.asList(FileFormat.FBX7400ASCII, FileFormat.FBX7500_BINARY)) {
            MemoryStream out = new MemoryStream();
            scene.save(out, format);
            // Only the ASCII output is searched as text; the binary form is checked by rereading
            // alone.
            if (format == FileFormat.FBX7400ASCII)
                assertTrue(new String(out.toArray(), StandardCharsets.US_ASCII)
                        .contains("P: \"CameraProjectionType\", \"enum\", \"\", \"\",1"));
            Scene back = Scene.fromStream(new MemoryStream(out.toArray()));
            assertEquals(ProjectionType.ORTHOGRAPHIC, ((Camera) back.getRootNode().getChild("ortho").getEntity()).getProjectionType());
            assertEquals(ProjectionType.PERSPECTIVE, ((Camera) back.getRootNode().getChild("persp").getEntity()).getProjectionType());
        }
    }

    @Test
    void groupedKeyFlagsApplyToAsManyKeysAsTheirRefCount() throws Exception {
        // other writers keep one flag per run of like keys: flags 4,2 with counts 2,1 make keys 0, 1 linear and 2 constant
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box().toMesh());
        KeyframeSequence x = scene.createAnimationClip("slide").createAnimationNode("move")
                .createBindPoint(box.getTransform(), "Translation").createKeyframeSequence("X");
        // The writer emits one flag per key, 4, 4, 2 with counts 1, 1, 1; the replacements below
        // expect exactly that text.
        x.add(0, 0f, Interpolation.LINEAR);
        x.add(1, 1f, Interpolation.LINEAR);
        x.add(2, 2f, Interpolation.CONSTANT);
        MemoryStream out = new MemoryStream();
        scene.save(out, FileFormat.FBX7400ASCII);
        // $1 carries over the whitespace between the brace and "a:". If the writer's text changes
        // and the pattern stops matching, the assertion on "a: 2,1" fails.
        String fbx = new String(out.toArray(), StandardCharsets.US_ASCII)
                .replaceFirst("KeyAttrFlags: \\*3 \\{(\\s*)a: 4,4,2", "KeyAttrFlags: *2 {$1a: 4,2")
                .replaceFirst("KeyAttrRefCount: \\*3 \\{(\\s*)a: 1,1,1", "KeyAttrRefCount: *2 {$1a: 2,1");
        assertTrue(fbx.contains("a: 2,1"), fbx);
        // Reads the edited text, not the saved bytes, so the grouped flags are what the reader
        // sees.
        Scene back = Scene.fromStream(new MemoryStream(fbx.getBytes(StandardCharsets.US_ASCII)));
        List<KeyFrame> keys = back.getAnimationClip("slide").getAnimations().get(0)
                .findBindPoint(back.getRootNode().getChild("box").getTransform(), "Translation").getKeyframeSequence("X").getKeyFrames();
        // Flag 4 with count 2 covers keys 0 and 1, and flag 2 with count 1 covers key 2.
        assertEquals(List.of(Interpolation.LINEAR, Interpolation.LINEAR, Interpolation.CONSTANT),
                List.of(keys.get(0).getInterpolation(), keys.get(1).getInterpolation(), keys.get(2).getInterpolation()));
    }

    @Test
    void oneAnimationStackOpensAsOneClip() throws Exception {
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box().toMesh());
        scene.createAnimationClip("slide").createAnimationNode("move")
                .createBindPoint(box.getTransform(), "Translation").createKeyframeSequence("X").add(1, 2f);
        MemoryStream out = new MemoryStream();
        scene.save(out, FileFormat.FBX7500_BINARY);
        List<AnimationClip> clips = Scene.fromStream(new MemoryStream(out.toArray())).getAnimationClips();
        // A single AnimStack must give exactly one clip, named after the stack.
        assertEquals(1, clips.size());
        assertEquals("slide", clips.get(0).getName());
    }

    /** A box skinned in code to bones b1 at the origin and b2 at (1,0,0), which no file gave a bind transform. */
    static Scene skinnedBoxBuiltInCode() {
        Scene scene = new Scene();
        Mesh mesh = new Box().toMesh();
        scene.getRootNode().createChildNode("box", mesh);
        SkinDeformer skin = new SkinDeformer("skin");
        for (int i = 0; i < 2; i++) {
            Node node = scene.getRootNode().createChildNode("b" + (i + 1), new Skeleton("b" + (i + 1), SkeletonType.BONE));
            // Bone b1's node sits at the origin and b2's at (1, 0, 0).
            node.getTransform().setTranslation(i, 0, 0);
            Bone bone = new Bone("b" + (i + 1));
            bone.setNode(node);
            // Control point 0 is bound only to b1 and point 1 only to b2, each with weight 1.
            bone.setWeight(i, 1);
            // The bone transform is the inverse of its node's translation, e.g. translate(-1, 0,
            // 0) for b2 at (1, 0, 0).
            bone.setTransform(Matrix4.translate(-i, 0, 0));
            skin.getBones().add(bone);
        }
        mesh.getDeformers().add(skin);
        return scene;
    }

    @Test
    void boneBuiltInCodeIsWrittenWithItsNodesGlobalTransform() throws Exception {
        // FBX's TransformLink is the bone node's global transform at binding time; other readers build bones from it
        Scene scene = skinnedBoxBuiltInCode();
        MemoryStream out = new MemoryStream();
        scene.save(out, FileFormat.FBX7500_BINARY);
        Mesh back = (Mesh) Scene.fromStream(new MemoryStream(out.toArray())).getRootNode().getChild("box").getEntity();
        List<Bone> bones = ((SkinDeformer) back.getDeformers().iterator().next()).getBones();
        // After the round trip each bone's boneTransform equals its node's global translation from
        // skinnedBoxBuiltInCode: the origin for b1 and (1, 0, 0) for b2.
        assertEquals(Matrix4.translate(0, 0, 0), bones.get(0).boneTransform);
        assertEquals(Matrix4.translate(1, 0, 0), bones.get(1).boneTransform);
    }

    @Test
    void quaternionRotationKeysAreWrittenAsEulerDegrees() throws Exception {
        // FBX's Lcl Rotation is Euler X, Y, Z in degrees; the glTF reader keys rotations as W, X, Y, Z
        Scene scene = new Scene();
        Node box = scene.getRootNode().createChildNode("box", new Box().toMesh());
        BindPoint bp = scene.createAnimationClip("turn").createAnimationNode("turn")
                .createBindPoint(box.getTransform(), "Rotation");
        // Channel order W, X, Y, Z matches the values array filled below.
        KeyframeSequence[] wxyz = {bp.createKeyframeSequence("W"), bp.createKeyframeSequence("X"),
                bp.createKeyframeSequence("Y"), bp.createKeyframeSequence("Z")};
        for (int i = 0; i < 3; i++) {
            // Key i rotates by i times 45 degrees about Y, so keys 0, 1 and 2 hold 0, 45 and 90
            // degrees.
            Quaternion q = Quaternion.fromAngleAxis(i * Math.PI / 4, new Vector3(0, 1, 0));
            double[] values = {q.w, q.x, q.y, q.z};
            for (int c = 0; c < 4; c++)
                wxyz[c].add(i, (float) values[c]);
        }
        MemoryStream out = new MemoryStream();
        scene.save(out, FileFormat.FBX7500_BINARY);
        Scene back = Scene.fromStream(new MemoryStream(out.toArray()));
        BindPoint rot = back.getAnimationClip("turn").getAnimations().get(0)
                .findBindPoint(back.getRootNode().getChild("box").getTransform(), "Rotation");
        // Rotation is written as three Euler channels, so no W channel comes back.
        assertNull(rot.getChannel("W"));
        // Y must read 45 at time 1 and 90 at time 2, in degrees; X stays 0 since the axis is Y
        // alone.
        assertEquals(45, rot.getKeyframeSequence("Y").evaluate(1), 1e-4);
        assertEquals(90, rot.getKeyframeSequence("Y").evaluate(2), 1e-4);
        assertEquals(0, rot.getKeyframeSequence("X").evaluate(1), 1e-4);
    }

    @Test
    void vector2PropertyIsSavedAsTwoNumbers() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box().toMesh()).setProperty("uvShift", new Vector2(1, 2));
        MemoryStream out = new MemoryStream();
        scene.save(out, FileFormat.FBX7400ASCII);
        Node back = Scene.fromStream(new MemoryStream(out.toArray())).getRootNode().getChild("box");
        // The reread value must be a Vector2 equal to (1, 2), so the reader has to rebuild the
        // type from the two saved numbers.
        assertEquals(new Vector2(1, 2), back.getProperty("uvShift"));
    }

    @Test
    void phongKeepsSpecularAndReflectionFactors() throws Exception {
        PhongMaterial phong = new PhongMaterial("phong");
        phong.setSpecularFactor(0.3);
        phong.setReflectionFactor(0.4);
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("box", new Box().toMesh()).setMaterial(phong);
        // One older text format and one newer binary format, both of which must keep the two
        // factors.
        for (FileFormat format : Arrays.asList(FileFormat.FBX7200ASCII, FileFormat.FBX7500_BINARY)) {
            MemoryStream out = new MemoryStream();
            scene.save(out, format);
            PhongMaterial back = (PhongMaterial) Scene.fromStream(new MemoryStream(out.toArray()))
                    .getRootNode().getChild("box").getMaterial();
            assertEquals(0.3, back.getSpecularFactor(), 1e-6);
            assertEquals(0.4, back.getReflectionFactor(), 1e-6);
        }
    }

    @Test
    void queryPathFindsNodesByUserPropertyAndAfterLeadingBlanks() throws Exception {
        // user properties such as an FBX file's custom ones are loaded by their @name
        Scene scene = new Scene();
        Node door = scene.getRootNode().createChildNode("door");
        door.setProperty("kind", "wood");
        scene.getRootNode().createChildNode("wall").setProperty("kind", "stone");
        // Only door's kind is wood; wall's kind is stone, so it must not match.
        assertSame(door, scene.getRootNode().selectSingleObject("//*[@kind = 'wood']"));
        // Leading blanks before the path are skipped.
        assertSame(door, scene.getRootNode().selectSingleObject("  //door"));
        // A single blank before a root-relative path also works and finds exactly one node.
        assertEquals(1, scene.getRootNode().selectObjects(" /door").size());
    }
}
