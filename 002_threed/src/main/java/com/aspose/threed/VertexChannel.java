package com.aspose.threed;

/**
 * Identifies which per-vertex data set a channel holds.
 */
enum VertexChannel {
    /**
     * Vertex positions
     */
    POSITIONS,

    /**
     * Vertex normals
     */
    NORMALS,

    /**
     * Vertex UVs
     */
    U_VS,

    /**
     * Vertex Tangents
     */
    TANGENTS,

    /**
     * Vertex Binormals
     */
    BINORMALS,

    /**
     * User defined vertex channel
     */
    USER_DEFINED
}
