/*
 * Records a corner visit: indexCorner sets the sink's size to the corner's mesh vertex index,
 * queues the corner in the shared TraversalState and gives vertex v the next index, so a fresh
 * state numbers vertices 0, 1, 2 in call order.
 */
package com.aspose.threed;

final class CornerIndexer<TCornerTable extends CornerTableBase> {
    private TCornerTable table;
    private DracoMesh mesh;
    private TraversalState state;
    private ReadableBuffer indexSink;

    public CornerIndexer(TCornerTable table, DracoMesh mesh, ReadableBuffer indexSink, TraversalState state) {
        this.state = state;
        this.mesh = mesh;
        this.table = table;
        this.indexSink = indexSink;
    }

    public final TCornerTable getTable() {
        return table;
    }

    public final void indexCorner(int v, int c) {
        int index = mesh.getVertexIndex(c);
        this.indexSink.setSize(index);

        this.state.queue.add(c);
        this.state.indexMap[v] = this.state.nextIndex;
        this.state.nextIndex++;
    }
}
