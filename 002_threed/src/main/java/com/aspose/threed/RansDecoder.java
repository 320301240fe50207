/*
 * Decodes an rANS-coded byte stream back into symbol indices. buildTable turns per-symbol
 * frequencies into a slot table that must sum exactly to the scale, and readState reads the final
 * coder state stored at the end of the input; both must run before decoding. Each decodeSymbol
 * call then maps the state's low part to a slot and its symbol, pulling earlier bytes as needed,
 * so the input is consumed backwards. isDone reports when the state has returned to the lower
 * bound it started from.
 */
package com.aspose.threed;

import java.io.Serializable;

final class RansDecoder {
    /**
     * Value type for one decoded symbol with its frequency and start slot; equality and hash cover
     * all three fields, and copyFrom ignores null.
     */
    static final class DecodedSymbol implements Struct, Serializable {
        int symbol;
        int freq;
        int start;
        static final long serialVersionUID = 1434500557L;

        public DecodedSymbol() {
        }

        private DecodedSymbol(RansDecoder.DecodedSymbol other) {
            this.symbol = other.symbol;
            this.freq = other.freq;
            this.start = other.start;
        }

        @Override
        public final int hashCode() {
            HashCodeBuilder builder;
            (builder = new HashCodeBuilder()).append(this.symbol);
            builder.append(this.freq);
            builder.append(this.start);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof RansDecoder.DecodedSymbol)) {
                return false;
            }
            RansDecoder.DecodedSymbol other;
            other = (RansDecoder.DecodedSymbol)obj;
            if (this.symbol != other.symbol) {
                return false;
            }
            if (this.freq != other.freq) {
                return false;
            }
            if (this.start != other.start) {
                return false;
            }
            return true;
        }

        @Override
        public final Object clone() {
            return new RansDecoder.DecodedSymbol(this);
        }

        @Override
        public final void copyFrom(Object o) {
            RansDecoder.DecodedSymbol src;
            src = (RansDecoder.DecodedSymbol)o;
            if (src == null) {
                return;
            }
            this.symbol = src.symbol;
            this.freq = src.freq;
            this.start = src.start;
        }
    }

    /**
     * Frequency and first slot of one symbol in the table; equality and hash cover both fields,
     * and copyFrom ignores null.
     */
    static final class SymbolRange implements Struct, Serializable {
        int freq;
        int start;
        static final long serialVersionUID = -116925370L;

        public SymbolRange() {
        }

        private SymbolRange(RansDecoder.SymbolRange other) {
            this.freq = other.freq;
            this.start = other.start;
        }

        @Override
        public final int hashCode() {
            HashCodeBuilder builder;
            (builder = new HashCodeBuilder()).append(this.freq);
            builder.append(this.start);
            return builder.hashCode();
        }

        @Override
        public final boolean equals(Object obj) {
            if (!(obj instanceof RansDecoder.SymbolRange)) {
                return false;
            }
            RansDecoder.SymbolRange other;
            other = (RansDecoder.SymbolRange)obj;
            if (this.freq != other.freq) {
                return false;
            }
            if (this.start != other.start) {
                return false;
            }
            return true;
        }

        @Override
        public final Object clone() {
            return new RansDecoder.SymbolRange(this);
        }

        @Override
        public final void copyFrom(Object o) {
            RansDecoder.SymbolRange src;
            src = (RansDecoder.SymbolRange)o;
            if (src == null) {
                return;
            }
            this.freq = src.freq;
            this.start = src.start;
        }
    }

    /**
     * The input slice to decode data from.
     */
    private DracoBytePointer input = new DracoBytePointer();

    /**
     * The current position in the input data.
     */
    private int pos;

    /**
     * The current state of the decoder.
     */
    private int state;

    /**
     * Total number of slots (power of 2).
     */
    private int scale;

    /**
     * Four times the scale; a normalized state lies in [lowerBound, lowerBound * 256), which
     * readState checks and decodeSymbol restores by renormalizing.
     */
    private int lowerBound;
    /**
     * Frequency and start slot of each symbol.
     */
    private SymbolRange[] ranges;
    /**
     * Holds for each slot the decoded symbol.
     */
    private int[] slotSymbols;

    /**
     * precisionBits 12 gives scale 4096 and lowerBound 16384.
     */
    public RansDecoder(int precisionBits) {
        this.scale = 1 << precisionBits;
        this.lowerBound = this.scale << 2;
    }

    /**
     * Initializes and reads the initial state of the decoder.
     *
     * @param buf    Source input
     * @param offset Amount of bytes available
     * @return 0 for success, 1 for failure.
     */
    public final int readState(DracoBytePointer buf, int offset) {
        // Reads through a duplicate of buf, or through an empty pointer when buf is null, and
        // keeps it in input for later decodeSymbol calls.
        if (buf == null) {
            buf = new DracoBytePointer();
        } else {
            buf = buf.duplicate();
        }
        if (offset <= 0) {
            return 1; // Force an error.
        }
        input.assignFrom(buf);
        int x;
        int b;
        // The top two bits of the last byte give the header width: 0 means one byte holding 6
        // state bits, 1 two bytes with 14, 2 three bytes with 22, 3 four bytes with 30; each wider
        // form fails when offset is smaller than its width, and pos is left at the header's first
        // byte.
        b = 0xff & buf.getByte(offset - 1);
        x = b >>> 6;
        if (x == 0) {
            this.pos = offset - 1;
            b = 0xff & buf.getByte(offset - 1);
            this.state = (b & 0x3F);
        } else if (x == 1) {
            if (offset < 2) {
                return 1;
            }
            this.pos = offset - 2;
            int d;
            d = 0xffff & buf.getShort(offset - 2);
            this.state = d & 0x3FFF;
        } else if (x == 2) {
            if (offset < 3) {
                return 1;
            }
            this.pos = offset - 3;
            this.state = buf.getInt24(offset - 3) & 0x3FFFFF;
        } else if (x == 3) {
            if (offset < 4) {
                return 1;
            }
            this.pos = offset - 4;
            this.state = (buf.getInt(offset - 4) & 0x3FFFFFFF);
        } else {
            return 1;
        }
        // The stored value is an offset above lowerBound; for example, a last byte of 0x05 with
        // lowerBound 16384 gives state 16389.
        this.state += this.lowerBound;
        // Compared as unsigned; with lowerBound 16384, any state of 4194304 or more is rejected.
        if ((0xffffffffL & this.state) >= (this.lowerBound << 8)) {
            return 1;
        }
        return 0;
    }

    /**
     * True once the state is back at lowerBound, the value RansEncoder.reset starts encoding from.
     */
    public final boolean isDone() {
        return this.state == this.lowerBound;
    }

    /**
     * Decodes the next symbol.
     *
     * @return The decoded symbol.
     */
    public final int decodeSymbol() {
        final DecodedSymbol entry = new DecodedSymbol();
        // Renormalize
        while ((0xffffffffL & this.state) < (this.lowerBound) && this.pos > 0) {
            // Bytes are taken from pos toward the start of input, each shifted in as the new low
            // byte, until the state reaches lowerBound or no bytes remain.
            this.state = (this.state << 8) + (0xff & this.input.getByte(--pos));
        }
        // rem picks the slot and quo the step; with scale 4096, symbol 0 on slots 0-1023 and
        // symbol 1 on 1024-4095, state 20000 gives quo 4, rem 3616, symbol 1 and new state
        // 4*3072+3616-1024 = 14880, which the next call renormalizes.
        final int quo = this.state / this.scale;
        final int rem = this.state % this.scale;
        // slotSymbols and ranges come from buildTable, so it must have run first.
        entry.symbol = this.slotSymbols[rem];
        entry.freq = this.ranges[entry.symbol].freq;
        entry.start = this.ranges[entry.symbol].start;
        this.state = quo * entry.freq + rem - entry.start;

        return entry.symbol;
    }

    /**
     * Builds the slot lookup table from the symbol frequencies.
     *
     * @param counts Frequency of each symbol
     * @param n      Number of symbols
     * @return False if the frequencies do not fill the table exactly
     */
    public final boolean buildTable(int[] counts, int n) {
        // Both tables are rebuilt on every call, sized by scale and n; counts must hold at least n
        // entries.
        this.slotSymbols = new int[scale];
        this.ranges = new SymbolRange[n];
        int offset = 0;
        int prevStart = 0;
        for (int i = 0; i < n; ++i) {
            SymbolRange range = new SymbolRange();
            range.freq = counts[i];
            // Symbols take consecutive slot runs in index order, and a zero count gets no slots;
            // counts {1024, 3072} with scale 4096 give symbol 0 slots 0-1023 and symbol 1 slots
            // 1024-4095.
            range.start = offset;
            this.ranges[i] = Struct.byVal(range);

            offset += counts[i];
            // Stops before writing past the slot table when the running total exceeds scale.
            if ((0x0FFFFFFFFL & offset) > this.scale) {
                return false;
            }
            for (int j = prevStart; j < (0x0FFFFFFFFL & offset); ++j) {
                this.slotSymbols[j] = i;
            }
            prevStart = offset;
        }
        // We need exactly 1 << precisionBits entries.
        if ((0x0FFFFFFFFL & offset) != this.scale) {
            return false;
        }
        return true;
    }
}
