package com.aspose.threed;

import java.util.Comparator;

/*
 * Indexes the rows of a frequency table by cumulative frequency.
 */
final class LiteralTableIndex
{
    private CellGrid table;
    private int[] totals;
    private java.util.ArrayList<int[][]> sortedEntries;

    public LiteralTableIndex(CellGrid table)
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
                WeightedEdge edge = this.table.get(row, cell);
                totalInc += edge.second;
                // Each entry stores its cumulative total minus one, the highest value that maps to
                // this cell. Weights 3, 1, 2 give 2, 3, 5 and a row total of 6.
                rowEntries[cell] = new int[] {totalInc - 1, cell};
            }

            //sort entries
            java.util.Arrays.sort(rowEntries, new Comparator<int[]>(){
                @Override
                public int compare(int[] x, int[] y){
                    // Totals are compared as unsigned ints.
                    return Long.compare(x[0] & 0xFFFFFFFFL,y[0] & 0xFFFFFFFFL);
                }
            });
            this.totals[row] = totalInc;
        }
    }

    //returns the entry with the specified value.
    public final WeightedEdge get(int bracket, int value, int[] frequency)
    {
        int[][] rowEntries = this.sortedEntries.get(bracket);

        //linear search for the first entry whose cumulative total reaches the value
        int found = 0;
        for (int i = 0; i < rowEntries.length; i++)
        {
            // Takes the first entry whose bound reaches value, so in the example value 3 selects
            // cell 1. With no match, entry 0 is used.
            if ((rowEntries[i][0] & 0xFFFFFFFFL) >= (value & 0xFFFFFFFFL))
            {
                found = i;
                break;
            }
        }

        int[] sortEntry = this.sortedEntries.get(bracket)[found];
        int total = sortEntry[0];
        int col = sortEntry[1];

        WeightedEdge res = this.table.get(bracket, col);
        // Returns the cell's range [low, high) and the row total: 3, 4 and 6 for cell 1 above.
        frequency[0] = total - res.second + 1;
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
