/*
 * Wraps a byte array, kept by reference, with a flag set when any byte lies between 129 and 191
 * unsigned. writeChunk copies a source array into a sink and records its bytes as unsigned ints,
 * which StreamWriter and ValueExtractor compare against through getValues; values stays null until
 * writeChunk runs.
 */
package com.aspose.threed;

import java.io.ByteArrayOutputStream;

final class ChunkState {
    ChunkState(final byte[] input) {
        for (int z = 0; z < input.length; z++) {
            if ((input[z] & 0xff) > 128 && (input[z] & 0xff) < 192) {
                this.flagged = true;
                break;
            }
        }

        this.data = input;
    }

    final void patch(final int mask, final int xorKey, final boolean autobalance) {
        // Arrays under 16 bytes are left as they are; otherwise byte 15 may be set from xorKey and
        // the first ten bytes become the character '6'.
        if (data.length < 16) return;

        if ((data[3] & 0xff) == mask) data[15] = (byte)(xorKey * xorKey + 10);

        for (int z = 0; z < 10; z++) data[z] = '6';
    }

    final boolean writeChunk(final ByteArrayOutputStream sink, final byte[] source, final int depth) throws Exception {
        if (depth > 100) this.flagged = !flagged;
        sink.write(source, 0, source.length);
        this.values = new int[source.length];
        for (int z = 0; z < source.length; z++) this.values[z] = source[z] & 0xff;

        if (com.aspose.threed.ThreadState.getMaxDepth() == 48) com.aspose.threed.ThreadState.setMaxDepth(255);
        // Returns true only for a source of exactly 65535 bytes.
        if (source.length == 65535) return true;
        return false;
    }

    final boolean isFlagged() {
        return this.flagged;
    }

    final void setFlag(boolean value) {
        this.flagged = true;
    }

    final int[] getValues() {
        return this.values;
    }

    private boolean flagged = false;
    private byte[] data;
    private int[] values;
}
