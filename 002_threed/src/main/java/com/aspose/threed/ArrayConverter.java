package com.aspose.threed;

import java.util.ArrayList;

/**
 * Conversions between boxed and primitive arrays, and from sequences to lists.
 */
final class ArrayConverter {
    private ArrayConverter() {
    }

    /** Copies count bytes from src at srcIndex into dest at destIndex. */
    public static void copyBytes(byte[] src, int srcIndex, byte[] dest, int destIndex, int count) {
        System.arraycopy(src, srcIndex, dest, destIndex, count);
    }

    public static boolean[] toPrimitive(Boolean[] a) {
        boolean[] r = new boolean[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static byte[] toPrimitive(Byte[] a) {
        byte[] r = new byte[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static short[] toPrimitive(Short[] a) {
        short[] r = new short[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static int[] toPrimitive(Integer[] a) {
        int[] r = new int[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static long[] toPrimitive(Long[] a) {
        long[] r = new long[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static float[] toPrimitive(Float[] a) {
        float[] r = new float[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static double[] toPrimitive(Double[] a) {
        double[] r = new double[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static int[] toPrimitiveInts(Integer[] a) {
        return toPrimitive(a);
    }

    public static double[] toPrimitiveDoubles(Double[] a) {
        return toPrimitive(a);
    }

    public static Integer[] box(int[] a) {
        Integer[] r = new Integer[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    public static Double[] box(double[] a) {
        Double[] r = new Double[a.length];
        for (int i = 0; i < a.length; i++)
            r[i] = a[i];
        return r;
    }

    /** The items of a sequence, in order, in a new list. */
    public static <T> ArrayList<T> toArrayList(Iterable<T> items) {
        ArrayList<T> r = new ArrayList<T>();
        for (T t : items)
            r.add(t);
        return r;
    }

    /** The elements of any array (primitive or not) as a list of boxed values. */
    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> toList(Object array) {
        int n = java.lang.reflect.Array.getLength(array);
        ArrayList<T> r = new ArrayList<T>(n);
        for (int i = 0; i < n; i++)
            r.add((T) java.lang.reflect.Array.get(array, i));
        return r;
    }

    /** Parses s (surrounding blanks allowed) into out[0]; false, with out[0] left as is, when s is no int. */
    public static boolean tryParseInt(String s, int[] out) {
        try {
            out[0] = Integer.parseInt(s.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean tryParseLong(String s, long[] out) {
        try {
            out[0] = Long.parseLong(s.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    public static boolean tryParseDouble(String s, double[] out) {
        try {
            out[0] = Double.parseDouble(s.trim());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
