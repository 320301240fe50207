/*
 * 3MF texture-coordinate group with an ID and a growing list of u,v float pairs parsed from
 * strings.
 */
package com.aspose.threed;

final class TextureGroupNode extends ThreeMfResource {
    private int groupId;

    public final int getGroupId() {
        return groupId;
    }

    public final void setGroupId(int value) {
        groupId = value;
    }

    /**
     * Holds two floats per added pair, in the order addPair was called.
     */
    private CurveData vectors;

    public final CurveData getVectors() {
        return vectors;
    }

    public TextureGroupNode() {
        super(NodeKind.TEXTURE2D_GROUP);
        vectors = CurveData.ofVector2(10);
    }

    /**
     * Both strings are parsed before anything is appended, so each call adds exactly one u,v pair.
     */
    public final void addPair(String u, String v) {
        float pairU = ValueHelpers.parseFloat(u, 0);
        float pairV = ValueHelpers.parseFloat(v, 0);
        vectors.addFloats2(pairU, pairV);
    }
}
