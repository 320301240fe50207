/*
 * Builds polygons in one of two ways, chosen by constructor. With a mesh, begin clears the index
 * buffer, addVertex(int) appends indices and end sends the gathered indices to the mesh as one
 * polygon. Without a mesh, addVertex(FVector4) deduplicates vertex values through a sorted map,
 * gives each distinct vertex one index, records every index in indices and counts reuse for
 * toString.
 */
package com.aspose.threed;

import java.util.TreeMap;

/**
 * The PolygonBuilder helps to record the vertices data
 */
public final class PolygonBuilder {

    private final Mesh mesh;

    public PolygonBuilder(Mesh mesh) {
        this.mesh = mesh;
    }

    private final IndexList polygon = new IndexList(10);

    public final void begin() {
        this.polygon.clear();
    }

    public final void addVertex(int index) {
        this.polygon.appendInt(index);
    }

    public final void end() {
        // Fewer than three indices cannot form a polygon, so they are dropped silently.
        if (this.polygon.size() < 3)
            return;
        if (this.polygon.size() == 3) {
            this.mesh.createPolygon(this.polygon.values[0], this.polygon.values[1], this.polygon.values[2]);
            return;
        }
        this.mesh.addPolygon(this.polygon.toIntArray());
    }

    CurveData vertices;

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
        this.mesh = null;
        vertices = CurveData.ofVector4(10);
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
            return this.addVertex(new FVector4(vertex, 0f));
    }

    public final int addVertex(FVector4 vertex)
    {
        int index;
        Integer[] out = new Integer[1];
        if (!PathUtils.tryGetValue(indexByVertex, vertex, out))
        {
            // A new vertex takes the current vertex count as its index, so the third distinct
            // vertex gets index 2.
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
        // Integer division truncates, so 2 reused of 3 reports 66%; a zero total reports 0 instead
        // of dividing by zero.
        return String.format("%d of %d reused, compression rate %d%%", reusedCount, totalCount, totalCount == 0 ? 0 : reusedCount * 100 / totalCount);
    }
}
