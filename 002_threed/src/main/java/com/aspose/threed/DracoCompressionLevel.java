package com.aspose.threed;

/**
 * Represents compression level in Draco compression.
 */
public enum DracoCompressionLevel {
    /**
     * No compression is applied.
     */
    NO_COMPRESSION,

    /**
     * Fast compression.
     */
    FAST,

    /**
     * Standard compression.
     */
    STANDARD,

    /**
     * Optimal compression.
     */
    OPTIMAL
}
