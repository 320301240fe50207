/*
 * Keeps items in an array-backed binary heap ordered by the comparator, so peek and poll yield the
 * smallest item, or the largest when reverse is set. add sifts a new item up and poll moves the
 * last item to the root and sifts it down.
 */
package com.aspose.threed;

import java.util.Comparator;

final class SortedQueue<T>
{
    /**
     * Heap rule: items[k/2] sorts no later than items[k] for k > 0; the children of n are 2n and
     * 2n+1, so the root at 0 has only child 1.
     */
    private T[] items;

    private boolean reverse;

    private int count;

    private Comparator<T> comparator;

    public final int size()
    {
        return this.count;
    }

    @SuppressWarnings("unchecked")
    public SortedQueue(int initialCapacity, Comparator<T> comparator, boolean reverse)
    {
        this.items = (T[])new Object[initialCapacity + 1];
        this.reverse = reverse;
        this.comparator = comparator;
    }

    public SortedQueue(int initialCapacity, Comparator<T> comparator)
    {
        this(initialCapacity, comparator, false);
    }

    @SuppressWarnings("unchecked")
    public SortedQueue()
    {
         this(10, null);
         this.comparator = new Comparator<T>()
        {

            @Override
            public final int compare(T left, T right)
            {
                return Integer.compare((left).hashCode(), (right).hashCode());
            }
        };
    }

    public final void setComparator(Comparator<T> value)
    {
        this.comparator = value;
    }

    /**
     Method to clear queue.
    */
    public final void clear()
    {
        for (int i = 0; i < this.items.length; i++)
            this.items[i] = null;

        this.count = 0;
    }

    private void swap(int x, int y)
    {
        T tmp = this.items[x];
        this.items[x] = this.items[y];
        this.items[y] = tmp;
    }

    private int compareItems(int x, int y)
    {
        // A comparator must be set before any add, poll or heapify.
        int result = this.comparator.compare(this.items[x], this.items[y]);
        if (this.reverse)
            return -result;

        return result;
    }

    private void siftDown(int n)
    {
        // Node n has no children once 2n reaches count.
        boolean leaf = 2 * n >= count;
        while (!leaf)
        {
            int which;
            if (2 * n + 1 < count)
                which = compareItems(2 * n, 2 * n + 1) < 0 ? 2 * n : 2 * n + 1;
            else
                which = 2 * n;

            if (compareItems(n, which) <= 0)
                break;

            swap(n, which);
            n = which;
            leaf = 2 * n >= count;
        }
    }

    @SuppressWarnings("unchecked")
    public final void add(T ele)
    {
        // One slot is always left spare; with capacity 10 the array has 11 slots and the 11th add
        // doubles it to 22.
        if (this.count >= this.items.length - 1)
        {
            T[] tmp = (T[])new Object[this.items.length << 1];
            System.arraycopy(this.items, 0, tmp, 0, this.items.length);
            this.items = tmp;
        }

        this.items[this.count++] = ele;

        for (int here = count - 1; here > 0; here /= 2)
        {
            if (compareItems(here, here / 2) >= 0)
                break;

            swap(here, here / 2);
        }
    }

    /**
     * Expects a non-empty queue; with items [1,3,2], poll returns 1, moves 2 to the root, sifts it
     * down and clears the freed slot, leaving [2,3].
     */
    public final T poll()
    {
        T result = this.items[0];
        this.count--;
        this.items[0] = this.items[this.count];
        siftDown(0);
        this.items[this.count] = null;
        return result;
    }

    final T peek()
    {
        if (this.count > 0)
            return this.items[0];

        return null;
    }

    final void heapify()
    {
        // Sifts down each node from count/2-1 back to the root.
        int n = count / 2 - 1;
        while (n >= 0)
        {
            siftDown(n);
            --n;
        }
    }
}
