package com.aspose.threed;

final class MeshBuffers
{
    public int vertexCount;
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
    public VectorStore positions = null;
    public VectorStore normals = null;
    public VectorStore texCoords = null;
    public VectorStore[] colorStores = new VectorStore[8];
    public PackedFlags flags;
}
