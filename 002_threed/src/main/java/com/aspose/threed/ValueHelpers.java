/*
 * Static helpers for turning text into numbers, vectors and colors and back, comparing and hashing
 * byte and string data, recognizing image signatures and byte order marks from leading bytes, and
 * walking a scene's node tree. The vector parsers scan tokens with nextNonWhitespace and
 * nextWhitespace and pass each token through parseFloatRange or parseDoubleRange to parseFloat or
 * parseDouble, which return a default instead of throwing. The array parsers tokenize with split
 * first. Double output from join, formatVector and doubleToString goes through appendDouble. The
 * static fields are constant lookup tables that the methods only read.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * Assorted value parsing, formatting, comparison and hashing helpers.
 */
final class ValueHelpers {

    /**
     * Returns the first entry of IMAGE_SIGNATURES whose bytes prefix data, so table order decides
     * ties; null or empty data, or no match, yields null.
     */
    public static BinaryBlob findImageFormat(byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        for (int i = 0; i < IMAGE_SIGNATURES.length; i++) {
            BinaryBlob sig = IMAGE_SIGNATURES[i];
            // Data must be strictly longer than the signature, so an input made up only of the
            // signature bytes does not match.
            if (data.length > sig.data.length && compareBytes(data, sig.data, sig.data.length) == 0) {
                return sig;
            }
        }
        return null;
    }

    static boolean isNearZero(double value) {
        // Open interval: exactly 1e-13 or -1e-13 counts as not near zero.
        return value > -1e-13 && value < 1e-13;
    }

    static double parseDouble(String value) {
        return parseDouble(value, 0d);
    }

    static float parseFloat(String value, float defaultValue) {
        // Only NumberFormatException is caught; a null value fails at toString before parsing is
        // reached.
        try {
            return Float.parseFloat(value.toString());
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }

    static double parseDouble(String value, double defaultValue) {
        try {
            // String.valueOf turns a null into the text "null", which fails to parse, so null
            // input also returns defaultValue; surrounding whitespace is accepted by
            // Double.parseDouble.
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException exception) {
            return defaultValue;
        }
    }

    static double parseDouble(char[] chars, int length, double defaultValue) {
        // A zero or negative length skips building the string and returns the default directly.
        if (length <= 0) return defaultValue;
        return parseDouble(new String(chars, 0, length), defaultValue);
    }

    static int parseInt(char[] chars, int length, int defaultValue) {
        // A zero length builds an empty string, which parseInt maps to defaultValue.
        return parseInt(new String(chars, 0, length), defaultValue);
    }

    static int parseInt(String val, int defaultValue) {
        if (val == null || val.length() == 0) {
            return defaultValue;
        }
        int[] out = new int[1];
        if (ArrayConverter.tryParseInt(val, out)) {
            return out[0];
        }
        return defaultValue;
    }

    static long parseLong(String val, long defaultValue) {
        if (val == null || val.length() == 0) {
            return defaultValue;
        }
        long[] out = new long[1];
        if (ArrayConverter.tryParseLong(val, out)) {
            return out[0];
        }
        return defaultValue;
    }

    static boolean tryGetDouble(Object val, double[] output) {
        // The output slot is cleared first, so every path that returns false without writing
        // leaves 0 behind.
        output[0] = 0;
        if (val == null) return false;
        Class<?> current = val.getClass();
        if (current == double.class || current == Double.class) {
            output[0] = (double) val;
            return true;
        } else if (current == float.class || current == Float.class) {
            output[0] = (float) val;
            return true;
        } else if (current == int.class || current == Integer.class) {
            output[0] = (int) val;
            return true;
        } else if (current == long.class || current == Long.class) {
            output[0] = (long) val;
            return true;
        } else if (current == String.class) {
            // String input is parsed rather than converted, so the result depends on
            // ArrayConverter's number syntax.
            return ArrayConverter.tryParseDouble((String) val, output);
        } else {
            try {
                // Any other type is handed to PathUtils.toNumber; a null result or any exception
                // thrown there becomes false.
                Number n = PathUtils.toNumber(val);
                if (n != null) {
                    output[0] = n.doubleValue();
                    return true;
                }
                return false;
            } catch (Exception e) {
                return false;
            }
        }
    }

    static boolean tryParseInt(String s, int[] out) {
        return ArrayConverter.tryParseInt(s, out);
    }

    static boolean tryParseLong(String s, long[] out) {
        return ArrayConverter.tryParseLong(s, out);
    }


    /**
     * Check if {@code number} is within [min, max] (inclusively)
     */
    public static boolean isInRange(int number, int min, int max) {
        return number >= min && number <= max;
    }

    static int compareBytes(byte[] src, int srcPos, String src2, int src2Pos, int length) {
        int a = srcPos;
        int b = src2Pos;
        // The comparison window is limited by both the requested length and the shorter of the two
        // inputs.
        int compareLength = Math.min(src.length, src2.length());
        compareLength = Math.min(compareLength, length);
        // When either input is shorter than length, no bytes are compared: the result is just the
        // comparison of the two total lengths.
        if (compareLength != length) {
            return Integer.compare(src.length, src2.length());
        }
        for (; compareLength > 0; compareLength--) {
            byte x = src[a++];
            byte y = (byte) src2.charAt(b++);
            // Bytes are compared as unsigned values, so 0x80 sorts above 0x7F; each character of
            // the string is narrowed to its low byte.
            if ((0xff & x) < (0xff & y)) {
                return -1;
            }

            if ((0xff & x) > (0xff & y)) {
                return 1;
            }
        }
        if (compareLength == 0) return 0;
        return Integer.compare(src.length, src2.length());
    }

    static int compareBytes(byte[] src, int srcPos, byte[] src2, int src2Pos, int length) {
        int a = srcPos;
        int b = src2Pos;
        // Same rules as the string overload: short inputs compare by total length, otherwise bytes
        // are compared unsigned.
        int compareLength = Math.min(src.length, src2.length);
        compareLength = Math.min(compareLength, length);
        if (compareLength != length) {
            return Integer.compare(src.length, src2.length);
        }
        for (; compareLength > 0; compareLength--) {
            byte x = src[a++];
            byte y = src2[b++];
            // Masking with 0xff makes the comparison unsigned; signed bytes would order 0xFF (-1)
            // below 0x00.
            if ((0xff & x) < (0xff & y)) {
                return -1;
            }

            if ((0xff & x) > (0xff & y)) {
                return 1;
            }
        }
        if (compareLength == 0) return 0;
        return Integer.compare(src.length, src2.length);
    }

    static int compareBytes(byte[] a, byte[] b, int length) {
        return compareBytes(a, 0, b, 0, length);
    }

    static int compareBytes(byte[] a, String b, int length) {
        return compareBytes(a, 0, b, 0, length);
    }

    static int hashString(String src) {
        // Starts from a fixed seed, then for each UTF-16 char xors it in and multiplies by a fixed
        // constant; int overflow wraps silently.
        int hash = (int) 2166136261L;
        for (int i = 0, c = src.length(); i < c; i++) {
            hash ^= src.charAt(i);
            hash *= (int) 16777619L;
        }
        // Final shift-add and shift-xor rounds spread the bits of the last characters across the
        // whole word; >> is an arithmetic shift, so the sign bit is copied in.
        hash += (hash << 13);
        hash ^= (hash >> 7);
        hash += (hash << 3);
        hash ^= (hash >> 17);
        hash += (hash << 5);
        return hash;
    }

    static long hash64(byte[] input, int i, int length) {
        // Same scheme as hashString but over length bytes starting at index i, in 64-bit
        // arithmetic, with each byte taken as unsigned 0..255.
        long hash = 2166136261L;
        for (int j = i, c = i + length; j < c; j++) {
            hash ^= 0xFF & input[j];
            hash *= 16777619L;
        }
        hash += (hash << 13);
        hash ^= (hash >> 7);
        hash += (hash << 3);
        hash ^= (hash >> 17);
        hash += (hash << 5);
        return hash;
    }

    static Iterable<Node> collectNodes(Node node) {
        // Builds a pre-order list: the node itself first, then each child's whole subtree in
        // getChildNodes order; recursion depth equals tree depth.
        List<Node> nodes = new ArrayList<Node>();
        nodes.add(node);
        for (Node n : node.getChildNodes()) {
            for (Node child : collectNodes(n)) {
                nodes.add(child);
            }
        }
        return nodes;
    }

    static boolean isApproxEqual(Vector2 a, Vector2 b) {
        return isApproxEqual(a.x, b.x) && isApproxEqual(a.y, b.y);
    }

    static boolean isApproxEqual(float a, float b) {
        float margin = 1e-10f;
        // The difference is taken in float and then widened; the bound is exclusive on both sides.
        double value = a - b;
        return (value > -margin) && (value < margin);
    }

    static boolean isApproxEqual(double a, double b) {
        double margin = 1e-13;
        double value = a - b;
        // Exclusive bound: a difference of exactly 1e-13 is not treated as equal.
        return (value > -margin) && (value < margin);
    }

    public static Iterable<NodeEntityPair> nodeIterable(Node root) {
        // Each call returns a new EntityIterable rooted at root.
        return new EntityIterable(root);
    }

    static String asString(CharSequence charSequence) {
        return charSequence.toString();
    }

    static String intToString(int val) {
        return Integer.toString(val);
    }

    static String floatToString(float val) {
        return Float.toString(val);
    }

    static String doubleToString(double val) {
        return formatDouble(val);
    }

    static String join(int[] ints, String separator) {
        StringBuilder returnValue = new StringBuilder();
        for (int i = 0; i < ints.length; i++) {
            // The separator goes only between elements, so an empty array gives an empty string
            // and one element gives no separator.
            if (i > 0) {
                returnValue.append(separator);
            }
            returnValue.append(Integer.toString(ints[i]));
        }
        return returnValue.toString();
    }

    static String join(double[] vals, String separator) {
        StringBuilder returnValue = new StringBuilder();
        for (int i = 0; i < vals.length; i++) {
            if (i > 0) {
                returnValue.append(separator);
            }
            // Values are written with appendDouble, so whole numbers appear without a fraction,
            // e.g. 2.0 becomes "2".
            appendDouble(returnValue, vals[i]);
        }
        return returnValue.toString();
    }

    static String formatVector(Vector3 vec, String separator) {
        // Writes x, y and z with appendDouble and separator between them, e.g. (1, 2.5, 0) with "
        // " gives "1 2.5 0".
        StringBuilder returnValue = new StringBuilder();
        appendDouble(returnValue, vec.x);
        returnValue.append(separator);
        appendDouble(returnValue, vec.y);
        returnValue.append(separator);
        appendDouble(returnValue, vec.z);
        return returnValue.toString();
    }

    public static int maxInRange(IndexList data, int index, int count) {
        int[] src = data.values;
        int start = index;
        // Throws for a non-positive count or a start outside the array; a count running past the
        // end is allowed and clipped.
        if (count <= 0 || start < 0 || start >= src.length || src == null || src.length == 0)
            throw new IllegalArgumentException();
        int end = start + count;
        // Example: values {3, 9, 4}, index 1, count 5 gives end 3 and scans 9 and 4, returning 9.
        end = Math.min(end, src.length);
        int returnVal = src[start];
        for (int i = start + 1; i < end; i++) {
            if (src[i] > returnVal) returnVal = src[i];
        }
        return returnVal;
    }

    public static void visitMeshes(Scene scene, final MeshFilter<Mesh, Boolean> filter) {
        // Both runtime checks run, prepare then verify, before the tree is visited.
        RuntimeChecks.prepare();
        RuntimeChecks.verify();
        scene.getRootNode().accept(new NodeVisitor() {
            @Override
            public boolean call(Node node) {
                // A node with no Mesh entities returns true, and non-mesh entities are skipped.
                boolean returnVal = true;
                for (Entity e : node.getEntities()) {
                    if (!(e instanceof Mesh))
                        continue;
                    Mesh mesh = (Mesh) e;
                    returnVal = filter.apply(mesh);
                    // A false from the filter stops checking this node's remaining meshes and is
                    // returned to accept.
                    if (!returnVal)
                        break;
                }
                return returnVal;
            }
        });
    }

    public static byte[] readAll(Stream in, boolean closeStream) throws IOException {
        if (in == null)
            return null;
        // The memory stream is closed by try-with-resources after toArray has taken its bytes.
        try (MemoryStream mem = new MemoryStream()) {
            byte[] buf = new byte[4096];
            int bytesRead = 0;
            int total = 0;
            // Reads in 4096-byte chunks until read reports zero bytes, appending each chunk to the
            // memory stream.
            while ((bytesRead = in.read(buf, 0, buf.length)) != 0) {
                mem.write(buf, 0, bytesRead);
                total += bytesRead;
            }
            return mem.toArray();
        } finally {
            // The finally block closes the input stream when asked, whether or not reading threw.
            if (closeStream) {
                in.close();
            }
        }
    }

    public static float[] toFloatArray(double[] vals) {
        float[] returnVal = new float[vals.length];
        for (int i = 0; i < returnVal.length; i++) {
            // Narrowing loses precision, and magnitudes beyond float range become infinity.
            returnVal[i] = (float) vals[i];
        }
        return returnVal;
    }

    public static Object copyOfRange(Object src, int start, int length) {
        // Builds a new array of src's component type via reflection, so it works for primitive and
        // object arrays alike; src must be an array.
        Object returnValue = Array.newInstance(src.getClass().getComponentType(), length);
        // A range past the end of src makes System.arraycopy throw.
        System.arraycopy(src, start, returnValue, 0, length);
        return returnValue;
    }

    /**
     * Zero bytes used as filler; padStreamToFourBytes writes at most three of them.
     */
    private static final byte[] PADDING = new byte[20];

    /**
     * Pads the stream with zero bytes up to a multiple of four bytes.
     *
     * @return new length of the stream
     */
    public static long padStreamToFourBytes(MemoryStream output, int extraBytes) throws IOException {
        long pos = output.getLength();
        // The low two bits give the length modulo 4; example: length 10 gives left 2, padding 2,
        // and 12 is returned.
        int left = (int) (pos & 0x3);
        if (left == 0) return pos;
        int padding = 4 - left;
        output.write(PADDING, 0, padding);
        return pos + padding;
    }

    public static boolean contentEquals(StringBuilder seq, String cs) {
        // A null builder never matches; lengths are checked before any characters.
        if (seq == null) return false;
        if (cs.length() != seq.length()) return false;
        for (int i = 0, c = seq.length(); i < c; i++) {
            if (seq.charAt(i) != cs.charAt(i)) return false;
        }
        return true;
    }

    public static boolean regionMatches(String source, int srcStart, String substring, boolean ignoreCase) {
        // Fails early when fewer than substring.length() characters remain after srcStart; an
        // empty substring always matches.
        if (source.length() - srcStart < substring.length()) return false;
        int i = srcStart, to = 0;
        for (int c = substring.length(); to < c; i++, to++) {
            // Characters are compared exactly first; only on a mismatch with ignoreCase set is a
            // one-character case-insensitive match tried.
            if (source.charAt(i) != substring.charAt(to) && !(ignoreCase && source.regionMatches(true, i, substring, to, 1))) return false;
        }
        return true;
    }

    /**
     * Linear interpolation between {@code v0} and {@code v1}
     */
    public static float lerp(float v0, float v1, float t) {
        // t 0 gives v0 and t 1 gives v1; example v0 2, v1 6, t 0.25 gives 4 * 0.25 + 2 = 3. Values
        // of t outside 0..1 extrapolate.
        return (v1 - v0) * t + v0;
    }

    /**
     * Calculate triangle normal from the cross product of two edges
     */
    public static Vector3 triangleNormal(Vector3 v0, Vector3 v1, Vector3 v2) {
        Vector3 u = Vector3.sub(v1, v0);
        Vector3 v = Vector3.sub(v2, v0);
        // The operand order (v2 - v0) cross (v1 - v0) sets which side the normal faces; swapping
        // the edges flips it.
        return v.cross(u).normalize();
    }

    public static FVector3 triangleNormal(FVector3[] vectors, int a, int b, int c) {
        FVector3 u = FVector3.sub(vectors[b], vectors[a]);
        FVector3 v = FVector3.sub(vectors[c], vectors[a]);
        // Same construction as the Vector3 version, using array indices a, b and c for the three
        // corners.
        return v.cross(u).normalize();
    }

    public static Vector3 polygonNormal(PointCollector list) {
        double x = 0, y = 0, z = 0;

        // i2 walks vertices 0..count-1, i1 and i3 are the next and next-but-one vertices, wrapping
        // to 0 at count.
        int i1 = 1, i2 = 0, i3 = 2;

        // Expects at least three points, since index 2 is read on the first pass.
        for (int i = 0, count = list.count; i < count; i++) {
            Vector3 v1 = list.getVector3(i2);
            Vector3 v2 = list.getVector3(i1);
            Vector3 v3 = list.getVector3(i3);

            // Each sum is a shoelace sum over one coordinate plane: the x-sum over xy gives the z
            // part, the y-sum over yz the x part, and the z-sum over zx the y part.
            x += v2.x * (v3.y - v1.y);
            y += v2.y * (v3.z - v1.z);
            z += v2.z * (v3.x - v1.x);

            i1++;
            i2++;
            i3++;

            if (i1 == count) i1 = 0;
            if (i3 == count) i3 = 0;
        }

        // The components are rotated back into x, y, z order; the result is not normalized, and
        // its length is twice the polygon's area.
        return new Vector3(y, z, x);
    }

    /**
     * Only these four characters split tokens in split, unlike Character.isWhitespace used by the
     * vector parsers.
     */
    private static final char[] WHITESPACE_CHARS = new char[]{' ', '\t', '\r', '\n'};

    /**
     * Splits the trimmed text by whitespace, with commas replaced by dots
     */
    public static String[] split(String raw) {
        if (raw == null || raw.length() == 0) {
            return new String[0];
        }
        // Commas become dots, so "1,5" reads as 1.5, and "1,2" with no spaces becomes the single
        // token "1.2".
        String text = raw.trim().replace(',', '.');
        List<String> tokens = new ArrayList<>();
        int start;
        int end;
        // Runs of separators produce empty spans that start < end skips; example "1.5  2\t3" gives
        // tokens "1.5", "2", "3".
        for (start = 0; (end = indexOfAnyFrom(text, start, WHITESPACE_CHARS)) >= 0; start = end + 1) {
            if (start < end) {
                tokens.add(text.substring(start, end));
            }
        }
        // The last token has no separator after it and is added here.
        if (start < text.length()) {
            tokens.add(text.substring(start));
        }
        return tokens.toArray(new String[tokens.size()]);
    }

    static int bomLength(byte[] data) {
        if (data == null || data.length == 0)
            return 0;
        int len = data.length;
        // Each case checks the array is long enough before reading further bytes, and unmatched
        // data falls through to 0.
        switch (data[0]) {
            case 0x00:
                // UTF-32 BE
                if (len >= 4 && data[1] == 0x00 && data[2] == (byte) 0xfe && data[3] == (byte) 0xff) {
                    return 4;
                }
                break;
            case (byte) 0xFE:
                // UTF-16 BE
                if (len >= 2 && data[1] == (byte) 0xff) {
                    return 2;
                }
                break;
            case (byte) 0xFF:
                // UTF-32 LE
                if (len >= 4 && data[1] == (byte) 0xfe && data[2] == 0x0 && data[3] == 0x0) {
                    return 4;
                }
                // UTF-16 LE
                if (len >= 2 && data[1] == (byte) 0xfe) {
                    return 2;
                }
                break;
            case (byte) 0xEF:
                // UTF-8
                if (len >= 3 && data[1] == (byte) 0xbb && data[2] == (byte) 0xbf) {
                    return 3;
                }
                break;
            case 0x2B:
                // UTF-7
                if (len < 4) break;
                if (data[1] == 0x2f && data[2] == 0x76) {
                    switch (data[3]) {
                        case 0x2b: // +/v+
                        case 0x2f: // +/v/
                        case 0x39: // +/v9
                            return 4;
                        case 0x38: // +/v8
                            // After this four-byte mark, a following 0x2d byte is counted as part
                            // of it, giving 5.
                            if (data.length >= 5 && data[4] == (byte) 0x2d) {
                                return 5;
                            }
                            return 4;
                    }
                }
                break;
            case (byte) 0xF7:
                if (len >= 3 && data[1] == 0x64 && data[2] == 0x4c) {
                    return 3;
                }
                break;
            case (byte) 0xDD:
                if (len >= 4 && data[1] == 0x73 && data[2] == 0x66 && data[3] == 0x73) {
                    return 4;
                }
                break;
            case (byte) 0x0e:
                // SCSU
                if (len >= 3 && data[1] == (byte) 0xfe && data[2] == (byte) 0xff) {
                    return 3;
                }
                break;
            case (byte) 0xfb:
                if (len >= 3 && data[1] == (byte) 0xee && data[2] == 0x28) {
                    return 3;
                }
                break;
            case (byte) 0x84:
                if (len >= 4 && data[1] == 0x31 && data[2] == (byte) 0x95 && data[3] == 0x33) {
                    return 4;
                }
                break;
        }
        return 0;
    }


    /**
     * Signatures are tried in this order by findImageFormat and the first prefix match wins.
     */
    private static final BinaryBlob[] IMAGE_SIGNATURES = new BinaryBlob[]{
            // PNG
            new BinaryBlob(new byte[]{(byte) 0x89, 0x50, 0x4E, 0x47}, "image/png"),
            //JPG
            new BinaryBlob(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe0}, "image/jpeg"),
            new BinaryBlob(new byte[]{(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xe1}, "image/jpeg"),
            // GIF
            new BinaryBlob(new byte[]{0x47, 0x49, 0x46, 0x38, 0x39}, "image/gif"),
            // BMP
            new BinaryBlob(new byte[]{0x42, 0x4d}, "image/bmp"),
            // TIFF
            new BinaryBlob(new byte[]{0x49, 0x49, 0x2a, 0x00}, "image/tiff"),
            new BinaryBlob(new byte[]{0x4d, 0x4d, 0x2a, 0x00}, "image/tiff"),
            new BinaryBlob(new byte[]{0x0, 0x0, 0x2, 0x0, 0x0, 0x0, 0x0}, "image/tiff"),
            //DDS
            new BinaryBlob(new byte[]{0x44, 0x44, 0x53, 0x20}, "image/vnd-ms.dds"),
            // PSD
            new BinaryBlob(new byte[]{0x38, 0x42, 0x50, 0x53}, "image/vnd.adobe.photoshop")
    };

    /**
     * Return the index of the next non-whitespace character, or -1 if there is none
     *
     * @param startIndex start index in {@code buffer}
     */
    private static int nextNonWhitespace(String buffer, int startIndex) {
        // A -1 start comes from nextWhitespace finding no further whitespace, and is passed on so
        // the vector parsers stop.
        if (startIndex == -1) return -1;
        for (int i = startIndex; i < buffer.length(); i++) {
            if (!Character.isWhitespace(buffer.charAt(i))) return i;
        }
        return -1;
    }

    private static int nextWhitespace(String buffer, int startIndex) {
        // No -1 guard: callers pass the index just after a character already found.
        for (int i = startIndex; i < buffer.length(); i++) {
            if (Character.isWhitespace(buffer.charAt(i))) return i;
        }
        return -1;
    }

    public static FVector2 parseFVector2(CharSequence text) {
        String str = text.toString();
        int start = 0, end;
        // Blank or whitespace-only text yields a zero vector.
        if ((end = nextNonWhitespace(str, start)) == -1) {
            return new FVector2();
        }
        FVector2 vec = new FVector2();
        // nextWhitespace returns -1 when the token runs to the end of the string, and
        // parseFloatRange reads -1 as the string end.
        int len = nextWhitespace(str, end + 1);
        vec.x = parseFloatRange(str, end, len);
        start = nextNonWhitespace(str, len);
        // With only one token, y keeps its default; tokens after the second are ignored. Example
        // "1.5 2" gives x 1.5 and y 2.
        if (start == -1) {
            return vec;
        }
        len = nextWhitespace(str, start + 1);
        vec.y = parseFloatRange(str, start, len);
        return vec;
    }

    private static float parseFloatRange(String src, int startIndex, int end) {
        // An end of -1 means the token runs to the end of src.
        int len = (end == -1 ? src.length() : end) - startIndex;
        String substring = src.substring(startIndex, startIndex + len);
        // A token that fails to parse becomes 0 rather than throwing.
        return parseFloat(substring, 0f);
    }

    private static double parseDoubleRange(String src, int startIndex, int end) {
        int len = (end == -1 ? src.length() : end) - startIndex;
        String substring = src.substring(startIndex, startIndex + len);
        // Same as parseFloatRange but with double precision; failures become 0.
        return parseDouble(substring, 0);
    }

    public static Vector2 parseVector2(String text) {
        String str = text;
        int start = 0, end;
        // Double counterpart of parseFVector2: blank text gives a default vector, and missing y
        // stays at its default.
        if ((end = nextNonWhitespace(str, start)) == -1) {
            return new Vector2();
        }
        Vector2 vec = new Vector2();
        int len = nextWhitespace(str, end + 1);
        vec.x = parseDoubleRange(str, end, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) {
            return vec;
        }
        len = nextWhitespace(str, start + 1);
        vec.y = parseDoubleRange(str, start, len);
        return vec;
    }

    public static FVector3 parseFVector3(CharSequence text) {
        String str = text.toString();
        int start = 0, end;
        FVector3 vec = new FVector3();
        // Each component is read in turn; parsing stops at the first missing token, leaving later
        // components at their defaults.
        if ((end = nextNonWhitespace(str, start)) == -1) {
            return vec;
        }
        // x
        int len = nextWhitespace(str, end + 1);
        vec.x = parseFloatRange(str, end, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.y = parseFloatRange(str, start, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.z = parseFloatRange(str, start, len);
        return vec;
    }

    public static Vector3 parseVector3(String text) {
        String str = text;
        int start = 0, end;
        Vector3 vec = new Vector3();
        // Same token walk as parseFVector3, in double precision.
        if ((end = nextNonWhitespace(str, start)) == -1) {
            return vec;
        }
        // x
        int len = nextWhitespace(str, end + 1);
        vec.x = parseDoubleRange(str, end, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.y = parseDoubleRange(str, start, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.z = parseDoubleRange(str, start, len);
        return vec;
    }

    public static FVector4 parseFVector4(CharSequence text) {
        String str = text.toString();
        int start = 0, end;
        FVector4 vec = new FVector4();
        // w defaults to 1 so that text with three or fewer numbers still gives w 1; example "1 2
        // 3" gives (1, 2, 3, 1).
        vec.w = 1f;
        if ((end = nextNonWhitespace(str, start)) == -1) {
            return vec;
        }
        // x
        int len = nextWhitespace(str, end + 1);
        vec.x = parseFloatRange(str, end, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.y = parseFloatRange(str, start, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.z = parseFloatRange(str, start, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.w = parseFloatRange(str, start, len);
        return vec;
    }

    public static Vector4 parseVector4(String text) {
        String str = text;
        int start = 0, end;
        Vector4 vec = new Vector4();
        // As in parseFVector4, w is 1 unless a fourth token is present.
        vec.w = 1d;
        if ((end = nextNonWhitespace(str, start)) == -1) {
            return vec;
        }
        // x
        int len = nextWhitespace(str, end + 1);
        vec.x = parseDoubleRange(str, end, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.y = parseDoubleRange(str, start, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.z = parseDoubleRange(str, start, len);
        start = nextNonWhitespace(str, len);
        if (start == -1) return vec;
        len = nextWhitespace(str, start + 1);
        vec.w = parseDoubleRange(str, start, len);
        return vec;
    }

    static double[] parseDoubles(String raw) {
        // Null or empty text returns null, not an empty array; whitespace-only text returns an
        // empty array.
        if (raw == null || raw.length() == 0) return null;
        String[] tokens = split(raw);
        double[] returnValue = new double[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String x = tokens[i];
            // Tokens that do not parse become 0, and commas were already turned into dots by
            // split.
            returnValue[i] = parseDouble(x, 0);
        }
        return returnValue;
    }

    static int[] parseInts(String raw) {
        if (raw == null || raw.length() == 0) return null;
        String[] tokens = split(raw);
        int[] returnValue = new int[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String x = tokens[i];
            // Unparsable tokens become 0, with parsing done by ArrayConverter.tryParseInt.
            returnValue[i] = parseInt(x, 0);
        }
        return returnValue;
    }

    static boolean[] parseBooleans(String raw) {
        if (raw == null || raw.length() == 0) return null;
        String[] tokens = split(raw);
        boolean[] returnValue = new boolean[tokens.length];
        for (int i = 0; i < tokens.length; i++) {
            String token = tokens[i];
            if (token == null || token.length() == 0) {
                returnValue[i] = false;
                continue;
            }
            // Boolean.parseBoolean is true only for "true" in any letter case; any other token is
            // false.
            returnValue[i] = Boolean.parseBoolean(token);
        }
        return returnValue;
    }

    static boolean endsWith(StringBuilder buffer, String suffix) {
        if (suffix.length() > buffer.length()) return false;
        // Walks the last suffix.length() characters of buffer against suffix; an empty suffix
        // always matches.
        for (int i = buffer.length() - suffix.length(), c = buffer.length(), x = 0; i < c; i++, x++) {
            if (buffer.charAt(i) != suffix.charAt(x)) return false;
        }
        return true;
    }

    static String[] splitNonEmpty(String raw) {
        // Null or empty text gives null, unlike split, which returns an empty array.
        if (raw == null || raw.length() == 0) {
            return null;
        }
        return split(raw);
    }

    /**
     * No-op
     */
    static void noOp() {

    }

    static int parseIntValue(String s) {
        // Null or empty text gives 0; other non-numeric text throws NumberFormatException.
        if (s == null || s.length() == 0) return 0;
        // The value is parsed as a long and then narrowed, so values beyond int range wrap;
        // example "4294967297" gives 1.
        return (int) Long.parseLong(s);
    }

    private static int hexDigitValue(char nibble) {
        if (nibble >= '0' && nibble <= '9') return (nibble - '0');
        if (nibble >= 'a' && nibble <= 'f') return (nibble - 'a' + 10);
        if (nibble >= 'A' && nibble <= 'F') return (nibble - 'A' + 10);
        // Characters that are not hex digits count as 0 instead of failing.
        return 0;
    }

    private static void appendHexByte(StringBuilder sb, byte value) {
        // High nibble then low nibble, both in uppercase; example 0xA5 gives "A5".
        appendHexDigit(sb, ((value & 0xFF) >>> 4));
        appendHexDigit(sb, (value & 0xFF) & 0x0F);
    }

    private static void appendHexDigit(StringBuilder sb, int digit) {
        if (digit < 10) {
            sb.append((char) ('0' + digit));
        } else {
            sb.append((char) ('A' + (digit - 10)));
        }
    }

    public static String toHexColor(Vector3 color3) {
        StringBuilder returnValue = new StringBuilder();
        returnValue.append("#");
        // Each component is scaled by 255 and truncated: 1.0 gives 255 ("FF") and 0.5 gives 127
        // ("7F"). Values outside 0..1 wrap modulo 256, e.g. 1.2 gives 306, written as "32".
        byte red = (byte) (color3.x * 255);
        byte green = (byte) (color3.y * 255);
        byte blue = (byte) (color3.z * 255);
        appendHexByte(returnValue, red);
        appendHexByte(returnValue, green);
        appendHexByte(returnValue, blue);
        return returnValue.toString();
    }

    public static boolean parseHexColor(String colorString, Vector4 rgb) {
        // rgb is reset to a default Vector4 first, so it never keeps old values when parsing
        // fails.
        rgb.copyFrom(new Vector4());
        if (colorString == null || colorString.length() == 0) {
            return false;
        }
        if (colorString.charAt(0) != '#') {
            return false;
        }
        if (colorString.length() == 4) {
            // Short form "#RGB": each digit is multiplied by 17 to repeat it, so 'F' gives 255 and
            // '8' gives 136.
            int r = hexDigitValue(colorString.charAt(1)) * 17;
            int g = hexDigitValue(colorString.charAt(2)) * 17;
            int b = hexDigitValue(colorString.charAt(3)) * 17;
            rgb.x = r / 255d;
            rgb.y = g / 255d;
            rgb.z = b / 255d;
            // Forms without an alpha component get an opaque alpha of 1.
            rgb.w = 255 / 255d;
            return true;
        }
        if (colorString.length() == 7) {
            // "#RRGGBB": two hex digits per channel, high digit shifted left by 4. Invalid digits
            // read as 0 and still return true.
            int r = hexDigitValue(colorString.charAt(1)) << 4 | hexDigitValue(colorString.charAt(2));
            int g = hexDigitValue(colorString.charAt(3)) << 4 | hexDigitValue(colorString.charAt(4));
            int b = hexDigitValue(colorString.charAt(5)) << 4 | hexDigitValue(colorString.charAt(6));
            rgb.x = r / 255d;
            rgb.y = g / 255d;
            rgb.z = b / 255d;
            rgb.w = 255 / 255d;
            return true;
        }
        if (colorString.length() == 9) {
            int r = hexDigitValue(colorString.charAt(1)) << 4 | hexDigitValue(colorString.charAt(2));
            int g = hexDigitValue(colorString.charAt(3)) << 4 | hexDigitValue(colorString.charAt(4));
            int b = hexDigitValue(colorString.charAt(5)) << 4 | hexDigitValue(colorString.charAt(6));
            // The "#RRGGBBAA" form also reads the alpha byte, scaled to 0..1 like the other
            // channels.
            int a = hexDigitValue(colorString.charAt(7)) << 4 | hexDigitValue(colorString.charAt(8));
            rgb.x = r / 255d;
            rgb.y = g / 255d;
            rgb.z = b / 255d;
            rgb.w = a / 255d;
            return true;
        }
        return false;
    }

    static boolean asBoolean(Object value) {
        // Anything that is not a Boolean, including null, is false.
        if (value != null && value instanceof Boolean) {
            return (Boolean) value;
        }
        return false;
    }

    static String formatDouble(double value) {
        // 30 characters is only the initial capacity; the builder grows if the text is longer.
        StringBuilder sb = new StringBuilder(30);
        appendDouble(sb, value);
        return sb.toString();
    }

    static void appendDouble(StringBuilder sb, double value) {
        // Special cases
        if (Double.POSITIVE_INFINITY == value) {
            sb.append("Infinity");
            return;
        } else if (Double.NEGATIVE_INFINITY == value) {
            sb.append("-Infinity");
            return;
        }

        boolean negative = false;
        double d = value;
        long bits = Double.doubleToLongBits(value);
        // Only positive zero has all bits zero; negative zero has the sign bit set and goes on to
        // the exponent check below.
        if (bits == 0l) {
            sb.append("0");
            return;
        }

        // Extracts the unbiased binary exponent from the IEEE 754 bits.
        int e = ((int) (bits >>> 52) & 0x7ff) - 1023;

        // Magnitudes below 2^-11 (about 0.000488), and negative zero, fall back to
        // Double.toString, which may use exponent notation, e.g. 0.0001 gives "1.0E-4".
        if (e < -11) {
            // for the edge numbers
            sb.append(Double.toString(value));
            return;
        }

        if (d < 0l) {
            negative = true;
            d = -d;
        }

        double floor = Math.floor(d);
        // The integer part is written through a long, so it is exact only while it fits in a long.
        long longVal = (long) floor;
        String sub = Long.toString(longVal);
        if (negative)
            sb.append('-');
        sb.append(sub);
        // used marks the position of the '.', the lower limit for trimming trailing zeros later.
        int used = sb.length();
        sb.append('.');
        // Continue with the remainder, shifted so its integer rather than mantissa part is used
        longVal = (long) ((d - floor) * 100000000000000000d);
        sub = Long.toString(longVal);

        int pad = sub.length();
        // Left-pads the fraction to 17 digits so leading zeros survive; the 1.0625 example gets
        // one zero and reads "1.06250000000000000".
        for (int i = pad; i < 17; i++) {
            sb.append('0');
        }
        sb.append(sub);
        // Trims trailing zeros back toward the dot, removing the dot too if nothing is left after
        // it: "1.0625000..." becomes "1.0625" and 2.0 becomes "2".
        for (int i = sb.length() - 1; i >= used; i--) {
            if (sb.charAt(i) != '0' && sb.charAt(i) != '.')
                break;
            sb.setLength(i);
        }
        if (sb.charAt(sb.length() - 1) == '.')
            sb.setLength(sb.length() - 1);
    }

    static <T> int hashList(List<T> list) {
        // Same mixing as hashString, but each list element's hashCode is xored in; a null element
        // throws NullPointerException.
        int hash = (int) 2166136261L;
        for (int i = 0, c = list.size(); i < c; i++) {
            hash ^= list.get(i).hashCode();
            hash *= (int) 16777619L;
        }
        hash += (hash << 13);
        hash ^= (hash >> 7);
        hash += (hash << 3);
        hash ^= (hash >> 17);
        hash += (hash << 5);
        return hash;
    }

    static void noOpSecond() {
    }

    static void noOpThird() {
    }

    /**
     * Returns the consecutive integers from {@code start} (inclusive) to {@code end} (exclusive)
     */
    static int[] range(int start, int end) {
        // Example range(2, 5) gives {2, 3, 4}; equal bounds give an empty array, and end below
        // start makes the array allocation throw.
        int count = end - start;
        int[] returnValue = new int[count];
        for (int i = 0; i < count; i++) {
            returnValue[i] = i + start;
        }
        return returnValue;
    }

    static <T> T conditional(boolean condition, T v1, T v2) {
        // Both v1 and v2 are evaluated by the caller before this runs, unlike a ternary written
        // inline.
        return condition ? v1 : v2;
    }

    static boolean isIdentity(int[] data) {
        // True when every element equals its own index; an empty array is the identity.
        for (int i = 0; i < data.length; i++) {
            if (data[i] != i) return false;
        }
        return true;
    }

    public static int getIntProperty(A3DObject entity, String key, int defaultValue) {
        Property property = entity.findProperty(key);
        // A missing property gives defaultValue, but a property whose value PathUtils.toNumber
        // cannot convert gives 0.
        if (property == null) return defaultValue;
        Number number = PathUtils.toNumber(property.getValue());
        // This returns 0, not defaultValue, when the value is not numeric.
        if (number == null) return 0;
        return number.intValue();
    }

    public static double getDoubleProperty(A3DObject entity, String key, double defaultValue) {
        Property property = entity.findProperty(key);
        if (property == null) return defaultValue;
        Number number = PathUtils.toNumber(property.getValue());
        // As in getIntProperty, a non-numeric value gives 0 rather than defaultValue.
        return number != null ? number.doubleValue() : 0;
    }

    public static void fillNegativeOne(int[] values, int length){
        // Fills every element of values with -1.
        for(int i=0;i< values.length;i++){
            values[i]=-1;
        }
    }

    public static int[] resize(int[] values, int length){
        // The same array instance is returned when the length already matches, so callers may
        // share it.
        if(values != null && values.length == length){
            return values;
        }
        int[] returnVal = new int[length];
        if(length == 0 || values == null || values.length<=0){
            return returnVal;
        }
        // Copies the shared prefix and leaves the rest zero; example {1, 2, 3} resized to 5 gives
        // {1, 2, 3, 0, 0} and to 2 gives {1, 2}.
        System.arraycopy(values, 0, returnVal, 0, Math.min(values.length, length));
        return returnVal;
    }

    static void fillNegativeOne2(int[] array, int ignored) {
        // Sets every element of array to -1.
        for(int i=0;i<array.length;i++){
            array[i]=-1;
        }
    }

    /**
     * Reverses the winding order of a face's corner indices
     */
    public static void reorderIndices(int[] output, int indexCount, int numberOfFaceCorners) {
        // Triangles swap corners 1 and 2 and quads swap 1 and 3, so corner 0 stays first: {a, b,
        // c, d} becomes {a, d, c, b}.
        if (numberOfFaceCorners == 3) {
            int tmp = output[1];
            output[1] = output[2];
            output[2] = tmp;
        } else if (numberOfFaceCorners == 4) {
            int tmp = output[1];
            output[1] = output[3];
            output[3] = tmp;
        } else {
            // Other corner counts are handed to ArrayUtils.reverseInts.
            ArrayUtils.reverseInts(output, 0, numberOfFaceCorners);
        }
    }

    public static int indexOfAny(String s, char... delims) {
        return indexOfAnyFrom(s, 0, delims);
    }

    public static int indexOfAnyFrom(String s, int from, char... delims) {
        int n = s.length();
        // Returns the first index at or after from whose character is any of delims; a from at or
        // past the end gives -1.
        for (int i = from; i < n; i++) {
            char c = s.charAt(i);
            for (int j = 0; j < delims.length; j++)
                if (c == delims[j])
                    return i;
        }
        return -1;
    }
}
