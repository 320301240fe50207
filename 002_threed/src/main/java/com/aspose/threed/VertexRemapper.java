/*
 * Remaps scattered input indices to compact indices in order of first use, while collecting the
 * input vectors they refer to. reset must run before remapIndex, and the build and array methods
 * copy only the first uniqueCount collected vectors. The arrays are reused across resets and
 * reallocated only when a larger input arrives.
 */
package com.aspose.threed;

/**
 * Helper class for generating unique vertices
 */
final class VertexRemapper {
    private int[] remap;
    private int uniqueCount;
    private CurveData input;
    private FVector4[] uniqueVertices;
    private int inputSize;

    public VertexRemapper() {
    }

    /**
     * Reset the internal state.
     *
     * @param input input vertices
     */
    public final void reset(CurveData input) {
        this.input = input;
        // Entries beyond inputSize in a reused array keep old values, but remapIndex rejects any
        // index at or past inputSize, so they are never read.
        if (remap == null || input.size() > remap.length)
            remap = new int[input.size()];
        this.inputSize = input.size();
        for (int i = 0; i < this.inputSize; i++) {
            remap[i] = -1;
        }
        if (this.inputSize < remap.length) {
            for (int i = 0; i < this.inputSize; i++) {
                remap[i] = -1;
            }
        }
        if (uniqueVertices == null || input.size() > uniqueVertices.length)
            uniqueVertices = (FVector4[]) ArrayFactory.fVector4Factory.create(input.size());
        uniqueCount = 0;
    }

    final CurveData buildMesh3() {
        // Only x, y and z of each collected vector are kept.
        CurveData result = CurveData.ofVector3(uniqueCount);
        for (int i = 0; i < uniqueCount; i++) {
            FVector4 v4 = Struct.byVal(uniqueVertices[i]);
            result.addFloats3(v4.x, v4.y, v4.z);
        }
        return result;
    }

    /**
     * Build vertex data from input and stored indices
     */
    public final CurveData buildMesh2() {
        // Only x and y of each collected vector are kept.
        CurveData result = CurveData.ofVector2(uniqueCount);
        for (int i = 0; i < uniqueCount; i++) {
            result.addFloats2(uniqueVertices[i].x, uniqueVertices[i].y);
        }
        return result;
    }

    final Vector4[] toVector4Array() {
        Vector4[] r = (Vector4[]) ArrayFactory.vector4Factory.create(uniqueCount);
        for (int i = 0; i < this.uniqueCount; i++)
            r[i] = new Vector4(this.uniqueVertices[i]);
        return r;
    }

    /**
     * Remap index
     *
     * @param index original index
     */
    public final int remapIndex(int index) throws ImportException {
        // An index outside the input names an element the file never defined.
        if (index < 0 || index >= inputSize) {
            // The message reports the index 1-based, so index 9 appears as "Index 10".
            throw new ImportException("Index " + (index + 1) + " refers to a missing element");
        }
        // The first use of an index assigns the next compact slot. Indices 5, 2, 5 return 0, 1, 0,
        // and the collected vectors are input 5 followed by input 2.
        if (remap[index] == -1) {
            remap[index] = uniqueCount;
            uniqueVertices[uniqueCount] = input.getVector(index);
            uniqueCount++;
        }
        return remap[index];
    }
}
