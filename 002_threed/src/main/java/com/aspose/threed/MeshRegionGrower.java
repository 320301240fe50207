/*
 * Grows a region over a corner table from a starting corner and passes each vertex to the visitor
 * the first time it is reached, together with the corner that reached it. Visited faces and
 * vertices are tracked by the base traverser, so a later visit to a face already covered returns
 * at once. A stack of pending corners keeps open branches; its top is the corner being walked, and
 * it is popped only when neither neighbour face is still open.
 */
package com.aspose.threed;

final class MeshRegionGrower
        extends AbstractCornerTableTraverser<CornerTable> {
    private IntList queue = new IntList();

    public MeshRegionGrower(CornerTable table, CornerIndexer<CornerTable> indexer) {
        this.init(table, indexer);
    }

    @Override
    public final void commit() {
    }

    @Override
    public final void visit(int cornerIndex) throws DataFormatException {
        // The face was covered by an earlier visit, so the region it belongs to is already
        // indexed.
        if (this.isFaceOfCornerVisited(cornerIndex)) {
            return;
        }
        this.queue.clear();
        this.queue.add(cornerIndex);
        // The other two corners' vertices are indexed before the loop, so a starting triangle
        // reports them in the order next, previous, then the current corner's vertex.
        int nextVertex = this.cornerTable.getVertex((CornerTable.nextCorner(cornerIndex)));
        int previousVertex = this.cornerTable.getVertex((CornerTable.previousCorner(cornerIndex)));
        if (nextVertex == -1 || previousVertex == -1) {
            throw new DataFormatException();
        }
        if (!this.isVertexVisited(nextVertex)) {
            this.markVertexVisited(nextVertex);
            this.visitor.indexCorner(nextVertex, (CornerTable.nextCorner(cornerIndex)));
        }
        if (!this.isVertexVisited(previousVertex)) {
            this.markVertexVisited(previousVertex);
            this.visitor.indexCorner(previousVertex, (CornerTable.previousCorner(cornerIndex)));
        }

        while (this.queue.getSize() > 0) {
            boolean vertexVisited = false;
            // The top is read but not popped, and it is removed only once its fan is exhausted.
            int currentCorner = this.queue.elements[this.queue.getSize() - 1];
            int currentFace = (currentCorner / 3);
            // A -1 entry has no face and is dropped, as is a corner whose face is already visited.
            if (currentCorner == -1 || this.isFaceVisited(currentFace)) {
                this.queue.removeAt(this.queue.getSize() - 1);
                continue;
            }
            while (true) {
                this.markFaceVisited(currentFace);
                int vertex = this.cornerTable.getVertex(currentCorner);
                if (vertex == -1) {
                    throw new DataFormatException();
                }

                vertexVisited = this.isVertexVisited(vertex);
                if (!vertexVisited) {
                    boolean onBoundary = this.cornerTable.isBoundary(vertex);
                    this.markVertexVisited(vertex);
                    this.visitor.indexCorner(vertex, currentCorner);
                    // A new interior vertex lets the walk move on across the next edge without
                    // branching; boundary vertices fall through to the neighbour checks.
                    if (!onBoundary) {
                        currentCorner = this.cornerTable.getNextEdge(currentCorner);
                        currentFace = (currentCorner / 3);
                        continue;
                    }
                }

                int next = this.cornerTable.getNextEdge(currentCorner);
                int previous = this.cornerTable.getPreviousEdge(currentCorner);
                int nextFace = next == -1 ? -1 : next / 3;
                int previousFace = previous == -1 ? -1 : previous / 3;
                // With both neighbour faces visited, this branch is done and is popped.
                if (this.isFaceVisited(nextFace)) {
                    if (!this.isFaceVisited(previousFace)) {
                        currentCorner = previous;
                        currentFace = previousFace;
                        continue;
                    }
                    this.queue.removeAt(this.queue.getSize() - 1);
                    break;
                }
                if (this.isFaceVisited(previousFace)) {
                    currentCorner = next;
                    currentFace = nextFace;
                    continue;
                }
                // Both neighbours are open: keep the previous one on the stack and continue with the next one
                this.queue.elements[this.queue.getSize() - 1] = previous;
                this.queue.add(next);
                break;
            }
        }
    }
}
