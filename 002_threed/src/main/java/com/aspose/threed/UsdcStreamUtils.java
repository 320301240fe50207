/*
 * Frames data for a USDC crate behind a 64-bit length written through StreamDataOutput. Integer
 * lists go through DeltaIntCodec.encodeDeltas and then U3dCodec.compressBlock, so their length
 * prefix counts compressed bytes, not elements.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Writes the integer lists and compressed blocks of a USDC crate.
 */
final class UsdcStreamUtils {
    public static void writeIntArray(StreamDataOutput output, int[] value, int len) throws IOException {
        // The prefix is the count len, not value.length, and each element follows as a plain int,
        // so len must not exceed value.length.
        output.writeLong(len);
        for (int i = 0; i < len; i++) {
            output.writeInt(value[i]);
        }
    }

    static void writeIntList(StreamDataOutput output, IndexList value) throws IOException {
        // Passes size() so only the used part of the backing array is written.
        writeCompressedInts(output, value.values, value.size());
    }

    static void writeCompressedInts(StreamDataOutput output, int[] value, int len) throws IOException {
        if (len == 0) {
            // An empty list is a lone zero length with no payload.
            output.writeLong(0);
        } else {
            DeltaIntCodec codec = new DeltaIntCodec(value, len);
            int byteCount = codec.encodeDeltas();
            byte[] codecBytes = codec.getData();
            // Scratch buffer sized by CompressionUtil.encodedLength; only the first output_len
            // bytes that compressBlock reports are written.
            byte[] bytes = new byte[CompressionUtil.encodedLength(byteCount)];
            int output_len = U3dCodec.compressBlock(codecBytes, bytes, byteCount);
            output.writeLong(output_len);
            output.write(bytes, 0, output_len);
        }
    }

    static void writeCompressedBytes(StreamDataOutput output, byte[] value) throws IOException {
        byte[] out = new byte[CompressionUtil.encodedLength(value.length)];
        long outputLen = U3dCodec.compressBlock(value, out, value.length);
        output.writeLong(outputLen);
        output.write(out, 0, (int) outputLen);
    }

    static byte[] toBytes(ByteBuffer buffer) {
        byte[] bytes = new byte[buffer.remaining()];
        // Consumes the buffer, leaving its position at the limit.
        buffer.get(bytes);
        return bytes;
    }
}
