/*
 * Holds mesh integers as a flat index array plus arrays of pairs and triples.
 */
package com.aspose.threed;

final class IntMeshData {
    public int[] indices;
    public int[][] pairs;
    public int[][] triples;
}
