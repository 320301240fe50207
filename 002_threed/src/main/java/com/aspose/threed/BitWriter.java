/*
 * Packs single bits into bytes and writes each byte to the wrapped Stream as soon as eight bits
 * are collected. flushBits writes a partial byte with its unused low bits as zero, close does that
 * before flushing the stream, and reset empties both the bit state and the stream.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;

final class BitWriter implements Closeable {
    private final Stream stream;
    private int buffer;
    private int bitsLeft = 8;
    private int bitCount;

    public BitWriter(Stream stream) {
        this.stream = stream;
    }

    public final void flushBits() throws IOException {
        if (bitsLeft == 8) {
            return;
        }
        stream.writeByte((byte) buffer);
        bitsLeft = 8;
        buffer = 0;
    }

    public final void writeBit(int bit) throws IOException {
        bitsLeft--;
        bitCount++;
        // bitsLeft counts down from 8, so the first bit of each byte lands in bit 7.
        buffer |= bit << bitsLeft;
        if (bitsLeft == 0) {
            stream.writeByte((byte) buffer);
            bitsLeft = 8;
            buffer = 0;
        }
    }

    final void reset() throws IOException {
        buffer = 0;
        bitsLeft = 8;
        bitCount = 0;
        stream.seek(0L, 0);
        stream.setLength(0L);
    }

    @Override
    public final void close() throws IOException {
        flushBits();
        stream.flush();
    }
}
