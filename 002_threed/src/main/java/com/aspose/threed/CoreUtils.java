/*
 * Static helpers for int-array resizing, a fixed-tolerance double comparison, an in-place
 * quicksort of int arrays under a Comparator of boxed Integers, a ranged sort of a TemplateList's
 * backing array, and a running-sum fill. sortInts and sortIntsRange check bounds through
 * ArrayUtils.rangeCheck and then hand off to quickSort.
 */
package com.aspose.threed;

import java.util.Arrays;
import java.util.Comparator;

/** Array and number helpers for the boolean operations. */
final class CoreUtils {
    private CoreUtils() {
    }

    /** A copy of the array with the given length, cut or padded with zeros. */
    static int[] resize(int[] array, int length) {
        // A null array gives new int[length] filled with zeros; for example, resize([1, 2, 3], 5)
        // gives [1, 2, 3, 0, 0].
        return array == null ? new int[length] : java.util.Arrays.copyOf(array, length);
    }

    /** Whether the values differ by less than 1e-13, the bound ValueHelpers.isNearZero uses. */
    static boolean nearlyEquals(double x, double y) {
        return Math.abs(x - y) < 1e-13;
    }

    public static void sortInts(int[] arr, Comparator<Integer> c) {
        if (arr.length > 0) {
            ArrayUtils.rangeCheck(arr, arr.length, 0, arr.length);
            sortIntsRange(arr, 0, arr.length, c);
        }
    }

    public static void sortIntsRange(int[] arr, int fromIndex, int toIndex, Comparator<Integer> c) {
        if (arr.length > 0) {
            ArrayUtils.rangeCheck(arr, arr.length, fromIndex, toIndex);
            // toIndex is exclusive here while quickSort takes an inclusive end, hence toIndex - 1;
            // an empty range sorts nothing.
            if (fromIndex < toIndex)
                quickSort(arr, fromIndex, toIndex - 1, c);
        }
    }

    private static void quickSort(int[] a, int i, int j, Comparator<Integer> c) {
        while (true) {
            // This is a Hoare partition around the middle value: the left part recurses and the
            // right part is handled by the outer loop, so only left parts add to the recursion
            // depth.
            int pivot = a[i + (j - i) / 2];
            int left = i, right = j;
            while (left <= right) {
                while (c.compare(a[left], pivot) < 0) left++;
                while (c.compare(a[right], pivot) > 0) right--;

                if (left <= right) {
                    int tmp = a[left];
                    a[left] = a[right];
                    a[right] = tmp;
                    left++;
                    right--;
                }
            }
            if (i < right) quickSort(a, i, right, c);
            if (left >= j) break;
            i = left;
        }
    }

    static <T> void sortRange(TemplateList<T> items, int index, int length, Comparator<T> comparator) {
        Arrays.sort((T[]) items.elements, index, index+length, comparator);
    }

    // Running sums are written from offsets[1]; offsetStart is not used
    static void prefixSum(int[] types, int typeOffset, int maxType, int[] offsets, int offsetStart) {
        // For example, types [2, 3, 1] with maxType 3 fills offsets[1], offsets[2] and offsets[3]
        // with 2, 5 and 6, and leaves offsets[0] untouched.
        int outIndex = 1;
        int value = types[typeOffset++];
        offsets[outIndex++] = value;
        for (int i = 1; i < maxType; i++) {
            value = types[typeOffset++] + value;
            offsets[outIndex++] = value;
        }
    }
}
