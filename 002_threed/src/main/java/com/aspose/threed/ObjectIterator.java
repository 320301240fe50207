/*
 * Enumerates a single object once: hasNext moves it out of pending, so later calls return false,
 * and a null source yields nothing; next only returns what the last hasNext took.
 */
package com.aspose.threed;

final class ObjectIterator implements Enumerator {

    private Object pending;
    private Object current;

    public ObjectIterator(Object source) {
        this.pending = source;
    }

    @Override
    public final boolean hasNext() {
        this.current = this.pending;
        this.pending = null;
        return this.current != null;
    }

    @Override
    public final Object next() {
        return this.current;
    }

}
