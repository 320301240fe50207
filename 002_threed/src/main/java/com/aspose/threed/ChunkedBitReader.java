/*
 * Decodes fixed-width unsigned values from 32 per-bit-position rANS decoders plus one extra
 * single-bit decoder, mirroring ChunkedBitWriter; startDecoding must run before decodeBits.
 */
package com.aspose.threed;

/**
 * Read bits in chunk.
 *
 * @hide
 */
final class ChunkedBitReader implements DracoBitDecoder {
    private RansBitDecoder[] stages;
    private RansBitDecoder extraBit;

    public ChunkedBitReader() {
        this.stages = new RansBitDecoder[32];
        for (int i = 0; i < stages.length; i++)
            stages[i] = new RansBitDecoder();
        this.extraBit = new RansBitDecoder();
    }

    @Override
    public void startDecoding(DataReader s) throws DataFormatException {
        // Opens stages 0 to 31 and then the extra bit, the same order in which
        // ChunkedBitWriter.endEncoding writes them.
        for (int i = 0; i < 32; i++)
            stages[i].startDecoding(s);
        extraBit.startDecoding(s);
    }

    @Override
    public int decodeBits(int idx) {
        int value = 0;
        for (int i = 0; i < idx; i++) {
            boolean bit = this.stages[i].decodeBit();
            value = (value << 1) + (bit ? 1 : 0);
        }
        return value;
    }
}
