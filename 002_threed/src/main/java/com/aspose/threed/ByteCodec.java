/*
 * Decodes the first byteLen bytes of a buffer into int, long, float or double arrays in
 * little-endian order. Each decoder gets a little-endian view from wrap and bulk-copies it into
 * the target array.
 */
package com.aspose.threed;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Decodes little-endian numeric arrays from the first byteLen bytes of a buffer, as binary FBX
 * stores them.
 */
final class ByteCodec {
    static final ByteCodec INSTANCE = new ByteCodec();

    private static ByteBuffer wrap(byte[] buffer, int byteLen) {
        return ByteBuffer.wrap(buffer, 0, byteLen).order(ByteOrder.LITTLE_ENDIAN);
    }

    int[] decodeInts(byte[] buffer, int byteLen) {
        // Bytes left over after the last whole element are dropped, so a byteLen of 10 gives 2
        // ints.
        int[] r = new int[byteLen / 4];
        wrap(buffer, byteLen).asIntBuffer().get(r);
        return r;
    }

    long[] decodeLongs(byte[] buffer, int byteLen) {
        long[] r = new long[byteLen / 8];
        wrap(buffer, byteLen).asLongBuffer().get(r);
        return r;
    }

    float[] decodeFloats(byte[] buffer, int byteLen) {
        float[] r = new float[byteLen / 4];
        wrap(buffer, byteLen).asFloatBuffer().get(r);
        return r;
    }

    void decodeDoubles(byte[] buffer, int byteLen, double[] dest) {
        // Fills the caller's dest instead of returning a new array, so dest must hold at least
        // byteLen / 8 values.
        wrap(buffer, byteLen).asDoubleBuffer().get(dest, 0, byteLen / 8);
    }
}
