/*
 * An ArrayList-backed list that reports each change: a single ListChangeListener receives the
 * change type, index and item, and the add and remove events receive only the item. add, set,
 * remove by index and clear notify before the backing list changes, so listeners still see the old
 * contents, while remove by object notifies after the item is gone. transferFrom moves every item
 * from another list, raising removals there and additions here.
 */
package com.aspose.threed;

import com.aspose.threed.utils.MulticastEvent;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ObservableList<T> extends AbstractList<T> implements List<T> {

    ArrayList<T> items;
    /**
     * Only one listener is held; assigning a new one replaces the previous one.
     */
    ListChangeListener<T> listener;
    /** Raised with a ChangeEventArgs for each item added or removed. */
    MulticastEvent<ChangeEventArgs<T>> addEvent;
    /**
     * Raised once per removed item; clear raises it for every item, from last to first.
     */
    MulticastEvent<ChangeEventArgs<T>> removeEvent;

    public ObservableList()
    {
        this(0);
    }

    public ObservableList(int capacity)
    {
        this.items = new ArrayList<T>(capacity);
    }

    @Override
    public int indexOf(Object obj)
    {
        return items.indexOf(obj);
    }

    protected void notifyUpdate(int index, T newValue)
    {
        if (this.listener != null)
            this.listener.onListChanged(this, ChangeType.UPDATE, index, newValue);
    }

    protected void notifyAdd(int index, T newValue)
    {
        if (this.listener != null)
            this.listener.onListChanged(this, ChangeType.ADD, index, newValue);
        if (this.addEvent != null)
            this.addEvent.invoke(this, new ChangeEventArgs<T>(newValue));
    }

    protected void notifyRemove(int index, T oldValue)
    {
        if (this.listener != null)
            this.listener.onListChanged(this, ChangeType.REMOVE, index, oldValue);
        if (this.removeEvent != null)
            this.removeEvent.invoke(this, new ChangeEventArgs<T>(oldValue));
    }

    protected void notifyRemoveAll()
    {
        if (this.listener != null)
        {
            // Reported from the last index down, using the indices the items hold before clear
            // runs.
            for (int i = items.size() - 1; i >= 0; i--)
            {
                this.listener.onListChanged(this, ChangeType.REMOVE, i, items.get(i));
            }
        }
        if (this.removeEvent != null)
        {
            for (int i = items.size() - 1; i >= 0; i--)
                this.removeEvent.invoke(this, new ChangeEventArgs<T>(items.get(i)));
        }
    }

    @Override
    public T get(int index) {
        return items.get(index);
    }

    @Override
    public T set(int index, T newValue) {
        T oldValue = get(index);
        if (index < 0 || index >= items.size())
            throw new IllegalArgumentException();
        notifyUpdate(index, newValue);
        items.set(index, newValue);
        return oldValue;
    }

    @Override
    public boolean add(T item) {
        // The index passed is size() before the append, which is the position the item will take.
        this.notifyAdd(this.size(), item);
        this.items.add(item);
        return true;
    }

    @Override
    public void clear() {
        this.notifyRemoveAll();
        this.items.clear();
    }

    @Override
    public boolean contains(Object obj) {
        return this.items.contains(obj);
    }

    private void copyItemsTo(T[] dest, int offset)
    {
        PathUtils.copyTo(this.items, dest, 0);
    }


    @Override
    public boolean remove(Object obj) {
        int index;
        if ((index = this.items.indexOf(obj)) != -1)
        {
            this.items.remove(index);
            // Notifies after the removal and passes the caller's object, which equals the stored
            // item but need not be the same instance.
            this.notifyRemove(index, (T) obj);
            return true;
        }
        return false;
    }

    @Override
    public String toString() {
        return this.items.toString();
    }

    final void transferFrom(ObservableList<T> another)
    {
        // An empty source returns at once, so neither list fires any notification.
        if (another.size() == 0) return;
        // A snapshot is needed because clearing the source empties it before the items are added
        // here. Example: a source holding [a, b] fires removals for b then a, and this list then
        // fires adds for a then b.
        T[] copy = (T[]) new Object[another.size()];
        another.copyItemsTo(copy, 0);
        another.clear();
        for (int i = 0; i < copy.length; i++)
        {
            this.add(copy[i]);
        }
    }

    @Override
    public void add(int index, T item) {
        this.notifyAdd(index, item);
        this.items.add(index, item);
    }

    @Override
    public T remove(int index) {
        T oldValue = get(index);
        if (index < 0 || index >= items.size())
            throw new IllegalArgumentException();

        this.notifyRemove(index, this.items.get(index));
        this.items.remove(index);
        return oldValue;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public Iterator<T> iterator() {
        return items.iterator();
    }
}
