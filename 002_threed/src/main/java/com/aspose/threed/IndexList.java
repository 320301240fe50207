/*
 * Keeps a growable list of primitive ints in the values array, of which only the first size slots
 * are live, and exposes it as a List<Integer> by boxing on the way in and out. Appends and inserts
 * call ensureCapacity, which doubles the array, before they write. removeRange, assignFrom and
 * insertArray away from the end also call increment on the listener node; the other mutators
 * change values and size without touching it. wrap and setBackingArray adopt a caller's array as
 * the storage itself, so writes through either side are seen by both.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Iterator;
import java.util.List;

final class IndexList extends AbstractList<Integer> implements List<Integer> {
    /**
     * Shared zero-length array that the constructors start from, so an empty list allocates
     * nothing until ensureCapacity replaces it.
     */
    static private int[] EMPTY = new int[0];
    int[] values;
    int size;
    RefCountNode listener;

    public IndexList() {
        init();
    }

    /**
     * Uses arr itself as storage with every slot live, so changes to arr show through the list
     * until a growth step swaps in a new array.
     */
    public static IndexList wrap(int[] arr) {
        IndexList indexList = new IndexList();
        indexList.values = arr;
        indexList.size = arr.length;
        return indexList;
    }

    public IndexList(int capacity) {
        init();
        this.values = new int[capacity];
    }

    final void setBackingArray(int[] backingArray) {
        this.values = backingArray;
        this.size = this.values.length;
    }

    /**
     * Moves to a new array of exactly capacity slots and copies as many leading entries as fit;
     * size is left as it is.
     */
    final void resize(int capacity) {
        int[] arr = new int[capacity];
        if (this.values.length > 0) {
            System.arraycopy(this.values, 0, arr, 0, Math.min(arr.length, this.values.length));
        }
        this.values = arr;
    }

    /**
     * Grows only when needed: double the old length, or 4 when the array is empty, raised to
     * capacity if doubling is not enough. From length 4, capacity 5 gives 8 and capacity 20 gives
     * 20.
     */
    final void ensureCapacity(int capacity) {
        if (this.values.length < capacity) {
            int newSize = this.values.length == 0 ? 4 : this.values.length << 1;
            if (newSize < capacity) {
                newSize = capacity;
            }
            resize(newSize);
        }
    }

    /**
     * Scans only the live entries; o must be a non-null Integer, since it is cast and unboxed for
     * the comparison.
     */
    @Override
    public final int indexOf(Object o) {
        for (int i = 0; i < this.size; i += 1) {
            if (this.values[i] == (Integer) o) {
                return i;
            }
        }
        return -1;
    }

    private void checkIndex(int index) {
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException();
        }
    }

    private Integer getInt(int i) {
        return this.values[i];
    }

    public final int replace(int index, int newValue) {
        int old = this.values[index];
        this.values[index] = newValue;
        return old;
    }

    public final void appendArray(int[] arr) {
        appendRange(arr, 0, arr.length);
    }

    public final void appendRange(int[] arr, int startIndex, int count) {
        appendRangeDirected(arr, startIndex, count, false);
    }

    /**
     * Room is reserved first so both copy paths can write straight into values at the old size.
     * With arr {1,2,3,4}, startIndex 1 and count 2, the forward path appends 2,3 and the reversed
     * path appends 3,2.
     */
    final void appendRangeDirected(int[] arr, int startIndex, int count, boolean reversed) {
        ensureCapacity(size() + count);
        if (reversed) {
            // copy the range back to front; size is updated once below
            int pos = this.size;
            for (int i = 0, j = startIndex + count - 1; i < count; i += 1, j -= 1) {
                this.values[pos++] = arr[j];
            }
        } else {
            System.arraycopy(arr, startIndex, this.values, this.size, count);
        }
        this.size += count;
    }

    public final void appendList(IndexList ilist) {
        appendRange(ilist.values, 0, ilist.size);
    }

    public final boolean appendBoxed(Integer o) {
        return appendInt((int) o);
    }

    public final boolean appendInt(int i) {
        ensureCapacity(size() + 1);
        this.values[size++] = i;
        return true;
    }

    final boolean appendFour(int a, int b, int c, int d) {
        ensureCapacity(size() + 4);
        this.values[size++] = a;
        this.values[size++] = b;
        this.values[size++] = c;
        this.values[size++] = d;
        return true;
    }

    /**
     * Example: with size 5, removeRange(1, 3) slides entries 3 and 4 down to slots 1 and 2 and
     * leaves size 3.
     */
    @Override
    public final void removeRange(int index, int toIndex) {
        // toIndex is exclusive, as for AbstractList. An empty removal returns before any index
        // check, so it succeeds for any index and does not notify the listener.
        int count = toIndex - index;
        if (count == 0) {
            return;
        }
        if (count < 0) {
            throw new IllegalArgumentException("Invalid length to remove");
        }
        if (index < 0 || index >= this.size) {
            throw new IndexOutOfBoundsException();
        }
        if (index + count > this.size) {
            throw new IndexOutOfBoundsException();
        }
        System.arraycopy(this.values, index + count, this.values, index, this.size - index - count);
        this.size -= count;
        this.listener.increment();
    }

    /**
     * An insert at index == size goes through appendArray, which does not increment the listener;
     * any other valid index shifts the tail right and then notifies.
     */
    public final void insertArray(int index, int[] arr) {
        if (index < 0 || index > this.size) {
            throw new IndexOutOfBoundsException();
        }
        if (index == this.size) {
            appendArray(arr);
            return;
        }
        ensureCapacity(this.size + arr.length);
        // The tail must move right by arr.length before arr is copied in, or the copy would
        // overwrite entries that have not moved yet.
        System.arraycopy(this.values, index, this.values, index + arr.length, this.size - index);
        System.arraycopy(arr, 0, this.values, index, arr.length);
        this.size += arr.length;
        this.listener.increment();
    }

    /**
     * Only resets the count; the old numbers stay in the array and the listener is not notified.
     */
    @Override
    public final void clear() {
        this.size = 0;
    }

    @Override
    public final boolean contains(Object o) {
        return indexOf(Integer.valueOf(((Integer) o).intValue())) != -1;
    }

    private void copyTo(int[] arr, int arrayIndex) {
        System.arraycopy(this.values, 0, arr, arrayIndex, this.size);
    }

    public final void copyRangeTo(int startIndex, int[] arr, int arrayIndex, int count) {
        System.arraycopy(this.values, startIndex, arr, arrayIndex, count);
    }

    /**
     * Gives this list its own copy of llist's live entries, growing the array before size is set
     * so the copy fits.
     */
    public final void assignFrom(IndexList llist) {
        ensureCapacity(llist.size);
        this.size = llist.size;
        System.arraycopy(llist.values, 0, this.values, 0, this.size);
        this.listener.increment();
    }

    @Override
    public final boolean remove(Object o) {
        int index = indexOf(Integer.valueOf(((Integer) o).intValue()));
        if (index == -1) {
            return false;
        }
        removeAt(index);
        return true;
    }

    public final void setSizeZeroed(int length) {
        this.setLengthWith(length, 0);
    }

    /**
     * Returns an independent list with exactly size slots and a fresh listener node, so changes to
     * either list do not reach the other.
     */
    public final IndexList copy() {
        IndexList copy = new IndexList(size());
        if (this.size > 0) {
            System.arraycopy(this.values, 0, copy.values, 0, this.size);
        }
        copy.size = this.size;
        return copy;
    }

    /**
     * Only slots from the old size up to length get defaultValue; a smaller length just truncates.
     * From size 2, setLengthWith(5, 7) puts 7 in slots 2, 3 and 4.
     */
    public final void setLengthWith(int length, int defaultValue) {
        ensureCapacity(length);
        for (int i = this.size; i < length; i += 1) {
            this.values[i] = defaultValue;
        }
        this.size = length;
    }

    public final void setLength(int l) {
        setLengthWith(l, 0);
    }

    public final int[] toIntArray() {
        int[] copy = new int[size()];
        copyTo(copy, 0);
        return copy;
    }

    private void init() {
        try {
            this.values = IndexList.EMPTY;
            this.listener = new RefCountNode();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * index may equal size, which appends at the end.
     */
    public final void insertInt(int index, Integer item) {
        if (index < 0 || index > this.size) {
            throw new IndexOutOfBoundsException();
        }
        // Grows before shifting so the one-slot move right stays inside the array; this path
        // leaves the listener untouched.
        ensureCapacity(this.size + 1);
        System.arraycopy(this.values, index, this.values, index + 1, this.size - index);
        this.values[index] = (int) item;
        this.size++;
    }

    /**
     * Shifts each later entry one place left and returns the removed value; remove(int) and
     * remove(Object) both end here.
     */
    public final Integer removeAt(int index) {
        int r = getInt(index);
        checkIndex(index);
        System.arraycopy(this.values, index + 1, this.values, index, this.size - index - 1);
        this.size--;
        return r;
    }

    @Override
    public final int size() {
        return this.size;
    }

    /**
     * Passes the whole backing array with start 0 and count size, so iteration is limited to the
     * live entries.
     */
    @Override
    public final Iterator<Integer> iterator() {
        return new ArrayIterator<Integer>(ArrayConverter.box(values), 0, this.size);
    }

    @Override
    public final Integer remove(int i) {
        return removeAt(i);
    }

    @Override
    public final void add(int i, Integer o) {
        insertInt(i, o);
    }

    @Override
    public final Integer set(int i, Integer o) {
        return replace(i, o);
    }

    @Override
    public final Integer get(int i) {
        return getInt(i);
    }

    @Override
    public final boolean add(Integer o) {
        return appendBoxed(o);
    }

    /**
     * The result is an Integer[] typed as Object[], holding boxed copies of the live entries.
     */
    @Override
    public final Object[] toArray() {
        Object[] arr = new Integer[size()];
        for (int i = 0; i < this.size; i += 1) {
            arr[i] = this.values[i];
        }
        return arr;
    }

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return copy();
    }
}
