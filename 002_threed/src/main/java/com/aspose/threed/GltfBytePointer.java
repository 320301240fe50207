/*
 * Points at a position inside a byte array and reads numbers from there. Every read adds a
 * relative displacement to the stored offset. advance, clone and the copy constructor produce new
 * pointers that share the same array reference rather than copying bytes. assign and copyFrom
 * overwrite both fields in place.
 */
package com.aspose.threed;

import java.io.Serializable;

final class GltfBytePointer implements Struct, Serializable {

    public GltfBytePointer(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public final int getOffset() {
        return offset;
    }

    public final byte[] getData() {
        return data;
    }

    public final byte getByte() {
        return data[offset];
    }

    /**
     * v is relative to offset, so with offset 8, readShort(2) reads starting at index 10.
     */
    public final short readShort(final int v) {
        return com.aspose.threed.utils.BitUtils.getInt16(data, (offset + v));
    }

    public final int readInt(final int v) {
        return com.aspose.threed.utils.BitUtils.getInt32(data, (offset + v));
    }

    public final long readLong(final int v) {
        return com.aspose.threed.utils.BitUtils.getInt64(data, (offset + v));
    }

    /**
     * The raw 32-bit pattern from getInt32 is reinterpreted as a float, so bytes are taken in the
     * same order as readInt; readDouble does likewise with readLong.
     */
    public final float readFloat(final int v) {
        return Float.intBitsToFloat(com.aspose.threed.utils.BitUtils.getInt32(data, (offset + v)));
    }

    public final double readDouble(final int v) {
        return Double.longBitsToDouble(com.aspose.threed.utils.BitUtils.getInt64(data, (offset + v)));
    }

    /**
     * slice keeps its offset; for offset 4, advance(slice, 8) yields a pointer at 12 over the same
     * array.
     */
    public static com.aspose.threed.GltfBytePointer advance(final GltfBytePointer slice, final int v) {
        return new GltfBytePointer(slice.data, slice.offset + v);
    }

    @Override
    public final String toString() {
        // A null array is shown as length 0, e.g. "byte[0]+4".
        return String.format("byte[%d]+%d", this.data == null ? 0 : this.data.length, this.offset);
    }

    public GltfBytePointer() {

    }

    private GltfBytePointer(com.aspose.threed.GltfBytePointer ByteSlice) {
        data = ByteSlice.data;
        offset = ByteSlice.offset;
    }

    /**
     * A null argument leaves this pointer unchanged.
     */
    public final void assign(com.aspose.threed.GltfBytePointer ByteSlice) {
        if (ByteSlice == null) {
            return;
        }
        data = ByteSlice.data;
        offset = ByteSlice.offset;
    }

    @Override
    public final int hashCode() {
        // Built from the same two fields that equals compares.
        HashCodeBuilder hashCodeBuilder;
        hashCodeBuilder = new HashCodeBuilder();
        hashCodeBuilder.append(this.data);
        hashCodeBuilder.append(this.offset);
        return hashCodeBuilder.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        GltfBytePointer other;
        if (!(obj instanceof GltfBytePointer)) {
            return false;
        }
        other = (GltfBytePointer) obj;
        if (!FileExtensions.<byte[]>equal(this.data, other.data)) {
            return false;
        }
        if (this.offset != other.offset) {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone() {
        return new com.aspose.threed.GltfBytePointer(this);
    }

    @Override
    public final void copyFrom(Object src) {
        // src is cast directly, so a non-GltfBytePointer argument throws ClassCastException.
        this.assign((GltfBytePointer) src);
    }

    private byte[] data;
    private int offset;
    static final long serialVersionUID = -1650193577L;
}
