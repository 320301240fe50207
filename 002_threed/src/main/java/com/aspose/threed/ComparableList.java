package com.aspose.threed;

import java.util.ArrayList;
import java.util.TreeMap;

/**
 * Distinct values in first-seen order. Each intern call records the value's index in stats, so
 * interning A, B, A gives values [A, B] and stats [0, 1, 0].
 */
final class ComparableList<T extends Comparable<T>> {
    final IndexList stats = new IndexList();
    private final ArrayList<T> values = new ArrayList<T>();
    private final TreeMap<T, Integer> indexByValue = new TreeMap<T, Integer>();

    int intern(T value) {
        Integer index = indexByValue.get(value);
        if (index == null) {
            index = values.size();
            values.add(value);
            indexByValue.put(value, index);
        }
        stats.appendInt(index);
        return index;
    }

    @SuppressWarnings("unchecked")
    T[] toArray() {
        return values.toArray((T[]) new Comparable[values.size()]);
    }
}
