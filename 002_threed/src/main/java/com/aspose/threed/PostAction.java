package com.aspose.threed;

/**
 * Callback run on each item of a list being read or written.
 */
interface PostAction<T> {
    void accept(T item);
}
