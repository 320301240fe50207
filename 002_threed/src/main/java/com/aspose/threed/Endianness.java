package com.aspose.threed;

/** Byte order of multi-byte values. */
enum Endianness {
    LITTLE_ENDIAN,
    BIG_ENDIAN
}
