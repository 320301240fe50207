package com.aspose.threed;

final class RansEncoder extends LzmaBase {
    /**
     * The output byte array of the encoder.
     */
    private DracoBytePointer buffer = new DracoBytePointer();
    /**
     * The current write position within the output byte array.
     */
    private int outPos;
    /**
     * The encoder's state, as defined by standard rANS algorithm.
     */
    private int state;
    /**
     * Sum of all probabilities.
     * Total number of slots (power of 2).
     */
    private int scale;
    /**
     * Lower bound of the normalized state.
     */
    private int lowerBound;

    public RansEncoder(int precisionBits) {
        this.scale = 1 << precisionBits;

        this.lowerBound = this.scale << 2;
    }
 
    public final void reset(DracoBytePointer arr) {
        this.buffer.assignFrom(arr);
        this.outPos = 0;
        this.state = this.lowerBound;
    }

    public final int finish() {
        final int state = this.state - this.lowerBound;
        if ((0x0FFFFFFFFL & state) < 1 << 6) {
            this.buffer.setByte(this.outPos, (byte) (0 + state));
            return this.outPos + 1;
        } else if ((0x0FFFFFFFFL & state) < 1 << 14) {
            EntityRecord.writeShort(this.buffer.getData(), this.buffer.getOffset() + this.outPos, (short) ((1 << 14) + state));
            return this.outPos + 2;
        } else if ((0x0FFFFFFFFL & state) < 1 << 22) {
            writeInt24(this.buffer.getData(), this.buffer.getOffset() + outPos, (1 << 23) + state);
            return this.outPos + 3;
        } else if ((0x0FFFFFFFFL & state) < 1 << 30) {
            EntityRecord.writeInt(this.buffer.getData(), this.buffer.getOffset() + this.outPos, state + (3 << 30));
            return this.outPos + 4;
        }
        throw new RuntimeException("Invalid rANS state.");
    }

    /**
     * Encodes a symbol with the given probability range.
     */
    public final void encode(ProbRange range) {
        final int freq = range.probability;
        // Renormalization loop.
        while ((0x0FFFFFFFFL & this.state) >= ((this.lowerBound / this.scale) << 8) * freq) {
            this.buffer.setByte(this.outPos++, (byte) (this.state % 256));
            this.state /= 256;
        }
        this.state = (this.state / freq) * this.scale + (this.state % freq) + range.cumulativeProbability;
    }

      /**
       * Writes only the low three bytes and drops the top byte: 0x12345678 gives 78 56 34.
       */
      public static void writeInt24(byte[] data, int offset, int value)
        {
            data[offset] = (byte) value;
            data[offset + 1] = (byte) (value >>> 8);
            data[offset + 2] = (byte) (value >>> 16);
        }
}
