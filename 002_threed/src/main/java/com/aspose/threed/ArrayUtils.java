package com.aspose.threed;

/** Boxed-to-primitive array helpers; see ArrayConverter. */
final class ArrayUtils {
    private ArrayUtils() {
    }

    static int[] toIntArray(Integer[] values) {
        return ArrayConverter.toPrimitive(values);
    }
}
