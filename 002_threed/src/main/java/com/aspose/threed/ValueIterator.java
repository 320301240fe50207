package com.aspose.threed;

/**
 * Represent an object that provide values by a iterator style
 */
interface ValueIterator {
    /**
     * @return True when available values aren't empty
     */
    boolean hasNext();

    /**
     * @return Get current value
     */
    Object next();
}
