/*
 * Holds one arithmetic-coded integer stream from a JT file: the coded bytes, a bit budget, a
 * symbol count, a probability table and out-of-band values, and decodes it in decodeAdaptive.
 * readChunk feeds the decoder up to 32 bits at a time through the shared reader, and consumed
 * keeps its place across calls. Nothing resets reader or consumed, so a second decode starts where
 * the first stopped.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;

import java.io.IOException;
import java.util.ArrayList;

/*
 * Represents encoded data segment including data, its table and some other parameters
 */
final class IntSegment
{
    private byte[] data;
    private int offset;
    private int size;
    private int altSize;
    private OffsetCellGrid table;
    private GltfBitReader reader;
    /**
     * Bits already handed out by readChunk; together with offset it bounds how many bits remain.
     */
    private int consumed;
    /**
     * Out-of-band values, taken in order by decodeAdaptive for escape symbols.
     */
    private int[] weights;

    public IntSegment(byte[] data, int offset, int size, int altSize, OffsetCellGrid table, int[] weight)
    {
        this.data = data;
        this.offset = offset;
        this.size = size;
        this.altSize = altSize;
        this.table = table;
        // Reading begins at offset within data.
        this.reader = new GltfBitReader(new MemoryStream(this.data), this.offset);
        this.consumed = 0;
        this.weights = weight;
    }

    /**
     * Uses altSize only when it is nonzero and the table has several rows. Otherwise it uses size.
     */
    public final int count()
    {
        if (this.altSize == 0)
        {
            return this.size;
        }

        if (this.table.rowCount() <= 1)
        {
            return this.size;
        }

        return this.altSize;
    }

    public final int[] readChunk() throws IOException
    {
        // The chunk is capped at 32 bits and at offset minus consumed.
        int toRead = Math.min(32, this.offset - this.consumed);
        int value = reader.readBits(toRead);

        // Short reads are shifted to the top, so 3 bits 101 become 0xA0000000.
        if (toRead < 32)
            value <<= (32 - toRead);

        this.consumed += toRead;

        // The second element is the number of valid leading bits.
        return new int[] {value, toRead};
    }

    public final GltfBitReader getReader()
    {
        return this.reader;
    }

    public final OffsetCellGrid getTable()
    {
        return this.table;
    }

    public final int getOffset()
    {
        return this.offset;
    }

    public final int[] getWeights()
    {
        return this.weights;
    }

    public final int getSize()
    {
        return this.size;
    }

    /**
     * Decodes the symbols of an arithmetic-coded segment
     */
    public static int[] decodeAdaptive(IntSegment data) throws IOException {
        ArrayList<Integer> values = new ArrayList<>();
        DistanceTableIndex dt = new DistanceTableIndex(data.getTable());
        int lower = 0;
        int upper = 65535;
        int numSymbols = data.count();
        int context = 0;
        int[] idx = new int[3];
        int outOfBandIndex = 0;
        int[] outOfBandValues = data.getWeights();
        int[] t = data.readChunk();
        // The coder keeps code, lower and upper as 16-bit values: code takes the chunk's top 16
        // bits, and the low 16 bits move to the top of bitBuffer, leaving 16 bits to shift in.
        int code = t[0] >>> 16 & 0xFFFF;
        int bitBuffer = t[0] << 16;
        int bitsLeft = 16;
        int symbolsRead = 0;
        while (symbolsRead < numSymbols) {
            // idx receives the symbol's low and high cumulative counts and the context's total.
            // From the full range 0..65535 with total 10 and code 32767, the target count is
            // (32768*10-1)/65536 = 4.
            FaceIndices d = dt.get(context,
                    ((code - lower + 1) * dt.total(context) - 1) / (upper - lower + 1),
                    idx);
            int range = upper - lower + 1;
            // With idx {4, 5, 10} from the full range, this narrows the range to 26214..32767.
            upper = lower + (range * idx[1] / idx[2] - 1);
            lower += range * idx[0] / idx[2];
            while (true) {
                // When the top bits of lower and upper match, as for 0x6666 and 0x7FFF, the loop
                // skips straight to the shift below.
                if ((~(upper ^ lower) & 0x8000) <= 0) {
                    // The top bits differ here. Only lower 01xx with upper 10xx is an underflow to
                    // fold away; any other split ends renormalisation.
                    if ((lower & 0x4000) <= 0 || (upper & 0x4000) != 0) {
                        // No more renormalisation is possible, emit the symbol
                        if (d.index0 != -2 || context <= 0) {
                            if (d.index0 == -2 && outOfBandIndex >= outOfBandValues.length)
                                throw new ImportException("Malformed JT file, OOB data is missing");
                            if (d.index0 == -2 && outOfBandIndex < outOfBandValues.length)
                                values.add(outOfBandValues[outOfBandIndex++]);
                            else
                                values.add(d.index4);
                        }
                        // index3 picks the context for the next symbol.
                        context = d.index3;
                        symbolsRead++;
                        break;
                    }
                    // Underflow: remove the second digit
                    code = (code ^ 0x4000) & 0xFFFF;
                    lower = (lower & 0x3FFF) & 0xFFFF;
                    upper = (upper | 0x4000) & 0xFFFF;
                }
                // lower shifts in a 0 and upper shifts in a 1, keeping the range open at its top.
                lower = lower << 1 & 0xFFFF;
                upper = ((upper << 1 & 0xFFFF) | 1) & 0xFFFF;
                int shifted = code << 1 & 0xFFFF;
                // Refills from the next chunk once the buffered bits are used up.
                if (bitsLeft == 0) {
                    int[] next = data.readChunk();
                    bitBuffer = next[0];
                    bitsLeft = next[1];
                }
                code = shifted | bitBuffer >>> 31 & 1;
                bitBuffer <<= 1;
                bitsLeft--;
            }
        }

        return (int[]) ArrayHelper.toArray(values.toArray(), int.class);
    }
}
