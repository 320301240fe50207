/*
 * Walks a BinaryIndex one item ahead. The constructor prefetches item 0, and each next returns the
 * prefetched copy of an item's bytes while fetching the following one, so hasNext only reports
 * whether that prefetch succeeded.
 */
package com.aspose.threed;

import java.util.Iterator;

final class BinaryIndexIterator implements Iterator<byte[]> {
    private BinaryIndex index;

    public BinaryIndexIterator(BinaryIndex index) {
        this.index = index;
        this.takeNext();
    }
    private int i = 0;
    private byte[] current;
    private byte[] next;
    private boolean hasNext;
    private boolean advance() {
        // Each item is read once, in order from 0 to getCount()-1.
        if (i < this.index.getCount()) {
            this.current = this.index.getItem(i++).toByteArray();
            return true;
        }
        return false;
    }
    @Override
    public final boolean hasNext() {
        return this.hasNext;
    }
    @Override
    public final void remove() {
        throw new UnsupportedOperationException();
    }
    private byte[] takeNext() {
        byte[] ret = this.next;
        this.hasNext = this.advance();
        this.next = this.hasNext ? this.current : null;
        return ret;
    }
    @Override
    public final byte[] next() {
        return this.takeNext();
    }
}
