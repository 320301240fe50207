/*
 * Encodes fixed-width values bit by bit into 32 per-position rANS writers, plus one extra writer
 * for single flags, and flushes all of them in a fixed order.
 */
package com.aspose.threed;

/**
 * Write bits in chunk.
 *
 * @hide
 */
final class ChunkedBitWriter implements DracoBitEncoder {
    private RansBitWriter[] stages;
    private RansBitWriter extraBit;

    public ChunkedBitWriter() {
        this.stages = new RansBitWriter[32];
        for (int i = 0; i < stages.length; i++)
            stages[i] = new RansBitWriter();
        this.extraBit = new RansBitWriter();
    }

    @Override
    public void reset() {
        for (int i = 0; i < 32; i++)
            stages[i].reset();
        extraBit.reset();
    }

    @Override
    public void encodeBit(boolean visible) {
        // Single flags go to their own writer, so they never mix with the stage streams.
        extraBit.encodeBit(visible);
    }

    @Override
    public void encodeBits(int bits, int index) {
        int mask = 1 << (bits - 1);
        for (int i = 0; i < bits; i++) {
            stages[i].encodeBit((index & mask) != 0);
            mask >>= 1;
        }
    }

    @Override
    public void endEncoding(DataWriter s) {
        for (int i = 0; i < 32; i++)
            stages[i].endEncoding(s);
        extraBit.endEncoding(s);
    }

}
