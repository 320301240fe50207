/*
 * Shared traversal state: CornerIndexer queues corners, records each vertex's new index in
 * indexMap and advances nextIndex.
 */
package com.aspose.threed;

final class TraversalState {
    IntList queue;
    int[] indexMap;
    int nextIndex;

    public TraversalState() {
        try {
            this.queue = new IntList();
            this.indexMap = new int[0];
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
