/*
 * Splits a set of closed 2D outlines into triangles given as index triples. The constructor links
 * each input curve into a ring of Vertex nodes. sweepVertices then handles vertices roughly from
 * lowest y upward, keeps a list of SweepEdge objects, and records helper vertices at merge events.
 * triangulate replays the classification and cuts the rings along diagonals with joinChains.
 * emitTriangles must be called after construction: it numbers vertices by their final list order
 * and walks each remaining ring from both sides with a MonotoneChain stack. All phases share the
 * vertices, edges and doneEdges lists and each vertex's status field.
 */
package com.aspose.threed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

final class PolygonTriangulator2 {
    /**
     * Distance used by every geometric test here (isNear, isAbove, orientation2D); a negative
     * constructor argument is replaced by a value scaled to the input.
     */
    private float tolerance;
    /**
     * Holds every ring vertex. The sweep moves each handled vertex in front of its cursor, so
     * afterwards the list order follows the order in which events were handled, and emitTriangles
     * numbers vertices by that order.
     */
    private BindPointList<Vertex> vertices;
    /**
     * Edges the sweep currently crosses, in the order tryAddLeft, tryAddRight and swapEdges give
     * them; setEdgeFlag pairs flags between neighbours in this order.
     */
    private BindPointList<SweepEdge> edges;
    /**
     * Receives edges from retireEdge; the START case in triangulate moves them back into edges.
     */
    private BindPointList<SweepEdge> doneEdges;

    /**
     * Builds one closed ring per input curve, picks the tolerance, then runs the sweep and the
     * diagonal pass, so the object is ready for emitTriangles once construction returns.
     */
    public PolygonTriangulator2(ArrayList<ArrayList<Bounds2DState>> originCurves, float tolerance) {
        try {
            vertices = new BindPointList<Vertex>();
            edges = new BindPointList<SweepEdge>();
            doneEdges = new BindPointList<SweepEdge>();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
        this.tolerance = tolerance;
        LinkedNode<Vertex> head = null, last = null, n = null;
        float maxCoord = 0;
        for (ArrayList<Bounds2DState> originCurve : originCurves) {
            for (int i = 0; i < originCurve.size(); i++) {
                // The vertex's index field takes the source point's flags value, and that is the
                // number the emitted triangles carry; ring links are set just below.
                vertices.appendValue(new Vertex(originCurve.get(i).vector, originCurve.get(i).flags, 0, null, null, null, null));

                // Tracks the largest absolute x or y over all curves, used only when the tolerance
                // has to be derived.
                maxCoord = Math.max(maxCoord, Math.max(Math.abs(originCurve.get(i).vector.x), Math.abs(originCurve.get(i).vector.y)));
                n = vertices.lastNode();
                // The first vertex of each curve is remembered so the last one can be linked back
                // to it, closing the ring.
                if (i == 0) {
                    head = n;
                } else {
                    link(last, n);
                }
                last = n;
            }
            link(n, head);
        }
        // A negative tolerance becomes relative to the data, e.g. a largest coordinate of 200
        // gives 1E-05 * 200 = 0.002.
        if (tolerance < 0) {
            this.tolerance = 1E-05F * maxCoord;
        }
        // Order matters: triangulate reads the helper links and the retired edges that the sweep
        // leaves behind.
        sweepVertices();
        triangulate();
    }

    /**
     * Sets both directions of one ring link; the old neighbours of a and b keep their own stale
     * links until they are relinked.
     */
    private static void link(LinkedNode<Vertex> a, LinkedNode<Vertex> b) {
        a.getValue().next = b;
        b.getValue().prev = a;
    }

    /**
     * Makes n the upper end of the edge and records the edge as n's leftEdge, which classify and
     * edgeOf read back later.
     */
    private static void attachLeft(LinkedNode<SweepEdge> edge, LinkedNode<Vertex> n) {
        edge.getValue().upper = n;
        n.getValue().leftEdge = edge;
    }

    /**
     * Makes n the lower end of the edge and records the edge as n's rightEdge.
     */
    private static void attachRight(LinkedNode<SweepEdge> edge, LinkedNode<Vertex> n) {
        edge.getValue().lower = n;
        n.getValue().rightEdge = edge;
    }

    /**
     * The edge must have a getPrev neighbour; the same value closes the facing sides of both
     * edges, so the gap between them is open or closed as one.
     */
    private static void setEdgeFlag(LinkedNode<SweepEdge> edge, boolean b) {
        edge.getValue().closedRight = b;
        edge.getPrev().getValue().closedLeft = b;
    }

    /**
     * Only WEST_SIDE uses the vertex's left edge; every other event works on its right edge.
     */
    private static LinkedNode<SweepEdge> edgeOf(Vertex v, VertexEvent e) {
        return e == VertexEvent.WEST_SIDE
                ? v.leftEdge : v.rightEdge;
    }

    /**
     * Compares squared lengths to avoid a square root, e.g. tolerance 0.01 and offset (0.005,
     * 0.005) give 5E-05 < 1E-04, so the points count as near.
     */
    private boolean isNear(FVector2 a, FVector2 b) {
        FVector2 d = FVector2.sub(a, b);
        return d.dot(d) < (this.tolerance * this.tolerance);
    }

    /**
     * The edge coming from next ends at v from above and the one from prev from below; the right
     * edge is then closed on both sides.
     */
    private void closeVertex(LinkedNode<Vertex> v) {
        LinkedNode<SweepEdge> left = v.getValue().next.getValue().leftEdge;
        LinkedNode<SweepEdge> right = v.getValue().prev.getValue().rightEdge;
        attachLeft(left, v);
        attachRight(right, v);
        right.getValue().closedLeft = right.getValue().closedRight = true;
    }

    /**
     * SKIP means the vertex cannot be placed yet and is queued to be tried again.
     */
    enum VertexEvent {
        START, WEST_SIDE, EAST_SIDE, MERGE, END, SKIP
    }

    /**
     * Chooses the event from which ring neighbours are already removed (handled). It is not a pure
     * query: END, MERGE and side events reattach edges and may move them within edges.
     */
    private VertexEvent classify(LinkedNode<Vertex> curNode) {
        Vertex cur = curNode.getValue();
        LinkedNode<SweepEdge> left = cur.next.getValue().leftEdge;
        LinkedNode<SweepEdge> right = cur.prev.getValue().rightEdge;
        // Both neighbours handled: the vertex closes one edge (END) or joins two (MERGE).
        if (cur.next.getValue().isRemoved()) {
            if (cur.prev.getValue().isRemoved()) {
                // Both neighbours lead to the same edge, so the vertex simply closes it.
                if (right == left) {
                    closeVertex(curNode);
                    return VertexEvent.END;
                }

                // If both edges are closed toward each other and are not neighbours in the list,
                // the merge is postponed.
                if (left.getValue().closedLeft && right.getValue().closedRight) {
                    if (right != null && right.getPrev() == left) {

                    } else {
                        return VertexEvent.SKIP;
                    }
                }

                // Moves the edges next to each other in the list wherever an open side allows it,
                // before they are joined.
                if (!left.getValue().closedLeft) {
                    transfer(edges, right.getPrev(), edges, left);
                }
                if (!right.getValue().closedRight) {
                    transfer(edges, left, edges, right);
                }
                closeVertex(curNode);
                // After closing, the left edge takes over the right edge's upper vertex, so the
                // two edges continue as one.
                attachLeft(left, right.getValue().upper);
                return VertexEvent.MERGE;
            }

            // Cone test: cur is not above its next neighbour, the vertex after the left edge's
            // lower end is not above cur, and cur is above that lower end; if cur then also lies
            // more than tolerance to the right of that vertex, it waits.
            boolean isCone = !cur.isAbove(cur.next.getValue(), tolerance) &&
                    !left.getValue().lower.getValue().next.getValue().isAbove(cur, tolerance) &&
                    cur.isAbove(left.getValue().lower.getValue(), tolerance);
            if (isCone && cur.position.x > left.getValue().lower.getValue().next.getValue().position.x + tolerance) {
                return VertexEvent.SKIP;
            }
            // Otherwise cur extends the left edge upward.
            attachLeft(left, curNode);
            return VertexEvent.WEST_SIDE;
        } else if (cur.prev.getValue().isRemoved()) {
            boolean isCone = !cur.isAbove(cur.prev.getValue(), tolerance) &&
                    !right.getValue().upper.getValue().prev.getValue().isAbove(cur, tolerance) &&
                    cur.isAbove(right.getValue().upper.getValue(), tolerance);
            if (isCone && cur.position.x < right.getValue().upper.getValue().prev.getValue().position.x - tolerance) {
                return VertexEvent.SKIP;
            }
            attachRight(right, curNode);
            return VertexEvent.EAST_SIDE;
        }

        // Neither neighbour handled yet: cur opens a new region.
        return VertexEvent.START;
    }


    /**
     * Moves the edge out of whichever list owns it and into doneEdges, where triangulate can find
     * it again.
     */
    private void retireEdge(LinkedNode<SweepEdge> edge) {
        SweepEdge prev = edge.getValue();
        LinkedNode<SweepEdge> left = edge.getPrev();

        edge.list.unlinkNode(edge);
        doneEdges.appendNode(edge);
    }

    /**
     * Tells which way the ring turns at v by walking outward along prev (l) and next (r), skipping
     * points within tolerance of the corner c. A nonzero orientation sum is returned at once; 0
     * means the walk met itself without finding a turn.
     */
    private int compareAround(Vertex v) {
        Vertex l = v.prev.getValue();
        Vertex r = v.next.getValue();
        Vertex c = v;
        while (l != r) {
            if (isNear(l.position, c.position)) {
                l = l.prev.getValue();
                continue;
            }
            if (isNear(r.position, c.position)) {
                r = r.next.getValue();
                continue;
            }
            // With distinct arms, orientation of r, c, l gives the turn; once c has moved off v,
            // the turns at c and v are added so the sign reflects the whole bend.
            if (!isNear(l.position, r.position)) {
                int ret = ObjectLookup.orientation2D(r.position, c.position, l.position, tolerance);
                if (c != v) {
                    ret += ObjectLookup.orientation2D(l.position, c.position, v.position, tolerance);
                    ret += ObjectLookup.orientation2D(v.position, c.position, r.position, tolerance);
                }
                if (ret != 0) return ret;
                FVector2 u = FVector2.sub(l.position, c.position);
                FVector2 w = FVector2.sub(r.position, c.position);
                // Arms pointing into the same half-plane: the shorter one is followed, e.g. |u|²=1
                // and |w|²=4 moves c to l.
                if (u.dot(w) > 0) {
                    if (u.dot(u) < w.dot(w)) {
                        c = l;
                        l = l.prev.getValue();
                        continue;
                    }
                    c = r;
                } else if (l.position.y < r.position.y) {
                    l = l.prev.getValue();
                    continue;
                }
                r = r.next.getValue();
                continue;
            }
            // l and r coincide, so the corner moves to l and both arms step outward, stopping if
            // they meet.
            v = c;
            c = l;
            l = l.prev.getValue();
            if (l == r) {
                break;
            }
            r = r.next.getValue();
        }
        return 0;
    }

    /**
     * Despite the name, returns true only when every vertex lies on the line through the ring's
     * longest edge within tolerance, i.e. the ring has no area.
     */
    private boolean isConvex(Vertex v) {

        {
            // Finds the start of the longest edge by squared length, so the line test uses the
            // best-conditioned direction.
            Vertex x = v, prev = v, cur = v.next.getValue();
            float maxDist = 0;
            for (; cur != v; prev = cur, cur = cur.next.getValue()) {
                float dist = FVector2.sub(prev.position, cur.position).dot(FVector2.sub(prev.position, cur.position));
                if (dist > maxDist) {
                    x = prev;
                    maxDist = dist;
                }
            }
            v = x;
        }

        Vertex l = v.next.getValue();
        // Checks all other vertices against the line from v to its next neighbour; the first
        // nonzero orientation ends the test.
        for (Vertex c = v.prev.getValue(); c != v; c = c.prev.getValue()) {
            if (ObjectLookup.orientation2D(c.position, v.position, l.position, tolerance) != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Status -2 stays in place through setRemoved, so the whole ring remains removed in both later
     * passes.
     */
    private static void markDeleted(Vertex ll) {
        Vertex l = ll;
        ll.status = -2;
        ll = ll.next.getValue();
        while (ll != l) {
            Vertex curLL = ll;
            ll.status = -2;
            ll = curLL.next.getValue();
        }
    }

    /**
     * Swaps the lower ends of two edges, gives left the right edge's closedRight state,
     * repositions left next to right's neighbour, and closes right against that neighbour.
     */
    private void swapEdges(LinkedNode<SweepEdge> right, LinkedNode<SweepEdge> left) {
        LinkedNode<Vertex> v = right.getValue().lower;
        attachRight(right, left.getValue().lower);
        attachRight(left, v);
        left.getValue().closedRight = right.getValue().closedRight;
        transfer(edges, right.getPrev(), edges, left);
        setEdgeFlag(right, true);
    }

    /**
     * Finds a place for the vertex's edge among its getPrev neighbours. Returns true only when the
     * event must be deferred, which can happen only for a left-convex start; every other path
     * changes edges and returns false.
     */
    private boolean tryAddLeft(Vertex v, LinkedNode<SweepEdge> left, boolean isLeftConvex) {
        if (left.getValue().closedRight) return false;
        LinkedNode<SweepEdge> prev = left.getPrev();
        while (prev != null) {
            int lc = prev.getValue().compareRight(v, tolerance);
            // A left-convex start lying right of an edge's lower segment cannot be placed yet.
            if (lc > 0 && isLeftConvex) {
                return true;
            }
            // For other events, the first neighbour not left of v is where the edge goes; it stays
            // closed unless v is exactly on that segment (lc == 0).
            if (lc >= 0 && !isLeftConvex) {
                transfer(edges, prev, edges, left);
                setEdgeFlag(left, lc != 0);
                return false;
            }

            int rc = prev.getValue().compareLeft(v, tolerance);
            // A left-convex start that is not right of the neighbour's upper segment takes its
            // lower end over via swapEdges.
            if (rc <= 0 && isLeftConvex) {
                swapEdges(prev, left);
                return false;
            }

            prev = prev.getPrev();
        }
        if (isLeftConvex) {
            return true;
        }
        // No neighbour matched: with other edges present the edge is appended at the end and
        // closed toward its next neighbour only if v is strictly right of it; a lone edge is
        // closed.
        if (edges.size() > 1) {
            transfer(edges, null, edges, left);
            left.getValue().closedRight = left.next.getValue().compareLeft(v, tolerance) > 0;
        } else {
            left.getValue().closedRight = true;
        }
        return false;
    }

    /**
     * Mirror of tryAddLeft, stepping along next until firstNode is reached; the same return rule
     * applies.
     */
    private boolean tryAddRight(Vertex v, LinkedNode<SweepEdge> right, boolean isLeftConvex) {
        if (right.getValue().closedLeft) return false;
        LinkedNode<SweepEdge> pred = right;
        while (pred != edges.firstNode()) {
            pred = pred.next;
            int lc = pred.getValue().compareLeft(v, tolerance);
            if (lc > 0 && isLeftConvex) {
                return true;
            }
            // setEdgeFlag runs on pred before the move, so the flag pairs pred with its current
            // getPrev neighbour.
            if (lc >= 0 && !isLeftConvex) {
                setEdgeFlag(pred, lc != 0);
                LinkedNode<SweepEdge> nextRight = pred.getPrev();
                if (nextRight != right) {
                    transfer(edges, nextRight, edges, right);
                }
                return false;
            }

            int rc = pred.getValue().compareRight(v, tolerance);
            if (rc <= 0 && isLeftConvex) {
                swapEdges(pred, right);
                return false;
            }
        }

        if (isLeftConvex) return true;
        // No neighbour matched: the edge moves before firstNode and is closed toward its getPrev
        // neighbour only if v is strictly left of that neighbour's upper segment.
        transfer(edges, edges.firstNode(), edges, right);
        LinkedNode<SweepEdge> leftEdge = right.getPrev();
        if (leftEdge != null) {
            right.getValue().closedLeft = leftEdge.getValue().compareRight(v, tolerance) > 0;
        } else {
            right.getValue().closedLeft = true;
        }
        return false;
    }

    /**
     * Feeds vertices through classify in height order. Local minima come from a sorted list,
     * neighbours of handled vertices from the priority queue, and list order is the fallback; each
     * handled vertex is moved into processing order.
     */
    private boolean sweepVertices() {
        // Compares b to a, so sorting yields descending y, e.g. y values 3, 1, 2 sort as 3, 2, 1.
        Comparator<LinkedNode<Vertex>> heightCompare = new Comparator<LinkedNode<Vertex>>() {
            @Override
            public final int compare(LinkedNode<Vertex> a, LinkedNode<Vertex> b) {
                return b.getValue().compareHeight(a.getValue());
            }
        };
        PriorityQueue<LinkedNode<Vertex>> pq = new PriorityQueue<LinkedNode<Vertex>>(10, heightCompare, true);
        ArrayList<LinkedNode<Vertex>> sortedEvents = new ArrayList<LinkedNode<Vertex>>();
        LinkedNode<Vertex> cur = this.vertices.firstNode();
        while (cur != null) {
            Vertex v = cur.getValue();
            Vertex next = v.next.getValue();
            Vertex prev = v.prev.getValue();
            // Local-minimum test, e.g. v=(0,0), prev=(-1,2), next=(1,3): 2>=0 and 3>0, so v is a
            // start candidate; the second clause admits flat runs where both neighbours share v's
            // y and lie left of it.
            if ((prev.position.y >= v.position.y && next.position.y > v.position.y) ||
                    ((prev.position.y == v.position.y && next.position.y == v.position.y &&
                            prev.position.x <= v.position.x && next.position.x < v.position.x))) {
                sortedEvents.add(cur);
            }
            cur = cur.getPrev();
        }

        // Descending order lets the lowest candidate be taken from the end of the list.
        Collections.sort(sortedEvents, heightCompare);
        ArrayList<LinkedNode<Vertex>> deferredEvents = new ArrayList<LinkedNode<Vertex>>();
        // Cursor into vertices: handled vertices are moved in front of it, and it advances when
        // the vertex it points at is itself handled.
        LinkedNode<Vertex> nextEMBuf = this.vertices.firstNode();
        while (nextEMBuf != null) {
            LinkedNode<Vertex> evtBuf = nextEMBuf;
            // The queue wins unless its top lies more than tolerance above the lowest pending
            // start.
            if (pq.size() > 0 && (sortedEvents.isEmpty() || !pq.peek().getValue().isAbove(
                    sortedEvents.get(sortedEvents.size() - 1).getValue(), tolerance))) {
                evtBuf = pq.poll();
            } else if (!sortedEvents.isEmpty()) {
                evtBuf = sortedEvents.get(sortedEvents.size() - 1);
                sortedEvents.remove(sortedEvents.size() - 1);
            } else {
                // Both sources are empty, so the cursor's own vertex is tried and the cursor
                // advances.
                nextEMBuf = nextEMBuf.getPrev();  // Advance
            }
            Vertex event = evtBuf.getValue();
            if (event.isRemoved()) {
                continue;
            }

            VertexEvent evt = classify(evtBuf);
            LinkedNode<SweepEdge> newEdge = null;
            boolean isLeftConvex = false;
            if (evt == VertexEvent.START) {
                newEdge = this.edges.linkFirst(new SweepEdge(evtBuf, evtBuf, null, null, false, false));
                attachLeft(newEdge, evtBuf);
                attachRight(newEdge, evtBuf);

                int compareResult = compareAround(evtBuf.getValue());
                // A start whose ring shows no turn and has no area is deleted whole, and its new
                // edge is dropped.
                if (compareResult == 0 && isConvex(evtBuf.getValue())) {
                    markDeleted(evtBuf.getValue());
                    edges.unlinkNode(newEdge);
                    continue;
                }
                // A positive turn from compareAround marks a start that must find an enclosing
                // edge first.
                isLeftConvex = compareResult > 0;
            }

            LinkedNode<SweepEdge> v = edgeOf(evtBuf.getValue(), evt);
            if (evt != VertexEvent.SKIP && tryAddLeft(evtBuf.getValue(), v, isLeftConvex))
                evt = VertexEvent.SKIP;
            if (evt != VertexEvent.SKIP && tryAddRight(evtBuf.getValue(), v, isLeftConvex))
                evt = VertexEvent.SKIP;

            // Deferred vertices lose their provisional edge so a later retry starts clean.
            if (evt == VertexEvent.SKIP) {
                deferredEvents.add(evtBuf);
                if (newEdge != null) {
                    this.edges.unlinkNode(newEdge);
                    evtBuf.getValue().rightEdge = evtBuf.getValue().leftEdge = null;
                }
                continue;
            }

            // Keeps the vertex list in processing order.
            if (evtBuf == nextEMBuf) {
                nextEMBuf = nextEMBuf.getPrev();
            } else {
                transfer(vertices, nextEMBuf, vertices, evtBuf);
            }

            // Handled vertices release the ring neighbours that can now follow them.
            switch (evt) {
                case START:
                    pq.add(evtBuf.getValue().prev);
                    pq.add(evtBuf.getValue().next);
                    break;
                case WEST_SIDE:
                    pq.add(evtBuf.getValue().prev);
                    break;
                case EAST_SIDE:
                    pq.add(evtBuf.getValue().next);
                    break;
                // A merge records its vertex as the edge's helper and then retires the edge like
                // an end.
                case MERGE:
                    v.getValue().helper = evtBuf;
                case END:
                    retireEdge(v);
                    break;
            }
            evtBuf.getValue().setRemoved(true);

            // Progress was made, so deferred vertices go back to the start list and are tried
            // next.
            while (!deferredEvents.isEmpty()) {
                sortedEvents.add(deferredEvents.get(deferredEvents.size() - 1));
                deferredEvents.remove(deferredEvents.size() - 1);
            }
        }
        return false;
    }

    /**
     * Splits a ring along the diagonal a–b: copies of a and b (marked removed) carry the old links
     * on one side, while b now links straight to a. Returns the copy of a.
     */
    private LinkedNode<Vertex> joinChains(LinkedNode<Vertex> a, LinkedNode<Vertex> b) {
        LinkedNode<Vertex> realA = vertices.insertValueAfter(a, a.getValue().copy());
        // These links must be read before link(b, a) overwrites a.prev and b.next.
        link(a.getValue().prev, realA);
        realA.getValue().setRemoved(true);

        LinkedNode<Vertex> realB = vertices.insertValueAfter(b.getPrev(), b.getValue().copy());
        link(realB, b.getValue().next);
        realB.getValue().setRemoved(true);

        link(b, a);
        link(realA, realB);
        return realA;
    }

    /**
     * Clears the removed marks except status -2, then walks the list from lastNode along next
     * links, reclassifying each vertex and adding diagonals where edges carry helpers from the
     * sweep.
     */
    private boolean triangulate() {
        for (Vertex p : vertices) {
            p.setRemoved(false);
        }
        LinkedNode<Vertex> ll = null;
        while (ll != vertices.firstNode()) {
            if (ll == null) {
                ll = vertices.lastNode();
            } else {
                LinkedNode<Vertex> curLL = ll;
                ll = ll.next;
            }

            if (ll.getValue().isRemoved()) continue;

            Vertex ll_value = ll.getValue();
            VertexEvent evt = classify(ll);
            LinkedNode<SweepEdge> left = edgeOf(ll_value, evt);
            switch (evt) {
                case START: {
                    LinkedNode<SweepEdge> right = left;
                    left = right.getPrev();
                    // The START case moves the vertex's edge back from doneEdges into edges.
                    transfer(this.edges, left == null ? this.edges.firstNode() : left.getPrev(), this.doneEdges, right);
                    // The vertex was recorded as a merge helper during the sweep, so it needs a
                    // diagonal.
                    if (right.getValue().helper == ll) {
                        // Uses the left edge's helper if it has one, else whichever end of the
                        // left edge has the smaller y.
                        LinkedNode<Vertex> best = left.getValue().helper != null ? left.getValue().helper :
                            left.getValue().upper.getValue().position.y < left.getValue().lower.getValue().position.y
                                        ? left.getValue().upper : left.getValue().lower;
                        LinkedNode<Vertex> newL = joinChains(ll, best);
                        left.getValue().helper = right.getValue().helper = null;
                        attachLeft(right, newL);
                        attachRight(right, best == left.getValue().lower ?
                                newL.getValue().next : left.getValue().lower);
                        attachRight(left, ll);
                    } else {
                        attachLeft(right, ll);
                        attachRight(right, ll);
                    }
                }
                break;
                case MERGE: {
                    LinkedNode<SweepEdge> prevEdge = left.getPrev();
                    if (prevEdge.getValue().helper != null) {
                        ll = joinChains(ll, prevEdge.getValue().helper);
                    }
                    // The merge vertex becomes the helper of the neighbouring edge, so a later
                    // vertex on that edge connects to it.
                    prevEdge.getValue().helper = ll;
                    retireEdge(left);
                    if (left.getValue().helper != null) {
                        LinkedNode<Vertex> joined = joinChains(ll, left.getValue().helper);
                        if (evt == VertexEvent.WEST_SIDE)
                            left.getValue().upper = joined;
                        left.getValue().helper = null;
                    }
                }
                break;
                // A side vertex reached while its edge has a helper joins that helper with a
                // diagonal.
                case WEST_SIDE:
                case EAST_SIDE:
                    if (left.getValue().helper != null) {
                        LinkedNode<Vertex> joined = joinChains(ll, left.getValue().helper);
                        if (evt == VertexEvent.WEST_SIDE)
                            left.getValue().upper = joined;
                        left.getValue().helper = null;
                    }
                    break;
                case END: {
                    retireEdge(left);
                    if (left.getValue().helper != null) {
                        LinkedNode<Vertex> joined = joinChains(ll, left.getValue().helper);
                        if (evt == VertexEvent.WEST_SIDE)
                            left.getValue().upper = joined;
                        left.getValue().helper = null;
                    }
                }
                break;
            }
            // Marks the vertex handled so classify sees the right neighbour state for later
            // vertices.
            ll.getValue().setRemoved(true);
        }
        return false;
    }

    /**
     * Moves node from srcList to just before dstNext, or to the end when dstNext is null; when
     * dstNext is node itself nothing changes.
     */
    private static <T> void transfer(BindPointList<T> dstList, LinkedNode<T> dstNext, BindPointList<T> srcList, LinkedNode<T> node) {
        if (dstNext == node) return;
        srcList.unlinkNode(node);
        if (dstNext == null) {
            dstList.appendNode(node);
        } else {
            dstList.insertBefore(dstNext, node);
        }
    }

    /**
     * A ring corner: position plus ring links (prev, next) and the sweep edges attached to it.
     */
    public static final class Vertex implements Comparable {
        public FVector2 position = new FVector2();
        public int index;
        /**
         * -2 means deleted for good, -1 removed/handled, 0 active; emitTriangles writes 1-based
         * list positions here before reusing it as the removed mark.
         */
        public int status;
        public LinkedNode<Vertex> prev;
        public LinkedNode<Vertex> next;
        public LinkedNode<SweepEdge> leftEdge;
        public LinkedNode<SweepEdge> rightEdge;

        public Vertex(FVector2 v, int index, int status, LinkedNode<Vertex> prev, LinkedNode<Vertex> next, LinkedNode<SweepEdge> leftEdge, LinkedNode<SweepEdge> rightEdge) {
            this.position.copyFrom(v);
            this.index = index;
            this.status = status;
            this.prev = prev;
            this.next = next;
            this.leftEdge = leftEdge;
            this.rightEdge = rightEdge;
        }

        /**
         * Copies position into a fresh vector but shares the ring and edge links, which joinChains
         * then rewires.
         */
        public final Vertex copy() {
            return new Vertex(this.position, this.index, this.status, this.prev, this.next, this.leftEdge, this.rightEdge);
        }

        public final boolean isRemoved() {
            return this.status < 0;
        }

        /**
         * Never lifts -2, so deleted rings stay removed.
         */
        public final void setRemoved(boolean value) {
            this.status = status == -2 ? -2 : (value ? -1 : 0);
        }

        /**
         * Strict with margin, e.g. tolerance 0.1, y=1.0 against 0.95: 1.0 > 1.05 is false.
         */
        public final boolean isAbove(Vertex v, float tolerance) {
            return this.position.y > v.position.y + tolerance;
        }

        /**
         * Exact y comparison without tolerance.
         */
        public final int compareHeight(Vertex v) {
            return Float.compare(this.position.y, v.position.y);
        }

        @Override
        public final String toString() {
            return String.format("#%s, pos=%s l=%s,r=%s", index, position, this.prev != null ? this.prev.getValue().index : -1,
                    this.next != null ? this.next.getValue().index : -1);
        }

        @Override
        public final Object clone() throws CloneNotSupportedException {
            return copy();
        }

        @Override
        public final int compareTo(Object o) {
            return compareHeight((Vertex) o);
        }
    }

    /**
     * Boundary piece crossed by the sweep, with upper and lower ring vertices and the flags
     * controlling whether neighbouring edges may move across it.
     */
    public static final class SweepEdge {
        public LinkedNode<Vertex> upper;
        public LinkedNode<Vertex> lower;
        /**
         * Last merge vertex seen on this edge, or null; triangulate joins it to the next vertex
         * that meets the edge.
         */
        public LinkedNode<Vertex> helper;
        public boolean closedLeft;
        public boolean closedRight;

        public SweepEdge(LinkedNode<Vertex> upper, LinkedNode<Vertex> lower, LinkedNode<Vertex> helper, LinkedNode<SweepEdge> prev, boolean closedLeft, boolean closedRight) {
            this.upper = upper;
            this.lower = lower;
            this.helper = helper;
            this.closedLeft = false;
            this.closedRight = false;
        }

        /**
         * Side of v against the segment from lower to its next vertex. E.g. segment x in 0..1,
         * tolerance 0.01, v.x=2: both ends are left of v, so 1 is returned without orientation.
         */
        public final int compareLeft(Vertex v, float tolerance) {
            // X ranges disjoint, the side is decided directly
            if (this.lower.getValue().position.x + tolerance < v.position.x &&
                    this.lower.getValue().next.getValue().position.x + tolerance < v.position.x) return 1;
            if (this.lower.getValue().position.x - tolerance > v.position.x &&
                    this.lower.getValue().next.getValue().position.x - tolerance > v.position.x) return -1;

            int result = ObjectLookup.orientation2D(this.lower.getValue().next.getValue().position, this.lower.getValue().position, v.position, tolerance);

            // Degenerate value
            if (result == 0 && !v.next.getValue().isRemoved()) {
                result = ObjectLookup.orientation2D(this.lower.getValue().next.getValue().position, this.lower.getValue().position, v.next.getValue().position, tolerance);
            }
            if (result == 0 && !v.prev.getValue().isRemoved()) {
                result = ObjectLookup.orientation2D(this.lower.getValue().next.getValue().position, this.lower.getValue().position, v.prev.getValue().position, tolerance);
            }
            return result;
        }

        /**
         * Same test against the segment from upper's prev to upper, but here 1 means v lies left
         * of that segment's x range.
         */
        public final int compareRight(Vertex v, float tolerance) {
            if (this.upper.getValue().position.x - tolerance > v.position.x &&
                    this.upper.getValue().prev.getValue().position.x - tolerance > v.position.x) return 1;
            if (this.upper.getValue().position.x + tolerance < v.position.x &&
                    this.upper.getValue().prev.getValue().position.x + tolerance < v.position.x) return -1;

            int result = ObjectLookup.orientation2D(this.upper.getValue().position, this.upper.getValue().prev.getValue().position, v.position, tolerance);
            if (result == 0 && !v.next.getValue().isRemoved()) {
                result = ObjectLookup.orientation2D(this.upper.getValue().position, this.upper.getValue().prev.getValue().position, v.next.getValue().position, tolerance);
            }
            if (result == 0 && !v.prev.getValue().isRemoved()) {
                result = ObjectLookup.orientation2D(this.upper.getValue().position, this.upper.getValue().prev.getValue().position, v.prev.getValue().position, tolerance);
            }
            return result;
        }
    }

    /**
     * Stack-based triangulation of one ring walked from both sides, emitting a triangle as soon as
     * it can be cut off.
     */
    static final class MonotoneChain {
        /**
         * Number of triangles emitted.
         */
        int count = 0;

        public MonotoneChain(Vertex a, float tolerance) {
            stack.add(a);
            this.eps = tolerance;
        }

        /**
         * Side of the chain the stacked vertices came from; it also sets the winding.
         */
        private boolean onLeft;
        private ArrayList<Vertex> stack = new ArrayList<Vertex>();
        private float eps;

        /**
         * Swaps the last two corners for the other side so all triangles keep one winding.
         */
        private void emitTriangle(ArrayList<IntTriple> tris, Vertex v1, Vertex v2, Vertex v3) {
            if (!onLeft) {
                Vertex tmp = v2;
                v2 = v3;
                v3 = tmp;
            }
            tris.add(new IntTriple(v1.index, v2.index, v3.index));
            count++;
        }

        /**
         * Adds v from the given side. While the stack holds fewer than two vertices, v is only
         * pushed.
         */
        public final void addTriangles(Vertex v, boolean expectedLeft, boolean flush, ArrayList<IntTriple> result) {
            Vertex lastVertex = this.stack.get(this.stack.size() - 1);
            if (this.stack.size() < 2) {
                this.stack.add(v);
                this.onLeft = expectedLeft;
                return;
            }

            this.stack.remove(this.stack.size() - 1);
            Vertex middleVertex = this.stack.get(this.stack.size() - 1);
            // Same side: pops while v, the middle vertex and the last vertex turn toward this side
            // or are collinear, emitting a triangle for each.
            if (this.onLeft == expectedLeft && !flush) {
                int o = ObjectLookup.orientation2D(v.position, middleVertex.position, lastVertex.position, this.eps);
                while (true) {
                    if (o == (this.onLeft ? 1 : -1) || o == 0) {
                        emitTriangle(result, v, middleVertex, lastVertex);
                        lastVertex = middleVertex;
                        this.stack.remove(this.stack.size() - 1);
                        if (this.stack.isEmpty()) {
                            break;
                        }
                        middleVertex = this.stack.get(this.stack.size() - 1);
                        o = ObjectLookup.orientation2D(v.position, middleVertex.position, lastVertex.position, this.eps);
                        continue;
                    } else {
                        break;
                    }
                }
                this.stack.add(lastVertex);
                this.stack.add(v);
            } else {
                // Other side or final vertex: v sees every stacked vertex, so a fan is emitted
                // over the whole stack and only the last vertex and v remain.
                this.onLeft = !this.onLeft;

                Vertex prevVertex = lastVertex;
                while (this.stack.size() != 0) {
                    Vertex top = this.stack.get(this.stack.size() - 1);
                    emitTriangle(result, v, prevVertex, top);

                    prevVertex = top;
                    this.stack.remove(this.stack.size() - 1);
                }
                this.stack.add(lastVertex);
                this.stack.add(v);
            }
        }
    }

    /**
     * Appends the triangles of every remaining ring. Each ring is walked from its first vertex
     * along next and prev at once, always advancing the side whose vertex comes earlier in list
     * order, until both sides meet.
     */
    public final void emitTriangles(ArrayList<IntTriple> triangles) {
        // number the vertices in list order
        int idx = 1;
        for (Vertex v : vertices) {
            v.status = idx++;
        }
        // triangulate each monotone polygon
        int contourNumIndexed = vertices.size();
        LinkedNode<Vertex> vList = vertices.firstNode();
        while (vList != null) {
            Vertex vl = vList.getValue();
            MonotoneChain chain = new MonotoneChain(vl, this.tolerance);
            vl.setRemoved(true);
            LinkedNode<Vertex> rightChain = vl.next;
            LinkedNode<Vertex> leftChain = vl.prev;
            while (rightChain != leftChain) {
                // E.g. statuses 5 on the next side and 7 on the prev side: the next side advances
                // first.
                if (rightChain.getValue().status < leftChain.getValue().status) {
                    chain.addTriangles(rightChain.getValue(), true, false, triangles);
                    rightChain.getValue().setRemoved(true);
                    rightChain = rightChain.getValue().next;
                } else {
                    chain.addTriangles(leftChain.getValue(), false, false, triangles);
                    leftChain.getValue().setRemoved(true);
                    leftChain = leftChain.getValue().prev;
                }
            }
            // The meeting vertex is added with flush, closing the fan.
            chain.addTriangles(rightChain.getValue(), true, true, triangles);
            rightChain.getValue().setRemoved(true);

            contourNumIndexed += chain.count;

            // find next connected component
            vList = null;
            // Scans for any vertex not yet consumed; it starts the next ring, and the loop stops
            // when none is left.
            LinkedNode<Vertex> remaining = vertices.firstNode();
            while (remaining != null) {
                if (!remaining.getValue().isRemoved()) {
                    vList = remaining;
                    break;
                }
                remaining = remaining.getPrev();
            }
        }
    }

}
