/*
 * Carries a set of preallocated Vector3 objects plus three nested list adapters. IntArrayList
 * shows a window of an int array as a List<Integer>. ReflectArrayList shows any Java array as a
 * List through reflection. Both hand out ListRangeIterator, which walks a List by index. The
 * element-changing methods each adapter declares throw UnsupportedOperationException, except
 * ReflectArrayList.addAll(int, Collection), which returns false.
 */
package com.aspose.threed;

import java.lang.reflect.Array;
import java.util.AbstractCollection;
import java.util.AbstractList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

class Vector3Block {

    /**
     * Eleven Vector3 objects are made once per instance with the no-argument constructor; eight
     * are public and three package-private.
     */
    public Vector3 scratchA = new Vector3();
    public Vector3 scratchB = new Vector3();
    public Vector3 scratchC = new Vector3();
    public Vector3 scratchD = new Vector3();
    public Vector3 scratchE = new Vector3();
    public Vector3 scratchF = new Vector3();
    public Vector3 scratchG = new Vector3();
    public Vector3 scratchH = new Vector3();
    Vector3 scratchI = new Vector3();
    Vector3 scratchJ = new Vector3();
    Vector3 scratchK = new Vector3();

    /**
     * A view over values[offset, offset + length). The array is held by reference, so later writes
     * to it show through. It extends AbstractCollection rather than AbstractList, so equals and
     * hashCode are Object's identity versions.
     */
    static public final class IntArrayList extends AbstractCollection<Integer> implements List<Integer> {
        private int[] values;
        private int offset;
        private int length;

        public IntArrayList(int[] values) {
            this(values, 0, values.length);
        }

        private IntArrayList(int[] values, int offset, int length) {
            this.values = values;
            this.offset = offset;
            this.length = length;
        }

        /**
         * Non-Integer arguments, null included, give -1. Positions are relative to the view: in
         * subList(1, 4) of {7, 8, 9, 8}, indexOf(8) is 0 and lastIndexOf(8) is 2.
         */
        public final int indexOf(Object o) {
            if (!(o instanceof Integer)) {
                return -1;
            }
            int v = (int) o;
            for (int i = 0; i < this.length; i++) {
                if (v == this.values[this.offset + i]) {
                    return i;
                }
            }
            return -1;
        }

        public final int lastIndexOf(Object o) {
            if (!(o instanceof Integer)) {
                return -1;
            }
            int v = (int) o;
            for (int i = this.length - 1; i >= 0; i--) {
                if (v == this.values[this.offset + i]) {
                    return i;
                }
            }
            return -1;
        }

        public final Iterator<Integer> iterator() {
            return listIterator();
        }

        /**
         * Only the window is copied before boxing, e.g. offset 1 and length 3 copy values[1] to
         * values[3].
         */
        public final Object[] toArray() {
            return ArrayConverter.box(Arrays.copyOfRange(this.values, this.offset, this.offset + this.length));
        }

        public final boolean remove(Object o) {
            throw new UnsupportedOperationException();
        }

        /**
         * AbstractCollection's version calls contains, and so indexOf, once per element.
         */
        public final boolean containsAll(Collection<?> collection) {
            return super.containsAll(collection);
        }

        public final boolean addAll(Collection<? extends Integer> Collection) {
            throw new UnsupportedOperationException();
        }

        public final boolean addAll(int index, Collection<? extends Integer> c) {
            throw new UnsupportedOperationException();
        }

        public final boolean removeAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        public final boolean retainAll(Collection<?> c) {
            throw new UnsupportedOperationException();
        }

        public final void clear() {
            throw new UnsupportedOperationException();
        }

        public final boolean add(Integer integer) {
            throw new UnsupportedOperationException();
        }

        /**
         * index is not checked against length, so callers must keep 0 <= index < size() or they
         * read outside the view.
         */
        public final Integer get(int index) {
            return this.values[this.offset + index];
        }

        public final Integer remove(int index) {
            throw new UnsupportedOperationException();
        }

        public final void add(int index, Integer element) {
            throw new UnsupportedOperationException();
        }

        public final Integer set(int index, Integer element) {
            throw new UnsupportedOperationException();
        }

        public final ListIterator<Integer> listIterator() {
            return listIterator(0);
        }

        public final ListIterator<Integer> listIterator(int index) {
            return new ListRangeIterator<>(this, index);
        }

        /**
         * Shares the array, with offset + fromIndex and length toIndex - fromIndex; subList(1, 3)
         * of a view at offset 2 covers values[3] and values[4]. The bounds are not checked.
         */
        public final List<Integer> subList(int fromIndex, int toIndex) {
            return new IntArrayList(this.values, this.offset + fromIndex, toIndex - fromIndex);
        }

        public final int size() {
            return this.length;
        }

        public final boolean isEmpty() {
            return this.length == 0;
        }

        public final boolean contains(Object o) {
            return this.indexOf(o) != -1;
        }
    }

    /**
     * Walks a List by index from start up to the size captured at construction. It cannot move
     * back past start. Indices are absolute: an iterator started at 2 has nextIndex 2, and after
     * one next its previousIndex is 2.
     */
    static public final class ListRangeIterator<T> implements ListIterator<T> {
        private List<T> list;
        private int start;
        private int end;
        private int cursor;

        public ListRangeIterator(List<T> list, int start) {
            this.list = list;
            this.start = start;
            this.cursor = start;
            this.end = list.size();
        }

        public final boolean hasNext() {
            return this.cursor < this.end;
        }

        /**
         * There is no bounds check, so call hasNext first; get receives the cursor as it is.
         */
        public final T next() {
            return this.list.get(this.cursor++);
        }

        public final boolean hasPrevious() {
            return this.cursor > this.start;
        }

        public final T previous() {
            return this.list.get(--this.cursor);
        }

        public final int nextIndex() {
            return this.cursor;
        }

        public final int previousIndex() {
            return this.cursor - 1;
        }

        public final void remove() {
            throw new UnsupportedOperationException();
        }

        public final void set(T t) {
            throw new UnsupportedOperationException();
        }

        public final void add(T t) {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A read-only List over any Java array, primitive or object, through java.lang.reflect.Array.
     * Primitive elements come back boxed, e.g. an int[] yields Integer values. A non-array
     * argument makes Array.getLength throw IllegalArgumentException.
     */
    static public final class ReflectArrayList<T> extends AbstractList<T> implements List<T> {
        private Object array;
        private int arrayLength;

        public ReflectArrayList(Object array) {
            this.array = array;
            // A Java array never changes length, so caching the length once stays exact.
            this.arrayLength = Array.getLength(this.array);
        }

        public final Iterator<T> iterator() {
            return listIterator();
        }

        /**
         * Reports no change instead of throwing.
         */
        public final boolean addAll(int index, Collection<? extends T> c) {
            return false;
        }

        /**
         * The cast to T is unchecked. An out-of-range index makes Array.get throw
         * ArrayIndexOutOfBoundsException.
         */
        public final T get(int index) {
            return (T) Array.get(this.array, index);
        }

        public final T set(int index, T element) {
            throw new UnsupportedOperationException();
        }

        public final void add(int index, T element) {
            throw new UnsupportedOperationException();
        }

        public final T remove(int index) {
            throw new UnsupportedOperationException();
        }

        /**
         * Matches with equals() (null-safe), so boxed primitives are found by value.
         */
        public final int indexOf(Object o) {
            for (int i = 0; i < this.arrayLength; i++) {
                if (Objects.equals(o, this.get(i))) {
                    return i;
                }
            }
            return -1;
        }

        /**
         * Scans from the end with the same equals() match as indexOf.
         */
        public final int lastIndexOf(Object o) {
            for (int i = this.arrayLength - 1; i >= 0; i--) {
                if (Objects.equals(o, this.get(i))) {
                    return i;
                }
            }
            return -1;
        }

        public final ListIterator<T> listIterator() {
            return listIterator(0);
        }

        /**
         * AbstractList's equals and hashCode iterate through this iterator as well.
         */
        public final ListIterator<T> listIterator(int index) {
            return new ListRangeIterator<T>(this, index);
        }


        public final int size() {
            return this.arrayLength;
        }
    }
}
