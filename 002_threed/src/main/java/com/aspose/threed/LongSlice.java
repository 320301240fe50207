/*
 * Read-only view of long values kept over an array with an offset and a count, where indexes are
 * relative to the view's start.
 */
package com.aspose.threed;

abstract class LongSlice extends BufferView {
    static final class ArrayLongSlice extends LongSlice {
        private final long[] values;

        public ArrayLongSlice(long[] values, int offset, int count) {
            super(offset, count);
            this.values = values;
        }

        @Override
        public final long getValue(int index) {
            // No bounds check against count is made here; only the array's own bounds apply.
            return values[offset + index];
        }
    }

    protected LongSlice(int offset, int count) {
        super(offset, count);
    }

    public abstract long getValue(int index);
}
