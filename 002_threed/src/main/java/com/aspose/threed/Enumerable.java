package com.aspose.threed;

/** A sequence that hands out an Enumerator over its items. */
interface Enumerable<T> {
    Enumerator<T> enumerator();
}
