/*
 * Growable array-backed list that exposes java.util.List through AbstractList and also lets
 * package code reach the raw array, the capacity and the size directly. The elements array may be
 * longer than size, and slots from size onward are not part of the list. Stored values of type
 * Struct are cloned on get, so callers receive copies and changes to them do not reach the stored
 * element. Most changing operations call tracker.increment(); the constructors, copy and setSize
 * do not.
 */
package com.aspose.threed;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

class TemplateList<T> extends AbstractList<T> implements List<T> {
    /**
     * Backing storage whose length matches capacity; it stays null after the default constructor
     * until the first growth.
     */
    Object[] elements; 
    int capacity; 

    int size; 
    /**
     * Incremented by add, set, remove, clear and setElements.
     */
    RefCountNode tracker = new RefCountNode();

    public TemplateList() {
    }

    public TemplateList(TemplateList<T> other) { 
        // Copies only the first size entries of other, so the new list starts with capacity equal
        // to its size.
        this.elements = (T[]) new Object[other.size];
        this.size = other.size;
        this.capacity = other.size;
        if (this.size > 0) {
            System.arraycopy(other.elements, 0, elements, 0, other.size); 
        }
    }

    public TemplateList(int capacity) { 
        this.elements = (T[]) new Object[capacity];
        this.capacity = capacity;
    }

    public TemplateList(T[] elements) { 
        if (elements == null) {
            throw new IllegalArgumentException("Argument data cannot be null"); 
        }
        // Wraps the caller's array without copying, so later writes through set land in that same
        // array.
        this.elements = elements;
        this.size = elements.length;
        this.capacity = elements.length;
    }

    /**
     * Like the array constructor, this adopts the given array as storage with no copy, but it also
     * counts as a change on the tracker.
     */
    public final void setElements(T[] elements) { 
        this.elements = elements;
        this.size = elements.length;
        this.capacity = elements.length;
        tracker.increment();
    }

    @Override public T get(int index) { 
        if (index < 0 || index >= this.size) { 
            throw new IllegalArgumentException();
        }
        Object value;
        // Struct values are returned as clones so a caller mutating the result cannot alter the
        // stored element.
        if ((value = elements[index]) instanceof Struct) {
            return (T) ((Struct) value).clone(); 
        } else {
            return (T) value; 
        }
    }

    @Override public T set(int index, T value) { 
        // Calling get performs the bounds check and supplies the previous value, which for a
        // Struct is a clone taken before the overwrite.
        final Object previous = get(index); 
        this.elements[index] = value; 
        tracker.increment();
        return (T) previous; 
    }

    final void ensureCapacity(int minCapacity) { 
        if (this.capacity >= minCapacity) { 
            return; 
        }

        // The growth step is half the current capacity, but at least 10. A gap larger than the
        // step jumps straight to minCapacity; otherwise steps are added. For example, capacity 0
        // needing 1 becomes 10, 20 needing 21 becomes 30, and 4 needing 100 becomes 100.
        int length = Math.max(this.capacity >> 1, 10); 
        int newCapacity = this.capacity;
        if (minCapacity - this.capacity > length) { 
            newCapacity = minCapacity; 
        }
        while (newCapacity < minCapacity) { 
            newCapacity += length; 
        }
        Object[] data = new Object[newCapacity]; 
        // The whole old array is copied, including slots beyond size.
        if (elements != null) { 
            System.arraycopy(elements, 0, data, 0, elements.length); 
        }
        this.elements = (T[]) data; 
        this.capacity = newCapacity;
    }

    @Override public boolean add(T item) { 
        ensureCapacity(size + 1); 
        elements[size++] = item; 
        tracker.increment();
        return true; 
    }

    @Override public void clear() { 
        if (size > 0) { 
            // Nulls the used slots so the list no longer holds references to removed elements;
            // capacity is kept.
            Arrays.fill(elements, 0, size, null); 
        }
        size = 0; 
        tracker.increment();
    }

    @Override public boolean contains(Object item) { 
        if (indexOf(item) != -1) { 
            return true;
        }
        return false; 
    }

    @Override public int indexOf(Object item) { 
        for (int i = 0; i < size; i++) { 
            // A null item matches only null slots; other items are compared with the stored
            // value's equals.
            if (elements[i] == null ? item == null : elements[i].equals(item)) { 
                return i; 
            }
        }
        return -1; 
    }

    @Override public boolean remove(Object item) { 
        int index;
        if ((index = indexOf(item)) == -1) { 
            return false; 
        }
        remove(index); 
        // remove(int) has already incremented the tracker, so a removal by value increments it
        // twice.
        tracker.increment();
        return true; 
    }

    @Override public T[] toArray() { 
        // Returns a fresh array holding only the first size entries; the elements themselves are
        // shared, not cloned.
        T[] data = (T[]) new Object[this.size]; 
        if (size > 0) { 
            System.arraycopy(this.elements, 0, data, 0, size); 
        }
        return data; 
    }

    public final TemplateList<T> copy() { 
        // Shallow copy with its own tracker from the field initializer; an empty source leaves
        // elements null and capacity 0.
        TemplateList<T> result = new TemplateList();
        if (size > 0) { 
            result.elements = (T[]) new Object[size]; 
            result.capacity = size;
            System.arraycopy(this.elements, 0, result.elements, 0, size); 
        }
        result.size = this.size; 
        return result; 
    }

    final void setSize(int size) { 
        if (size < 0) { 
            throw new IllegalArgumentException("Invalid size"); 
        }
        ensureCapacity(size); 
        // Shrinking leaves old values behind in the slots past size, so growing again nulls them;
        // after setSize(2) then setSize(4) on a 5-element list, slots 2 and 3 read null instead of
        // the old values.
        if (size > this.size) {
            Arrays.fill(elements, this.size, size, null);
        }
        this.size = size; 
    }

    public static <T> TemplateList<T> withSize(int count) { 
        // Produces a list of count null entries whose size already equals count.
        T[] data = (T[]) new Object[count];
        return new TemplateList<T>(data);
    }


    @Override public void add(int index, T item) { 
        if (index < 0 || index > size) { 
            throw new IndexOutOfBoundsException(); 
        }
        ensureCapacity(size + 1); 
        Object[] elements;
        // System.arraycopy handles the overlapping shift right; inserting x at 1 into [a, b, c]
        // gives [a, x, b, c].
        System.arraycopy(elements = this.elements, index, elements, index + 1, size - index); 
        this.elements[index] = item; 
        ++size; 
        tracker.increment();
    }

    @Override public T remove(int index) {
        // The result is captured before the tail is shifted over it; for a Struct it is a clone.
        T result = this.get(index);
        if (index < 0 || index >= size) { 
            throw new IndexOutOfBoundsException(); 
        }
        --size; 
        tracker.increment();
        // Removing the last element needs no shift, since the slot is simply past size now.
        if (index == size) { 
            return result; 
        }
        // Shifts the tail left by one over the removed slot; [a, b, c] with index 0 removed
        // becomes [b, c].
        System.arraycopy(this.elements, index + 1, this.elements, index, size - index); 
        return result; 
    }

    @Override public int size() { 
        return size; 
    }

    @Override public Iterator<T> iterator() { 
        // Iterates over a snapshot, so later changes to the list are not seen, and the iterator's
        // remove is unsupported, as with any Arrays.asList iterator.
        return Arrays.asList(this.toArray()) 
                .iterator(); 
    }

    @Override public Object clone() throws CloneNotSupportedException { 
        return this.copy(); 
    }
}
