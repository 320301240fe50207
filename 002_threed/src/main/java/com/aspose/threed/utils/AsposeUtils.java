package com.aspose.threed.utils;

import java.io.File;
import java.util.Map;
import java.util.Objects;

/**
 * Small shared helpers: map lookups with an out slot, loose value conversions, equality and
 * file-name parts.
 */
public class AsposeUtils {
    /** Looks key up in map; puts the value (or null) in out[0] and tells whether the key was there. */
    public static <V> boolean tryGetValue(Map<?, ? extends V> map, Object key, V[] out) {
        V v = map.get(key);
        out[0] = v;
        return v != null || map.containsKey(key);
    }

    public static <V> boolean tryGet(Map<?, ? extends V> map, Object key, V[] out) {
        return tryGetValue(map, key, out);
    }

    public static <V> boolean lookup(Map<?, ? extends V> map, Object key, V[] out) {
        return tryGetValue(map, key, out);
    }

    public static boolean equals(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean equal(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean areEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean isEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }

    /** Whether the value converts to a number or a boolean (numbers, booleans, characters, strings). */
    public static boolean isConvertible(Object v) {
        return v instanceof Number || v instanceof Boolean || v instanceof Character || v instanceof String;
    }

    public static boolean isNumber(Object v) {
        return v instanceof Number;
    }

    public static boolean isNumeric(Object v) {
        return v instanceof Number;
    }

    /** Numbers as they are, booleans as 1/0, characters as their code, strings parsed. */
    public static Number toNumber(Object v) {
        if (v instanceof Number)
            return (Number) v;
        if (v instanceof Boolean)
            return (Boolean) v ? 1 : 0;
        if (v instanceof Character)
            return (int) (Character) v;
        if (v instanceof String)
            return Double.parseDouble(((String) v).trim());
        throw new ClassCastException("Cannot convert " + (v == null ? "null" : v.getClass().getName()) + " to a number");
    }

    public static Number asNumber(Object v) {
        return toNumber(v);
    }

    /** Booleans as they are, numbers true when not zero, strings parsed. */
    public static boolean toBoolean(Object v) {
        if (v instanceof Boolean)
            return (Boolean) v;
        if (v instanceof Number)
            return ((Number) v).doubleValue() != 0;
        if (v instanceof String)
            return Boolean.parseBoolean(((String) v).trim());
        throw new ClassCastException("Cannot convert " + (v == null ? "null" : v.getClass().getName()) + " to a boolean");
    }

    /** The extension with its dot (".obj"), or "" when the name has none. */
    public static String getExtension(String path) {
        if (path == null)
            return null;
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot);
    }

    public static String getFileExtension(String path) {
        return getExtension(path);
    }

    /** The part after the last directory separator. */
    public static String getFileName(String path) {
        if (path == null)
            return null;
        int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return path.substring(p + 1);
    }

    public static String getFileNameWithoutExtension(String path) {
        if (path == null)
            return null;
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** The directory part without the trailing separator, or "" when there is none. */
    public static String getDirectoryName(String path) {
        if (path == null)
            return null;
        int p = Math.max(path.lastIndexOf('/'), path.lastIndexOf('\\'));
        return p < 0 ? "" : path.substring(0, p);
    }

    public static String combine(String dir, String name) {
        if (dir == null || dir.isEmpty())
            return name;
        return new File(dir, name).getPath();
    }
}
