/*
 * Keeps a growable list of four-component vectors packed into one flat double array, with count
 * marking how many elements are live. Writes copy components into the array through store, and
 * reads build fresh Vector4 or Vector3 objects from it, so callers never hold references into the
 * storage. ensureCapacity and allocate handle growth; they take capacity in elements, while data's
 * length is in doubles. The three-component add and set paths fill the fourth slot from defaultW.
 * The inner iterator reads through get on the enclosing list, so it sees changes made during
 * iteration.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

public class Vector4List extends AbstractList<Vector4> implements List<Vector4> {
    /**
     * Shared by every new list as its starting array; allocate only reads from the old array, so
     * this shared one is never written.
     */
    private static double[] EMPTY = new double[0];
    /**
     * Element i occupies data[4i] to data[4i+3]; slots past count*4 are spare capacity and may
     * hold stale values.
     */
    double[] data;
    int count;
    Object store;
    double defaultW;

    /**
     * next goes through get, so calling it past the end throws IndexOutOfBoundsException from
     * checkIndex rather than NoSuchElementException.
     */
    final class Vector4Iterator implements Iterator {
        private int index;
        private Vector4List owner;

        Vector4Iterator() {
            this.owner = Vector4List.this;
        }

        public final boolean hasNext() {
            return this.index < this.owner.count;
        }

        public final Object next() {
            Vector4List vector4List = this.owner;
            int i = this.index;
            this.index = i + 1;
            return vector4List.get(i);
        }

        public final void remove() {
            throw new IllegalStateException();
        }
    }

    public Vector4List() {
        init();
    }

    public Vector4List(int initSize) {
        init();
        allocate(initSize);
    }

    public Vector4List(List<Vector4> list) {
        init();
        addRange(list);
    }

    /**
     * Replaces the storage with an array of exactly four doubles per vector, for example 3 vectors
     * give 12 doubles and count 3, so the list has no spare capacity afterwards.
     */
    final void setData(Vector4[] pBuffer) {
        this.data = new double[(pBuffer.length << 2)];
        int pos = 0;
        for (int i = 0; i < pBuffer.length; i++) {
            Vector4 pv = pBuffer[i];
            double[] dArr = this.data;
            int pos2 = pos + 1;
            dArr[pos] = pv.x;
            double[] dArr2 = this.data;
            int pos3 = pos2 + 1;
            dArr2[pos2] = pv.y;
            double[] dArr3 = this.data;
            int pos4 = pos3 + 1;
            dArr3[pos3] = pv.z;
            pos = pos4 + 1;
            dArr3[pos4] = pv.w;
        }
        this.count = pBuffer.length;
    }

    /**
     * capacity counts elements and is shifted by two to get doubles; the old contents are copied
     * up to the shorter of the two lengths, and count is left unchanged.
     */
    final void allocate(int capacity) {
        double[] pData = new double[(capacity << 2)];
        double[] dArr = this.data;
        if (dArr != null && dArr.length > 0) {
            System.arraycopy(dArr, 0, pData, 0, Math.min(pData.length, dArr.length));
        }
        this.data = pData;
    }

    /**
     * On an empty list the first growth asks allocate for 4 elements, so a first add turns a
     * zero-length array into 16 doubles.
     */
    final void ensureCapacity(int capacity) {
        if (this.data.length < (capacity << 2)) {
            int newSize = this.data.length == 0 ? 4 : this.data.length << 1;
            if (newSize < capacity) {
                newSize = capacity;
            }
            allocate(newSize);
        }
    }

    /**
     * Compares components with ==, so a vector with a NaN component never matches and -0.0 matches
     * 0.0; only the first match is reported.
     */
    public int indexOf(Object obj) {
        if (!(obj instanceof Vector4)) {
            return -1;
        }
        Vector4 vec = (Vector4) obj;
        for (int i = 0; i < this.count; i++) {
            int pos = i << 2;
            if (this.data[pos] == vec.x && this.data[pos + 1] == vec.y && this.data[pos + 2] == vec.z && this.data[pos + 3] == vec.w) {
                return i;
            }
        }
        return -1;
    }

    private void checkIndex(int i) {
        if (i < 0 || i >= this.count) {
            throw new IndexOutOfBoundsException();
        }
    }

    /**
     * Returns a new Vector4 each call, so changing the result does not change the list.
     */
    public Vector4 get(int index) {
        checkIndex(index);
        int pos = index << 2;
        return new Vector4(this.data[pos], this.data[pos + 1], this.data[pos + 2], this.data[pos + 3]);
    }

    /**
     * The bounds check runs before the null check, so a bad index wins over a null value; the
     * returned old value is a copy taken before overwriting.
     */
    public Vector4 set(int index, Vector4 val) {
        checkIndex(index);
        if (val != null) {
            Vector4 old = get(index);
            store(index, val.x, val.y, val.z, val.w);
            return old;
        }
        throw new IllegalArgumentException();
    }

    final void setVector3(int index, Vector3 val) {
        checkIndex(index);
        if (val != null) {
            store(index, val.x, val.y, val.z, this.defaultW);
            return;
        }
        throw new IllegalArgumentException();
    }

    final void setXyz(int index, double x, double y, double z) {
        checkIndex(index);
        store(index, x, y, z, this.defaultW);
    }

    final void setComponents(int index, double x, double y, double z, double w2) {
        checkIndex(index);
        store(index, x, y, z, w2);
    }

    final Vector3[] toVector3Array() {
        Vector3[] results = new Vector3[this.count];
        int pos = 0;
        for (int i = 0; i < this.count; i++) {
            results[i] = new Vector3(this.data[pos], this.data[pos + 1], this.data[pos + 2]);
            pos += 4;
        }
        return results;
    }

    /**
     * Drops w and narrows each component to float, giving three floats per element, for example 2
     * elements give 6 floats.
     */
    final float[] toFloatArray() {
        float[] result = new float[(this.count * 3)];
        int resultPos = 0;
        int pos = 0;
        for (int i = 0; i < this.count; i++) {
            result[resultPos] = (float) this.data[pos];
            result[resultPos + 1] = (float) this.data[pos + 1];
            result[resultPos + 2] = (float) this.data[pos + 2];
            resultPos += 3;
            pos += 4;
        }
        return result;
    }

    /**
     * Shares the other list's array instead of copying it, so writes through store in either list
     * show in both until one of them reallocates.
     */
    final void assign(Vector4List vector4List) {
        this.data = vector4List.data;
        this.count = vector4List.count;
    }

    /**
     * A Vector4List argument takes the bulk array copy; any other list reserves room once and then
     * adds element by element, so its null entries are rejected by add.
     */
    public void addRange(List<Vector4> other) {
        if (other instanceof Vector4List) {
            addRange((Vector4List) other);
            return;
        }
        ensureCapacity(size() + other.size());
        for (int i = 0; i < other.size(); i++) {
            add(other.get(i));
        }
    }

    public void addRange(Vector4List another) {
        ensureCapacity(size() + another.size());
        // Copies another's live doubles to the slot just past this list's last element, for
        // example count 2 starts writing at index 8.
        System.arraycopy(another.data, 0, this.data, this.count << 2, another.size() << 2);
        this.count += another.size();
    }

    /**
     * Capacity is reserved before the null check, so a rejected null may still grow the array.
     */
    public boolean add(Vector4 val) {
        ensureCapacity(size() + 1);
        if (val != null) {
            store(this.count, val.x, val.y, val.z, val.w);
            this.count++;
            return true;
        }
        throw new IllegalArgumentException();
    }

    public boolean add(double x, double y, double z) {
        return addComponents(x, y, z, this.defaultW);
    }

    final boolean addComponents(double x, double y, double z, double w2) {
        ensureCapacity(size() + 1);
        store(this.count, x, y, z, w2);
        this.count++;
        return true;
    }

    public boolean add(Vector3 val) {
        if (val != null) {
            return add(val.x, val.y, val.z);
        }
        throw new IllegalArgumentException();
    }

    /**
     * Does no bounds checking; callers must have checked the index or reserved capacity first.
     */
    private final void store(int i, double x, double y, double z, double w2) {
        int pos = i << 2;
        double[] dArr = this.data;
        int pos2 = pos + 1;
        dArr[pos] = x;
        dArr[pos2] = y;
        dArr[pos2 + 1] = z;
        dArr[pos2 + 2] = w2;
    }

    /**
     * Only resets count; the old values stay in data and come back if setCount later raises count
     * over them.
     */
    public void clear() {
        this.count = 0;
    }

    public boolean contains(Object item) {
        return indexOf(item) != -1;
    }

    /**
     * Reuses any non-null Vector4 already in arr by overwriting its fields, and creates new ones
     * only for null slots; arr needs room for start plus count entries.
     */
    public void copyTo(Vector4[] arr, int start) {
        int pos = 0;
        for (int i = 0; i < this.count; i++) {
            int pos2 = i + start;
            Vector4 val = arr[pos2];
            if (val == null) {
                val = new Vector4();
                arr[pos2] = val;
            }
            int pos3 = pos + 1;
            val.x = this.data[pos];
            int pos4 = pos3 + 1;
            val.y = this.data[pos3];
            int pos5 = pos4 + 1;
            val.z = this.data[pos4];
            val.w = this.data[pos5];
            pos = pos5 + 1;
        }
    }

    public boolean remove(Object item) {
        int pos = indexOf(item);
        if (pos == -1) {
            return false;
        }
        remove(pos);
        return true;
    }

    public void setCount(int count2) {
        setCountInternal(count2);
    }

    public boolean isReadOnly() {
        return false;
    }

    public Vector4List clone() {
        Vector4List vector4List = new Vector4List(size());
        if (this.count > 0) {
            System.arraycopy(this.data, 0, vector4List.data, 0, this.count << 2);
        }
        vector4List.count = this.count;
        return vector4List;
    }

    /**
     * Raising count exposes whatever the spare slots hold: zeros in freshly allocated space, or
     * leftovers from earlier removals or a clear.
     */
    final void setCountInternal(int count2) {
        ensureCapacity(count2);
        this.count = count2;
    }

    private void init() {
        try {
            this.data = EMPTY;
            this.store = new Object();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void add(int i, Vector4 vector4) {
        // i equal to count is allowed and appends at the end.
        if (i < 0 || i > this.count) {
            throw new IndexOutOfBoundsException();
        }
        ensureCapacity(this.count + 1);
        // shift every element from i up to the end by one slot
        System.arraycopy(this.data, i << 2, this.data, (i + 1) << 2, (this.count - i) << 2);
        store(i, vector4.x, vector4.y, vector4.z, vector4.w);
        this.count++;
    }

    /**
     * Shifts the elements after i down by one slot, for example removing index 1 of 5 moves 12
     * doubles from offset 8 to offset 4.
     */
    public Vector4 remove(int i) {
        Vector4 old = get(i);
        checkIndex(i);
        System.arraycopy(this.data, (i + 1) << 2, this.data, i << 2, (this.count - i) - 1 << 2);
        this.count = this.count - 1;
        return old;
    }

    public Vector4[] toNativeArray() {
        Vector4[] result = new Vector4[this.count];
        copyTo(result, 0);
        return result;
    }

    public int size() {
        return this.count;
    }

    public Iterator<Vector4> iterator() {
        return new Vector4Iterator();
    }

    /**
     * Checks only against the array length, not count, so an index in the spare capacity returns
     * leftover or zero data instead of throwing IndexOutOfBoundsException.
     */
    public Vector3 vector3At(int index) {
        int pos = index << 2;
        return new Vector3(this.data[pos], this.data[pos + 1], this.data[pos + 2]);
    }
}
