/*
 * A growable list of primitive ints. Only the first size entries of elements hold values, and
 * elements is package-visible so other code can read it directly. Capacity starts at 10 and grows
 * by half its length each step, and it never shrinks. get, set and last check only the array
 * bounds, not size.
 */
package com.aspose.threed;

final class IntList {
    private int size;
    /**
     * Clearing or removing does not reset slots past size, so they keep stale values.
     */
    int[] elements = new int[10];

    public final int getSize() {
        return size;
    }

    public IntList() {
    }

    /**
     * A capacity at or below the current length is ignored. Otherwise the whole old array, stale
     * slots included, is copied into the new one.
     */
    public final void setCapacity(int newSize) {
        if (newSize <= elements.length)
            return;
        int[] newArray = new int[newSize];
        System.arraycopy(this.elements, 0, newArray, 0, this.elements.length);
        this.elements = newArray;
    }

    public final void add(int value) {
        this.ensureSize(this.size + 1);
        this.elements[size++] = value;
    }

    public final void addAll(IntList rhs) {
        OffsetIndex rhsArray = OffsetIndex.wrapRange(rhs.elements, 0, rhs.size);
        if (rhsArray.length() > 0) {
            this.ensureSize(this.size + rhsArray.length());
            rhsArray.copyTo(OffsetIndex.wrapRange(this.elements, this.size, rhsArray.length()));
            this.size += rhsArray.length();
        }
    }

    public final void clear() {
        this.size = 0;
    }

    /**
     * Later elements shift left by one. With size 5, removeAt(1) copies elements 2 to 4 into slots
     * 1 to 3.
     */
    public final void removeAt(int index) {
        if (index == size - 1) {
            // removing the last one needs no shifting
            this.size--;
            return;
        }
        System.arraycopy(this.elements, index + 1, this.elements, index, size - index - 1);
        this.size--;
    }

    public final int get(int index) {
        return this.elements[index];
    }

    public final void set(int index, int value) {
        this.elements[index] = value;
    }

    /**
     * On an empty list this reads index -1 and throws ArrayIndexOutOfBoundsException.
     */
    public final int last() {
        return this.elements[size - 1];
    }

    public final void removeLast() {
        // Does nothing on an empty list.
        if (this.size > 0) {
            this.size--;
        }
    }

    public final void sort() {
        ArrayUtils.reverseInts(this.elements, 0, this.size);
    }

    /**
     * Growing the size exposes whatever the slots already held, either zeros in new storage or
     * stale values left by earlier removals.
     */
    public final void setSize(int size) {
        ensureSize(size);
        this.size = size;
    }

    /**
     * Writes value only from the old size up to the new one, keeping existing entries. A smaller
     * size simply truncates the list.
     */
    public final void fill(int size, int value) {
        ensureSize(size);
        for (int i = this.size; i < size; i++) {
            this.elements[i] = value;
        }
        this.size = size;
    }

    /**
     * The array must be strictly longer than newSize, so appending at size 9 with length 10
     * already grows the array. Growth steps are 10 to 15 to 22, and so on. The loop ends because
     * the length is never below 10, and half of it is never zero.
     */
    private void ensureSize(int newSize) {
        if (newSize < this.elements.length) {
            return;
        }
        int targetSize = this.elements.length;
        while (targetSize < newSize) {
            targetSize += (targetSize >> 1);
        }
        this.setCapacity(targetSize);
    }

    /**
     * Returns a fresh array of exactly size elements.
     */
    public final int[] toArray() {
        int[] ret = new int[this.size];
        System.arraycopy(this.elements, 0, ret, 0, this.size);
        return ret;
    }
}
