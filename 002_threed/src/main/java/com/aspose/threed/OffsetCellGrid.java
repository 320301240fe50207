/*
 * Holds a jagged grid of FaceIndices, gives each row's cells running start offsets from their
 * sizes when constructed, and then serves rows and cells by direct index.
 */
package com.aspose.threed;

final class OffsetCellGrid
{
    private FaceIndices[][] cells;

    /**
     * Overwrites index1 in place with the sum of index2 over the earlier cells in the same row,
     * restarting at 0 for each row. For example, index2 values 3, 2, 4 give index1 values 0, 3, 5.
     * Every row and cell must be non-null.
     */
    public OffsetCellGrid(FaceIndices[][] cells)
    {
        this.cells = cells;
        for (int r = 0; r < cells.length; r++)
        {
            FaceIndices[] row = cells[r];
            int offset = 0;
            for (int c = 0; c < row.length; c++)
            {
                row[c].index1 = offset;
                offset += row[c].index2;
            }
        }
    }

    public final int rowCount()
    {
        return this.cells.length;
    }

    public final int columnCount(int row)
    {
        return this.cells[row].length;
    }

    public final FaceIndices[] getRow(int row)
    {
        return this.cells[row];
    }

    public final FaceIndices get(int row, int column)
    {
        return this.cells[row][column];
    }
}
