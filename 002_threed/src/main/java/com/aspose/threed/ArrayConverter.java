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

    // Base64 text of the bytes, as FBX ASCII writes binary content.
    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static String encodeRange(byte[] data, int offset, int length) {
        return encode(java.util.Arrays.copyOfRange(data, offset, offset + length));
    }

    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }

    public static byte[] toBytes(String text) {
        return text.getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    // Turns a date pattern whose fraction of seconds is written "fff" into a SimpleDateFormat pattern.
    public static String toJavaDateFormat(String format) {
        return format.replace("fff", "SSS");
    }

    /** Parses text with the pattern into out[0]; false when it does not parse. */
    public static boolean parseDateInto(String text, String format, java.util.Calendar[] out) {
        try {
            java.util.Calendar c = java.util.Calendar.getInstance();
            c.setTime(new java.text.SimpleDateFormat(toJavaDateFormat(format)).parse(text));
            out[0] = c;
            return true;
        } catch (java.text.ParseException e) {
            return false;
        }
    }

    /**
     * Builds a UUID from 16 bytes: a little-endian int and two little-endian shorts give the
     * high 64 bits, the last 8 bytes (read as BinaryReader.readLong does) the low 64 bits.
     */
    public static java.util.UUID toUuid(byte[] b) {
        long high = (BinaryReader.readInt(b, 0) & 0xFFFFFFFFL) << 32 | (BinaryReader.readShort(b, 4) & 0xFFFFL) << 16
                | (BinaryReader.readShort(b, 6) & 0xFFFFL);
        return new java.util.UUID(high, BinaryReader.readLongAt(b, 8));
    }
}
