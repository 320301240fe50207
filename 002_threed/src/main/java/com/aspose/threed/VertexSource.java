/*
 * Holds one of a vertex element or a point collector, chosen by constructor. The other field is
 * left null, and a null argument throws IllegalArgumentException.
 */
package com.aspose.threed;

/// Wrapper class to adapt both VertexElement and PointCollector to mapping
final class VertexSource {
    VertexElement element;
    PointCollector reference;

    public VertexSource(VertexElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        this.element = element;
    }

    public VertexSource(PointCollector reference) {
        if (reference == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        this.reference = reference;
    }

}
