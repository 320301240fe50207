/*
 * Holds an array of keyframes that is sorted on demand by each keyframe's index field.
 */
package com.aspose.threed;

import java.util.Arrays;
import java.util.Comparator;

final class SortedArray<T>
{
    public Keyframe<T>[] items;

    public int size;

    public SortedArray(int length, int size)
    {
        // The size field takes the first argument, and the array length takes the second.
        this.size = length;
        this.items = (Keyframe[]) ArrayFactory.keyframeFactory.create(size);
    }

    public final void sortByIndex()
    {
        // Arrays.sort on objects is stable, so keyframes with equal index keep their order; every
        // slot must hold a keyframe because the comparator reads each one's index.
        Arrays.sort(this.items, new Comparator()
        {
            @Override
            public int compare(Object a, Object b)
            {
                Keyframe<T> x = (Keyframe<T>) a;
                Keyframe<T> y = (Keyframe<T>) b;
                return Integer.compare(x.index, y.index);
            }
        });
    }
}
