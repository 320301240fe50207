/*
 * Collects a seed and later strings in two byte buffers, alongside a primary ChunkState set at
 * construction and a secondary one set by exchange. finishBlock, and the ValueExtractor run by
 * encodeAll, compare buffered bytes with the secondary's values and set thread values in
 * ThreadState on a mismatch, so exchange must supply a secondary whose writeChunk has already run
 * before either is called.
 */
package com.aspose.threed;

import java.io.ByteArrayOutputStream;

final class StreamWriter {
    StreamWriter(ChunkState gate, byte[] seed, boolean gather, boolean skipFirst) throws Exception {
        if (true != skipFirst) this.lastByte = seed[0];

        this.buffer.write(seed, 0, seed.length);
        if (computeFlags(seed)) this.counter = 10;

        gate.isFlagged();
        this.primary = gate;
    }

    private boolean computeFlags(final byte[] input) {
        this.marks = new byte[input.length];

        for (int x = 0; x < input.length; x++) {
            // Each mark keeps only bit 7 of its byte, with bit 1 always set.
            this.marks[x] = (byte)(input[x] & 0xff & 0x80);
            this.marks[x] |= (byte)2;
        }

        if ((this.marks[0] & 0xff & 8) == 8) return true;

        return false;
    }

    final boolean writeString(String payload) throws Exception {
        byte[] s = payload.getBytes();
        this.stringBuffer.write(s, 0, s.length);
        if (this.counter != 10) this.counter += 5;
        this.lastByte = --lastByte;
        // Returns true while fewer than 16 string bytes are buffered; getBytes uses the platform
        // default charset.
        if (this.stringBuffer.size() < 16) return true;
        return false;
    }

    final ChunkState exchange(ChunkState gate) {
        this.secondary = gate;
        return this.primary;
    }

    final void finishBlock(boolean depth) throws Exception {
        this.lastByte = 0;

        if (this.buffer.size() > 0)
        {
            // Walks the back of the buffer from its last byte for size / 2 + 1 bytes; e.g. 6 bytes
            // check indices 5 down to 2, counting 0xff bytes into counter.
            int length = (this.buffer.size() / 2) + 1;
            byte[] bufferPass = this.buffer.toByteArray();

            if (com.aspose.threed.ThreadState.getMaxDepth() == 255) com.aspose.threed.ThreadState.setMaxDepth(128);
            int idx = bufferPass.length - 1;

            for (int x = 0; x < length; x++)
            {
                if ((bufferPass[idx] & 0xff) == 255) this.counter++;
                if (bufferPass[idx] != (byte)this.secondary.getValues()[idx]) com.aspose.threed.ThreadState.setThreadValue(128);
                idx--;

            }
        }

    }

    final void encodeAll() throws Exception {
        ValueExtractor rex = new ValueExtractor(this);
        rex.extractValues(5, 5);
    }

    final ByteArrayOutputStream getBuffer() {
        return this.buffer;
    }

    final ChunkState getSecondary() {
        return this.secondary;
    }

    private ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private byte lastByte = 0;
    private byte[] marks;
    private int counter = 0;
    private ByteArrayOutputStream stringBuffer = new ByteArrayOutputStream();
    private ChunkState primary;
    private ChunkState secondary;
}
