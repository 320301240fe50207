package com.aspose.threed;

import java.util.ArrayList;
import java.util.HashMap;

//<summary>
//Class supports w3dmesh traverse (for creating C (Corner List) and E (Entry Stream) records)
//</summary>
final class MeshStripper implements MutableElementAccessor
{
    //<summary>
    // Source being encoded (mesh, options and output writer).
    //</summary>
    private DracoEdgebreakerMeshEncoder bind;

    //<summary>
    // Associated Polygon mesh.
    //</summary>
    private DracoMesh polygons;

    //<summary>
    // Associated corner table.
    //</summary>
    private CornerTable halfEdges;

    //<summary>
    // Traversal stack of corners.
    //</summary>
    private IntList stack;

    //<summary>
    // Visited flag per face.
    //</summary>
    private ArrayList<Boolean> visited;

    //<summary>
    // Traversal state used when no attribute channel matches.
    //</summary>
    private TraversalState fallback;


    //<summary>
    // Corner order list (C-records).
    //</summary>
    private IntList sequence;

    // Scratch workspace
    private boolean[] usedVertex;
    /**
     * Gets a 1 for every interior seed face. clear() empties it.
     */
    private IntList work;

    /**
     * Built by addOperation. The records are written after the symbols, in step order.
     */
    private ArrayList<ByteRecord> operations;
    /**
     * Maps a split face to the step at which it was split. addOperation only records faces found
     * here.
     */
    private HashMap<Integer, Integer> indexMap;
    /**
     * One flag per boundary loop, indexed by the loop number stored in componentOf.
     */
    private ArrayList<Boolean> componentUsed;
    /**
     * Boundary loop number per vertex, or -1 for a vertex on no boundary loop.
     */
    private int[] componentOf;
    private ArrayList<IntStruct> markers;
    /**
     * Index of the face being processed. It is reset to -1 so the first face gets step 0, and it
     * only grows, which keeps operations in step order.
     */
    private int step;
    /**
     * Number of split symbols emitted. It is written right after the symbol count.
     */
    private int splitCount;
    /**
     * One slot per attribute beyond the first. It stays null until clear() runs, so getItem,
     * getEntry, removeAt and select index it only after that.
     */
    private ChannelState[] channels;
    private byte defaultType;
    /**
     * Holds channel positions queued by removeAt, -1 when the attribute has no slot. select reads
     * them back by queue index.
     */
    private IntList pending;
    //<summary>
    // Receives entropy encoding output.
    //</summary>
    private ParseHandler encoder;

    /**
     * Per-attribute traversal data. channelIndex stays -1 for a slot that no attribute was
     * assigned to.
     */
    static final class ChannelState
    {
        //<summary>
        // Attribute index (-1 for faces).
        //</summary>
        public int channelIndex = -1;

        //<summary>
        // Channel-specific corner table view.
        //</summary>
        public ManifoldCornerTable channelData;

        //<summary>
        // True if corner table is valid (not merged away).
        //</summary>
        public boolean enabled = true;

        //<summary>
        // Traversal state of the channel.
        //</summary>
        public TraversalState runs;

        //<summary>
        // Encoding type written for the channel.
        //</summary>
        public byte type;

        /**
         * runs is created up front, so getEntry returns a non-null state for any matched channel.
         */
        public ChannelState()
        {
            this.runs = new TraversalState();
        }
    }

    //<summary>
    // Encodes one faces group starting at the given corner.
    //</summary>
    //<param name="seed">the start corner.</param>
    private void traverse(int seed)
    {
        // Add seed corner to stack.
        this.stack.clear();
        this.stack.add(seed);
        // Caps one inner walk at the face count. If the cap is hit, the outer loop re-examines the
        // stack top and pops it once its face is visited.
        int stackLimit = this.polygons.getFaceCount();
        while (this.stack.getSize() > 0)
        {
            // Get the corner of the face we are going to process.
            int C = this.stack.get(this.stack.getSize() - 1);
            // Corners pushed for missing neighbours are -1, and a face can be pushed from both
            // sides. Both cases are popped without output.
            if (C < 0 || visited.get(CornerTable.face(C)))
            {
                // Already processed faces may be on the stack, ignore them.
                this.stack.removeAt(this.stack.getSize() - 1);
                continue;
            }
            // Walk from face to face, at most face count steps.
            for (int i = 0; i < stackLimit; ++i)
            {
                // Counts faces across all seeds of one clear() call, not per traverse call.
                ++this.step;
                int f = CornerTable.face(C);
                this.visited.set(f, true);
                // Corners go in here in processing order. clear() reverses them afterwards.
                this.sequence.add(C);
                // Report the processed corner to the encoder.
                encoder.endEntity(C);

                int corner = C;
                // Get vertex of C and deal with it's traversal.
                int v = this.halfEdges.getVertex(corner);
                // True when clear() gave v a loop number, i.e. v lies on a boundary loop.
                boolean onBoundary = this.componentOf[v] != -1;
                if (!usedVertex[v])
                {
                    // First visit of this vertex.
                    usedVertex[v] = true;
                    // An interior vertex seen for the first time emits symbol 0. The walk then
                    // moves across the edge opposite the next corner, without checking the
                    // neighbours.
                    if (!onBoundary)
                    {
                        this.encoder.beginEntity(0);

                        C = this.neighbor(C);
                        continue; // Initiate new C to process.
                    }
                }

                // neighbor(C) is the opposite of next(C), so opp and nextOpp are the same corner.
                // oppVertex and deg both name the right-hand face, and faceIdx names the left-hand
                // face.
                int opp = this.neighbor(C);
                int prevC = CornerTable.previousCorner(C);
                int prevOpp = this.halfEdges.getOppositeCorner(prevC); // A
                int oppVertex = CornerTable.face(opp);         // B
                int faceIdx = CornerTable.face(prevOpp);         // C
                int nextC = CornerTable.nextCorner(C);
                int nextOpp = this.halfEdges.getOppositeCorner(nextC); // D
                int deg = (nextOpp != -1) ? CornerTable.face(nextOpp) : -1;
                // boundary means the left face (across previous(C)) is missing or visited.
                // oppVisited means the same for the right face.
                boolean boundary = this.isBoundary(C);
                boolean oppVisited = nextOpp == -1 || this.visited.get(deg);

                // The face opposite the next corner is missing or already visited.
                if (oppVisited)
                {
                    // A visited right face that was a split point records a tag-1 link back to its
                    // split step.
                    if (oppVertex != -1)
                        addOperation(this.step, (byte) 1, oppVertex);
                    if (boundary)
                    {
                        // The left face records a tag-0 link in the same way.
                        if (faceIdx != -1)
                            addOperation(this.step, (byte) 0, faceIdx);
                        this.encoder.beginEntity(7);             // Both neighbours are done.
                        // Both sides are closed, so this branch ends. Its corner is popped and the
                        // outer loop resumes the next pending corner.
                        this.stack.removeAt(this.stack.getSize() - 1);         // Pop the finished branch.
                        break;
                    }
                    else
                    {
                        // Only the left face is open: emit symbol 5 and continue there without
                        // touching the stack.
                        this.encoder.beginEntity(5);           // Continue with the left neighbour.
                        C = prevOpp;
                        continue;
                    }
                }
                else
                {
                    // Only the right face is open: emit symbol 3 and continue there.
                    if (boundary)
                    {
                        if (faceIdx != -1)
                            addOperation(this.step, (byte) 0, faceIdx);
                        this.encoder.beginEntity(3);             // Continue with the right neighbour.
                        C = opp;
                        continue; // Init new C to process.
                    }
                    else
                    {
                        // Both neighbours are open: split the traversal.
                        this.encoder.beginEntity(1);
                        // Both faces are open: emit symbol 1 and count a split.
                        ++this.splitCount;
                        if (onBoundary)
                        {
                            // The vertex lies on a boundary component not yet marked as used.
                            int l = this.componentOf[v];
                            // The first split touching a boundary loop marks all of that loop's
                            // vertices used and records the step. Later splits on the same loop
                            // skip this.
                            if (!this.componentUsed.get(l))
                            {
                                // Passes false because the vertex of C was already marked when
                                // first visited.
                                this.markComponent(C, false);
                                this.markers.add(new IntStruct(this.step));
                            }
                        }
                        // Records this face's step so faces reached later from either branch can
                        // link back to it.
                        this.indexMap.put(f, this.step);

                        // Continue with the left neighbour later, the right one first.
                        this.stack.set(this.stack.getSize() - 1, prevOpp);
                        // The top now holds prevOpp. Pushing opp makes the right branch run next
                        // and the left one after it; either may be -1, which the outer loop pops.
                        this.stack.add(opp);
                        break;
                    }
                }
            }
        }
    }

    //<summary>
    //Marks the boundary component reached through corner c as used without modifying the stack.
    //</summary>
    //<param name="c">corner</param>
    //<param name="markFaceVertex">when this flag is true, the vertex of c is marked as used.</param>
    //<returns>Number of vertices marked as used</returns>
    private int markComponent(int c, boolean markFaceVertex)
    {
        // Walk around the vertex until a corner without opposite is reached.
        int next = CornerTable.previousCorner(c);
        // The swing stops only at a corner with no opposite, so c's vertex must lie on a boundary
        // loop.
        while (this.halfEdges.getOppositeCorner(next) != -1)
        {
            next = CornerTable.nextCorner(this.halfEdges.getOppositeCorner(next));
        }

        int newVertCount = 0; // "Marked" here means marked as used for the encoder.
        int firstV = this.halfEdges.getVertex(c);
        if (markFaceVertex)
        {
            this.usedVertex[firstV] = true;
            ++newVertCount;
        }
        // componentOf[firstV] must not be -1, since ArrayList.set throws for a negative index.
        this.componentUsed.set(this.componentOf[firstV], true);
        // Follow the boundary until the first vertex is reached again.
        int nextV = this.halfEdges.getVertex(CornerTable.previousCorner(next));
        // Each loop vertex other than firstV is marked and counted. A loop of 5 vertices with
        // markFaceVertex true returns 5.
        while (nextV != firstV)
        {
            this.usedVertex[nextV] = true; // Mark as used for the encoder.
            ++newVertCount;
            // Step along the boundary: move to the next corner, then swing until the next border
            // edge.
            next = CornerTable.nextCorner(next);
            while (this.halfEdges.getOppositeCorner(next) != -1)
            {
                next = CornerTable.nextCorner(this.halfEdges.getOppositeCorner(next));
            }
            nextV = this.halfEdges.getVertex(CornerTable.previousCorner(next));
        }
        return newVertCount;
    }

    //<summary>
    // Returns the corner opposite to the next corner of c.
    //</summary>
    //<param name="c">corner</param>
    //<returns>the opposite corner, or -1 if it does not exist.</returns>
    private int neighbor(int c)
    {
        int next = CornerTable.nextCorner(c);
        return this.halfEdges.getOppositeCorner(next);
    }

    //<summary>
    //Checks the face opposite to the previous corner of C.
    //</summary>
    //<param name="C">Corner.</param>
    //<returns>True if that face does not exist or is already visited.</returns>
    private boolean isBoundary(int C)
    {
        // A missing face counts as visited, so mesh borders are treated like faces already
        // encoded.
        int n = CornerTable.previousCorner(C);
        int oppC = this.halfEdges.getOppositeCorner(n);

        if (oppC != -1)
        {
            int f = CornerTable.face(oppC);
            return this.visited.get(f);
        }
        return true;
    }

    /**
     * Returns the split step recorded for a face, or -1 when the face was never split. A stored
     * null reads as 0.
     */
    private int lookupIndex(int key)
    {
        Integer[] result = new Integer[1];

        if (FileExtensions.tryGetValue(this.indexMap, key, result))
        {
            return result[0] == null ? 0 : result[0];
        }
        else
        {
            return -1;
        }
    }

    /**
     * Links the split step of face to step dest. Does nothing when face was never split.
     */
    private void addOperation(int dest, byte tag, int face)
    {
        int src = this.lookupIndex(face);
        if (src == -1)
            return;
        ByteRecord op = new ByteRecord();
        op.first = src;
        op.second = dest;
        op.tag = tag;
        this.operations.add(op);
    }

    //<summary>
    //Constructor.
    //</summary>
    //<param name="encoder">the encoder.</param>
    public MeshStripper(ParseHandler encoder)
    {
        this.stack = new IntList();

        this.visited = new ArrayList<Boolean>();

        this.fallback = new TraversalState();
        this.sequence = new IntList();
        this.work = new IntList();
        this.operations = new ArrayList<ByteRecord>();
        this.indexMap = new HashMap<Integer, Integer>();
        this.componentUsed = new ArrayList<Boolean>();
        this.markers = new ArrayList<IntStruct>();

        this.channels = null;
        this.pending = new IntList();
        this.step = -1;
        this.encoder = encoder;
    }

    //<summary>
    //Attach ElementAccessor to writer.
    //</summary>
    //<param name="source">writer reference.</param>
    public final void attach(DracoEdgebreakerMeshEncoder source)
    {
        // Only records the source. The corner table and channels are built in clear().
        this.bind = source;
        this.polygons = source.getPolygons();
        this.pending.clear();
    }

    //<summary>
    //Get ElementAccessor corner table associated with AttributeId.
    //</summary>
    //<param name="attributeId">attribute id (-1 for faces).</param>
    //<returns>corner table.</returns>
    public final ManifoldCornerTable getItem(int attributeId)
    {
        // Returns null both for a disabled channel and for an id that has no channel.
        for (int i = 0; i < this.channels.length; ++i)
        {
            if (this.channels[i].channelIndex == attributeId)
            {
                if (this.channels[i].enabled)
                {
                    return this.channels[i].channelData;
                }
                else
                {
                    return null;
                }
            }
        }
        return null;
    }

    //<summary>
    //Get the state for the channel
    //</summary>
    //<param name="channelIndex">attribute id (-1 for faces).</param>
    //<returns>the channel state, or the fallback state if no channel matches.</returns>
    public final TraversalState getEntry(int channelIndex)
    {
        // Returns the shared fallback state when no slot's channelIndex equals the argument.
        for (int i = 0; i < this.channels.length; ++i)
        {
            if (this.channels[i].channelIndex == channelIndex)
            {
                return this.channels[i].runs;
            }
        }
        return this.fallback;
    }

    //<summary>
    //Creates the traversal for the given attribute and registers it with the source.
    //</summary>
    //<param name="channelIndex">attribute id (-1 for faces).</param>
    public final void removeAt(int channelIndex) throws DataFormatException
    {
        int numComponents = this.bind.getPolygons().getComponentCount(channelIndex);
        PointAttribute source = this.bind.getScene().getAttribute(channelIndex);

        // Find the position of the channel in the this.channels array.
        int channel = -1;
        // channel stays -1 when no slot holds this attribute.
        for (int i = 0; i < this.channels.length; ++i)
        {
            if (this.channels[i].channelIndex == channelIndex)
            {
                channel = i;
                break;
            }
        }

        CornerIndexWriter W;
        // Uses the shared corner table for the position attribute, one with no corner tables,
        // or has exactly one whose cornerMarked() holds. select must make the same choice.
        if (source.getAttributeType() == 0 || numComponents == 0 || numComponents == 1 && this.channels[channel].channelData.cornerMarked())
        {
            TraversalState E;
            if (source.getAttributeType() == 0)
            {
                // The position attribute uses the shared fallback state.
                E = this.fallback;
            }
            else
            {
                E = this.channels[channel].runs;
                // The channel's own table is not used, so from now on getItem returns null for it.
                this.channels[channel].enabled = false;
            }
            bind.getOptions();
            // Regular mesh.
            W = new CornerIndexWriter<CornerTable>(polygons, E);
            CornerIndexer c = new CornerIndexer<CornerTable>(this.halfEdges, polygons, W, E);
            MeshRegionGrower G = new MeshRegionGrower(this.halfEdges, c);
            // Both writer kinds read the same corner sequence built in clear().
            W.setCornerList(this.sequence);
            W.setCornerTable(G);
        }
        else
        {
            // Traverse the attribute's own corner table.
            W = new CornerIndexWriter<ManifoldCornerTable>(this.polygons, this.channels[channel].runs);
            CornerIndexer c = new CornerIndexer<ManifoldCornerTable>(this.channels[channel].channelData, this.polygons, W, this.channels[channel].runs);
            W.setCornerList(this.sequence);
            W.setCornerTable(new ManifoldWalker<CornerIndexer>(this.channels[channel].channelData, c));
        }
        if (channel == -1)
        {
            this.defaultType = 0;
        }
        else
        {
            this.channels[channel].type = 0;
        }


        // Add this channel to the pending queue.
        SequentialAttributesEncoder attributesEncoder = new SequentialAttributesEncoder(W, channelIndex);
        // The channel position is queued, not the attribute id. select writes it as the first
        // header byte.
        this.pending.add(channel);
        bind.addAttributesEncoder(attributesEncoder);
    }

    //<summary>
    //Writes the header bytes of a pending channel.
    //</summary>
    //<param name="channel">index into the pending queue.</param>
    public final void select(int channel)
    {
        // A pending value of -1 is written as the byte 0xFF.
        this.bind.getWriter().writeByte((byte) this.pending.get(channel));
        int numCornerTables = 0;
        byte type;
        // For a negative position numCornerTables stays 0, so the check below short-circuits and
        // never indexes channels with -1.
        if (this.pending.get(channel) >= 0)
        {
            int channelId = this.channels[this.pending.get(channel)].channelIndex;
            numCornerTables = this.bind.getPolygons().getComponentCount(channelId);
            type = this.channels[this.pending.get(channel)].type;
        }
        else
            type = this.defaultType;

        // Must match the choice made in removeAt, so the reader uses the same kind of corner
        // table.
        if (numCornerTables == 0 || numCornerTables == 1 && this.channels[this.pending.get(channel)].channelData.cornerMarked())
        {
            // Mark regular mesh encoding.
            this.bind.getWriter().writeByte((byte) 0);
        }
        else
        {
            // Mark managed corner table encoding.
            this.bind.getWriter().writeByte((byte) 1);
        }
        this.bind.getWriter().writeByte(type);
    }

    //<summary>
    //Encoding end: dumps output vectors and saves mesh buffers.
    //</summary>
    public final void clear() throws DataFormatException
    {
        // Build the corner table from the face indices (or from the position attribute values).
        Int2D O;
        // Output order: vertex and face counts, channel count, seed flags, symbols and attribute
        // flags, operations, then the encoder's bits.
        CornerTable place = null;
        // The manifold option builds the table from point indices. Otherwise it builds from
        // getNamedAttribute(0) values, so points sharing one value share one vertex.
        if (this.bind.getOptions().isManifold())
        {
            DracoMesh m = this.polygons;
            Int2D ind = new Int2D(m.getFaceCount(), 3);
            OffsetIndex buf = OffsetIndex.wrap(new int[3]);

            int f;
            for (f = 0; f < m.getFaceCount(); ++f)
            {
                m.writeFaceTo(f, buf);
                int j;
                for (j = 0; j < 3; ++j)
                    ind.set(f, j, buf.getAt(j));
            }
            O = ind;
            CornerTable C = new CornerTable();
            place = C;
            place.build(O);
        }
        else
        {
            PointAttribute att;
            DracoMesh m = this.polygons;
            att = m.findFirstAttribute(0);
            // With no such attribute the table stays null, and the check below throws.
            if (att == null)
            {
                O = null;
                place = null;
            }
            else
            {
                Int2D ind = new Int2D(m.getFaceCount(), 3);
                OffsetIndex buf = OffsetIndex.wrap(new int[3]);

                int f;
                for (f = 0; f < m.getFaceCount(); ++f)
                {
                    m.writeFaceTo(f, buf);
                    int j;
                    for (j = 0; j < 3; ++j)
                        ind.set(f, j, att.mappedIndex(buf.getAt(j)));
                }
                O = ind;
                CornerTable C = new CornerTable();
                place = C;
                place.build(O);
            }
        }

        this.halfEdges = place;
        int nE;
        int nF;

        // Throws when there is no table or when every face is degenerate.
        if (this.halfEdges == null || this.halfEdges.getFaceCount() == this.halfEdges.getDegenerateCount())
        {
            throw new DataFormatException();
        }

        // Must come before encoder.begin(), which reads the mesh through this listener.
        this.encoder.setListener(this);

        // Encoder sequencing: write element counts.
        nE = this.halfEdges.getVertexCount() - this.halfEdges.getHoleCount();
        DracoHeader.writeVarInt(nE, this.bind.getWriter()); // Vertex count.
        nF = this.halfEdges.getFaceCount() - this.halfEdges.getDegenerateCount();
        DracoHeader.writeVarInt(nF, this.bind.getWriter()); // Face count (without degenerate faces).
        // Resize the visited buffer to the face count and reset it to "false" values.
        ArrayList<Boolean> visited = this.visited;
        // visited is reused across calls. It is trimmed or extended to the face count and fully
        // reset to false.
        int toFace = this.polygons.getFaceCount();
        while (visited.size() > toFace)
        {
            visited.remove(visited.size() - 1);
        }
        for (int vup = 0; vup < visited.size(); ++vup)
            visited.set(vup, false);
        while (visited.size() < toFace)
        {
            visited.add(false);
        }

        DracoHeader.fillMinusOne(fallback.indexMap = new int[this.halfEdges.getVertexCount()], -1);
        this.fallback.queue.clear();
        // Capacity is three corners per face.
        this.fallback.queue.setCapacity(this.halfEdges.getFaceCount() * 3);
        int f;

        // Initialize the used_vertex buffer to all "false" values.
        this.usedVertex = new boolean[this.halfEdges.getVertexCount()];

        this.work.clear();
        this.step = -1;
        this.splitCount = 0;

        this.operations.clear();
        this.indexMap.clear();
        this.componentUsed.clear();
        // Entries stay -1 until the loop pass below assigns a loop number.
        DracoHeader.fillMinusOne(this.componentOf = new int[this.halfEdges.getVertexCount()], -1);
        this.markers.clear();
        this.sequence.clear();
        this.sequence.setCapacity(this.halfEdges.getFaceCount());

        this.fallback.nextIndex = 0;

        // Assign a component index to every vertex on a boundary loop.
        int numCorners = this.halfEdges.getCornerCount();
        // Every border corner starts a loop walk unless its vertex is already numbered, so each
        // boundary loop gets one number. Degenerate faces are ignored.
        for (int e = 0; e < numCorners; ++e)
        {
            if (this.halfEdges.isDegenerate(CornerTable.face(e)) || this.halfEdges.getOppositeCorner(e) != -1)
                continue; // Process only border edges (with no opposite face).

            int v = this.halfEdges.getVertex(CornerTable.nextCorner(e));
            if (this.componentOf[v] != -1)
                continue; // The loop is already assigned.

            int l = this.componentUsed.size();
            this.componentUsed.add(false);

            // Walk along the boundary loop.
            int C;
            // Steps to the next corner and swings to the next border edge, numbering vertices
            // until reaching one already numbered.
            for (C = e; this.componentOf[v] == -1; v = this.halfEdges.getVertex(CornerTable.nextCorner(C)))
            {
                this.componentOf[v] = l;
                C = CornerTable.nextCorner(C);
                while (this.halfEdges.getOppositeCorner(C) != -1)
                {
                    C = CornerTable.nextCorner(this.halfEdges.getOppositeCorner(C));
                }
            }
        }

        int attributeCount = this.polygons.getAttributeCount();
        // One slot per attribute beyond the first. An empty attribute list gives a negative size
        // and throws.
        this.channels = new ChannelState[attributeCount - 1];
        for (int ch = 0; ch < this.channels.length; ++ch)
            this.channels[ch] = new ChannelState();

        if (attributeCount != 1)
        {
            int bandIndex = 0;
            for (int ch = 0; ch < attributeCount; ++ch)
            {
                PointAttribute a = this.polygons.getAttribute(ch);
                // The position attribute gets no slot. The others fill slots in attribute
                // order.
                if (a.getAttributeType() == 0)
                    continue;

                this.channels[bandIndex].channelIndex = ch;
                this.channels[bandIndex].runs.queue.clear();
                this.channels[bandIndex].runs.queue.setCapacity(this.halfEdges.getCornerCount());
                DracoHeader.fillMinusOne(this.channels[bandIndex].runs.indexMap = new int[this.halfEdges.getCornerCount()], -1);
                this.channels[bandIndex].runs.nextIndex = 0;
                this.channels[bandIndex].channelData = new ManifoldCornerTable(this.polygons, this.halfEdges, a);
                bandIndex++;
            }
        }

        // The channel count is written as a single byte.
        this.bind.getWriter().writeByte((byte) this.channels.length);

        int caret = 0;
        // This is the corner count: caret walks corners and f = face(caret), so each face is met
        // up to three times. 4 faces give 12 corners.
        int numFaces = this.halfEdges.getCornerCount();
        //Encoder sequencing: writing entry stream.

        encoder.begin();

        IntList opposites = new IntList();

        while (caret < numFaces)
        {
            // Select next valid initial face (i.e. not processed and not degenerate).

            int ci = caret;
            f = CornerTable.face(caret);
            caret++;
            if (this.visited.get(f) || this.halfEdges.isDegenerate(f))
                continue; // Invalid seed face.

            boolean chosenFace;
            {
                // Find the start corner: the face is an interior face unless one of its
                // corners has no opposite or its vertex lies on a boundary loop.
                ci = 3 * f;
                // A face is an interior seed only if all three corners have an opposite and none
                // of their vertices lies on a boundary loop. Otherwise ci ends at the start
                // corner.
                boolean gotNext = false;

                int ces;

                for (int j = 0; j < 3 && !gotNext; ++j)
                {
                    if (this.halfEdges.getOppositeCorner(ci) == -1)
                        gotNext = true; // No opposite edge.
                    else
                    {
                        int vj = this.halfEdges.getVertex(ci);
                        if (this.componentOf[vj] == -1)
                            ci = CornerTable.nextCorner(ci);
                        else
                        {
                            // The vertex is on a boundary: swing around it to the last corner.
                            for (ces = ci; ces >= 0; ces = this.halfEdges.getAdjacentCorner(ces))
                                ci = ces;

                            // After the swing ci is the last corner around the boundary vertex, so
                            // the start corner is previous(ci).
                            ci = CornerTable.previousCorner(ci);
                            gotNext = true;
                        }
                    }
                }

                chosenFace = !gotNext;
            }

            int cj = ci;
            // One flag per seed face tells the reader whether the seed is interior.
            this.encoder.setEnabled(chosenFace);

            if (chosenFace)
            {
                int v0 = this.halfEdges.getVertex(cj);
                int v1 = this.halfEdges.getVertex(CornerTable.nextCorner(cj));
                int v2 = this.halfEdges.getVertex(CornerTable.previousCorner(cj));

                // An interior seed marks its three vertices used without emitting symbols for
                // them.
                this.usedVertex[v0] = true;
                this.usedVertex[v1] = true;
                this.usedVertex[v2] = true;

                this.work.add(1);

                this.visited.set(f, true);

                // traverse never adds the seed face to sequence. Its corner is kept apart and
                // appended after sorting.
                opposites.add(CornerTable.nextCorner(cj));
                int ocj = this.halfEdges.getOppositeCorner(CornerTable.nextCorner(cj));
                int oppFace = CornerTable.face(ocj);
                // Walks from the face across next(cj) only if that face exists and is unvisited.
                if (oppFace != -1 && !this.visited.get(oppFace))
                {
                    this.traverse(ocj);
                }
            }
            else
            {
                // A boundary seed first marks its whole loop used, including the vertex of
                // next(cj), then traverses from cj.
                this.markComponent(CornerTable.nextCorner(cj), true);
                this.traverse(cj);
            }
        }
        // Reversed (IntList.sort reverses). The seed corners follow in seed order.
        this.sequence.sort();
        this.sequence.addAll(opposites); // Append the corners of the initial faces.
        if (this.channels.length > 0)
        {
            for (int vj = 0; vj < this.visited.size(); ++vj)
                this.visited.set(vj, false);

            // Export attribute flags by using the corner table walk again
            for (int i = 0; i < this.sequence.getSize(); ++i)
            {
                int cornerId = this.sequence.get(i);
                int[] triCorners = new int[]{cornerId, CornerTable.nextCorner(cornerId), CornerTable.previousCorner(cornerId)};


                int faceId = CornerTable.face(cornerId);
                this.visited.set(faceId, true);

                // Each edge to a face not yet reached in sequence order writes one flag per
                // channel. An interior edge is flagged once, from the earlier of its two faces.
                for (int p = 0; p < 3; ++p)
                {
                    int oppCorn = this.halfEdges.getOppositeCorner(triCorners[p]);

                    if (oppCorn < 0)
                        continue;
                    int oppFace = CornerTable.face(oppCorn);
                    if (this.visited.get(oppFace))
                        continue;

                    // Slot ch maps to setFlag(ch). Both arrays have attributeCount - 1 entries.
                    for (int ch = 0; ch < this.channels.length; ++ch)
                    {
                        if (this.channels[ch].channelData.isCornerMarked(triCorners[p]))
                            this.encoder.setFlag(ch, true);
                        else
                            this.encoder.setFlag(ch, false);
                    }
                }
            }
        }

        // Writes the buffered symbols and flag segments into the encoder's writer.
        encoder.end();
        // Symbol count and split count.
        DracoHeader.writeVarInt(encoder.getDepth(), this.bind.getWriter());
        DracoHeader.writeVarInt(this.splitCount, this.bind.getWriter());
        // Recorded operations: step deltas and source distances, then one tag bit each.
        int operationCount = this.operations.size();
        DracoHeader.writeVarInt(operationCount, this.bind.getWriter());
        if (operationCount > 0)
        {
            // Each operation writes the step delta from the previous one and the distance back to
            // its source. Ops (2→5) and (1→9) write 5, 3, then 4, 8; deltas never go negative
            // because steps only grow.
            int lastStep = 0;
            for (int oi = 0; oi < operationCount; ++oi)
            {
                ByteRecord o = this.operations.get(oi);
                DracoHeader.writeVarInt(o.second - lastStep, this.bind.getWriter());  // delta to previous step
                DracoHeader.writeVarInt(o.second - o.first, this.bind.getWriter());  // distance to source step
                lastStep = o.second;
            }
            this.bind.getWriter().startBitEncoding(operationCount, false);
            // One bit per operation holds its tag: 0 for a left face, 1 for a right face.
            for (int oi = 0; oi < operationCount; ++oi)
                this.bind.getWriter().writeBits(1, 255 & this.operations.get(oi).tag);
            this.bind.getWriter().endBitEncoding();
        }
        // The encoder's buffered bits go last.
        this.bind.getWriter().writeBytes(encoder.getCursor().getBuffer(), encoder.getCursor().size());

    }

    public final CornerTable getContext()
    {
        return this.halfEdges;
    }

    public final DracoEdgebreakerMeshEncoder getSource()
    {
        return bind;
    }
}
