package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

/** Lookup and value helpers for the import context; the shared ones come from AsposeUtils. */
final class RuntimeHelper extends AsposeUtils {
    /** Whether the value is a whole number (byte, short, int or long). */
    static boolean isLong(Object v) {
        return v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte;
    }

    static long toLong(Object v) {
        return toNumber(v).longValue();
    }
}
