package com.aspose.threed;

import java.io.IOException;

/**
 * Receives one byte per call; the byte value is passed as an int.
 */
interface IntWriter {
    /**
     * Write a byte value
     */
    void writeByte(int i) throws IOException;
}
