/*
 * Singly linked node; the no-argument constructor makes a cell whose value is the cell itself.
 */
package com.aspose.threed;

class Cell {
    public Object value;
    public Cell next;

    public Cell() {
        value = this;
    }

    public Cell(Object value) {
        this.value = value;
    }
}
