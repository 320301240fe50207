/*
 * Fills an AttributeTable by growing outward from seed entries chosen by the subclass. buildTable
 * clears all state, indexes every slot of a seed, then repeatedly expands a low-valence unvisited
 * entry from the end of the active list: each open flag in its ring gets a new entry, whose slots
 * are linked from already known neighbours on both sides and otherwise indexed through
 * assignIndex. The five abstract methods supply seeds, new entries, existing indices and ring
 * positions; this class orders and links the work.
 */
package com.aspose.threed;

abstract class MeshTraversal {
    protected CompressedStreams streams;
    protected AttributeTable table;
    protected IndexList active;
    /**
     * Set once an entry has been expanded; entries may remain in the active list and are skipped
     * when met.
     */
    private IntBitSet visited;
    protected int counter;

    public MeshTraversal(CompressedStreams streams) {
        try {
            this.active = new IndexList();
            this.visited = new IntBitSet();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.streams = streams;
    }

    /*
     * Returns the next position in a ring of the given size.
     */
    private static int nextInRing(int c, int size) {
        // The mask is 0 at the last position and all ones elsewhere, so with size 4, 1→2 and 3→0.
        return c + 1 & (c == size - 1 ? 1 : 0) - 1;
    }

    /*
     * Returns the previous position in a ring of the given size.
     */
    private static int prevInRing(int c, int size) {
        // Selects c−1 for c above 0 and size−1 for c equal to 0, so with size 4, 2→1 and 0→3.
        return c - 1 & (c == 0 ? 1 : 0) - 1 | size - 1 & (c != 0 ? 1 : 0) - 1;
    }

    protected abstract int mesh();

    protected abstract int createVertex();

    protected abstract int getDegree(int v);

    protected abstract int getNewIndex();

    protected abstract int nextSlot();

    public final AttributeTable buildTable() {
        if (this.table == null) {
            this.table = new AttributeTable();
        }

        this.table.clear();
        this.active.clear();
        this.counter = 0;
        this.visited.clear();

        // Each pass takes a seed from mesh(); the build ends when it returns -1, and a pass whose
        // active list runs dry asks for another seed.
        for (boolean repeat = true; repeat; ) {
            int v;
            boolean hasValence;
            if ((v = this.mesh()) == -1) {
                hasValence = false;
            } else {
                /* Assign indices to every slot of the start face. */
                int valence = this.table.getLength(v);
                for (int i = 0; i < valence; i++) {
                    this.assignIndex(v, i);
                }
                hasValence = true;
            }

            repeat = hasValence;
            while (hasValence) {
                int best = -1;

                /* Pop visited vertices from the end of the active list. */
                while (this.active.size() > 0 && this.visited.isSet(this.active.values[this.active.size() - 1])) {
                    this.active.removeAt(this.active.size() - 1);
                }

                /* Among the last active vertices, pick the unvisited one with the smallest valence. */
                final int clampMin = 16;
                // Only the last 16 entries are scanned, so recently activated entries are
                // favoured; on equal valence the one nearer the end wins because the test is
                // strict.
                int bestValence = 9999999;
                AttributeTable table = this.table;
                for (int i = this.active.size() - 1; i >= Math.max(0, this.active.size() - clampMin); i--) {
                    int v2 = this.active.values[i];
                    if (this.visited.test(v2)) {
                        /* Drop vertices that are already visited. */
                        this.active.removeAt(i);
                        continue;
                    }

                    int currentValence;
                    if ((currentValence = table.getKindOf(v2)) < bestValence) {
                        bestValence = currentValence;
                        best = v2;
                    }
                }

                // No candidate remains: leave the inner loop so the outer loop fetches a new seed.
                if (best == -1) {
                    repeat = true;
                    break;
                }

                /* Create a face for every open entry in the ring of the selected vertex. */
                int corner;
                faces:
                while ((corner = this.table.indexOfFlag(best, -1)) != -1) {
                    int vcorner = corner;
                    int corner0 = this.createVertex();
                    /* The selected vertex takes the first slot of the new face. */
                    this.table.setSlotValue(corner0, 0, best);
                    this.linkCorners(corner0, 0, best, vcorner);

                    int face = corner0;
                    int valence = table.getLength(face);
                    int firstIndex = table.getSlotValue(face, 0);
                    int ringIndex = vcorner;
                    int slotValue;
                    int value;

                    /* Walk the already filled slots from left to right. */
                    int left = 1;
                    // The walk goes on while slot left was already filled by linkCorners and the
                    // last linked entry has a ring neighbour at the previous position.
                    while ((slotValue = table.getSlotValue(face, left)) != -1
                            && (value = table.getFlagValue(firstIndex, prevInRing(ringIndex, table.getKind(firstIndex)))) != -1) {
                        int position = prevInRing(table.indexOfFlag(slotValue, value), table.getKind(slotValue));
                        this.linkCorners(face, left, slotValue, position);
                        firstIndex = slotValue;
                        ringIndex = position;
                        if (++left >= valence) {
                            // Every slot linked from the left, so the right walk and index
                            // assignment are skipped.
                            continue faces;
                        }
                    }

                    /* Walk the already filled slots from right to left. */
                    int right = table.getLength(face) - 1;
                    int lastIndex = table.getSlotValue(face, 0);
                    ringIndex = vcorner;
                    while ((slotValue = table.getSlotValue(face, right)) != -1
                            && (value = table.getFlagValue(lastIndex, nextInRing(ringIndex, table.getKind(lastIndex)))) != -1) {
                        int position = nextInRing(table.indexOfFlag(slotValue, value), table.getKind(slotValue));
                        this.linkCorners(face, right, slotValue, position);
                        lastIndex = slotValue;
                        ringIndex = position;
                        if (--right < left) {
                            continue faces;
                        }
                    }

                    /* Assign indices to the slots that are still open. */
                    for (; left <= right; left++) {
                        this.assignIndex(face, left);
                    }
                }

                // Marked only after all its open flags are filled, so later scans drop it.
                this.visited.set(best);
            }
        }

        return this.table;
    }

    /**
     * A getDegree result of 0 or more is an existing entry: it is stored in the slot, its flag 0
     * points back here and it joins the active list. -1 creates a new entry placed at the ring
     * position from nextSlot and linked on both sides. Any other negative value leaves the slot
     * unchanged and is returned.
     */
    private int assignIndex(int vertex, int position) {
        int nCorners;

        if ((nCorners = this.getDegree(vertex)) >= 0) {
            this.table.setSlotValue(vertex, position, nCorners);
            this.table.updateFlag(nCorners, 0, vertex);
            this.markVisited(nCorners);
        } else if (nCorners == -1) {
            /* New index. */
            nCorners = this.getNewIndex();

            int counter = this.nextSlot();
            this.table.setSlotValue(vertex, position, nCorners);
            this.linkCorners(vertex, position, nCorners, counter);
        }
        return nCorners;
    }

    /*
     * Links corners so that each vertex has a list of circulating
     * faces and indices. Open neighbouring slots of the face are filled
     * from the faces already linked on either side.
     */
    private void linkCorners(int vertex, int position, int nCorners, int value) {
        int offset1 = value;
        int offset2 = value;
        AttributeTable table = this.table;

        int vcorner = nextInRing(offset2, table.getKind(nCorners));
        int lcorner = prevInRing(offset1, table.getKind(nCorners));

        table.updateFlag(nCorners, value, vertex);

        int t;
        // If a neighbour precedes value in the ring, the slot after position is copied from the
        // slot before nCorners in that neighbour, but only while still open; the next block
        // mirrors this on the other side.
        if ((t = table.getFlagValue(nCorners, lcorner)) != -1) {
            int link_fan_id = table.indexOfSlot(t, nCorners);

            int vfan_id = nextInRing(position, table.getLength(vertex));
            if (table.getSlotValue(vertex, vfan_id) == -1) {
                table.setSlotValue(vertex, vfan_id, table.getSlotValue(t, prevInRing(link_fan_id, table.getLength(t))));
            }
        }

        if ((t = table.getFlagValue(nCorners, vcorner)) != -1) {
            int link_fan_id = table.indexOfSlot(t, nCorners);

            int lfan_id = prevInRing(position, table.getLength(vertex));
            if (table.getSlotValue(vertex, lfan_id) == -1) {
                table.setSlotValue(vertex, lfan_id, table.getSlotValue(t, nextInRing(link_fan_id, table.getLength(t))));
            }
        }
    }

    /**
     * Only appends to the active list; the visited set changes in buildTable once an entry is
     * expanded.
     */
    private boolean markVisited(int v) {
        this.active.appendInt(v);

        return true;
    }
}
