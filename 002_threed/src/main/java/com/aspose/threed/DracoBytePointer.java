/*
 * Treats a byte array plus a base offset as a movable cursor, so the same buffer can be read and
 * written at positions relative to that base. Every accessor adds its offset argument to the base,
 * and multi-byte values are read little-endian. Pointers made by slice, duplicate, clone or
 * assignFrom hold the same array reference as their source, so a setByte through one is visible
 * through all of them. Equality and hashing combine the array with the base offset.
 */
package com.aspose.threed;

import java.io.Serializable;

final class DracoBytePointer implements Struct, Serializable {
    private byte[] data;
    private int offset;
    static final long serialVersionUID = 523686507L;

    public DracoBytePointer(byte[] data) {
        this.data = data;
        this.offset = 0;
    }

    public DracoBytePointer(byte[] data, int offset) {
        this.data = data;
        this.offset = offset;
    }

    public final int getOffset() {
        return offset;
    }

    public final byte[] getData() {
        return data;
    }

    /**
     * The argument is relative to the base offset: with base 4, getByte(2) reads data[6].
     */
    public final byte getByte(int offset) {
        return data[this.offset + offset];
    }

    public final void setByte(int offset, byte value) {
        data[this.offset + offset] = value;
    }

    public final short getShort(int offset) {
        return EntityRecord.readShortLE(this.data, this.offset + offset);
    }

    /**
     * Assembles three bytes, lowest first, and masks each with 0xFF so a negative byte adds no
     * sign bits. Bytes 0x01, 0x02, 0x03 give 0x030201. The result is never negative and fits in 24
     * bits.
     */
    public final int getInt24(int offset) {
        return (int) ((0xFFL & data[offset + this.offset + 2]) << 16
            | ((0xFFL & data[offset + this.offset + 1]) << 8)
            | (0xFFL & data[offset + this.offset]));
    }

    public final int getInt(int offset) {
        return EntityRecord.readIntLE(this.data, this.offset + offset);
    }

    /**
     * Eight bytes, lowest first, each masked before shifting. Byte 7 lands in bits 56 to 63, so
     * the sign of the result comes from that byte.
     */
    public final long getLong(int offset) {
        return (0xFFL & this.data[offset + this.offset + 7]) << 56
            | (0xFFL & this.data[offset + this.offset + 6]) << 48
            | (0xFFL & this.data[offset + this.offset + 5]) << 40
            | (0xFFL & this.data[offset + this.offset + 4]) << 32
            | (0xFFL & this.data[offset + this.offset + 3]) << 24
            | (0xFFL & data[offset + this.offset + 2]) << 16
            | (0xFFL & data[offset + this.offset + 1]) << 8
            | (0xFFL & data[offset + this.offset]);
    }

    /**
     * The offsets add: slicing a pointer at base 4 by 3 gives base 7 over the same array.
     */
    public static DracoBytePointer slice(DracoBytePointer slice, int offset) {
        return new DracoBytePointer(slice.data, slice.offset + offset);
    }

    /**
     * start is relative to the base offset, while offset indexes output directly.
     */
    public final void copyTo(int start, byte[] output, int offset, int length) {
        System.arraycopy(this.data, start + this.offset, output, offset, length);
    }

    @Override
    public String toString() {
        // A pointer with no array prints as length 0 instead of failing.
        int num = data == null ? 0 : data.length;
        return String.format("byte[%d]+%d", num, offset);
    }

    /**
     * Leaves data null and offset 0, so every accessor fails until assignFrom or copyFrom supplies
     * an array.
     */
    public DracoBytePointer() {
    }

    private DracoBytePointer(DracoBytePointer src) {
        this.data = src.data;
        this.offset = src.offset;
    }

    public final DracoBytePointer duplicate() {
        return new DracoBytePointer(this);
    }

    /**
     * A null source leaves this pointer unchanged.
     */
    public final void assignFrom(DracoBytePointer src) {
        if (null == src) {
            return;
        }
        this.data = src.data;
        this.offset = src.offset;
    }

    public final int hashCode() {
        HashCodeBuilder sb = new HashCodeBuilder();
        sb.append(data);
        sb.append(offset);
        return sb.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof DracoBytePointer)) {
            return false;
        }
        DracoBytePointer dst = (DracoBytePointer) o;
        if (!FileExtensions.areEqual(this.data, dst.data)) {
            return false;
        }
        if (this.offset != dst.offset) {
            return false;
        }
        return true;
    }

    @Override
    public final Object clone() {
        return duplicate();
    }

    @Override
    public final void copyFrom(Object o) {
        // A non-DracoBytePointer argument throws ClassCastException; null is ignored.
        this.assignFrom((DracoBytePointer) o);
    }
}
