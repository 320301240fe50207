/*
 * Presents a run of ints, starting at offset within a larger store, through getAt and setAt,
 * backed either by an int[] or by a byte[] read four bytes per element. Slices and tails share the
 * store and add their start to the current offset, so a write through one view is seen by any
 * other view over the same positions. toArray, toIntArray, copyTo and toString use only getAt and
 * setAt, so both backings share them.
 */
package com.aspose.threed;

abstract class OffsetIndex extends BufferView {
    
    static final class ArrayIntSegment extends OffsetIndex {
        private final int[] data;
        
        public ArrayIntSegment(int[] data, int offset, int length){
            super(offset, length);
            this.data = data;
        }
        
        @Override
        public final int getAt(int index) {
            return this.data[index + super.offset];
        }

        @Override
        public final void setAt(int index, int v) {
            super.checkIndex(index);
            this.data[index + super.offset] = v;
        }

        /**
         * start is relative to this view, so start 1 on a view at offset 3 gives offset 4 over the
         * same array.
         */
        @Override
        public final OffsetIndex slice(int start, int length) {
            return new ArrayIntSegment(this.data, start + super.offset, length);
        }
        
    }
    
    static final class ByteIntSegment extends OffsetIndex {
        private final byte[] bytes;

        public ByteIntSegment(byte[] data, int offset, int length){
            super(offset, length);
            this.bytes = data;
        }

        @Override
        public final int getAt(int index) {
            super.checkIndex(index);
            // element index to byte offset, four bytes per int
            final int integerIndex = (index + super.offset) << 2;
            return readInt(this.bytes, integerIndex);
        }

        @Override
        public final void setAt(int index, int value) {
            super.checkIndex(index);
            // With offset 2, index 1 is element 3, which starts at byte 12.
            final int i = (index + super.offset) << 2;
            writeInt(this.bytes, i, value);
        }

        @Override
        public final OffsetIndex slice(int start, int length) {
            return new ByteIntSegment(this.bytes, start + super.offset, length);
        }
    }
    
    public static OffsetIndex wrap(int[] data) {
        return new ArrayIntSegment(data, 0, data.length);
    }
    
    public static OffsetIndex wrapRange(int[] data, int offset, int length) {
        return new ArrayIntSegment(data, offset, length);
    }

    public static OffsetIndex wrapOffset(int[] data, int offset) {
        // Covers data from offset to the end, e.g. offset 2 of a 10-element array gives length 8.
        return new ArrayIntSegment(data, offset, data.length - offset);
    }
    
    protected OffsetIndex(int offset, int length){
        super(offset, length);
    }

    public abstract int getAt(int index);

    public abstract void setAt(int index, int v);

    public abstract OffsetIndex slice(int start, int length);

    public final int[] toArray() {
        int[] arr = new int[this.length];
        for (int i = 0; i < this.length; i++)
            arr[i] = this.getAt(i);
        return arr;
    }

    /**
     * Writes this view's elements into other from other's index 0, so other needs at least as many
     * elements.
     */
    public final void copyTo(OffsetIndex other) {
        for (int i = 0; i < this.getLength(); i++) {
            other.setAt(i, getAt(i));
        }
    }

    /**
     * Drops the first x elements and keeps the rest of the view.
     */
    public final OffsetIndex tail(int x) {
        return this.slice(x, length - x);
    }

    public final int size() {
        return this.length;
    }

    public final int[] toIntArray() {
        final int[] res = new int[this.length];
        for (int i = 0; i < this.length; i++) {
            res[i] = getAt(i);
        }
        return res;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < Math.min(10, this.length); i++) {
            if (i > 0) {
                builder.append(",");
            }
            builder.append(String.valueOf(this.getAt(i)));
        }
        builder.append("]");
        return builder.toString();
    }
}
