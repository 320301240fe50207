package com.aspose.threed;

/**
 * Represents a floating point view on given byte array or float array.
 */
abstract class FloatView extends BufferView {
    /**
     * Creates a FloatView with given float array as the underlying array.
     */
    public static FloatView of(float[] array) {
        return new FloatArrayView(array, 0, array.length);
    }

    protected FloatView(int offset, int length) {
        super(offset, length);
    }

    /**
     * Gets the value at given index.
     */
    public abstract float get(int idx);

    /**
     * Sets the value of given index in the underlying array. The array won't be enlarged if increased index is bigger
     * than available index range, a IndexOutOfBoundsException will be thrown so that it won't change the structure
     * of the vertex data.
     */
    public abstract void set(int idx, float value);

    final static class ByteArrayView extends FloatView {
        private final byte[] bytes;

        public ByteArrayView(byte[] array, int offset, int length) {
            super(offset, length);
            this.bytes = array;
        }

        /**
         * Gets the value at the specific index. The index is not byte offset, it's the index for each float element.
         * A {@link IndexOutOfBoundsException} will be thrown if idx is out of the view's range.
         */
        @Override
        public float get(int idx) {
            checkIndex(idx);
            idx += this.offset;
            idx <<= 2;
            return Float.intBitsToFloat(BufferView.readInt(bytes, idx));
        }

        @Override
        public void set(int idx, float value) {
            checkIndex(idx);
            idx += this.offset;
            idx <<= 2;
            BufferView.writeInt(bytes, idx, Float.floatToRawIntBits(value));
        }
    }

    final static class FloatArrayView extends FloatView {
        private final float[] data;

        /**
         * Construct a FloatArrayView directly from given float array, the view always starts at offset 0.
         */
        public FloatArrayView(float[] array, int offset, int length) {
            super(0, length);
            data = array;
        }

        /**
         * Gets the value at the specific index. The index is not byte offset, it's the index for each float element.
         */
        @Override
        public float get(int idx) {
            checkIndex(idx);
            return data[offset + idx];
        }

        @Override
        public void set(int idx, float value) {
            checkIndex(idx);
            data[offset + idx] = value;
        }
    }
}
