/*
 * Wraps a jagged WeightedEdge array, stored without copying, and gives its row count, each row's
 * length, a whole row, or one cell by index. Out-of-range indices throw Java's usual array
 * exception.
 */
package com.aspose.threed;

final class CellGrid
{
    private WeightedEdge[][] cells;

    public CellGrid(WeightedEdge[][] cells)
    {
        this.cells = cells;
    }

    public final int rowCount()
    {
        return this.cells.length;
    }

    public final int columnCount(int row)
    {
        return this.cells[row].length;
    }

    public final WeightedEdge[] getRow(int row)
    {
        return this.cells[row];
    }

    public final WeightedEdge get(int row, int column)
    {
        return this.cells[row][column];
    }
}
