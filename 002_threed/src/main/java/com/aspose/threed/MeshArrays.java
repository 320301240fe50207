package com.aspose.threed;

final class MeshArrays {
    public float[] vertices;
    public float[] normals;
    public int[] indices;
    public int[] counts;
}
