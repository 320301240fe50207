/*
 * Decodes symbols from tables chosen by per-vertex counters. current() reads the stream headers,
 * allocates the counters and reads one symbol table for each clamped counter value from 2 to 7.
 * skipTo(corner) raises counters around the corner according to the last symbol, then picks the
 * table for the next position() by the counter at the previous corner's index. position() takes
 * the next entry from the end of that table and maps it through symbolValues. Before the first
 * skipTo no table is selected.
 */
package com.aspose.threed;

final class ValenceSymbolDecoder extends EntropyDecoder
{
    private CornerTable mesh;
    private int vertexCount;
    private int[] valenceCounts;
    private int currentSymbol;
    /**
     * Stays -1 until the first skipTo; while it is -1, position() does not read any table.
     */
    private int tableIndex;
    private int minValence;
    private int maxValence;
    /**
     * Maps table entries 0 to 4 to the symbols 0, 1, 3, 5 and 7.
     */
    private static final int[] symbolValues;
    private int[][] tables;
    private int[] tableLengths;
    
    @Override
    public final void setHandler(final ElementAccessor elementAccessor) {
        super.setHandler(elementAccessor);
        this.mesh = elementAccessor.getContext();
    }
    
    @Override
    public final void enter(final int vertexCount) {
        this.vertexCount = vertexCount;
    }
    
    @Override
    public final DataReader current() throws DataFormatException {
        // Format versions below 22 decode one more stream before stream B. The models are set up
        // only after both.
        if (this.getFormatVersion() < 22) {
            super.decodeStreamA();
        }
        super.decodeStreamB();
        super.initModels();
        final DataReader stream = this.input;
        if (this.getFormatVersion() < 22) {
            final int count;
            // The extra count is a plain int below version 20 and a varint from 20 on. It must be
            // smaller than vertexCount, and the byte after it must be 0, or DataFormatException is
            // thrown.
            if (this.getFormatVersion() < 20) {
                count = stream.readInt();
            }
            else {
                count = DracoHeader.readVarInt(stream);
            }
            if (count >= this.vertexCount) {
                throw new DataFormatException();
            }
            if (stream.readByte() != 0) {
                throw new DataFormatException();
            }
            this.minValence = 2;
            this.maxValence = 7;
        }
        else {
            this.minValence = 2;
            this.maxValence = 7;
        }
        // A negative vertex count is rejected before any counters are allocated.
        if (this.vertexCount < 0) {
            throw new DataFormatException();
        }
        this.valenceCounts = new int[this.vertexCount];
        // One table per clamped value, so with 2 and 7 there are six tables, at indices 0 to 5.
        this.tables = new int[this.maxValence - this.minValence + 1][];
        this.tableLengths = new int[this.tables.length];
        for (int i = 0; i < this.tables.length; ++i) {
            final int varInt = DracoHeader.readVarInt(stream);
            // A zero length leaves the table null and its length 0, so position() returns 9 at
            // once for that table without touching the array.
            if ((0xFFFFFFFFL & (long)varInt) > 0L) {
                this.tables[i] = new int[varInt];
                DracoHeader.decodeSymbols(varInt, 1, stream, OffsetIndex.wrap(this.tables[i]));
                this.tableLengths[i] = varInt;
            }
        }
        return stream;
    }
    
    @Override
    public final int position() {
        if (this.tableIndex != -1) {
            // symbols of each table are consumed from the end
            final int remaining = --this.tableLengths[this.tableIndex];
            if (remaining < 0) {
                return 9;
            }
            this.currentSymbol = ValenceSymbolDecoder.symbolValues[this.tables[this.tableIndex][remaining]];
        }
        else if (this.getFormatVersion() < 22) {
            // Before any table is selected, versions below 22 ask the base decoder, while later
            // versions take symbol 7.
            this.currentSymbol = super.position();
        }
        else {
            this.currentSymbol = 7;
        }
        return this.currentSymbol;
    }
    
    @Override
    public final void skipTo(final int n) {
        final int previousCorner = CornerTable.previousCorner(n);
        final int nextCorner = CornerTable.nextCorner(n);
        // Same increments at (corner, previous, next) as the counting decoder: 3 adds (1, 2, 1), 7
        // adds (2, 2, 2), 0 and 1 add (0, 1, 1) and 5 adds (1, 1, 2).
        switch (this.currentSymbol) {
            case 3: {
                final int[] valenceCounts = this.valenceCounts;
                final int vertex = this.mesh.getOppositeCorner(n);
                ++valenceCounts[vertex];
                final int[] valenceCounts2 = this.valenceCounts;
                final int vertex2 = this.mesh.getOppositeCorner(previousCorner);
                valenceCounts2[vertex2] += 2;
                final int[] valenceCounts3 = this.valenceCounts;
                final int vertex3 = this.mesh.getOppositeCorner(nextCorner);
                ++valenceCounts3[vertex3];
                break;
            }
            case 7: {
                final int[] valenceCounts4 = this.valenceCounts;
                final int vertex4 = this.mesh.getOppositeCorner(n);
                valenceCounts4[vertex4] += 2;
                final int[] valenceCounts5 = this.valenceCounts;
                final int vertex5 = this.mesh.getOppositeCorner(previousCorner);
                valenceCounts5[vertex5] += 2;
                final int[] valenceCounts6 = this.valenceCounts;
                final int vertex6 = this.mesh.getOppositeCorner(nextCorner);
                valenceCounts6[vertex6] += 2;
                break;
            }
            case 0:
            case 1: {
                final int[] valenceCounts7 = this.valenceCounts;
                final int vertex7 = this.mesh.getOppositeCorner(previousCorner);
                ++valenceCounts7[vertex7];
                final int[] valenceCounts8 = this.valenceCounts;
                final int vertex8 = this.mesh.getOppositeCorner(nextCorner);
                ++valenceCounts8[vertex8];
                break;
            }
            case 5: {
                final int[] valenceCounts9 = this.valenceCounts;
                final int vertex9 = this.mesh.getOppositeCorner(n);
                ++valenceCounts9[vertex9];
                final int[] valenceCounts10 = this.valenceCounts;
                final int vertex10 = this.mesh.getOppositeCorner(previousCorner);
                ++valenceCounts10[vertex10];
                final int[] valenceCounts11 = this.valenceCounts;
                final int vertex11 = this.mesh.getOppositeCorner(nextCorner);
                valenceCounts11[vertex11] += 2;
                break;
            }
            default:
                break;
        }
        // pick the table by the clamped valence of the previous corner's vertex
        int clampedValence;
        // The counter is clamped to the table range before use. For example, 9 becomes 7 and
        // selects index 5, while 0 becomes 2 and selects index 0.
        final int valence = clampedValence = this.valenceCounts[this.mesh.getOppositeCorner(previousCorner)];
        if (valence < this.minValence) {
            clampedValence = this.minValence;
        }
        else if (valence > this.maxValence) {
            clampedValence = this.maxValence;
        }
        this.tableIndex = clampedValence - this.minValence;
    }
    
    @Override
    public final void setRange(final int n, final int n2) {
        // Adds the counter at n2 into the counter at n; n2 keeps its own value.
        this.valenceCounts[n] += this.valenceCounts[n2];
    }
    
    /**
     * Starts with no counters, the 2 to 7 range, no symbol (9) and no selected table (-1).
     */
    public ValenceSymbolDecoder() {
        try {
            this.vertexCount = 0;
            this.minValence = 2;
            this.maxValence = 7;
            this.currentSymbol = 9;
            this.tableIndex = -1;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
    
    static {
        symbolValues = new int[] { 0, 1, 3, 5, 7 };
    }
}
