/*
 * Exposes a range of 16-bit values through getShort, with toArray and toString built on it;
 * ByteShortView reads them as little-endian pairs from a byte array, with offset and length
 * counted in shorts.
 */
package com.aspose.threed;

abstract class ShortView extends BufferView
{
    static final class ByteShortView extends ShortView {
        private final byte[] bytes;
        public ByteShortView(byte[] source, int off, int len) {
            super(off, len);
            this.bytes = source;
        }
        @Override
        public final short getShort(int offset) {
            this.checkIndex(offset);
            // Addition binds tighter than the shift, so this is (offset + index) * 2; e.g. offset
            // 3 and index 2 read bytes 10 and 11.
            int idx = this.offset + offset << 1;
            byte[] arr = this.bytes;
            int pos = idx;
            return (short)((arr[pos] & 0xFF) | ((arr[(pos + 1)] & 0xFF) << 8));
        }
    }
    protected ShortView(int off, int len) {
        super(off, len);
    }
    public abstract short getShort(int offset);
    public final short[] toArray() {
        short[] arr = new short[this.length];
        for (int i = 0; i < this.length; i++) {
            arr[i] = this.getShort(i);
        }
        return arr;
    }
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        // Shows at most the first ten values.
        for (int i = 0; i < Math.min(10, this.length); i++) {
            if (i > 0) sb.append(",");
            sb.append(this.getShort(i));
        }
        sb.append("]");
        return sb.toString();
    }
}
