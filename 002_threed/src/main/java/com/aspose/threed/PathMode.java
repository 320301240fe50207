package com.aspose.threed;

/**
 * Represents how a path is interpreted.
 */
enum PathMode
{
    /**
     * Represents the relative path.
     */
    RELATIVE,

    /**
     * Represents the absolute path.
     */
    ABSOLUTE
}
