package com.aspose.threed;

import java.util.HashMap;

/**
 * Gives each distinct point one index; vertices holds the points in the order first seen.
 */
final class VertexDeduplicator {
    final PointCollector vertices = PointCollector.ofOnes();
    private final HashMap<FVector3, Integer> indices = new HashMap<FVector3, Integer>();

    /**
     * Returns the index of an equal point added before, or appends this one. The point is copied,
     * so the caller may reuse it.
     */
    int addVertex(FVector3 v) {
        Integer found = indices.get(v);
        if (found != null) {
            return found;
        }
        int index = vertices.size();
        vertices.addPoint3(v.x, v.y, v.z);
        indices.put(new FVector3(v.x, v.y, v.z), index);
        return index;
    }
}
