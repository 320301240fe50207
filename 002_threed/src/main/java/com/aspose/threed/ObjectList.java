package com.aspose.threed;

import java.util.AbstractList;
import java.util.Arrays;

/**
 * A list that counts its changes: every change bumps modCount and increments the counter chain,
 * so an owner that links its own version counter after counter sees the change too.
 */
final class ObjectList<T> extends AbstractList<T> {
    Object[] items = new Object[4];
    int size;
    int modCount;
    final RefCountNode counter = new RefCountNode();

    private void changed() {
        modCount++;
        counter.increment();
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index < 0 || index >= size)
            throw new IndexOutOfBoundsException();
        return (T) items[index];
    }

    @Override
    public int size() {
        return size;
    }

    @Override
    public T set(int index, T item) {
        T old = get(index);
        items[index] = item;
        changed();
        return old;
    }

    @Override
    public void add(int index, T item) {
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException();
        if (size == items.length)
            items = Arrays.copyOf(items, Math.max(4, size * 2));
        System.arraycopy(items, index, items, index + 1, size - index);
        items[index] = item;
        size++;
        changed();
    }

    @Override
    public T remove(int index) {
        T old = get(index);
        System.arraycopy(items, index + 1, items, index, size - index - 1);
        items[--size] = null;
        changed();
        return old;
    }
}
