package com.aspose.threed;

/**
 * A surface given by a grid of control points, with its curve type per direction.
 */
public class Patch extends Geometry {
    private final PatchDirection u = new PatchDirection();
    private final PatchDirection v = new PatchDirection();
    MeshCompressionLevel surfaceMode = MeshCompressionLevel.RAW;

    public Patch() {
        this("");
    }

    public Patch(String name) {
        super(name);
    }

    public PatchDirection getU() {
        return u;
    }

    public PatchDirection getV() {
        return v;
    }
}
