/*
 * A compiled dotted property path such as a.b[2].c[0:5], split lazily into name, index and range
 * segments so other paths can be tested against it. compile only strips leading dots. parse runs
 * on the first call to matches, size or getSegment and caches its result. matches accepts the
 * identical text, or a path whose names line up with the String segments and whose empty brackets
 * stand for the index and range segments.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class ObjectPath {
    /**
     * Null until parse first runs. Afterwards each entry is a String name, an Integer index or a
     * two-element int[] range.
     */
    private ArrayList<Object> segments;
    private String path;

    private ObjectPath(String path) {
        this.path = path;
    }

    /**
     * Each dot-separated part yields its name alone, or its name plus the bracket contents:
     * "mesh[3]" gives "mesh" and 3, and "uv[1:4]" gives "uv" and {1, 4}. Only the first bracket
     * pair of a part is read. A '[' with no closing ']' makes substring throw
     * StringIndexOutOfBoundsException.
     */
    private void parse() {
        if (this.segments != null) {
            return;
        }
        String[] parts = this.path.split("[.]");
        this.segments = new ArrayList<>();
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i];
            int bracketIndex = part.indexOf('[');
            if (bracketIndex == -1) {
                this.segments.add(part);
                continue;
            }
            int semiIndex = part.indexOf(':', bracketIndex + 1);
            if (semiIndex == -1) {
                this.segments.add(part.substring(0, bracketIndex + 0));
                int rightIndex = part.indexOf(']');
                // The end offset reduces to rightIndex, so this takes the text strictly between
                // the brackets.
                String indexStr = part.substring(bracketIndex + 1, (rightIndex - bracketIndex - 1) + bracketIndex + 1);
                int index = ValueHelpers.parseInt(indexStr, 0);
                this.segments.add(index);
                continue;
            }
            this.segments.add(part.substring(0, bracketIndex + 0));
            int rightIndex = part.indexOf(']', semiIndex);
            String startStr = part.substring(bracketIndex + 1, (semiIndex - bracketIndex - 1) + bracketIndex + 1);
            int start = ValueHelpers.parseInt(startStr, 0);
            String endStr = part.substring(semiIndex + 1, (rightIndex - semiIndex - 1) + semiIndex + 1);
            int end = ValueHelpers.parseInt(endStr, 0);
            this.segments.add(new int[]{start, end});
        }

    }

    /**
     * Only leading dots are stripped, e.g. "..a.b" becomes "a.b".
     */
    public static ObjectPath compile(String path) {
        while (path.startsWith(".")) {
            path = path.substring(1);
        }
        return new ObjectPath(path);
    }

    public final String toString() {
        return this.path;
    }

    /**
     * Apart from exact equality, the given path may hold no concrete indices. "[]" matches an
     * Integer segment, "[:]" matches an int[] range, and any other bracket content fails. Against
     * compiled "a.b[2].c[0:5]", "a.b[].c[:]" matches but "a.b[2].c[:]" does not.
     */
    public final boolean matches(String path) {
        if (PathUtils.objectsEqual(path, this.path)) {
            return true;
        }
        this.parse();

        int cursor = 0;
        int segmentCursor = 0;
        int length = path.length();
        int segmentLength = this.segments.size();
        while (cursor < length) {
            char ch = path.charAt(cursor);
            if (ch == '[') {
                // A '[' at the very end, or "[:" at the end, makes charAt throw
                // StringIndexOutOfBoundsException.
                char nextChar = path.charAt(cursor + 1);
                if (nextChar == ':' && path.charAt(cursor + 2) == ']') { //[:]
                    if (segmentCursor >= segmentLength) {
                        return false;
                    }
                    Object segment = this.segments.get(segmentCursor++);
                    if (segment instanceof int[] || segment instanceof Integer[]) {
                        cursor += 3;
                        continue;
                    }
                    return false;
                }
                if (nextChar == ']') { //[]
                    if (segmentCursor >= segmentLength) {
                        return false;
                    }
                    Object segment = this.segments.get(segmentCursor++);
                    if (segment instanceof Integer) {
                        cursor = cursor + 2;
                        continue;
                    }
                    return false;
                }
                return false;
            }
            if (ch == '.') {
                cursor++;
                continue;
            }
            // test name
            if (segmentCursor >= segmentLength) {
                return false;
            }
            String name;
            Object segment = this.segments.get(segmentCursor++);
            if (segment instanceof String) {
                name = (String) segment;
            } else {
                name = null;
            }
            if (name == null) {
                return false;
            }
            if (!name.regionMatches(0, path, cursor, name.length())) {
                return false;
            }
            cursor += name.length();
            // A name must be followed by '[', '.' or the end, so compiled "ab" does not match
            // "abc".
            if (cursor < length) {
                char next = path.charAt(cursor);
                if (next != '[' && next != '.') {
                    return false;
                }
            }
        }
        // Both sides must be used up, so the path "a" fails against compiled "a.b".
        if (cursor != path.length() || segmentCursor != this.segments.size()) {
            return false;
        }
        return true;
    }

    public final int size() {
        this.parse();
        return this.segments.size();
    }

    public final Object getSegment(int i) {
        this.parse();
        return this.segments.get(i);
    }
}
