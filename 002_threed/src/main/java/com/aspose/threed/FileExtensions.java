package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

/**
 * Value, lookup and file-name helpers; the shared ones come from AsposeUtils.
 */
class FileExtensions extends AsposeUtils {
    public static Number asInteger(Object v) {
        return toNumber(v).intValue();
    }

    public static String baseName(String path) {
        return getFileNameWithoutExtension(path);
    }

    public static String combinePath(String dir, String name) {
        return combine(dir, name);
    }

    public static <V> boolean findValue(java.util.Map<?, ? extends V> map, Object key, V[] out) {
        return tryGetValue(map, key, out);
    }

    /** The value as a boolean, or fallback when it is not one. */
    public static boolean asBooleanOr(Boolean fallback, Object v) {
        return v instanceof Boolean ? (Boolean) v : fallback;
    }

    public static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (java.io.IOException e) {
            // nothing to do on a failed close
        }
    }

    // Decodes len bytes from off into dest at destOff; returns the number of chars written.
    public static int decode(java.nio.charset.Charset charset, byte[] src, int off, int len, char[] dest, int destOff) {
        String s = new String(src, off, len, charset);
        s.getChars(0, s.length(), dest, destOff);
        return s.length();
    }
}
