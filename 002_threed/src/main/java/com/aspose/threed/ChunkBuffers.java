/*
 * Constructing one allocates two arrays of 1024 empty slots for short arrays.
 */
package com.aspose.threed;

final class ChunkBuffers {
    public ChunkBuffers() {
        short[][] buffers1 = new short[1024][];
        short[][] buffers2 = new short[1024][];
    }
}
