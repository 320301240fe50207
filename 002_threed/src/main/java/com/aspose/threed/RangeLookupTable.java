/*
 * Maps an index through a list of ranges read from font data, each holding a start, an inclusive
 * end and a value, and finds the range by binary search. For format 12 the result is the value
 * plus the distance from the range start; for any other format it is the value itself.
 */
package com.aspose.threed;

final class RangeLookupTable implements IndexRemapper {

    private int[] starts;
    private int[] ends;
    private int[] values;
    private int count;
    private int format;

    private RangeLookupTable() {

    }

    /**
     * Parse the following data as range look up table
     */
    public static RangeLookupTable parse(int format, FontDataReader br) {
        // Reads a ushort and two ints that are not kept, then the range count and that many start,
        // end, value triples. remapIndex only works if the ranges are sorted by start and do not
        // overlap.
        RangeLookupTable table = new RangeLookupTable();
        table.format = format;
        int reserved1 = br.readUShort();
        int length = br.readInt();
        int unicodeRangeIndex = br.readInt();
        int entriesNum = table.count = br.readInt();
        table.starts = new int[entriesNum];
        table.ends = new int[entriesNum];
        table.values = new int[entriesNum];
        for (int i = 0; i < entriesNum; i++) {
            table.starts[i] = br.readInt();
            table.ends[i] = br.readInt();
            table.values[i] = br.readInt();
        }
        return table;
    }

    /**
     * Remap the data
     */
    @Override
    public int remapIndex(int idx) {
        //binary search
        int l = 0, r = this.count;
        while (l < r) {
            int mid = l + ((r - l) >> 1);
            int start = this.starts[mid];
            int end = this.ends[mid];
            if ((0xffffffffL & idx) < (0xffffffffL & start)) {
                r = mid;
            } else if ((0xffffffffL & idx) > (0xffffffffL & end)) {
                l = mid + 1;
            } else {
                int value = this.values[mid];
                // Example: start 0x41, end 0x5A and value 36 map 0x43 to 38 in format 12, and to
                // 36 in any other format.
                if (this.format == 12) value += idx - start;
                return value;
            }
        }
        // An index outside every range maps to 0.
        return 0;
    }
}
