package com.aspose.threed;

import java.util.HashMap;

/**
 * A character definition: flags and the offsets of its linked bones, keyed by bone id. Ids 67-69
 * and 96-97 are the reference and floor contacts; the other ids 0-127 are links written in the
 * BASE group under the name "Link" + id.
 */
class CharacterNode extends A3DObject {
    private final HashMap<Integer, Vector4Quad> offsets = new HashMap<>();
    private boolean characterized, transformLocked, pickLocked;

    public CharacterNode(String name) { super(name); }

    Vector4Quad getOffset(int id) { return offsets.get(id); }
    void setOffset(int id, Vector4Quad offset) { if (offset == null) offsets.remove(id); else offsets.put(id, offset); }
    boolean isCharacterized() { return characterized; }
    void setCharacterized(boolean value) { characterized = value; }
    boolean isTransformLocked() { return transformLocked; }
    void setTransformLocked(boolean value) { transformLocked = value; }
    boolean isPickLocked() { return pickLocked; }
    void setPickLocked(boolean value) { pickLocked = value; }

    static int[] boneIds(HumanoidBoneType group) {
        if (group != HumanoidBoneType.BASE) return new int[0];
        return java.util.stream.IntStream.range(0, 128).filter(i -> !isContact(i)).toArray();
    }

    private static boolean isContact(int id) { return (id >= 67 && id <= 69) || id == 96 || id == 97; }

    static String linkName(int id) { return "Link" + id; }

    static Integer parseLinkId(String name) {
        if (name == null || !name.startsWith("Link")) return null;
        try {
            int id = Integer.parseInt(name.substring(4));
            return id >= 0 && id < 128 && !isContact(id) ? id : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
