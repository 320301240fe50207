package com.aspose.threed;

/** Array and number helpers for the boolean operations. */
final class CoreUtils {
    private CoreUtils() {
    }

    /** A copy of the array with the given length, cut or padded with zeros. */
    static int[] resize(int[] array, int length) {
        return array == null ? new int[length] : java.util.Arrays.copyOf(array, length);
    }

    /** Whether the values differ by less than 1e-13, the bound ValueHelpers.isNearZero uses. */
    static boolean nearlyEquals(double x, double y) {
        return Math.abs(x - y) < 1e-13;
    }
}
