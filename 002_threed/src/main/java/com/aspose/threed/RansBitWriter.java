/*
 * Packs bits least significant first into 32-bit words, with currentWord holding the unfinished
 * word and bitCount its filled bits. encodeBit and encodeBits update both the words and the
 * counts; endEncoding derives one 8-bit probability of a zero, runs every stored bit through a
 * binary rANS coder in reverse order, and writes the probability, a varint byte length and the
 * coded bytes. reset, or a finished endEncoding, leaves the writer empty for the next segment.
 */
package com.aspose.threed;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Collects single bits into 32-bit words and counts zeros and ones. endEncoding then
 * rANS-encodes all bits with one probability taken from those counts, writes the segment and
 * clears the writer.
 */
final class RansBitWriter extends LzmaBase implements DracoBitEncoder {

    /**
     * Index 0 counts zero bits and index 1 counts one bits. Their ratio sets the probability used
     * in endEncoding.
     */
    private long[] counts = new long[2];

    /**
     * Completed 32-bit words in fill order; bit 0 of each word holds its earliest bit.
     */
    private ArrayList<Integer> words = new ArrayList<Integer>();

    private int currentWord;
    private int bitCount;

    private void clearState() {
        this.counts[0] = 0;
        this.counts[1] = 0;
        this.words.clear();
        this.currentWord = 0;
        this.bitCount = 0;
    }

    public RansBitWriter() {
    }

    @Override
    public final void reset() {
        this.clearState();
    }

    @Override
    public final void encodeBit(boolean bit) {
        if (bit) {
            this.counts[1]++;
            this.currentWord |= 1 << this.bitCount;
        } else {
            this.counts[0]++;
        }
        this.bitCount++;
        if (this.bitCount == 32) {
            this.words.add(this.currentWord);
            this.bitCount = 0;
            this.currentWord = 0;
        }
    }

    @Override
    public final void encodeBits(int count, int value) {
        int x = value;
        // These five steps reverse the bit order of all 32 bits of value.
        x = (x >>> 1) & 0x55555555 | (x & 0x55555555) << 1;
        x = (x >>> 2) & 0x33333333 | (x & 0x33333333) << 2;
        x = (x >>> 4) & 0x0f0f0f0f | (x & 0x0f0f0f0f) << 4;
        x = (x >>> 8) & 0x00ff00ff | (x & 0x00ff00ff) << 8;
        x = (x >>> 16) | (x << 16);
        // Keeps the top count bits of the reversed value. These are the low count
        // bits of value in reverse order, e.g. 3 bits of 0b110 give 0b011.
        int reversed = x >>> (32 - count);
        x = reversed;
        // Counts the one bits of reversed with the standard parallel popcount; the total ends up
        // in the top byte, so c is the number of ones among the count bits.
        x -= (x >>> 1) & 0x55555555;
        x = (x & 0x33333333) + ((x >>> 2) & 0x33333333);
        x = ((x + (x >>> 4)) & 0x0f0f0f0f) * 0x01010101;
        int c = x >>> 24;
        int[] word = new int[1];
        int[] firstPart = new int[1];
        int[] secondPart = new int[1];
        // Zeros are the count bits that are not ones, e.g. 3 bits of 0b110 add one zero and two
        // ones.
        this.counts[0] += count - c;
        this.counts[1] += c;
        int slen = count;
        int lbits = 32 - this.bitCount;

        if (slen <= lbits) {
            word[0] = this.currentWord;
            DracoHeader.setBitField(word, this.bitCount, reversed, 0, slen);
            this.currentWord = word[0];
            this.bitCount += slen;
            if (this.bitCount == 32) {
                this.words.add(this.currentWord);
                this.currentWord = 0;
                this.bitCount = 0;
            }
        } else {
            // The bits straddle a word boundary: the first lbits fill the current word, which is
            // stored, and the remaining slen - lbits start a new one; e.g. bitCount 30 and count 5
            // put 2 bits in the old word and leave bitCount at 3.
            firstPart[0] = this.currentWord;
            DracoHeader.setBitField(firstPart, this.bitCount, reversed, 0, lbits);
            this.currentWord = firstPart[0];

            this.words.add(this.currentWord);
            this.currentWord = 0;
            secondPart[0] = this.currentWord;
            DracoHeader.setBitField(secondPart, 0, reversed, lbits, slen - lbits);
            this.currentWord = secondPart[0];
            this.bitCount = slen - lbits;
        }
    }

    @Override
    public final void endEncoding(DataWriter ofs) {
        long total = this.counts[1] + this.counts[0];
        // With no bits at all the total becomes one so the division is defined; the zero
        // probability then rounds to 0 and is bumped to 1 below.
        if (total == 0) total++;
        // Probability of a zero in 256ths, rounded; e.g. 300 zeros out of 400 bits gives 0.75 *
        // 256 = 192. Values of 255 or more, such as 256 when every bit is zero, stay at the byte
        // 0xff.
        int scaled = (int) ((double) this.counts[0] / total * 256.0 + 0.5);
        byte clamped = -1;
        if ((0xffffffffL & scaled) < 255L) clamped = (byte) scaled;
        // a probability of zero is bumped to one so both symbols stay encodable
        byte c0Prob = (byte) (clamped + (byte) (clamped == 0 ? 1 : 0));
        // Eight bytes per stored word plus 64 bytes of slack for the partial word and the final
        // state.
        byte[] output = new byte[(this.words.size() + 8) << 3];
        RansState state = new RansState();
        state.buffer = output;
        state.position = 0;
        state.state = 4096;
        // rANS decodes in the reverse of encoding order, so bits are fed newest first: the partial
        // word from its top filled bit down, then full words from last to first, bit 31 down to 0.
        for (int i = this.bitCount - 1; i >= 0; i--) {
            int bit = (this.currentWord >>> i) & 1;
            RansBitWriter.encodeBit(state, bit, c0Prob);
        }
        for (int i = this.words.size() - 1; i >= 0; i--) {
            int currentWord = this.words.get(i);
            for (int j = 31; j >= 0; j--) {
                int bit = (currentWord >>> j) & 1;
                RansBitWriter.encodeBit(state, bit, c0Prob);
            }
        }
        // The final state less 4096 is stored in one to three bytes with a size tag in the added
        // value: under 64 as is, under 16384 plus 16384, under 4194304 plus 8388608; anything
        // larger is rejected.
        int u = state.state - 4096;
        if ((0xffffffffL & u) < 64L) {
            state.buffer[state.position] = (byte) (u + 0);
            state.position += 1;
        } else if ((0xffffffffL & u) < 16384L) {
            EntityRecord.writeShort(state.buffer, state.position, (short) (u + 16384));
            state.position += 2;
        } else if ((0xffffffffL & u) < 4194304L) {
            EntityRecord.writeInt(state.buffer, state.position, u + 8388608);
            state.position += 3;
        } else {
            throw new RuntimeException("Invalid RAns state");
        }
        int length = state.position;
        ofs.writeByte(c0Prob);
        DracoHeader.writeVarInt(length, ofs);
        ofs.writeBytes(output, length);
        this.clearState();
    }

    private static void encodeBit(RansState state, int bit, byte c0Prob) {
        // Ones take the low c1Prob slots of each 256 and zeros the rest, e.g. c0Prob 192 gives
        // c1Prob 64.
        int c1Prob = 256 - (0xff & c0Prob);
        int prob = bit == 1 ? c1Prob : 0xff & c0Prob;
        // Emits the low byte and shifts the state right by 8 when encoding would otherwise push it
        // past 4096 * 256.
        if ((0xffffffffL & state.state) >= prob * 4096) {
            state.buffer[state.position++] = (byte) (state.state % 256);
            state.state /= 256;
        }
        int x = state.state / prob;
        // e.g. state 4096, bit 0, c0Prob 192: x = 21, remainder 64, so the state becomes 5376 + 64
        // + 64 = 5504.
        state.state = (x << 8) + (state.state - x * prob) + (bit == 1 ? 0 : c1Prob);
    }

    /**
     * Mutable coder state: output buffer, next write position and the current rANS value.
     */
    static final class RansState implements Struct, Serializable {
        private static final long serialVersionUID = 1579951101L;

        byte[] buffer;
        int position;

        int state;

        @Override
        public final int hashCode() {
            HashBuilder builder = new HashBuilder();
            builder.append(this.buffer);
            builder.append(this.position);
            builder.append(this.state);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object right) {
            if (!(right instanceof RansBitWriter.RansState)) return false;
            RansBitWriter.RansState other = (RansBitWriter.RansState) right;
            if (!PathUtils.arrayEquals(this.buffer, other.buffer)) return false;
            if (this.position != other.position) return false;
            if (this.state != other.state) return false;
            return true;
        }

        @Override
        public final Object clone() {
            // The copy shares the same buffer array; only position and state are independent.
            return new RansBitWriter.RansState(this);
        }

        @Override
        public final void copyFrom(Object obj) {
            RansBitWriter.RansState source = ((RansBitWriter.RansState) obj);
            if (source == null) return;
            this.buffer = source.buffer;
            this.position = source.position;
            this.state = source.state;
        }

        public RansState() {
        }

        private RansState(RansBitWriter.RansState source) {
            this.buffer = source.buffer;
            this.position = source.position;
            this.state = source.state;
        }
    }
}
