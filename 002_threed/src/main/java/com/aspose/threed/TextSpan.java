package com.aspose.threed;

/**
 * Spans of characters inside a text buffer.
 */
final class TextSpan {
    /**
     * A range of characters in a buffer, usable as a map key without building a string. Its hash
     * is taken when it is made and again by updateHash, so it must be refreshed after the range
     * changes.
     */
    static class TextSpanRange implements CharSource {
        protected final CharSequence source;
        protected final int start;
        protected int length;
        private int hash;

        TextSpanRange(CharSequence source, int start, int length) {
            this.source = source;
            this.start = start;
            this.length = length;
            updateHash();
        }

        @Override
        public int length() {
            return length;
        }

        @Override
        public char charAt(int index) {
            return source.charAt(start + index);
        }

        protected final void updateHash() {
            int h = 0;
            for (int i = 0; i < length; i++)
                h = 31 * h + charAt(i);
            hash = h;
        }

        @Override
        public int hashCode() {
            return hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof CharSource) || ((CharSource) obj).length() != length)
                return false;
            for (int i = 0; i < length; i++)
                if (((CharSource) obj).charAt(i) != charAt(i))
                    return false;
            return true;
        }
    }
}
