/*
 * Computes Adler-32 checksums of a whole byte array or of a slice of one.
 */
package com.aspose.threed;

import java.util.zip.Adler32;

/**
 * Adler-32 checksums.
 */
final class ChecksumUtils {
    static int compute(byte[] data) {
        return computeRange(data, 0, data.length);
    }

    static int computeRange(byte[] data, int offset, int length) {
        Adler32 adler = new Adler32();
        adler.update(data, offset, length);
        // The cast keeps the low 32 bits, so checksums above Integer.MAX_VALUE come back negative.
        return (int) adler.getValue();
    }
}
