/*
 * Wraps a byte array with the offset and length kept by BufferView, and reads and writes bytes
 * through index checks relative to that offset. Factories build slices over a whole array, from
 * index 1 onward, or over any range, and subSlice and tail share the same array. It also builds
 * ShortView, OffsetIndex and FloatView objects over the same array, and compares bytes with
 * another slice or a string.
 */
package com.aspose.threed;

// a view over a range of a byte array
final class ByteSlice extends BufferView {
    public static final ByteSlice EMPTY = ByteSlice.ofRange(null, 0, 0);
    final byte[] data;

    private ByteSlice(byte[] data, int offset, int length) {
        super(offset, length);
        this.data = data;
    }

    public static ByteSlice of(byte[] value) {
        return new ByteSlice(value, 0, value.length);
    }

    // assume the first item need to be skipped
    public static ByteSlice ofSkippingFirst(byte[] data, int skipFactor) {
        return new ByteSlice(data, 1, data.length - 1);
    }

    public static ByteSlice ofRange(byte[] value, int offset, int length) {
        return new ByteSlice(value, offset, length);
    }

    public final byte byteAt(int i) {
        checkIndex(i);
        return this.data[(i) + offset];
    }

    public final void setByte(int index, byte value) {
        checkIndex(index);
        this.data[(index + offset)] = value;
    }

    public final ShortView toInts() {
        // Offset and length are divided by 2 and rounded down, e.g. offset 5 and length 7 give 2
        // and 3.
        return new ShortView.ByteShortView(data, offset / 2, (length) / 2);
    }

    public final OffsetIndex toLongs() {
        return new OffsetIndex.ByteIntSegment(data, offset / 4, (length) / 4);
    }

    public final FloatView toDoubles() {
        return new FloatView.ByteArrayView(data, offset / 4, (length) / 4);
    }

    public final boolean contentEquals(ByteSlice other) {
        if (this.getLength() != other.getLength()) {
            return false;
        }
        for (int i = 0; i < this.getLength(); i++) {
            if (byteAt(i) != other.byteAt(i)) {
                return false;
            }
        }
        return true;
    }

    public final ByteSlice subSlice(int startIndex, int length) {
        // Offsets add up: a slice at offset 4 gives subSlice(2, 3) at offset 6 of the shared
        // array.
        return new ByteSlice(this.data, startIndex + offset, length);
    }

    public final ByteSlice tail(int startIndex) {
        return new ByteSlice(this.data, startIndex + offset, getLength() - startIndex);
    }

    /**
     * Each char is cut to its low byte, and both sides compare unsigned, returning -1 or 1 at the
     * first difference.
     */
    static int compareBytes(ByteSlice a, String b) {
        int compareLength = Math.min(a.length(), b.length());
        int i = 0;
        int i2 = 0;
        for (; compareLength > 0; compareLength--) {
            byte x = a.byteAt(i++);
            byte y = (byte) b.charAt(i2++);
            if ((0xff & x) < (0xff & y)) {
                return -1;
            }

            if ((0xff & x) > (0xff & y)) {
                return 1;
            }
        }
        if (compareLength == 0) return 0;
        return Integer.compare(a.length(), b.length());
    }
}
