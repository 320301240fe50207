/*
 * Static helpers only; the class has no instances. reverseInts checks its range through rangeCheck
 * before it swaps anything.
 */
package com.aspose.threed;

/** Array helpers: boxed-to-primitive conversion (see ArrayConverter), range checks, in-place reversal. */
final class ArrayUtils {
    private ArrayUtils() {
    }

    static int[] toIntArray(Integer[] values) {
        return ArrayConverter.toPrimitive(values);
    }

    static void rangeCheck(Object array, int arrayLength, int offset, int count) {
        if (array == null)
            throw new IllegalArgumentException("array cannot be null");
        int end = offset + count;
        // The end < 0 test catches an offset + count that overflows to a negative number. For
        // example, offset 5 with count Integer.MAX_VALUE wraps negative and is rejected.
        if (offset < 0 || offset > arrayLength || end < 0 || end > arrayLength)
            throw new IndexOutOfBoundsException();
    }

    public static void reverseInts(int[] source, int start, int len) {
        rangeCheck(source, source.length, start, len);
        // Swaps pairs from both ends toward the middle, stopping at start + len/2. With start 2
        // and len 5 it swaps 2 with 6 and 3 with 5, leaving 4 in place. A len of 0 swaps nothing.
        for (int i = start, j = start + len - 1, k = start + len / 2; i < k; i++, j--) {
            int tmp = source[i];
            source[i] = source[j];
            source[j] = tmp;
        }
    }
}
