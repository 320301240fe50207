/*
 * Holds two public int arrays, indices and counts, with no behavior.
 */
package com.aspose.threed;

final class MeshArrays {
    public int[] indices;
    public int[] counts;
}
