/*
 * Declares a callback that takes two values of separate generic types in one call.
 */
package com.aspose.threed;

interface PairConsumer<T1, T2> {
    void accept(T1 i, T2 v);
}
