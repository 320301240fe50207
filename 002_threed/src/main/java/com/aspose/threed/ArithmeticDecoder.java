/*
 * Decodes an arithmetic-coded bit stream from an IntSegment into an int array of segment.count()
 * symbols. The code, low and high fields hold a 16-bit window as shorts read unsigned, and buffer
 * holds up to 32 input bits still to be shifted into code. Each step picks the FaceIndices row for
 * the current context, finds the entry whose cumulative index2 counts cover the scaled code,
 * narrows low and high, and shifts out settled bits. It then emits a weight or the entry's index4
 * and moves to row index3. decode resets every field first, so one instance can run several
 * decodes in turn but not at once.
 */
package com.aspose.threed;

import java.io.IOException;

final class ArithmeticDecoder
{
    private GltfBitReader input;
    private FaceIndices entry;
    private short code = 0;
    private short low = 0;
    private short high = -1;
    private int buffer = 0;
    private int bitsLeft = 0;

    public ArithmeticDecoder()
    {
    }

    // Returns a sequence of symbols from the given input stream
    public final int[] decode(IntSegment segment) throws IOException {
        int nextRow = 0, symbol = 0, outputIndex = 0;
        // One slot per expected symbol; escape symbols outside row 0 leave trailing slots at 0.
        int[] output = (int[])ArrayConverter.convertArray(new Object[segment.count()], int.class);


        int symbolI = 0;
        int[] weights = segment.getWeights();

        input = segment.getReader();
        {
            code = 0;
            low = 0;
            high = -1;
            buffer = 0;
            bitsLeft = 0;
            // Priming: the top 16 of 32 read bits become code, and the low 16 stay in buffer
            // shifted to its top, so bitsLeft starts at 16.
            buffer = (int)(long)input.readSignedBits(32);
            code = (short)(buffer >>> 16);
            buffer <<= 16;
            buffer = (int)(long)buffer;
            bitsLeft = 16;
        }

        while (symbol < segment.count())
        {
            // nextRow starts at 0 and later comes from each decoded entry's index3, so the
            // previous symbol selects the row.
            FaceIndices[] row = segment.getTable().getRow(nextRow);
            long total = (long)row.length;

            // Compute the weighted frequencies list from the code
                {
                // code, low and high hold unsigned 16-bit values
                long offset = ((code & 0xFFFF) - (low & 0xFFFF) + 1) * total - 1;
                long scale = (high & 0xFFFF) - (low & 0xFFFF) + 1;
                long value = offset / scale;

                FaceIndices[] freq = row;
                long cumulative = freq[0].index2 & 0xFFFFFFFFL;
                int index = 0;
                // Stops at the first entry whose running index2 sum exceeds value; at the last
                // entry the index is held in place while the sum keeps growing.
                while (value >= cumulative)
                {
                    index++;
                    if (index >= freq.length)
                        index--;

                    cumulative += freq[index].index2 & 0xFFFFFFFFL;
                }
                this.entry = freq[index];
            }

            // Create RangeModel
            RangeModel range = new RangeModel(entry.index1, entry.index1 + entry.index2, row.length);

            // If the interval boundaries updates, shift out the identical top bits
            // of HI and LO and append bits from the input bitstream.
            int span = (this.high & 0xFFFF) - (this.low & 0xFFFF) + 1;
            // high must be set before low moves, since both use the old low. Example: span 65536,
            // range 1..2 of 4 gives high = low+32767, then low += 16384.
            this.high = (short)(this.low + (span * range.high / range.total - 1));
            this.low += span * range.low / range.total;
            for (;;)
            {
                // Loops until neither renormalization case applies; each pass consumes one input
                // bit.
                if ((~(this.low ^ this.high) & 0x8000) != 0)
                {
                    // top bits match: shift them out
                }
                else if ((this.low & 0x4000) == 0x4000 && (this.high & 0x4000) == 0)
                {
                    // Underflow case: low starts with bits 01 and high with 10, so the second bit
                    // is flipped in code and dropped from both bounds before shifting.
                    code ^= 0x4000;
                    low &= 0x3FFF;
                    high |= 0x4000;
                }
                else
                    break;

                low <<= 1; low = (short)(short)low;
                high <<= 1; high = (short)(short)high;
                // high shifts in a 1 and low a 0, so the interval keeps its full width.
                high |= 1;
                code <<= 1;  code = (short)(short)code;

                // Refill takes a fresh 32-bit word once the buffered bits run out.
                if (bitsLeft == 0)
                {
                    buffer = (int)(long)input.readSignedBits(32);
                    bitsLeft = 32;
                }

                // The buffer's top bit fills the bit that the left shift cleared in code.
                code = (short)((code & 0xffff) | (buffer >>> 31));
                buffer <<= 1;  buffer = (int)(long)buffer;
                bitsLeft--;
            }
            int cc = 0;
            // An entry with index0 -2 in row 0 takes the next value from weights in order; once
            // weights run out, cc stays 0.
            if (this.entry.index0 == -2 && nextRow == 0)
            {
                if ((symbolI & 0xFFFFFFFFL) < weights.length)
                {
                    cc = weights[symbolI++];
                }
            }
            else
            {
                cc = this.entry.index4;
            }
            // an escape symbol outside the first row only switches rows
            if (this.entry.index0 != -2 || nextRow == 0)
                output[outputIndex++] = cc;

            nextRow = this.entry.index3;
            symbol++;
        }
        return output;
    }
}
