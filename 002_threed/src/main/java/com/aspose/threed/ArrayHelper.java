package com.aspose.threed;

import java.lang.reflect.Array;

/** Array copies and conversions. */
final class ArrayHelper {
    private ArrayHelper() {
    }

    /** A new array of the element type (which may be primitive) holding the values, unboxed as needed. */
    static Object toArray(Object[] values, Class<?> elementType) {
        Object ret = Array.newInstance(elementType, values.length);
        for (int i = 0; i < values.length; i++)
            Array.set(ret, i, values[i]);
        return ret;
    }

    static void copy(byte[] src, int srcPos, byte[] dst, int dstPos, int count) {
        System.arraycopy(src, srcPos, dst, dstPos, count);
    }
}
