package com.aspose.threed;

import java.util.TreeMap;

/**
 * The PolygonBuilder helps to record the vertices data
 */
final class PolygonBuilder {
    /**
     * Deduplicates vertices by exact value. Example: adding A, B, A gives vertices [A,B], indices
     * [0,1,0] and 1 of 3 reused.
     */
    VectorStore vertices;

    /**
     * The record for vertex's index
     */
    private TreeMap<FVector4, Integer> indexByVertex;

    /**
     * The indices of the polygon vertices
     */
    IndexList indices;

    private int totalCount;

    private int reusedCount;

    public PolygonBuilder() {
        vertices = VectorStore.ofVector4(10);
        indexByVertex = new TreeMap<FVector4,Integer>();
        indices = new IndexList();
    }

    /**
     * Add a vertex to the mapping data
     *
     * @param vertex The vertex data to add
     */
    public final int addVertex(FVector3 vertex)
    {
            // The w component is padded with 0.
            return this.addVertex(new FVector4(vertex, 0f));
    }

    public final int addVertex(FVector4 vertex)
    {
        int index;
        Integer[] out = new Integer[1];
        if (!PathUtils.tryGetValue(indexByVertex, vertex, out))
        {
            // A new vertex gets the next position in vertices.
            index = vertices.size();
            vertices.addVector4(vertex);
            indexByVertex.put(Struct.byVal(vertex), index);
        }
        else
        {
            //existing
            index = (out[0] == null? 0 : out[0]);
            ++reusedCount;
        }
        ++totalCount;
        indices.appendInt(index);
        return index;
    }

    @Override
    public final String toString() {
        return String.format("%d of %d reused, compression rate %d%", reusedCount, totalCount, reusedCount * 100 / totalCount);
    }
}
