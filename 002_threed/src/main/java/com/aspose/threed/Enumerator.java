package com.aspose.threed;

/**
 * Steps through a sequence. Implementations give either moveNext/getCurrent or hasNext/next:
 * hasNext (like moveNext) advances to the next item and tells whether there is one; next (like
 * getCurrent) returns the item reached.
 */
interface Enumerator<T> {
    default boolean moveNext() {
        return hasNext();
    }

    default T getCurrent() {
        return next();
    }

    default boolean hasNext() {
        return moveNext();
    }

    default T next() {
        return getCurrent();
    }
}
