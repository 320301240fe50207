/*
 * Presents a CurveData float store as a List of FVector2, with two components per point. Reads
 * build FVector2 values from the store, and writes go straight into it. iterator() throws
 * UnsupportedOperationException, so a for-each loop over this list fails. Use get and size
 * instead.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

final class Vector2List extends AbstractList<FVector2> implements List<FVector2> {
    private CurveData store = CurveData.ofVector2(12);

    public final CurveData getStore() {
        return store;
    }

    private FVector2 pointAt(int index) {
        return store.getVector2(index);
    }

    public Vector2List() {
    }

    /**
     * Appends x and y to the store and always returns true.
     */
    public final boolean appendPoint(FVector2 vector) {
        store.addFloats2(vector.x, vector.y);
        // TODO the return is totally meaningless
        return true;
    }

    public final void clear() {
        store.clear();
    }

    /**
     * A non-FVector2 argument throws ClassCastException.
     */
    public final boolean contains(Object item) {
        return this.indexOf((FVector2) item) != -1;
    }

    /**
     * A linear scan that steps by the store's component count and returns the first point whose x
     * and y compare equal with ==. A NaN coordinate therefore never matches. A store with fewer
     * than two components per point yields -1.
     */
    public final int indexOf(Object item) {
        int itemSize = store.getComponents();
        if (itemSize < 2) {
            return -1;
        }
        float[] data = store.data;
        int srcOffset = 0;
        for (int i = 0; i < store.size(); i++, srcOffset += itemSize) {
            if (data[srcOffset] == ((FVector2) item).x && data[srcOffset + 1] == ((FVector2) item).y) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Only the first matching point is removed.
     */
    public final boolean remove(Object item) {
        int index = this.indexOf((FVector2) item);
        if (index != -1) {
            removeAt(index);
        }
        return index != -1;
    }

    private FVector2 removeAt(int index) {
        // The point is read before the store drops it, so it can be returned.
        FVector2 itemAt = this.pointAt(index);
        this.store.removeAt(index);
        return itemAt;
    }

    public final int size() {
        return store.size();
    }

    @Override
    public final Iterator<FVector2> iterator() {
        // TODO the iterator is totally unsupported
        throw new UnsupportedOperationException();
    }

    @Override
    public final FVector2 remove(int index) {
        return removeAt(index);
    }

    @Override
    public final void add(int index, FVector2 item) {
        // The point is widened to an FVector4 with z and w set to 0 for insertion.
        this.store.insert(index, new FVector4(item.x, item.y, 0, 0));
    }

    @Override
    public final FVector2 set(int index, FVector2 item) {
        // The old point is read before it is overwritten so it can be returned.
        FVector2 oldValue = this.pointAt(index);
        if (index >= 0 && index < this.store.size()) {
            this.store.setVector2(index, item.x, item.y);
            return oldValue;
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public final FVector2 get(int index) {
        return this.pointAt(index);
    }

    @Override
    public final boolean add(FVector2 item) {
        return this.appendPoint(item);
    }

    @Override
    public final Object[] toArray() {
        FVector2[] ret = (FVector2[]) ArrayFactory.fVector2Factory.create(size());
        // Each slot of the new array gets a point built from the store.
        int count = Math.min(size(), ret.length);
        for (int i = 0; i < count; i++) {
            ret[i] = store.getVector2(i);
        }
        return ret;
    }
}
