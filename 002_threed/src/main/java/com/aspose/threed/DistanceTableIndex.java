package com.aspose.threed;

import java.util.Comparator;

/*
 * Indexes the rows of a frequency table by cumulative frequency.
 */
final class DistanceTableIndex
{
    private OffsetCellGrid table;
    private int[] totals;
    private java.util.ArrayList<int[][]> sortedEntries;

    public DistanceTableIndex(OffsetCellGrid table)
    {
        this.table = table;

        this.totals = new int[this.table.rowCount()];

        this.sortedEntries = new java.util.ArrayList<int[][]>();

        for (int row = 0; row < this.table.rowCount(); row++)
        {
            //collect (cumulative total - 1, column) pairs for each row
            int totalInc = 0;
            int cellCount = this.table.columnCount(row);
            final int[][] rowEntries = new int[cellCount][];
            this.sortedEntries.add(rowEntries);
            for (int cell = 0; (cell & 0xFFFFFFFFL) < cellCount; cell++)
            {
                FaceIndices face = this.table.get(row, cell);
                totalInc += face.index2;
                // Stores the cumulative total minus one: weights 2 and 5 give bounds 1 and 6, with
                // a row total of 7.
                rowEntries[cell] = new int[] {totalInc - 1, cell};
            }

            //sort entries
            java.util.Arrays.sort(rowEntries, new Comparator<int[]>(){
                @Override
                public int compare(int[] x, int[] y){
                    // Bounds are compared as unsigned ints.
                    return Long.compare(x[0] & 0xFFFFFFFFL,y[0] & 0xFFFFFFFFL);
                }
            });
            this.totals[row] = totalInc;
        }
    }

    //returns the entry with the specified value.
    public final FaceIndices get(int bracket, int value, int[] frequency)
    {
        int[][] rowEntries = this.sortedEntries.get(bracket);

        //linear search for the first entry whose cumulative total reaches the value
        int found = 0;
        for (int i = 0; i < rowEntries.length; i++)
        {
            // The first entry whose bound is at least value wins, so value 4 maps to cell 1. If
            // none matches, entry 0 is used.
            if ((rowEntries[i][0] & 0xFFFFFFFFL) >= (value & 0xFFFFFFFFL))
            {
                found = i;
                break;
            }
        }
        int pos = found;

        int[] sortEntry = this.sortedEntries.get(bracket)[pos];
        int total = sortEntry[0];
        int col = sortEntry[1];

        FaceIndices res = this.table.get(bracket, col);
        // Range [low, high) and row total; for cell 1 above that is 2, 7 and 7.
        frequency[0] = total - res.index2 + 1;
        frequency[1] = total + 1;
        frequency[2] = this.totals[bracket];

        return res;
    }

    //returns the total frequency of the specified row
    public final int total(int bracket)
    {
        return this.totals[bracket];
    }
}
