/*
 * JUnit 5 tests that build scenes and nodes in memory, then check the scene graph, how node
 * transforms compose, quaternion conversion and interpolation, a save and reopen in FBX ASCII, the
 * library and clear handlers, keyframe sequence lookup and node merging. Each test creates its own
 * Scene or Node, so no state is shared between tests and they can run in any order. The FBX test
 * goes through a MemoryStream and never touches the file system.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import org.junit.jupiter.api.Test;

class SceneTest {

    @Test
    void sceneBuiltInCodeHoldsMeshCameraLightAndMaterials() {
        Scene scene = new Scene();
        Mesh mesh = new Mesh("quad");
        mesh.addControlPoint(0, 0, 0);
        mesh.addControlPoint(1, 0, 0);
        mesh.addControlPoint(1, 1, 0);
        mesh.addControlPoint(0, 1, 0);
        mesh.createPolygon(0, 1, 2);
        mesh.createPolygon(0, 2, 3);
        // Normals are mapped per control point with direct reference, so the data holds exactly
        // one normal per control point: four, checked below.
        VertexElementNormal normals = (VertexElementNormal) mesh.createElement(VertexElementType.NORMAL, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        normals.setData(new FVector3[] {new FVector3(0, 0, 1), new FVector3(0, 0, 1), new FVector3(0, 0, 1), new FVector3(0, 0, 1)});
        VertexElementUV uv = mesh.createElementUV(TextureMapping.DIFFUSE, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        uv.setData(new FVector2[] {new FVector2(0, 0), new FVector2(1, 0), new FVector2(1, 1), new FVector2(0, 1)});
        // Materials are mapped per polygon through indices, one index for each of the two
        // triangles; 0 and 1 line up with the two materials added to the node below.
        VertexElementMaterial mats = (VertexElementMaterial) mesh.createElement(VertexElementType.MATERIAL, MappingMode.POLYGON, ReferenceMode.INDEX);
        mats.setIndices(new int[] {0, 1});

        Node node = scene.getRootNode().createChildNode("quad", mesh);
        node.getMaterials().add(new LambertMaterial("red"));
        node.getMaterials().add(new PhongMaterial("blue"));
        scene.getRootNode().createChildNode("camera", new Camera());
        scene.getRootNode().createChildNode("light", new Light());
        scene.getRootNode().createChildNode("box", new Box(1, 2, 3));

        // Four children: quad, camera, light and box.
        assertEquals(4, scene.getRootNode().getChildNodes().size());
        assertEquals(2, mesh.getPolygonCount());
        assertEquals(4, normals.getData().size());
        assertEquals(1, mats.getIndices().get(1));
        assertEquals("blue", node.getMaterials().get(1).getName());
        // The cast works because Box can be turned into a mesh, which is what gives it a bounding
        // box to measure.
        Mesh box = ((IMeshConvertible) scene.getRootNode().getChild("box").getEntity()).toMesh();
        // the box lays its length, width and height out as the primitive says (x, y, z = width, height, length)
        assertEquals(new Vector3(2, 3, 1), box.getBoundingBox().getSize());
    }

    @Test
    void transformsComposeTranslationEulerQuaternionAndScale() {
        Scene scene = new Scene();
        Node parent = scene.getRootNode().createChildNode("parent");
        // setEulerAngles returns the Transform itself, which lets the scale call chain onto it.
        parent.getTransform().setEulerAngles(0, 90, 0).setScale(2, 2, 2);
        Node child = parent.createChildNode("child");
        child.getTransform().setTranslation(1, 0, 0);
        // parent turned 90 degrees about Y and scaled twice: the child's (1,0,0) lands at (0,0,-2)
        Vector3 p = child.getGlobalTransform().getTranslation();
        assertEquals(0, p.x, 1e-9);
        assertEquals(-2, p.z, 1e-9);
        // A quarter turn (PI / 2) about Y is the same 90 degrees set as Euler angles above, so
        // reading the Euler angles back must give y = 90.
        Quaternion q = Quaternion.fromAngleAxis(Math.PI / 2, new Vector3(0, 1, 0));
        parent.getTransform().setRotation(q.w, q.x, q.y, q.z);
        assertEquals(90, parent.getTransform().getEulerAngles().y, 1e-6);
        // The child has unit scale, so its global scale is just the parent's 2 on each axis,
        // whichever way the rotation is stored.
        assertEquals(new Vector3(2, 2, 2), child.getGlobalTransform().getScale());
    }

    @Test
    void preRotationTurnsTheNodeWithEulerAnglesAndAfterSwitchingToAQuaternion() {
        Transform t = new Node("n").getTransform();
        t.setEulerAngles(0, 0, 0);
        // A 90 degree pre-rotation about Y sends (1,0,0) to (0,0,-1): x' = cos 90 * 1 = 0 and z' =
        // -sin 90 * 1 = -1.
        t.setPreRotation(new Vector3(0, 90, 0));
        assertEquals(-1, Matrix4.mul(t.getTransformMatrix(), new Vector3(1, 0, 0)).z, 1e-9);
        // The identity quaternion, given w first, puts the rotation in quaternion form; the
        // pre-rotation must still appear in the matrix.
        t.setRotation(1, 0, 0, 0);
        assertEquals(-1, Matrix4.mul(t.getTransformMatrix(), new Vector3(1, 0, 0)).z, 1e-9);
    }

    @Test
    void mirroredMatrixKeepsItsShapeWhenATransformPartIsSet() {
        // setting the rotation splits scale(1, 1, -1) into translation, rotation and scale
        Transform t = new Scene().getRootNode().createChildNode("mirror").getTransform();
        t.setTransformMatrix(Matrix4.scale(1, 1, -1));
        // Setting the rotation to its own value forces the matrix to be split and rebuilt; the
        // rebuilt matrix must keep the -1 on z and not turn it into a rotation.
        t.setRotation(t.getRotation());
        assertArrayEquals(Matrix4.scale(1, 1, -1).toArray(), t.getTransformMatrix().toArray(), 1e-9);
    }

    @Test
    void slerpOfEqualAndOfPerpendicularRotations() {
        // Equal inputs leave an angle of zero between them, so there is no arc to follow; the
        // result must still be the identity, with w = 1.
        Quaternion same = Quaternion.slerp(0.5, Quaternion.IDENTITY, Quaternion.IDENTITY);
        assertEquals(1, same.w, 1e-9);
        // identity and a half turn about X have a dot product of zero; t = 1 gives the half turn
        Quaternion end = Quaternion.slerp(1, Quaternion.IDENTITY, new Quaternion(0, 1, 0, 0));
        assertEquals(1, end.x, 1e-9);
    }

    @Test
    void quaternionRotationSurvivesFbxEulerAngles() throws Exception {
        // FBX keeps Lcl Rotation as Euler angles: they must give back the node's quaternion
        Scene scene = new Scene();
        Node node = scene.getRootNode().createChildNode("n", new Box(1, 2, 3));
        // A 50 degree turn about the normalized axis (1,2,3) gives all three Euler angles nonzero
        // values, so every one of them is exercised by the round trip.
        node.getTransform().setRotation(Quaternion.fromAngleAxis(Math.toRadians(50), new Vector3(1, 2, 3).normalize()));
        MemoryStream ms = new MemoryStream();
        scene.save(ms, FileFormat.FBX7400ASCII);
        Scene back = new Scene();
        back.open(new MemoryStream(ms.toArray()), FileFormat.FBX7400ASCII);
        // All 16 matrix entries are compared within 1e-6 to allow for rounding in the written
        // Euler angles.
        double[] expected = node.evaluateGlobalTransform(false).toArray();
        double[] actual = back.getRootNode().getChild("n").evaluateGlobalTransform(false).toArray();
        assertArrayEquals(expected, actual, 1e-6);
    }

    @Test
    void clearSubScenesAndLibraryFollowTheirHandlers() {
        Scene scene = new Scene();
        // Passing the parent scene to the constructor is enough to register the new scene as a
        // sub-scene.
        Scene sub = new Scene(scene, "sub");
        assertTrue(scene.getSubScenes().contains(sub));
        AnimationClip clip = new AnimationClip("clip");
        // Adding to and removing from the library goes through handlers that keep the animation
        // clip list in step with it.
        scene.getLibrary().add(clip);
        assertTrue(scene.getAnimationClips().contains(clip));
        scene.getLibrary().remove(clip);
        assertFalse(scene.getAnimationClips().contains(clip));
        scene.getRootNode().createChildNode("n");
        scene.createAnimationClip("a");
        // clear must empty the root node's children, the clips and the sub-scenes together.
        scene.clear();
        assertTrue(scene.getRootNode().getChildNodes().isEmpty());
        assertTrue(scene.getAnimationClips().isEmpty());
        assertTrue(scene.getSubScenes().isEmpty());
        // A null clip name is refused with IllegalArgumentException, and still is after clear.
        assertThrows(IllegalArgumentException.class, () -> scene.createAnimationClip(null));
    }

    @Test
    void keyframeSequenceIsCreatedOnFirstCallAndFoundOnTheNext() {
        AnimationNode anim = new AnimationNode("anim");
        Transform transform = new Node("n").getTransform();
        Camera camera = new Camera();
        // With create set to true the first call builds the sequence; the transform form names a
        // property and a channel, while the camera form names only a property.
        KeyframeSequence x = anim.getKeyframeSequence(transform, "Translation", "X", true);
        KeyframeSequence fov = anim.getKeyframeSequence(camera, "FieldOfView", true);
        assertNotNull(x);
        assertNotNull(fov);
        assertSame(x, anim.getKeyframeSequence(transform, "Translation", "X", true));
        // The lookup returns the existing sequence whether create is true or false.
        assertSame(fov, anim.getKeyframeSequence(camera, "FieldOfView", false));
    }

    @Test
    void mergeMovesEveryChild() {
        // Running with one, two and three children checks that every child moves, whatever the
        // count.
        for (int count = 1; count <= 3; count++) {
            Node target = new Node("target");
            Node other = new Node("other");
            for (int i = 0; i < count; i++)
                other.createChildNode("c" + i);
            target.merge(other);
            assertEquals(count, target.getChildNodes().size());
            assertTrue(other.getChildNodes().isEmpty());
            // The last moved child must now report the target as its parent.
            assertSame(target, target.getChildNodes().get(count - 1).getParentNode());
        }
    }
}
