/*
 * Growable int array that holds each value once. It is re-sorted with the unsigned descending
 * comparator after every change, so binarySearchRange can find values. Capacity grows by 10 slots
 * whenever the array is full.
 */
package com.aspose.threed;

import java.util.Comparator;

// Set of ints kept sorted in descending unsigned order
final class IntSortedList {
    static final class UnsignedDescendingComparator
            implements Comparator {
        @Override
        public final int compare(Object x, Object y) {
            // Compares y against x on unsigned values, so larger values come first; -1, read as
            // 0xFFFFFFFF, sorts before 5.
            return Long.compare(((Integer) y) & 0xFFFFFFFFL, ((Integer) x) & 0xFFFFFFFFL);
        }
    }

    private static final Comparator<Integer>	DESCENDING = new UnsignedDescendingComparator();
    private int[] values;

    int size;
    private int capacity;


    public final void insert(int value) {
        int span = -1;
        if (values != null && 0 < size) {
            span = binarySearchRange(values,0,size,value,DESCENDING);
        }

        // Only a value not yet present is added; a duplicate is ignored.
        if (span < 0) {
            if (size == this.capacity) {
                int[] resized = this.values;
                this.values = new int[this.capacity + 10];
                this.capacity += 10;
                if (resized != null) {
                    System.arraycopy(resized, 0, this.values, 0, size);
                }
            }
            if (this.values != null) {
                this.values[size++] = value;
                CoreUtils.sortIntsRange(this.values,0,size,DESCENDING);
            }
        }
    }


    public final void remove(int value) {
        int span = -1;
        if (this.values != null && 0 < this.size) {
            span = binarySearchRange(this.values,0,this.size,value,DESCENDING);
        }

        if (span >= 0 && this.values != null) {
            // Zero sorts last in unsigned descending order, so after the re-sort, dropping the
            // size discards the removed slot.
            this.values[span] = 0;
            CoreUtils.sortIntsRange(this.values,0,this.size,DESCENDING);
            --this.size;
        }
    }

    public final int getSize() {
        return this.size;
    }


    public final int get(int index) {
        // Read unsigned, a negative index fails the check, as does any index at or past size.
        if ((0xFFFFFFFFL & index) < (0xFFFFFFFFL & this.size)) {
            return this.values[index];
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * Sets found[0] and returns the value's index, or a negative value when the value is absent.
     */
    public final int find(int item, boolean[] found) {
        int index = -1;
        if (this.values != null && 0 < this.size) {
            index = binarySearchRange(this.values,0,this.size,item,DESCENDING);
        }

        if (index >= 0) {
            found[0] = true;
        } else {
            found[0] = false;
        }

        return index;
    }


    public final String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < this.size; ++i) {
            if (i > 0) sb.append(", ");
            sb.append(this.values[i]);
        }
        return sb.toString();
    }

    /**
     * Searches indices 0 to toIndex-1. A miss returns -(insertion point + 1), so it is always
     * negative.
     */
    public static int binarySearchRange(int arr[], int fromIndex, int toIndex, int key,
                                        Comparator<Integer> c) {
        ArrayUtils.rangeCheck(arr, arr.length, 0, toIndex);
        int low = 0;
        int high = toIndex - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            int midVal = arr[mid];
            if (c.compare(midVal, key) < 0) {
                low = mid + 1;
            } else if (c.compare(midVal, key) > 0) {
                high = mid - 1;
            } else
                return mid;
        }
        return -(low + 1);
    }
}
