/*
 * Checks scene features that involve no file format, plus one FBX save. It covers custom
 * properties on a node, global transforms and bounding boxes inherited from a parent, and building
 * an animation clip and reading it back. It also covers object queries by name and by type, and
 * saving an enum constant that has its own body to ASCII FBX.
 */
package com.aspose.threed;

import static org.junit.jupiter.api.Assertions.*;

import com.aspose.threed.utils.MemoryStream;
import org.junit.jupiter.api.Test;

class PropertiesTest {

    @Test
    void customPropertiesAreFoundSetAndRemoved() {
        Node node = new Node("n");
        node.setProperty("weight", 5);
        assertEquals(5, node.getProperty("weight"));
        // Setting the same name again replaces the stored value; findProperty then returns an
        // object whose getValue gives the new 7.
        node.setProperty("weight", 7);
        assertEquals(7, node.findProperty("weight").getValue());
        // A name with a public getter is served by the object itself, not stored as a custom value.
        assertEquals("n", node.findProperty("name").getValue());
        // Setting a value through the property object goes to the node's own setter, which renames
        // the node.
        node.findProperty("name").setValue("m");
        assertEquals("m", node.getName());
        // removeProperty returns true only when something was removed; the second call finds
        // nothing, and the value then reads as null.
        assertTrue(node.removeProperty("weight"));
        assertFalse(node.removeProperty("weight"));
        assertNull(node.getProperty("weight"));
    }

    @Test
    void globalTransformAndBoundingBoxFollowParents() {
        Scene scene = new Scene();
        Node parent = scene.getRootNode().createChildNode("parent");
        parent.getTransform().setTranslation(0, 5, 0);
        Node child = parent.createChildNode("box", new Box(2, 2, 2));
        child.getTransform().setTranslation(10, 0, 0);
        // The child's global translation adds the parent's (0, 5, 0) to its own (10, 0, 0).
        assertEquals(new Vector3(10, 5, 0), child.getGlobalTransform().getTranslation());
        BoundingBox box = scene.getRootNode().getBoundingBox();
        // The bounding box taken from the root has size 2 on each axis, and its centre lies at the
        // child's global (10, 5, 0).
        assertEquals(new Vector3(2, 2, 2), box.getSize());
        assertEquals(new Vector3(10, 5, 0), box.getCenter());
    }

    @Test
    void animationClipIsBuiltAndReadBack() {
        Scene scene = new Scene();
        Node node = scene.getRootNode().createChildNode("moving");
        AnimationClip clip = scene.createAnimationClip("move");
        AnimationNode anim = clip.createAnimationNode("move-node");
        BindPoint bp = anim.createBindPoint(node.getTransform(), "Translation");
        KeyframeSequence x = bp.createKeyframeSequence("X");
        // Keys are added out of time order, time 2 first, and the sequence must still hold both.
        x.add(2, 10f);
        x.add(0, 0f);

        assertSame(clip, scene.getAnimationClip("move"));
        BindPoint found = anim.findBindPoint(node.getTransform(), "Translation");
        assertSame(bp, found);
        assertSame(x, found.getKeyframeSequence("X"));
        assertEquals(2, x.getKeyFrames().size());
        // With 0 at time 0 and 10 at time 2, time 1 evaluates to 5, the value halfway between the
        // two keys.
        assertEquals(5f, x.evaluate(1), 1e-6);
        // A property name the transform does not have gives null rather than a bind point.
        assertNull(anim.createBindPoint(node.getTransform(), "noSuchProperty"));
    }

    @Test
    void queriesSelectByNameAndTypeAndRejectMalformedPaths() throws Exception {
        Scene scene = new Scene();
        Node cam = scene.getRootNode().createChildNode("cam", new Camera());
        scene.getRootNode().createChildNode("light", new Light());
        assertSame(cam, scene.getRootNode().selectSingleObject("//cam"));
        // //name selects by node name and //<Type> by entity type; a name with no match gives null
        // rather than an error.
        assertEquals(1, scene.getRootNode().selectObjects("//<Camera>").size());
        assertNull(scene.getRootNode().selectSingleObject("//nothing"));
        // A stray closing bracket and an unclosed angle bracket are both rejected as syntax
        // errors.
        assertThrows(ParseException.class, () -> scene.getRootNode().selectObjects("//cam]"));
        assertThrows(ParseException.class, () -> scene.getRootNode().selectObjects("//<Camera"));
    }

    /**
     * Because SPECIAL has a body, Java makes it an instance of an anonymous subclass of Mode, so
     * its getClass() is not Mode itself.
     */
    enum Mode { PLAIN, SPECIAL { } }

    @Test
    void enumConstantWithItsOwnBodyIsSavedToFbxAsItsOrdinal() throws Exception {
        Scene scene = new Scene();
        scene.getRootNode().createChildNode("n").setProperty("mode", Mode.SPECIAL);
        MemoryStream out = new MemoryStream();
        scene.save(out, FileFormat.FBX7400ASCII);
        Scene back = Scene.fromStream(new MemoryStream(out.toArray()));
        // The property comes back from FBX as the int ordinal 1, not as an enum constant.
        assertEquals(1, back.getRootNode().getChild("n").getProperty("mode"));
    }
}
