package com.aspose.threed;

/**
 * A helper interface to retrieve characters by index
 */
interface CharSource {

    /**
     * Gives index access to characters without requiring a String.
     */
    int length();
    char charAt(int index);

}
