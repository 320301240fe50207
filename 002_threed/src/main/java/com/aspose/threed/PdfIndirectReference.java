/*
 * Represents a PDF indirect reference by number and generation, copied from an ObjectEntry when
 * one is given, and resolves it through its document.
 */
package com.aspose.threed;

import java.io.IOException;

final class PdfIndirectReference {
    int number;
    int generation;
    private PdfDocumentReader document;

    public PdfIndirectReference(PdfDocumentReader doc, ObjectEntry entry) {
        this.document = doc;
        if (null != entry) {
            this.number = entry.number;
            this.generation = entry.generation;
        }
    }

    public PdfIndirectReference(PdfDocumentReader doc) {
        this(doc, (ObjectEntry) null);
    }

    /**
     * Returns null when no document is attached; otherwise returns whatever the document resolves
     * for this reference.
     */
    public final Object resolve() throws IOException {
        if (null == this.document) {
            return null;
        }
        return this.document.resolve(this);
    }

    @Override
    public final String toString() {
        // Formats the number, the generation and R, e.g. "12 0 R".
        return String.format("%d %d R", this.number, this.generation);
    }
}
