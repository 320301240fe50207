/*
 * Plain holder of mesh index arrays, CurveData stores, flags, a vertex count and a count, with no
 * logic of its own.
 */
package com.aspose.threed;

final class MeshBuffers
{
    public int vertexCount;
    /**
     * The eight-slot arrays (polygonVertices, edgeIndices, colorStores, uvs) start with every
     * entry null until a caller fills it.
     */
    public int[][] polygonVertices = new int[8][];
    public int[] faceIndices;
    public int[] pointIndices;
    public int[] weightIndices;
    public int[][] edgeIndices = new int[8][];
    public int[] vertexIndices;
    public int[] normalIndices;
    public int[] uvIndices;
    public int[] colorIndices;
    public int[] tangentIndices;
    public CurveData positions = null;
    public CurveData normals = null;
    public CurveData texCoords = null;
    public CurveData[] colorStores = new CurveData[8];
    public PackedFlags flags;
    public int[] edgeFlags;
    public int[] edgeTypes;
    public int[] weights;
    public int[] weightCounts;
    public int count;
    public CurveData colors;
    public CurveData[] uvs = new CurveData[8];
}
