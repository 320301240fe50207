/*
 * Wraps a CornerTable so that edges with no opposite corner, or whose two sides map a vertex to
 * different attribute entries, act as cuts. The attribute constructor marks such edges through
 * corner and vertex flags and then calls build; build walks each vertex fan of the wrapped table
 * and gives every stretch between marked edges its own attribute vertex, filling indexes,
 * vertexList and swingList. The overridden queries then report these attribute vertices and return
 * -1 across marked edges. Marks set after build do not change the numbering.
 */
package com.aspose.threed;

final class ManifoldCornerTable extends CornerTableBase {
    private CornerTable table;
    /**
     * Marks corners whose opposite edge lies on a seam or boundary.
     */
    private boolean[] cornerMarks;
    /**
     * Marks vertices that lie on a seam or boundary.
     */
    private boolean[] edgeMarks;
    /**
     * Cleared by a seam or by markBoundary on an edge with a corner on both sides; cornerMarked
     * returns it.
     */
    private boolean manifold = true;

    /* Maps each corner to its attribute vertex. */
    private int[] indexes;
    /* Left-most corner of each attribute vertex. */
    private IntList swingList;
    private IntList vertexList;

    public ManifoldCornerTable(CornerTable table) {
        try {
            this.swingList = new IntList();
            this.vertexList = new IntList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        // Corner-indexed arrays use the corner count and edgeMarks the wrapped vertex count;
        // indexes keeps -1 for any corner buildOrder never reaches.
        this.cornerMarks = new boolean[table.getCornerCount()];
        this.edgeMarks = new boolean[table.getVertexCount()];
        this.indexes = new int[table.getCornerCount()];
        for (int i = 0; i < this.indexes.length; i++) {
            this.indexes[i] = -1;
        }
        this.vertexList.setCapacity(table.getVertexCount());
        this.swingList.setCapacity(table.getVertexCount());
        this.table = table;
        this.manifold = true;
    }

    public ManifoldCornerTable(DracoMesh mesh, CornerTable table, PointAttribute att) {
        this(table);
        for (int i = 0; i < this.table.getCornerCount(); ++i) {
            int vid = CornerTable.face(i);
            if (this.table.isDegenerate(vid)) {
                continue;
            }
            int a = i;
            int b = this.table.getOppositeCorner(a);
            if (b < 0) {
                /* Boundary */
                this.cornerMarks[a] = true;
                // The vertices at a's next and previous corners are the two ends of the edge a
                // faces; a boundary alone keeps manifold true.
                b = CornerTable.nextCorner(a);
                this.edgeMarks[this.table.getVertex(b)] = true;
                b = CornerTable.previousCorner(a);
                this.edgeMarks[this.table.getVertex(b)] = true;
                continue;
            }
            if (b < a) {
                /* Don't check the same edge twice. */
                continue;
            }
            int opposite = b;
            /* Compare the attribute entries of the vertices on both sides of the edge. */
            for (int j = 0; j < 2; ++j) {
                // Stepping a forward and b backward pairs the same edge endpoint as seen from each
                // face: first next(i) with previous(opposite), then previous(i) with
                // next(opposite).
                a = CornerTable.nextCorner(a);
                b = CornerTable.previousCorner(b);
                int vert_a = mesh.getVertexIndex(a);
                int vert_b = mesh.getVertexIndex(b);
                if (att.mappedIndex(vert_a) != att.mappedIndex(vert_b)) {
                    this.manifold = false;
                    // One differing pair makes the edge a seam: both corners facing it and all
                    // four endpoint entries are marked, and the other pair is not checked.
                    this.cornerMarks[i] = true;
                    this.cornerMarks[opposite] = true;
                    this.edgeMarks[this.table.getVertex(CornerTable.nextCorner(i))] = true;
                    this.edgeMarks[this.table.getVertex(CornerTable.previousCorner(i))] = true;
                    this.edgeMarks[this.table.getVertex(CornerTable.nextCorner(opposite))] = true;
                    this.edgeMarks[this.table.getVertex(CornerTable.previousCorner(opposite))] = true;
                    break;
                }
            }
        }
        // Numbering runs after every edge is examined because buildOrder depends on the complete
        // marks.
        this.build(mesh, att);
    }

    /**
     * Takes a corner and cuts the edge it faces: the corner and both edge ends are marked, and
     * when a corner exists across the edge it is marked as well and manifold is cleared.
     */
    public final void markBoundary(int v) {
        this.cornerMarks[v] = true;
        this.edgeMarks[table.getVertex(CornerTable.nextCorner(v))] = true;
        this.edgeMarks[table.getVertex(CornerTable.previousCorner(v))] = true;

        int t = table.getOppositeCorner(v);
        if (t < 0) {
            return;
        }
        manifold = false;
        this.cornerMarks[t] = true;
        this.edgeMarks[table.getVertex(CornerTable.nextCorner(t))] = true;
        this.edgeMarks[table.getVertex(CornerTable.previousCorner(t))] = true;
    }

    public final void build(DracoMesh mesh, PointAttribute att) {
        // Without both a mesh and an attribute, vertexList receives the sequential ids instead of
        // mapped attribute indices.
        if (mesh != null && att != null) {
            this.buildOrder(true, mesh, att);
        } else {
            this.buildOrder(false, null, null);
        }

    }

    private void buildOrder(boolean index, DracoMesh mesh, PointAttribute att) {
        int ringID = 0;

        for (int c = 0; (c < this.table.getVertexCount()); c++) {
            int startCorner;

            if ((startCorner = this.table.getSwingCorner(c)) < 0) {
                continue;
            }

            int vertexID = ringID++;
            if (index) {
                int v = mesh.getVertexIndex(startCorner);
                this.vertexList.add(att.mappedIndex(v));
            } else {
                this.vertexList.add(vertexID);
            }

            int c2 = startCorner;
            // For a vertex touching a marked edge, rewind with getCornerVertex, which stops at
            // marked edges, so the walk starts right after a cut and each stretch gets consecutive
            // ids.
            if (this.edgeMarks[c]) {
                int next = this.getCornerVertex(c2);
                while (next >= 0) {
                    c2 = next;
                    next = this.getCornerVertex(c2);
                }
            }

            int firstCorner = c2;
            this.indexes[c2] = vertexID;
            this.swingList.add(c2);

            // The forward walk uses the wrapped table, which crosses marked edges; it ends back at
            // the first corner or at -1.
            c2 = this.table.getAdjacentCorner(c2);
            while (c2 >= 0 && c2 != firstCorner) {
                int next = CornerTable.nextCorner(c2);

                // next(c2) faces the edge just crossed into c2, so a mark there starts a new
                // attribute vertex. Example: fan c0..c3 with marked crossings into c1 and c3 gives
                // c0→r, c1 and c2→r+1, c3→r+2.
                if (this.cornerMarks[next]) {
                    vertexID = ringID++;
                    if (index) {
                        int v = mesh.getVertexIndex(c2);
                        this.vertexList.add(att.mappedIndex(v));
                    } else {
                        this.vertexList.add(vertexID);
                    }
                    this.swingList.add(c2);
                }

                this.indexes[c2] = vertexID;
                c2 = this.table.getAdjacentCorner(c2);
            }
        }
    }

    public final boolean isCornerMarked(int corner) {
        return this.cornerMarks[corner];
    }

    /**
     * Returns -1 for corners whose opposite edge is marked.
     */
    @Override
    public final int getOppositeCorner(int corner) {
        if (this.cornerMarks[corner]) {
            return -1;
        }

        return this.table.getOppositeCorner(corner);
    }

    public final boolean isEdgeMarked(int edge) {
        return this.edgeMarks[this.table.getVertex(edge)];
    }

    @Override
    public final int getPreviousEdge(int vert) {
        return this.getOppositeCorner(this.previousCorner(vert));
    }

    @Override
    public final int getNextEdge(int vert) {
        return this.getOppositeCorner(this.nextCorner(vert));
    }

    @Override
    public final int getAdjacentCorner(int ve) {
        // Swings around the vertex across the edge facing the previous corner; because
        // getOppositeCorner hides marked edges, the swing does not cross a cut.
        return this.previousCorner(this.getOppositeCorner(this.previousCorner(ve)));
    }

    @Override
    public final int getCornerVertex(int vid) {
        // Swings the other way, across the edge facing the next corner; buildOrder rewinds to a
        // fan's first corner with it.
        return this.nextCorner(this.getOppositeCorner(this.nextCorner(vid)));
    }

    @Override
    public final int getVertexCount() {
        // Counts attribute vertices, which can exceed the wrapped vertex count when cuts split
        // fans.
        return this.vertexList.getSize();
    }

    @Override
    public final int getFaceCount() {
        return this.table.getFaceCount();
    }

    @Override
    public final int getVertex(int cid) {
        return this.indexes[cid];
    }

    @Override
    public final int getSwingCorner(int cid) {
        IntList swing = this.swingList;
        // cid is an attribute vertex id; the entry is the corner where buildOrder started that
        // vertex's stretch.
        return swing.elements[cid];
    }

    /**
     * Returns true when the vertex has no corner or lies on a marked vertex.
     */
    @Override
    public final boolean isBoundary(int corner) {
        int s;
        if ((s = this.getSwingCorner(corner)) < 0) {
            return true;
        }

        return this.isEdgeMarked(s);
    }

    public final boolean cornerMarked() {
        return manifold;
    }
}
