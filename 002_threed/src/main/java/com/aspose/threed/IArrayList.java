/*
 * A List extended with bulk appends and a typed toArray.
 */
package com.aspose.threed;

import java.util.List;

public interface IArrayList<T> extends List<T>
{
    void addAll(List<T> items);    
    void addAll(Iterable<T> items);
    /**
     * Narrows the Object[] result of List's toArray to T[].
     */
    @Override
    T[] toArray();
}
