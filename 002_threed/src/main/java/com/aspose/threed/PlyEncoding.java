package com.aspose.threed;

/**
 * How the body of a PLY file is stored, as the "format" line of its header names it.
 */
enum PlyEncoding {
    ASCII, BINARY_LITTLE_ENDIAN, BINARY_BIG_ENDIAN;
}
