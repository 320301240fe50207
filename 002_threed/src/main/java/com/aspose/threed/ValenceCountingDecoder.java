/*
 * Wraps the base entropy decoder with per-vertex counters and a one-bit history stream that
 * predicts the next symbol. current() grows the counters by a count read from the stream and
 * starts the bit decoder. position() returns the predicted symbol when a prediction exists and the
 * history bit is set, otherwise the base decoder's symbol. skipTo(corner) raises counters around
 * that corner according to the symbol from the latest position() call, then sets the prediction
 * for the next one.
 */
package com.aspose.threed;

import java.util.Arrays;

final class ValenceCountingDecoder extends EntropyDecoder
{
    private CornerTable mesh;
    private int vertexCount;
    private int[] valenceCounts;
    /**
     * The symbol last returned; the value 9 here means none yet.
     */
    private int currentSymbol;
    /**
     * The predicted next symbol; the value 9 means no prediction is available.
     */
    private int cachedSymbol;
    private RansBitDecoder history;
    
    @Override
    public final void setHandler(final ElementAccessor elementAccessor) {
        super.setHandler(elementAccessor);
        // The handler's context supplies the corner table whose opposite-corner lookups index
        // valenceCounts.
        this.mesh = elementAccessor.getContext();
    }
    
    @Override
    public final void enter(final int vertexCount) {
        this.vertexCount = vertexCount;
    }
    
    @Override
    public final DataReader current() throws DataFormatException {
        final DataReader dataReader;
        final int count = (dataReader = super.current()).readInt();
        // The count is added to the size set by enter, and copyOf keeps earlier counters while
        // zeroing new slots. For example, enter(10) followed by a count of 4 gives 14 counters.
        this.vertexCount += count;
        this.valenceCounts = ((this.valenceCounts == null) ? new int[this.vertexCount] : Arrays.copyOf(this.valenceCounts, this.vertexCount));
        this.history.startDecoding(dataReader);
        return dataReader;
    }
    
    @Override
    public final int position() {
        // a predicted symbol is reused when the history says so
        if (this.cachedSymbol != 9 && this.history.decodeBit()) {
            this.currentSymbol = this.cachedSymbol;
            return this.cachedSymbol;
        }
        return this.currentSymbol = super.position();
    }
    
    @Override
    public final void skipTo(final int n) {
        final int previousCorner = CornerTable.previousCorner(n);
        final int nextCorner = CornerTable.nextCorner(n);
        // Counter increments per symbol at (corner, previous, next): 0 and 1 add (0, 1, 1), 3 adds
        // (1, 2, 1), 5 adds (1, 1, 2) and 7 adds (2, 2, 2); any other symbol adds nothing.
        switch (this.currentSymbol) {
            case 0:
            case 1: {
                ++this.valenceCounts[this.mesh.getOppositeCorner(previousCorner)];
                ++this.valenceCounts[this.mesh.getOppositeCorner(nextCorner)];
                break;
            }
            case 3: {
                ++this.valenceCounts[this.mesh.getOppositeCorner(n)];
                this.valenceCounts[this.mesh.getOppositeCorner(previousCorner)] += 2;
                ++this.valenceCounts[this.mesh.getOppositeCorner(nextCorner)];
                break;
            }
            case 5: {
                ++this.valenceCounts[this.mesh.getOppositeCorner(n)];
                ++this.valenceCounts[this.mesh.getOppositeCorner(previousCorner)];
                this.valenceCounts[this.mesh.getOppositeCorner(nextCorner)] += 2;
                break;
            }
            case 7: {
                this.valenceCounts[this.mesh.getOppositeCorner(n)] += 2;
                this.valenceCounts[this.mesh.getOppositeCorner(previousCorner)] += 2;
                this.valenceCounts[this.mesh.getOppositeCorner(nextCorner)] += 2;
                break;
            }
            default:
                break;
        }
        // Only after symbols 0 or 5 is a prediction made. A counter of 6 or more at the previous
        // corner's index predicts 0, so 6 gives 0 and 4 gives 5; every other symbol clears the
        // prediction.
        if (this.currentSymbol == 0 || this.currentSymbol == 5) {
            final int vertex = this.mesh.getOppositeCorner(CornerTable.previousCorner(n));
            if (this.valenceCounts[vertex] >= 6) {
                this.cachedSymbol = 0;
                return;
            }
            this.cachedSymbol = 5;
        }
        else {
            this.cachedSymbol = 9;
        }
    }
    
    @Override
    public final void setRange(final int n, final int n2) {
        // Adds the counter at n2 into the counter at n; n2 keeps its own value.
        this.valenceCounts[n] += this.valenceCounts[n2];
    }
    
    public ValenceCountingDecoder() {
        try {
            this.history = new RansBitDecoder();
            this.currentSymbol = 9;
            this.cachedSymbol = 9;
        }
        catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}
