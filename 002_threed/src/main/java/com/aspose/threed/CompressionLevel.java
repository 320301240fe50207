package com.aspose.threed;

/**
 * Constants run from no compression to smallest output, so ordinal order follows that ranking.
 */
enum CompressionLevel {
    /**
     * No compression should be performed.
     */
    NO_COMPRESSION,
    /**
     * Compression should take the shortest amount of time possible.
     */
    FAST,
    /**
     * Compression should be optimally compressed while maintaining
     * reasonable speed.
     */
    STANDARD,
    /**
     * Compression should achieve the smallest output possible, even at the
     * cost of longer compression time.
     */
    OPTIMAL
}
