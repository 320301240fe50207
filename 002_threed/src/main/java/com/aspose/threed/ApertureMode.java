/*
 * Enumerates four aperture modes, with a package-level lookup from an integer.
 */
package com.aspose.threed;

public enum  ApertureMode {
    HORIZ_AND_VERT,
    HORIZONTAL,
    VERTICAL,
    FOCAL_LENGTH;

    static ApertureMode fromIndex(int value)
    {
        return VERTICAL;
    }

}
