/*
 * Builds and navigates a corner table for a triangle mesh. `corners` holds the vertex of each
 * corner, three per face, and `opposites` links each corner to the corner facing it across the
 * shared edge, or holds -1. `build` fills both arrays from a face array and pairs edges through
 * per-vertex buckets, skipping degenerate faces. It then swings around each vertex to choose one
 * stored corner for it, and gives a fresh vertex index to each extra fan at a vertex shared by
 * separate fans. The navigation methods read these arrays, so `build`, or `init` plus the setters,
 * must run before any query.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.Arrays;

final class CornerTable extends CornerTableBase
{
    // References to opposite corner.
    private int[] opposites;
    /**
     * One stored corner per vertex index, -1 when the vertex has none; it grows when `build`
     * splits a vertex or `addVertex` runs.
     */
    private IntList vertexCorners;
    /**
     * Vertex id of each corner; face f owns corners 3f, 3f+1 and 3f+2.
     */
    private int[] corners;
    /**
     * Number of faces `build` skipped because two of their three vertices are equal.
     */
    private int degenerateCount;
    /**
     * Number of vertex indices, up to the final count in `build`, that no corner of a
     * non-degenerate face reached.
     */
    private int holeCount;
    /**
     * Original index of each vertex split off in `build`, one entry per added vertex.
     */
    private IntList removedVertices;
    private ParserHolder walker;
    
    
    /// <summary>
    /// Edge entry used while pairing opposite corners.
    /// </summary>
    static final class IntPair implements Struct, Serializable
    {
        /**
         * Other endpoint of the stored edge; a negative value marks an empty bucket slot.
         */
        public int first;
        /**
         * Corner that faces the stored edge.
         */
        public int second;
        final static long serialVersionUID = -614887494l;
        
        
        // The arguments are ignored; both fields start at -1.
        public IntPair(int first, int second)
        {
            this.first = -1;
            this.second = -1;
        }
        
        public IntPair()
        {
        }
        
        private IntPair(IntPair another)
        {
            this.first = another.first;
            this.second = another.second;
        }
        
        @Override
        public final int hashCode()
        {
            HashBuilder hashBuilder =new HashBuilder();
            hashBuilder.append(this.first);
            hashBuilder.append(this.second);
            
            return hashBuilder.hashCode();
        }
        
        @Override
        public final boolean equals(Object o )
        {
            if ( ! ( o instanceof IntPair ) ) return false;
            
            IntPair that = (IntPair) o;
            
            if ( this.first != that.first )
            {
                return false;
            }
            
            if ( this.second != that.second )
            {
                return false;
            }
            
            return true;
        }
        
        @Override
        public final Object clone() {
            return new IntPair(this);
        }
        
        @Override
        public final void copyFrom(Object other )
        {
            IntPair another = (IntPair)other;
            // A null argument leaves both fields unchanged; an object of another type fails in the
            // cast above.
            if ( another == null ) return;
            
            this.first = another.first;
            
            this.second = another.second;
        }
        
    }

    /**
    Initializes a new instance of the CornerTable class.
    */
    public CornerTable()
    {
        try
        {
            this.vertexCorners = new IntList();
            this.removedVertices = new IntList();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
        this.walker = new ParserHolder(this);
    }
    
    
    /**
    build a corner table from <i> faces </i>
    @param faces faces to build.
    */
    
    public final void build(Int2D faces )
    {
        int[] buffer = new int[1];
        
        int faceCount = faces.getLength(0);
        // Each face is a triangle, so the corner count is three times the face count, and face
        // vertices are copied in their given order.
        this.corners = new int[faceCount * 3];
        for(int f = 0 ; f < faceCount; ++f)
        {
            for(int i = 0 ; i < 3; ++i)
            {
                int c = firstCorner(f);
                this.corners[c + i] = faces.get(f, i);
            }
        }
        
        // Every corner starts unpaired; corners on boundary edges and in skipped faces keep -1.
        this.opposites = new int[this.corners.length];
        
        for(int i = 0 ; i < this.opposites.length; ++i)
        {
            this.opposites[i] = -1;
        }
        IntList cornersPerVertex = new IntList();
        cornersPerVertex.setCapacity(this.corners.length);
        //initialized with 0;
        
        
        for(int i = 0 ; i < this.corners.length; ++i)
        {
            int v = this.getVertex(i);
            // The count table grows on demand, so vertex ids must be non-negative but need not be
            // known in advance.
            if (v >= cornersPerVertex.getSize())
            {
                cornersPerVertex.fill(v + 1,0);
            }
            ++cornersPerVertex.elements[v];
        }
        
        // Prepare buffer for storing opposite edge info.
        IntPair[] edgeBuffer = new IntPair[this.corners.length];
        // Vertex v owns a bucket of cornersPerVertex[v] slots starting at vertexOffsets[v]. An
        // entry (first, second) there means corner second faces the still-unpaired edge from v to
        // first. Entries stay packed, so the first empty slot ends the bucket.
        for (int i = 0; i < edgeBuffer.length; i++)
        {
            edgeBuffer[i] = new IntPair(-1, -1);
        }
        
        // Prefix sums of the per-vertex counts give bucket starts; for example, counts 2, 3, 1
        // give offsets 0, 2, 5.
        int[] vertexOffsets = new int[cornersPerVertex.getSize()];
        
        int offset = 0;
        for(int i = 0 ; i < cornersPerVertex.getSize(); ++i)
        {
            vertexOffsets[i] = offset;
            offset += cornersPerVertex.elements[i];
        }
        
        // Corner i faces the edge from its next vertex to its previous one. For faces (0,1,2) and
        // (2,1,3), corner 0 files entry (2,0) in vertex 1's bucket. Corner 5 then sees edge 2 to
        // 1, finds first==2 in that bucket and pairs corners 0 and 5.
        for(int i = 0 ; i < this.corners.length; ++i)
        {
            int next_vertex = this.getVertex(nextCorner(i));
            int edge_vertex = this.getVertex(previousCorner(i));
            // The degenerate test runs only at a face's first corner; i += 2 plus the loop
            // increment jumps to the next face, so no corner of that face is paired.
            if (i == firstCorner(this.face(i)))
            {
                int corner_vertex = this.getVertex(i);
                // Skip degenerate faces.
                if (corner_vertex == next_vertex || corner_vertex == edge_vertex || next_vertex == edge_vertex)
                {
                    ++this.degenerateCount;
                    i += 2;
                    continue;
                }
            }
            
            int opposite_c = -1;
            int index = vertexOffsets[edge_vertex];
            int count = cornersPerVertex.elements[edge_vertex];
            
            // Searches edge_vertex's bucket for the reverse edge, which must end at next_vertex.
            for(int j = 0 ; j < count; ++j)
            {
                if (edgeBuffer[index].first < 0)
                {
                    break;
                }
                if (edgeBuffer[index].first == next_vertex)
                {
                    opposite_c = edgeBuffer[index].second;
                    // Removing a matched entry shifts the later ones down, and the freed last slot
                    // is cleared below so the bucket stays packed.
                    for (int s = j + 1; s < count; ++s)
                    {
                        // Shift the remaining entries down.
                        edgeBuffer[index] = Struct.byVal(edgeBuffer[index + 1]);
                        if (edgeBuffer[index].first < 0)
                        {
                            break;
                        }
                        ++index;
                    }
                    edgeBuffer[index].first = -1;
                    break;
                }
                ++index;
            }
            if (opposite_c < 0)
            {
                // Each corner with next vertex v lies in a face containing v, so v's bucket has as
                // many slots as v has corners and this search finds an empty slot.
                count = cornersPerVertex.elements[next_vertex];
                // The opposite edge was not found. Add edge info to the buffer.
                
                index = vertexOffsets[next_vertex];
                for(int j = 0 ; j < count; ++j)
                {
                    if (edgeBuffer[index].first < 0)
                    {
                        edgeBuffer[index].first = edge_vertex;
                        edgeBuffer[index].second = i;
                        break;
                    }
                    ++index;
                }
            }
            else
            {
                // The opposite edge was found.
                this.opposites[i] = opposite_c; // Pair opposite edges.
                this.opposites[opposite_c] = i;
            }
        }
        // nv is one more than the largest vertex id used by any face.
        buffer[0] = cornersPerVertex.getSize();
        int nv = buffer[0];
        
        
        // Every vertex starts with no stored corner.
        this.vertexCorners.fill(nv,-1);
        
        // Marks vertex indices that already own a fan of corners; meeting such a vertex again from
        // an unvisited corner means a second, separate fan.
        boolean[] visitedVertex = new boolean[nv];
        
        int numValidVertices = nv;
        boolean[] visitedCorners = new boolean[this.corners.length];
        for(int f = 0 ; f < this.corners.length / 3; ++f)
        {
            int firstCorner = this.firstCorner(f);
            if (this.isDegenerate(f))
            {
                continue; // Ignore degenerated faces.
            }
            for(int i = 0 ; i < 3; ++i)
            {
                int c = firstCorner + i;
                if (visitedCorners[c])
                {
                    continue;
                }
                int v = this.corners[c];
                
                boolean isNonManifoldVertex = false;
                // The second fan gets the new index nv, and all of its corners are rewritten to
                // it; for example, with nv = 10, a second fan at vertex 5 becomes vertex 10, and 5
                // is logged in `removedVertices`.
                if (visitedVertex[v])
                {
                    // A non-manifold vertex found. Split it into two.
                    this.vertexCorners.add(-1);
                    this.removedVertices.add(v);
                    
                    // Doubles the visited array when the split vertices outgrow it.
                    if (numValidVertices >= visitedVertex.length)
                    {
                        visitedVertex = visitedVertex == null ? new boolean[ visitedVertex.length << 1 ] : Arrays.copyOf ( visitedVertex , visitedVertex.length << 1 );
                    }
                    visitedVertex[numValidVertices++] = false;
                    v = nv++;
                    isNonManifoldVertex = true;
                }
                visitedVertex[v] = true;
                
                // Mark the vertex on the left side as visited.
                int actC = c;
                while (actC != -1)
                {
                    visitedCorners[actC] = true; // Mark as visited
                    
                    this.vertexCorners.elements[v] = actC;
                    
                    // Make sure the vertex is mapped to the right vertex index.
                    if (isNonManifoldVertex)
                    {
                        this.corners[actC] = v;
                    }
                    actC = this.getCornerVertex(actC);
                    if(actC == c)
                    {
                        break;
                    }
                }
                // A walk that stopped at -1 hit a boundary, so the corners on the other side of c
                // are reached with `getAdjacentCorner`; they are marked and remapped but do not
                // change the stored corner.
                if (actC == -1)
                {
                    // Also mark all corners on the right side as visited
                    actC = this.getAdjacentCorner(c);
                    while (actC != -1)
                    {
                        visitedCorners[actC] = true; // Mark as visited
                        // Make sure the vertex is mapped to the right vertex index.
                        if (isNonManifoldVertex)
                        {
                            this.corners[actC] = v;
                        }
                        actC = this.getAdjacentCorner(actC);
                    }
                }
            }
        }
        // Counts vertex indices that no non-degenerate corner reached, including ids that no face
        // uses.
        this.holeCount = 0;
        for(int i = 0 ; i < numValidVertices; ++i)
        {
            if (!visitedVertex[i])
            {
                ++this.holeCount;
            }
        }
    }
    
    @Override
    public final int getOppositeCorner(int c )
    {
        // A negative corner is returned unchanged, so -1 passes through chained lookups.
        if (c < 0)
        {
            return c;
        }
        return this.opposites[c];
    }
    
    @Override
    public final int getVertex(int c )
    {
        if (c < 0)
        {
            return -1;
        }
        return this.corners[c];
    }
    
    /**
     * Integer division maps a corner to its face; for example, corner 7 is in face 2.
     */
    public static int face(int c )
    {
        if (c < 0)
        {
            return -1;
        }
        return c / 3;
    }
    
    private static int firstCorner(int f )
    {
        if (f < 0)
        {
            return -1;
        }
        return f * 3;
    }
    
    @Override
    public final int getAdjacentCorner(int c )
    {
        return previousCorner(this.getOppositeCorner(previousCorner(c)));
    }
    
    public final int getDegenerateCount()
    {
        return this.degenerateCount;
    }
    
    public final int getHoleCount()
    {
        return this.holeCount;
    }
    
    @Override
    public final int getVertexCount()
    {
        return this.vertexCorners.getSize();
    }
    
    /**
    Get corner count directly.
    @return the count of corner
    */
    
    public final int getCornerCount()
    {
        return this.corners.length;
    }
    
    @Override
    public final int getFaceCount()
    {
        return this.corners.length / 3;
    }
    
    @Override
    public final int getCornerVertex(int c )
    {
        return nextCorner(this.getOppositeCorner(nextCorner(c)));
    }
    
    public final boolean isDegenerate(int face )
    {
        // Face -1 counts as degenerate; otherwise any repeated vertex among the three corners
        // makes the face degenerate.
        if (face == -1)
        {
            return true;
        }
        int firstCornerId = firstCorner(face);
        int v0 = this.getVertex(firstCornerId);
        int v1 = this.getVertex(nextCorner(firstCornerId));
        int v2 = this.getVertex(previousCorner(firstCornerId));
        if (v0 == v1 || v0 == v2 || v1 == v2)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public final int getSwingCorner(int v )
    {
        return this.vertexCorners.elements[v];
    }
    
    @Override
    public final boolean isBoundary(int corner )
    {
        if (this.getCornerVertex(this.getSwingCorner(corner)) < 0)
        {
            return true;
        }
        return false;
    }
    
    @Override
    public final int getPreviousEdge(int c )
    {
        if (c < 0)
        {
            return -1;
        }
        return this.getOppositeCorner(previousCorner(c));
    }
    
    @Override
    public final int getNextEdge(int c )
    {
        if (c < 0)
        {
            return -1;
        }
        return this.getOppositeCorner(nextCorner(c));
    }
    
    public final void setOpposite(int c, int o )
    {
        this.opposites[c] = o;
    }
    
    public final void setCorner(int c, int v )
    {
        // A negative vertex is ignored, so after `init` the corner keeps -1; a larger vertex id
        // extends the vertex list so it has a slot.
        if (v < 0)
        {
            return;
        }
        if (this.vertexCorners.getSize() <= v)
        {
            this.vertexCorners.setSize(v + 1);
        }
        this.corners[c] = v;
    }
    
    public final void setVertexCorner(int v, int c )
    {
        // A vertex of -1 is ignored so unresolved lookups can be passed in.
        if (v != -1)
        {
            this.vertexCorners.elements[v] = c;
        }
    }
    
    public final void unlinkVertex(int v )
    {
        this.vertexCorners.elements[v] = -1;
    }
    
    
    /**
    Initializes new CornerTable with given number of vertices/faces.
    @param faceCount the count of face to init.
    @param vertexCount the count of vertex to init.
    */
    
    public final void init(int faceCount, int vertexCount )
    {
        // Rejects negative counts and face counts whose corner count overflows int; for example,
        // 800,000,000 faces need 2.4 billion corners.
        if (faceCount < 0 || vertexCount < 0)
        {
            throw new IllegalArgumentException();
        }
        
        if ((long)faceCount * 3 > Integer.MAX_VALUE)
        {
            throw new IllegalArgumentException();
        }
        this.corners = new int[faceCount * 3];
        
        this.opposites = new int[faceCount * 3];
        
        for(int i = 0 ; i < this.corners.length; ++i)
        {
            this.corners[i] = -1;
            this.opposites[i] = -1;
        }
        
        
        // Only reserves room; the vertex count stays unchanged until `setCorner` or `addVertex`
        // adds vertices.
        this.vertexCorners.setCapacity(vertexCount);
    }
    
    
    /**
    Returns valence of a given vertex (= number of adjacent vertices)
    @param v a given vertex
    @return valence of a given vertex
    */
    
    public final int valence(int v )
    {
        if (v == -1)
        {
            return -1;
        }
        // For an interior vertex with four faces, the swing returns to the start after four steps,
        // giving 4. For a boundary vertex with three faces, the start corner is counted again
        // after the restart, giving 3 + 1 = 4 neighbours.
        int start_corner_id = this.getSwingCorner(v);
        int valence = 0;
        
        {
            int corner_id = start_corner_id;
            boolean left_traversal = true;
            while (corner_id >= 0)
            {
                ++valence;
                if (left_traversal)
                {
                    // Walk one way; on a boundary restart from the start corner the other way.
                    corner_id = this.getCornerVertex(corner_id);
                    if (corner_id < 0)
                    {
                        corner_id = start_corner_id;
                        left_traversal = false;
                    }
                    else if (corner_id == start_corner_id)
                    {
                        corner_id = -1;
                    }
                    continue;
                }
                corner_id = this.getAdjacentCorner(corner_id);
            }
        }
        return valence;
    }
    
    /**
    Appends a new isolated vertex to the table, returns its index
    @return newly added vertex index.
    */
    public final int addVertex()
    {
        // The new vertex has no stored corner, and its index equals the previous vertex count.
        this.vertexCorners.add(-1);
        return this.vertexCorners.getSize() - 1;
    }
}
