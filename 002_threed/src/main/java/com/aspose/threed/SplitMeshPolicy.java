package com.aspose.threed;

/**
 * Controls how to split the mesh into batches
 */
public enum SplitMeshPolicy {
    /**
     * Split the mesh into multiple meshes, each of them has a subset of the original polygons. All meshes will have the
     * same control points, normals, UVs.
     */
    CLONE_DATA,

    /**
     * Split the mesh into multiple meshes, each of them has a subset of the original polygons. The control point, normal
     * and UV list are compacted based on the polygon indices used by the mesh, that means the control point/normal/uv
     * list of the mesh will only contain elements existing in the polygons
     */
    COMPACT_DATA
}
