package com.aspose.threed;

/// Wrapper class to adapt both VertexElement and Vector4List to mapping
final class ElementReference {
    VertexElement element;
    Vector4List reference;

    public ElementReference(VertexElement element) {
        if (element == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        this.element = element;
    }

    public ElementReference(Vector4List reference) {
        if (reference == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }

        this.reference = reference;
    }

}
