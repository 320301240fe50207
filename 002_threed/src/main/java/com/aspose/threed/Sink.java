/*
 * Callback that receives elements of type T one at a time.
 */
package com.aspose.threed;

interface Sink<T> {
    void accept(T element);
}
