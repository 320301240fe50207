/*
 * Rebuilds a triangle corner table from edgebreaker symbols, then derives per-attribute seam
 * tables and point indices for the mesh. clear() reads the header counts and split records from
 * the root source, decodes each symbol through the parser, closes the remaining open corners,
 * compacts merged vertices, reads seam flags, builds one ManifoldCornerTable per channel, and
 * writes faces and the point count. removeAt() then installs an attribute decoder bound to the
 * base table or to a channel table, and getItem/getEntry find that channel through channelDecoder.
 * clear() must run before removeAt() for any channel to exist, since the channel arrays start
 * empty.
 */
package com.aspose.threed;

import java.util.HashMap;

/**
 * Reads the edgebreaker connectivity MeshStripper writes: the symbols rebuild the corner table
 * face by face (in reverse traversal order), the split records reconnect the branches, the start
 * flags close the seed faces, and the seam flags give each further attribute its own table.
 */
final class ModelDecoder implements ElementAccessor {
    /**
     * Supplies the byte source, the target mesh, the attribute decoders and the point stream.
     */
    private final CompressionBlockDecoder root;
    private final ParserState parser;
    private CornerTable table;
    /**
     * Traversal state for attributes bound to no channel; clear() sizes its indexMap to the vertex
     * count.
     */
    private final TraversalState fallback = new TraversalState();
    /**
     * The four channel arrays are parallel, indexed by channel and resized together in clear().
     */
    private ManifoldCornerTable[] channelTables = new ManifoldCornerTable[0];
    private TraversalState[] channelStates = new TraversalState[0];
    private boolean[] channelUsed = new boolean[0];
    /**
     * Attribute-decoder slot bound to each channel, or -1 until removeAt() assigns one.
     */
    private int[] channelDecoder = new int[0];

    ModelDecoder(CompressionBlockDecoder root, ParserState parser) {
        this.root = root;
        this.parser = parser;
    }

    public CompressionBlockDecoder getRoot() {
        return root;
    }

    public CornerTable getContext() {
        return table;
    }

    /**
     * Scans channels in order; for each bound decoder slot it checks that decoder's attribute
     * indices and returns the first channel containing attributeIndex, else -1.
     */
    private int channelOf(int attributeIndex) {
        DracoAttributesDecoder[] sections = root.getAttributesDecoders();
        for (int i = 0; i < channelDecoder.length; i++) {
            int d = channelDecoder[i];
            if (d < 0 || d >= sections.length || sections[d] == null)
                continue;
            for (int j = 0; j < sections[d].size(); j++)
                if (sections[d].getIndex(j) == attributeIndex)
                    return i;
        }
        return -1;
    }

    /**
     * A channel claimed by removeAt() with kind 0 has channelUsed cleared, so it yields null here
     * although its table exists.
     */
    public ManifoldCornerTable getItem(int index) {
        int ch = channelOf(index);
        return ch >= 0 && channelUsed[ch] ? channelTables[ch] : null;
    }

    /**
     * Unlike getItem, a matched channel always returns its state, whether or not its table is
     * used.
     */
    public TraversalState getEntry(int index) {
        int ch = channelOf(index);
        return ch >= 0 ? channelStates[ch] : fallback;
    }

    /** Reads the channel byte, the table kind and the traversal kind select() wrote. */
    public void removeAt(int index) throws DataFormatException {
        DataReader s = root.getSource();
        // The third byte is read only to keep the stream aligned; its value is not used.
        int channel = s.readByte();
        int kind = s.readByte();
        s.readByte();
        // Only the upper bound is checked here; a negative channel passes and means the base
        // table.
        if (channel >= channelTables.length)
            throw new DataFormatException();
        DracoMesh mesh = root.getDataNode();
        CornerIndexWriter<?> w;
        // Kind 0 walks the base table with MeshRegionGrower; for a channel it still uses that
        // channel's traversal state but marks the channel's own table unused.
        if (kind == 0) {
            TraversalState e = fallback;
            if (channel >= 0) {
                channelDecoder[channel] = index;
                channelUsed[channel] = false;
                e = channelStates[channel];
            }
            CornerIndexWriter<CornerTable> cw = new CornerIndexWriter<CornerTable>(mesh, e);
            cw.setCornerTable(new MeshRegionGrower(table, new CornerIndexer<CornerTable>(table, mesh, cw, e)));
            w = cw;
        } else {
            // Any other kind walks the channel's seam table, so it needs a real channel.
            if (channel < 0)
                throw new DataFormatException();
            channelDecoder[channel] = index;
            TraversalState e = channelStates[channel];
            CornerIndexWriter<ManifoldCornerTable> cw = new CornerIndexWriter<ManifoldCornerTable>(mesh, e);
            cw.setCornerTable(new ManifoldWalker<CornerIndexer>(channelTables[channel],
                    new CornerIndexer<ManifoldCornerTable>(channelTables[channel], mesh, cw, e)));
            w = cw;
        }
        // The sequential decoder replaces whatever decoder occupied this attribute slot.
        root.setAttributesDecoder(index, new SequentialAttributesDecoder(w));
    }

    /**
     * Opposites are always set in both directions so either corner of the shared edge finds the
     * other.
     */
    private void link(int a, int b) {
        table.setOpposite(a, b);
        table.setOpposite(b, a);
    }

    private static void check(boolean ok) throws DataFormatException {
        if (!ok)
            throw new DataFormatException();
    }

    /** Reads the connectivity and fills the faces and point count of the mesh. */
    public void clear() throws DataFormatException {
        DataReader s = root.getSource();
        int numVertices = DracoHeader.readVarInt(s);
        int numFaces = DracoHeader.readVarInt(s);
        int numChannels = s.readByte() & 0xFF;
        int numSymbols = DracoHeader.readVarInt(s);
        int numSplits = DracoHeader.readVarInt(s);
        int numOps = DracoHeader.readVarInt(s);
        // Symbols may not exceed faces because closing faces are added after them; the vertex
        // bound is done in long so 3 * numFaces cannot overflow.
        check(numVertices >= 0 && numFaces >= 0 && numSymbols >= 0 && numSymbols <= numFaces && numSplits >= 0
                && numOps >= 0 && (long) numVertices <= 3L * numFaces);
        int[] opSource = new int[numOps], opSplit = new int[numOps], opEdge = new int[numOps];
        int last = 0;
        // Source ids are delta coded ascending; the split id is the source minus the second value.
        // Example: deltas 4 then 2 with offsets 1 and 3 give sources 4 and 6, splits 3 and 3.
        for (int i = 0; i < numOps; i++) {
            opSource[i] = last + DracoHeader.readVarInt(s);
            opSplit[i] = opSource[i] - DracoHeader.readVarInt(s);
            last = opSource[i];
        }
        // One edge bit per split record, read in its own bit section only when records exist.
        if (numOps > 0) {
            s.startBitDecoding(false);
            int[] bit = new int[1];
            for (int i = 0; i < numOps; i++) {
                s.readBits(1, bit);
                opEdge[i] = bit[0];
            }
            s.endBitDecoding();
        }
        parser.setHandler(this);
        // Splits and merges temporarily need extra vertices, hence the capacity numVertices +
        // numSplits; rest is the reader positioned after the connectivity data.
        parser.enter(numVertices + numSplits);
        parser.leave(numChannels);
        DataReader rest = parser.current();

        table = new CornerTable();
        table.init(numFaces, numVertices + numSplits);
        int maxVertices = numVertices + numSplits;
        // Vertices start flagged as holes; a vertex loses the flag once a face closes the fan
        // around it.
        boolean[] hole = new boolean[maxVertices + 3];
        java.util.Arrays.fill(hole, true);
        IntList stack = new IntList();
        HashMap<Integer, Integer> splitCorners = new HashMap<Integer, Integer>();
        IntList invalid = new IntList();
        int faces = 0;
        for (int symbolId = 0; symbolId < numSymbols; symbolId++) {
            int corner = 3 * faces++;
            boolean checkSplit = false;
            // Symbols are processed in decoder order, which is the encoder order reversed; each
            // one creates face number faces.
            int symbol = parser.position();
            // Symbol 0 fills the gap between the top corner a and the next free corner b around
            // vertex x, adding no vertex and making x interior.
            if (symbol == 0) {
                check(stack.getSize() > 0);
                int a = stack.get(stack.getSize() - 1);
                int x = table.getVertex(CornerTable.nextCorner(a));
                int b = CornerTable.nextCorner(table.getSwingCorner(x));
                check(a != b && table.getOppositeCorner(a) < 0 && table.getOppositeCorner(b) < 0);
                link(a, corner + 1);
                link(b, corner + 2);
                int aPrev = table.getVertex(CornerTable.previousCorner(a));
                int bNext = table.getVertex(CornerTable.nextCorner(b));
                check(x != aPrev && x != bNext);
                table.setCorner(corner, x);
                table.setCorner(corner + 1, bNext);
                table.setCorner(corner + 2, aPrev);
                table.setVertexCorner(aPrev, corner + 2);
                hole[x] = false;
                stack.set(stack.getSize() - 1, corner);
            } else if (symbol == 3 || symbol == 5) {
                check(stack.getSize() > 0);
                int a = stack.get(stack.getSize() - 1);
                check(table.getOppositeCorner(a) < 0);
                int opp = symbol == 5 ? corner + 2 : corner + 1;
                int l = symbol == 5 ? corner + 1 : corner;
                int r = symbol == 5 ? corner : corner + 2;
                link(opp, a);
                int v = table.addVertex();
                check(table.getVertexCount() <= maxVertices);
                table.setCorner(opp, v);
                table.setVertexCorner(v, opp);
                int vr = table.getVertex(CornerTable.previousCorner(a));
                table.setCorner(r, vr);
                table.setVertexCorner(vr, r);
                table.setCorner(l, table.getVertex(CornerTable.nextCorner(a)));
                stack.set(stack.getSize() - 1, corner);
                checkSplit = true;
            } else if (symbol == 1) {
                check(stack.getSize() > 0);
                int b = stack.get(stack.getSize() - 1);
                stack.removeLast();
                Integer moved = splitCorners.get(symbolId);
                if (moved != null)
                    stack.add(moved);
                check(stack.getSize() > 0);
                int a = stack.get(stack.getSize() - 1);
                check(a != b && table.getOppositeCorner(a) < 0 && table.getOppositeCorner(b) < 0);
                link(a, corner + 2);
                link(b, corner + 1);
                int p = table.getVertex(CornerTable.previousCorner(a));
                table.setCorner(corner, p);
                table.setCorner(corner + 1, table.getVertex(CornerTable.nextCorner(a)));
                int bPrev = table.getVertex(CornerTable.previousCorner(b));
                table.setCorner(corner + 2, bPrev);
                table.setVertexCorner(bPrev, corner + 2);
                int n = CornerTable.nextCorner(b);
                int vn = table.getVertex(n);
                parser.setRange(p, vn);
                table.setVertexCorner(p, table.getSwingCorner(vn));
                // Every corner in vn's chain is renamed to p; returning to the first corner means
                // a malformed cycle and fails as a format error.
                for (int first = n; n >= 0; ) {
                    table.setCorner(n, p);
                    n = table.getCornerVertex(n);
                    check(n != first);
                }
                // vn keeps its slot until the compaction pass below fills or drops it.
                table.unlinkVertex(vn);
                invalid.add(vn);
                stack.set(stack.getSize() - 1, corner);
            } else if (symbol == 7) {
                int v = table.addVertex();
                table.setCorner(corner, v);
                table.setCorner(corner + 1, table.addVertex());
                table.setCorner(corner + 2, table.addVertex());
                check(table.getVertexCount() <= maxVertices);
                table.setVertexCorner(v, corner);
                table.setVertexCorner(v + 1, corner + 1);
                table.setVertexCorner(v + 2, corner + 2);
                stack.add(corner);
                checkSplit = true;
            } else {
                throw new DataFormatException();
            }
            // The parser always learns the current top corner, whatever the symbol.
            parser.skipTo(stack.get(stack.getSize() - 1));
            if (checkSplit) {
                // Converts to the encoder's id. Example: numSymbols 10, symbolId 2 gives encoderId
                // 7; a split id 3 is stored under key 10 - 3 - 1 = 6, so symbol 1 at decoder id 6
                // pushes that corner.
                int encoderId = numSymbols - symbolId - 1;
                for (int i = 0; i < numOps; i++) {
                    if (opSource[i] != encoderId)
                        continue;
                    check(opSplit[i] >= 0);
                    int top = stack.get(stack.getSize() - 1);
                    splitCorners.put(numSymbols - opSplit[i] - 1,
                            opEdge[i] == 1 ? CornerTable.nextCorner(top) : CornerTable.previousCorner(top));
                }
            }
        }
        check(table.getVertexCount() <= maxVertices);
        // Each remaining open corner is popped; when the parser reports empty, a closing face is
        // added whose three corners face a and the two next free corners around its vertices.
        while (stack.getSize() > 0) {
            int a = stack.get(stack.getSize() - 1);
            stack.removeLast();
            if (parser.isEmpty()) {
                check(faces < numFaces);
                int vn = table.getVertex(CornerTable.nextCorner(a));
                int b = CornerTable.nextCorner(table.getSwingCorner(vn));
                int vx = table.getVertex(CornerTable.nextCorner(b));
                int c = CornerTable.nextCorner(table.getSwingCorner(vx));
                check(a != b && a != c && b != c && table.getOppositeCorner(a) < 0 && table.getOppositeCorner(b) < 0 && table.getOppositeCorner(c) < 0);
                int vp = table.getVertex(CornerTable.nextCorner(c));
                int corner = 3 * faces++;
                link(corner, a);
                link(corner + 1, b);
                link(corner + 2, c);
                table.setCorner(corner, vx);
                table.setCorner(corner + 1, vp);
                table.setCorner(corner + 2, vn);
                hole[vx] = hole[vp] = hole[vn] = false;
            }
        }
        // Symbols plus closing faces must produce exactly the declared face count.
        check(faces == numFaces);
        int vertexCount = table.getVertexCount();
        // Each merged vertex slot is refilled by the highest vertex that still has a corner;
        // unused tail vertices are trimmed first. Example: count 8, bad 3, vertex 7 live: vertex
        // 7's corners become 3 and the count drops to 7. If the live tail is already below bad,
        // nothing moves.
        for (int k = 0; k < invalid.getSize(); k++) {
            int bad = invalid.get(k);
            int src = vertexCount - 1;
            while (src >= 0 && table.getSwingCorner(src) < 0)
                src = --vertexCount - 1;
            if (src < bad)
                continue;
            int start = table.getSwingCorner(src);
            for (int c = start; c >= 0; ) {
                table.setCorner(c, bad);
                c = table.getCornerVertex(c);
                if (c == start)
                    break;
            }
            for (int c = table.getAdjacentCorner(start); c >= 0 && c != start; c = table.getAdjacentCorner(c))
                table.setCorner(c, bad);
            table.setVertexCorner(bad, start);
            table.unlinkVertex(src);
            // The hole flag moves with the vertex.
            hole[bad] = hole[src];
            hole[src] = false;
            vertexCount--;
        }

        // Seam flags of the further attributes, face by face.
        IntList[] seams = new IntList[numChannels];
        for (int i = 0; i < numChannels; i++)
            seams[i] = new IntList();
        if (numChannels > 0) {
            // Edges without an opposite are seams in every channel with no flag read; interior
            // edges read flags once, from the lower-numbered of their two faces.
            for (int c0 = 0; c0 < table.getCornerCount(); c0 += 3) {
                int[] tri = {c0, CornerTable.nextCorner(c0), CornerTable.previousCorner(c0)};
                for (int p = 0; p < 3; p++) {
                    int opp = table.getOppositeCorner(tri[p]);
                    if (opp < 0) {
                        for (int i = 0; i < numChannels; i++)
                            seams[i].add(tri[p]);
                        continue;
                    }
                    if (CornerTable.face(opp) < CornerTable.face(c0))
                        continue;
                    for (int i = 0; i < numChannels; i++)
                        if (parser.isSet(i))
                            seams[i].add(tri[p]);
                }
            }
        }
        // Ends the parser's reading and hands the root the reader that follows the connectivity
        // data.
        parser.advance();
        root.setSource(rest);

        channelTables = new ManifoldCornerTable[numChannels];
        channelStates = new TraversalState[numChannels];
        channelUsed = new boolean[numChannels];
        channelDecoder = new int[numChannels];
        for (int i = 0; i < numChannels; i++) {
            // Each channel copies the base table and splits it along its seam corners; its state
            // maps corners, and the channel stays unbound until removeAt().
            channelTables[i] = new ManifoldCornerTable(table);
            for (int k = 0; k < seams[i].getSize(); k++)
                channelTables[i].markBoundary(seams[i].get(k));
            channelTables[i].build(null, null);
            channelStates[i] = new TraversalState();
            channelStates[i].indexMap = new int[table.getCornerCount()];
            channelUsed[i] = true;
            channelDecoder[i] = -1;
        }
        fallback.indexMap = new int[table.getVertexCount()];

        DracoMesh mesh = root.getDataNode();
        mesh.setFaceCount(numFaces);
        int[] face = new int[3];
        // Without further attributes, vertex ids are the point ids and the compacted vertex count
        // is the point count.
        if (numChannels == 0) {
            for (int f = 0; f < numFaces; f++) {
                for (int c = 0; c < 3; c++)
                    face[c] = table.getVertex(3 * f + c);
                mesh.setFace(f, face);
            }
            root.getStream().setCount(vertexCount);
            return;
        }
        // One point per run of corners around a vertex that no attribute seam splits.
        int[] cornerToPoint = new int[table.getCornerCount()];
        int points = 0;
        // For interior vertices the fan is circular, so the walk starts at the first corner where
        // some channel changes vertex, keeping a run from wrapping across a seam. Example: channel
        // vertices A,A,B,B,A around c0..c4 start at c2, giving two points: c2,c3 and c4,c0,c1.
        for (int v = 0; v < table.getVertexCount(); v++) {
            int c = table.getSwingCorner(v);
            if (c < 0)
                continue;
            int first = c;
            if (!hole[v]) {
                for (int i = 0; i < numChannels && first == c; i++) {
                    int vert = channelTables[i].getVertex(c);
                    for (int act = table.getAdjacentCorner(c); act != c; act = table.getAdjacentCorner(act)) {
                        // An interior fan must close, so a missing adjacent corner is a format
                        // error.
                        check(act >= 0);
                        if (channelTables[i].getVertex(act) != vert) {
                            first = act;
                            break;
                        }
                    }
                }
            }
            c = first;
            cornerToPoint[c] = points++;
            int prev = c;
            for (c = table.getAdjacentCorner(c); c >= 0 && c != first; c = table.getAdjacentCorner(c)) {
                boolean seam = false;
                for (int i = 0; i < numChannels && !seam; i++)
                    seam = channelTables[i].getVertex(c) != channelTables[i].getVertex(prev);
                // A new point starts whenever any channel's vertex differs from the previous
                // corner's.
                cornerToPoint[c] = seam ? points++ : cornerToPoint[prev];
                prev = c;
            }
        }
        // Faces reference points, not vertices, so corners split by a seam get distinct indices.
        for (int f = 0; f < numFaces; f++) {
            for (int c = 0; c < 3; c++)
                face[c] = cornerToPoint[3 * f + c];
            mesh.setFace(f, face);
        }
        root.getStream().setCount(points);
    }
}
