/*
 * Keeps an owner's properties in an array sorted by name hash, found by binary search, with
 * elements shifted to keep the order on insert and remove. On a miss, findProperty asks the owner:
 * a named value from tryGetObjectId or a reflected accessor becomes a property that is cached in
 * the array. set falls back to a new DynamicProperty when neither exists.
 */
package com.aspose.threed;

import java.util.Iterator;

/**
 * Collection of properties
 */
public class PropertyCollection implements Iterable<Property> {
    /**
     * Passed to every property created here, and compared by removeProperty to reject properties
     * of another object.
     */
    private A3DObject owner;

    /**
     * Get number of the properties
     */
    public int size() {
        return count;
    }

    PropertyCollection(A3DObject owner) {
        this.owner = owner;
    }

    public Property get(int idx) {
        if (idx < 0 || idx >= count) {
            throw new IndexOutOfBoundsException();
        }
        return items[idx];
    }

    /**
     * Returns only properties already in the array, whereas findProperty may build and cache one
     * from the owner.
     */
    final Property getProperty(String s) {
        if (s == null || s.length() == 0) {
            return null;
        }
        int index = indexOf(s);
        if (index < 0) {
            return null;
        }
        return items[index];
    }

    public Property findProperty(String property) {
        ArgumentChecks.requireNonNull(property);
        if ("".equals(property)) {
            throw new IllegalArgumentException(ErrorMessages.getString15());
        }

        Property p;
        int index = indexOf(property);
        if (index >= 0) {
            return items[index];
        }
        // One-element array used as the out parameter of tryGetObjectId; the value's runtime class
        // becomes the property type, or Object when it is null.
        Object[] value = new Object[1];
        if (this.owner != null) {
            if (this.owner.tryGetObjectId(property, value)) {
                Object o = value[0];
                Class type = Object.class;
                if (o != null) {
                    type = o.getClass();
                }
                p = new NamedValueProperty(this.owner, property, type);
            } else {
                ValueConverter accessor = ValueConverter.findAccessor(this.owner.getClass(), property);
                if (accessor != null) {
                    p = new DelegatingProperty(this.owner, property, accessor);
                } else {
                    p = null;
                }
            }
        } else {
            p = null;
        }
        // Caching means later lookups of the same name are answered by the binary search without
        // asking the owner again.
        if (p != null) {
            addProperty(p);
        }
        return p;
    }

    public Object get(String property) {
        Property p = findProperty(property);
        if (p == null) {
            return null;
        }
        return p.getValue();
    }

    public void set(String property, Object value) {
        Property p = findProperty(property);
        if (p == null) {
            // Reached when the owner has no value or accessor for the name, or there is no owner;
            // the name becomes a DynamicProperty stored here.
            p = createProperty(property);
        }
        p.setValue(value);
    }

    final Property createProperty(String s) {
        if (s == null || s.length() == 0) {
            throw new IllegalArgumentException("Argument propName cannot be null");
        }
        // A name already present yields null instead of a second property; otherwise index is the
        // negative insertion point that insertAt decodes.
        int index = indexOf(s);
        if (index >= 0) {
            return null;
        }
        DynamicProperty f = new DynamicProperty(owner, s);
        insertAt(index, f);
        return f;
    }

    /**
     * Remove the specific property from the current PropertyCollection
     *
     * @param property
     * @return Return true if the property has been removed
     */
    public boolean removeProperty(Property property) {
        if (property == null) {
            throw new IllegalArgumentException("Argument property cannot be null");
        }
        // A property belonging to another owner is left in place and reported as false.
        if (property.owner != this.owner) {
            return false;
        }
        int index = this.indexOf(property.getName());
        if (index < 0) {
            return false;
        }
        this.removeAt(index);
        property.owner = null;
        // The property is removed and detached either way; the result is true only for a
        // DynamicProperty.
        return property instanceof DynamicProperty;
    }

    /**
     * Remove the specific property from the current PropertyCollection
     *
     * @param property
     * @return Return true if the property has been removed
     */
    public boolean removeProperty(String property) {
        if (property == null) {
            throw new IllegalArgumentException("Argument property cannot be null");
        }
        int index = this.indexOf(property);
        if (index < 0) {
            return false;
        }
        Property p = this.items[index];
        this.removeAt(index);
        p.owner = null;
        return p instanceof DynamicProperty;
    }

    /**
     * Sorted ascending by nameKey; only the first count slots are live.
     */
    private Property[] items;
    private int count;

    /**
     * Names are matched by hash alone; the stored name string is not compared.
     */
    private int indexOf(String s) {
        int key = ValueHelpers.hashString(s);
        return binarySearch(key);
    }

    private int binarySearch(int key) {
        int low = 0;
        int high = count - 1;

        // If no items were inserted, return -1.
        if (count == 0) {
            return -1;
        }

        while (low <= high) {
            // Half the range is added to low, so low + high is never formed and cannot overflow.
            int middle = low + ((high - low) >> 1);
            int midKey = items[middle].nameKey;

            int cmp = Integer.compare(midKey, key);

            if (cmp < 0) {
                low = middle + 1;
            } else if (cmp == 0) {
                return middle;
            } else {
                high = middle - 1;
            }
        }

        // A miss encodes the insertion point as -(low+1), so it is always negative. For keys [3,
        // 8], searching 5 ends with low 1 and returns -2, which insertAt turns back into slot 1.
        return -(low + 1);
    }

    final boolean addProperty(Property property) {
        if (property == null) {
            throw new IllegalArgumentException("Argument prop cannot be null");
        }
        int idx = binarySearch(property.nameKey);
        if (idx >= 0) {
            return false;
        }
        return insertAt(idx, property);
    }

    private void removeAt(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException();
        }
        System.arraycopy(this.items, index + 1, this.items, index, this.count - index - 1);
        this.count -= 1;
    }

    private boolean insertAt(int idx, Property property) {
        // Decodes a binarySearch miss; a non-negative idx is used as given.
        if (idx < 0) {
            idx = -idx - 1;
        }
        ensureCapacity(this.count + 1);
        // Moves the tail right one slot to open idx, keeping the hash order.
        if (this.count > idx) {
            System.arraycopy(this.items, idx, this.items, idx + 1, this.count - idx);
        }
        this.items[idx] = property;
        this.count += 1;
        return true;
    }

    private void ensureCapacity(int required) {
        if (this.items == null || this.items.length < required) {
            // Starts at 5 and doubles until it fits; needing 6 slots from 5 gives 10, needing 11
            // gives 20.
            int newCapacity = this.items == null ? 5 : this.items.length;
            while (newCapacity < required) {
                newCapacity = newCapacity << 1;
            }
            Property[] newItems = new Property[newCapacity];
            if (this.items != null) {
                System.arraycopy(this.items, 0, newItems, 0, this.items.length);
            }
            this.items = newItems;
        }
    }

    @Override
    public Iterator<Property> iterator() {
        // Walks the first count slots in hash order, not in insertion order.
        return new ArrayIterator<>(this.items, 0, this.count);
    }
}
