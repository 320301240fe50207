/*
 * Stateless static helpers over paths, objects and numbers. Most of them forward under another
 * name to java.util or to methods inherited from AsposeUtils. A few, such as normalizePath and
 * stripExtension, hold their own string logic.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

/**
 * Path and value helpers; the shared ones come from AsposeUtils.
 */
class PathUtils extends AsposeUtils {
    public static boolean equalsValue(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    public static boolean equalObjects(Object a, Object b) {
        return java.util.Objects.equals(a, b);
    }

    /** Copies all items into dest starting at index. */
    public static <T> void copyTo(java.util.List<? extends T> items, T[] dest, int index) {
        // dest needs room for index + items.size() slots, or an ArrayIndexOutOfBoundsException
        // follows after the earlier items are already written.
        for (int i = 0; i < items.size(); i++)
            dest[index + i] = items.get(i);
    }

    /** Uses forward slashes and drops a leading one. */
    public static String normalizePath(String path) {
        String p = path == null ? "" : path.replace('\\', '/');
        // Backslashes have already become slashes here, and only one leading slash is dropped:
        // "\a" gives "a" while "//a" gives "/a".
        return p.startsWith("/") ? p.substring(1) : p;
    }

    public static String getBaseName(String path) {
        return getFileNameWithoutExtension(path);
    }

    public static String fileNameOf(String path) {
        return getFileName(path);
    }

    public static String stripExtension(String path) {
        int dot = path.lastIndexOf('.');
        // "dir/file.obj" (dot 8, slash 3) gives "dir/file". "a.b/c" (dot 1, slash 3) and a path
        // with no dot (-1) come back unchanged.
        return dot <= Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\')) ? path : path.substring(0, dot);
    }

    public static String removeExtension(String path) {
        return stripExtension(path);
    }

    public static String getParentPath(String path) {
        return getDirectoryName(path);
    }

    public static String getDirectory(String path) {
        return getDirectoryName(path);
    }

    public static String directoryOf(String path) {
        return getDirectoryName(path);
    }

    public static String ensureTrailingSeparator(String dir) {
        // Empty stays empty; otherwise the platform separator is added unless a separator of
        // either kind already ends it.
        return dir.isEmpty() || dir.endsWith("/") || dir.endsWith("\\") ? dir : dir + java.io.File.separator;
    }

    public static String appendSuffix(String path, String suffix) {
        return path + suffix;
    }

    public static int asInteger(Object v) {
        return toNumber(v).intValue();
    }

    public static Long toLong(Object v) {
        return toNumber(v).longValue();
    }

    public static long asLong(Object v) {
        return toNumber(v).longValue();
    }

    public static boolean isInteger(Object v) {
        return isIntegralType(v);
    }

    public static boolean isIntegralType(Object v) {
        // null, Character and BigInteger give false.
        return v instanceof Integer || v instanceof Long || v instanceof Short || v instanceof Byte;
    }

    public static boolean arrayEquals(byte[] a, byte[] b) {
        return java.util.Arrays.equals(a, b);
    }
}
