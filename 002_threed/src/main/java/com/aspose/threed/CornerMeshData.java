package com.aspose.threed;

/**
 * What a mesh prediction scheme reads of the connectivity: the corner table, the corners in the
 * order their values are stored, and for each vertex the position of its value.
 */
final class CornerMeshData {
    final DracoMesh mesh;
    private final CornerTableBase table;
    /** Corners in the order of the stored values. */
    final IntList corners;
    /** Position of each vertex's value. */
    final int[] vertexToDataMap;

    CornerMeshData(DracoMesh mesh, CornerTableBase table, IntList corners, int[] vertexToDataMap) {
        this.mesh = mesh;
        this.table = table;
        this.corners = corners;
        this.vertexToDataMap = vertexToDataMap;
    }

    CornerTableBase getCornerTable() {
        return table;
    }
}
