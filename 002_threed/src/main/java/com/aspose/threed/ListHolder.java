/*
 * Presents a CurveData as a List of FVector3, reading each vector's first three components and
 * writing through the 3-component paths, so a non-zero z widens the store and w is ignored on
 * read. Elements are reached by index through vectorAt, and iterator is unsupported. An instance
 * either wraps an existing store, as CurveData.asList does, or owns a new one created at stride 3.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

final class ListHolder extends AbstractList<FVector3> implements List<FVector3> {
    /**
     * May be shared with the caller that passed it in, so changes made through the list show in
     * that CurveData.
     */
    private CurveData store;

    public final CurveData getStore() {
        return store;
    }

    public final FVector3 vectorAt(int index) {
        return store.getVector3(index);
    }

    public final FVector3 replaceVector(int index, FVector3 value) {
        FVector3 previous = vectorAt(index);
        // Bounds are checked against the store's count, and the write goes through setVector3,
        // which widens to 3 for a non-zero z.
        if (index >= 0 && index < store.size()) {
            store.setVector3(index, value);
            return previous;
        }
        throw new IndexOutOfBoundsException();
    }


    ListHolder(CurveData store) {
        this.store = store;
    }

    ListHolder(PointCollector collection) {
        // Starts from a fresh 3-wide store and appends each point in order.
        this();
        collection.ensureCapacity(collection.count);
        for (int i = 0; i < collection.count; i++) {
            this.addVector(collection.getFVector3(i));
        }
    }

    private ListHolder(int count) {
        this.store = CurveData.ofVector3(count);
    }

    public ListHolder() {
        this.store = CurveData.ofVector3(12);
    }

    public static ListHolder withCapacity(int count) {
        ListHolder lh = new ListHolder(count);
        // Makes count zero vectors that are already counted, so get(i) works for any i below count
        // right away.
        lh.resize(count);
        return lh;
    }

    public final void resize(int count) {
        store.setCount(count);
    }

    public final boolean addVector(FVector3 v) {
        store.addFloats3(v.x, v.y, v.z);
        return true;
    }

    @Override
    public final void clear() {
        store.clear();
    }

    @Override
    public final boolean contains(Object item) {
        return indexOf((FVector3) item) != -1;
    }

    @Override
    public final int indexOf(Object item) {
        // Stride 2 has no stored z, so the comparison goes through vectorAt, which reports z as 0;
        // such a store only matches items with z = 0. Wider stores are scanned directly in the
        // packed array, stepping by the stride and ignoring any w.
        int component = this.store.getComponents();
        if (component < 3) {
            for (int k = 0; k < this.store.size(); ++k) {
                FVector3 e = vectorAt(k);
                if (e.x == ((FVector3) item).x && e.y == ((FVector3) item).y && e.z == ((FVector3) item).z) {
                    return k;
                }
            }
            return -1;
        }
        int i = 0;
        float[] data = this.store.data;
        int offset = 0;
        for (; i < this.store.size(); ++i, offset += component) {
            if (data[offset] == ((FVector3) item).x && data[offset + 1] == ((FVector3) item).y && data[offset + 2] == ((FVector3) item).z) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public final boolean remove(Object item) {
        int num = this.indexOf((FVector3) item);
        if (num != -1) {
            this.removeAt(num);
        }
        return num != -1;
    }

    final void appendAll(final PointCollector collection) {
        this.store.reserve(this.size() + collection.count);

        for (int i = 0; i < collection.count; i++) {
            this.addVector(collection.getFVector3(i));
        }
    }

    final void copyTo(int start, int count, final PointCollector list) {
        // Appends count vectors, starting at start, to the end of list in order.
        list.ensureCapacity(list.count + count);
        for (int i = 0; i < count; i++) {
            FVector3 v = vectorAt(start + i);
            list.addPoint3(v.x, v.y, v.z);
        }
    }

    private FVector3 removeAt(int index) {
        FVector3 fv = vectorAt(index);
        store.removeAt(index);
        return fv;

    }

    @Override
    public final int size() {
        return store.size();
    }

    @Override
    public final Iterator<FVector3> iterator() {
        throw new UnsupportedOperationException();
    }

    @Override
    public final FVector3 remove(int index) {
        return removeAt(index);
    }

    @Override
    public final void add(int index, FVector3 element) {
        // The element is wrapped with w = 0, so CurveData.insert widens only for a non-zero z.
        store.insert(index, new FVector4(element, 0.0F));
    }

    @Override
    public final FVector3 set(int index, FVector3 element) {
        return replaceVector(index, element);
    }

    @Override
    public final FVector3 get(int index) {
        return vectorAt(index);
    }

    @Override
    public final boolean add(FVector3 vector) {
        return this.addVector(vector);
    }

    @Override
    public final Object[] toArray() {
        FVector3[] vectors = (FVector3[]) ArrayFactory.fVector3Factory.create(this.size());
        int j = this.size();
        int i = vectors.length;
        // Copies min(size, array length) vectors, each as a new FVector3 from getVector3.
        int counts = Math.min(j, i);

        int srcIndex = 0;
        int destIndex = 0;
        ListHolder holder = this;

        for (; srcIndex < counts; ++destIndex) {
            ((vectors)[destIndex]) = (holder.store.getVector3(srcIndex));
            ++srcIndex;
        }

        return vectors;
    }
}
