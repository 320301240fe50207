/*
 * Walks the triangles of a corner table depth-first from one corner, and hands each vertex to the
 * indexer together with the corner that first reached it. A stack of corners holds the branches
 * that are still open. Face and vertex visited flags live in the base traverser, so a later visit
 * skips faces already covered. commit has nothing to finish.
 */
package com.aspose.threed;

/**
 * The depth-first walk of MeshRegionGrower over an attribute's own corner table, whose seams
 * count as boundaries; each newly reached attribute vertex is handed to the indexer.
 */
final class ManifoldWalker<TIndexer extends CornerIndexer> extends AbstractCornerTableTraverser<ManifoldCornerTable> {
    private IntList queue = new IntList();

    @SuppressWarnings("unchecked")
    public ManifoldWalker(ManifoldCornerTable table, TIndexer indexer) {
        this.init(table, indexer);
    }

    @Override
    public final void commit() {
    }

    @Override
    public final void visit(int cornerIndex) throws DataFormatException {
        // A face covered by an earlier visit ends the call at once.
        if (this.isFaceOfCornerVisited(cornerIndex)) {
            return;
        }
        this.queue.clear();
        this.queue.add(cornerIndex);
        int start = CornerTableBase.nextCorner(cornerIndex), end = CornerTableBase.previousCorner(cornerIndex);
        int startVertex = this.cornerTable.getVertex(start);
        int endVertex = this.cornerTable.getVertex(end);
        // A vertex of -1 means the corner has no vertex, and the data is rejected.
        if (startVertex == -1 || endVertex == -1) {
            throw new DataFormatException();
        }
        if (!this.isVertexVisited(startVertex)) {
            this.markVertexVisited(startVertex);
            this.visitor.indexCorner(startVertex, start);
        }
        if (!this.isVertexVisited(endVertex)) {
            this.markVertexVisited(endVertex);
            this.visitor.indexCorner(endVertex, end);
        }
        while (this.queue.getSize() > 0) {
            // The top of the stack is read but not yet popped; corner / 3 gives its face, so
            // corner 7 lies in face 2.
            int corner = this.queue.elements[this.queue.getSize() - 1];
            int face = corner / 3;
            // A corner of -1 stands for no neighbour across an edge and is dropped.
            if (corner == -1 || this.isFaceVisited(face)) {
                this.queue.removeAt(this.queue.getSize() - 1);
                continue;
            }
            while (true) {
                this.markFaceVisited(face);
                int vertex = this.cornerTable.getVertex(corner);
                if (vertex == -1) {
                    throw new DataFormatException();
                }
                // A boundary flag is read before marking, and only an interior vertex moves the
                // walk on through the next edge at once.
                if (!this.isVertexVisited(vertex)) {
                    boolean onBoundary = this.cornerTable.isBoundary(vertex);
                    this.markVertexVisited(vertex);
                    this.visitor.indexCorner(vertex, corner);
                    if (!onBoundary) {
                        corner = this.cornerTable.getNextEdge(corner);
                        face = corner / 3;
                        continue;
                    }
                }
                int next = this.cornerTable.getNextEdge(corner);
                int previous = this.cornerTable.getPreviousEdge(corner);
                int nextFace = next == -1 ? -1 : next / 3;
                int previousFace = previous == -1 ? -1 : previous / 3;
                // With the next face done, the walk turns to the previous face if it is open; with
                // both done, the branch is popped.
                if (this.isFaceVisited(nextFace)) {
                    if (!this.isFaceVisited(previousFace)) {
                        corner = previous;
                        face = previousFace;
                        continue;
                    }
                    this.queue.removeAt(this.queue.getSize() - 1);
                    break;
                }
                // Only the previous side is done, so the walk goes on through the next edge.
                if (this.isFaceVisited(previousFace)) {
                    corner = next;
                    face = nextFace;
                    continue;
                }
                // both neighbours open: keep the previous one on the stack and go on with the next
                this.queue.elements[this.queue.getSize() - 1] = previous;
                this.queue.add(next);
                break;
            }
        }
    }
}
