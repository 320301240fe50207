package com.aspose.threed;

import java.util.PriorityQueue;

/**
 * Candidate ears for PolygonData's ear clipping, the best-scoring vertex first.
 */
final class EdgeQueue extends PriorityQueue<PolygonVertex> {
    EdgeQueue() {
        super(11, (a, b) -> Float.compare(b.score, a.score));
    }

    void push(PolygonVertex vertex) {
        add(vertex);
    }
}
