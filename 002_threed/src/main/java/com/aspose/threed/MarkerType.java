package com.aspose.threed;

/**
 * The type of Marker object
 */
enum MarkerType {
    /**
     * STANDARD is the type MarkerEntity's constructor picks.
     */
    STANDARD,
    OPTICAL,
    EFFECTORFK,
    EFFECTORIK
}
