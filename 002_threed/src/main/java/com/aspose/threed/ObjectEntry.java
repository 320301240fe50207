/*
 * Holds a PDF object's number, generation and value; PdfIndirectReference copies the first two.
 */
package com.aspose.threed;

final class ObjectEntry {
    int number;
    int generation;
    Object value;

    public ObjectEntry(int number, int generation, Object value) {
        this.number = number;
        this.generation = generation;
        this.value = value;
    }
}
