package com.aspose.threed;

/**
 * Small text helpers for the line-based readers.
 */
final class TextHelper {
    private TextHelper() {
    }

    /**
     * Removes trailing whitespace only; leading whitespace is kept.
     */
    static String trimEnd(String s) {
        int end = s.length();
        while (end > 0 && Character.isWhitespace(s.charAt(end - 1))) {
            end--;
        }
        return s.substring(0, end);
    }
}
