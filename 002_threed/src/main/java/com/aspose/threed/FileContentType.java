package com.aspose.threed;

/**
 * Whether a file format stores its content as text or as binary data.
 */
public enum FileContentType {
    ASCII,
    BINARY
}
