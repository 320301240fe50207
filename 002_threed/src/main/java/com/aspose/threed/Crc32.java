package com.aspose.threed;

import java.util.zip.CRC32;

/** CRC-32 (as in zip and xz) of a byte array. */
final class Crc32 {
    private Crc32() {
    }

    static int compute(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, data.length);
        return (int) crc.getValue();
    }

    static int checksum(byte[] data) {
        return compute(data);
    }
}
