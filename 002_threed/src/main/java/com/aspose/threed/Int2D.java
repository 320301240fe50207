/*
 * Fixed-size int matrix stored row-major in one flat array.
 */
package com.aspose.threed;

/**
 * Represents a two dimensional int array.
 */
public final class Int2D {
    public Int2D(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
        // Element (i, j) sits at i*columns+j, so in a 3x4 matrix (2, 1) is slot 9.
        this.data = new int[rows * columns];
    }

    private int rows;
    private int columns;
    private int[] data;

    public final int get(int i, int j) {
        return this.data[i * this.columns + j];
    }

    public final void set(int i, int j, int v) {
        this.data[i * this.columns + j] = v;
    }

    /**
     * Total element count, rows*columns, not the row count.
     */
    public final int length() {
        return this.data.length;
    }

    public final int getRows() {
        return rows;
    }

    public final int getColumns() {
        return columns;
    }

    /**
     * Rank 0 gives rows and rank 1 gives columns; any other rank throws.
     */
    public final int getLength(int rank) {
        switch (rank) {
            case 0:
                return rows;
            case 1:
                return columns;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public final String toString() {
        // Shows only the shape, e.g. int[3, 4], never the values.
        StringBuilder sb = new StringBuilder();
        sb.append("int[");
        sb.append(this.rows);
        sb.append(", ");
        sb.append(this.columns);
        sb.append("]");
        return sb.toString();
    }
}
