/*
 * Describes one field of a crate spec: a name, a value, and a 64-bit word packing the value type,
 * three flags and a 48-bit offset. create and assignAuto both end in assign, which clears the
 * word, stores the type and sets the array or inlined flag from the value's class. setOffset can
 * later fill the payload bits without disturbing the type or flags.
 */
package com.aspose.threed;

import java.util.Map;

/**
 * A crate field: its name, its value and the 64-bit value representation (bit 63 array,
 * bit 62 inlined, bit 61 compressed, bits 48-55 the value type, bits 0-47 the payload).
 */
final class UsdCrateField {
    private static final long ARRAY = 1L << 63;
    private static final long INLINED = 1L << 62;
    private static final long COMPRESSED = 1L << 61;
    private static final long PAYLOAD = 0xFFFFFFFFFFFFL;

    String name;
    Object value;
    long flags;
    int index;

    public UsdCrateField(String name, long flags) {
        this.name = name;
        this.flags = flags;
    }

    /**
     * The type keeps the array flag in bit 7, as ElementNode.addRecord stores it.
     */
    static UsdCrateField create(String name, byte type, Object value) {
        UsdCrateField p = new UsdCrateField(name, 0L);
        // Only the low 7 bits become the type: 0x98 gives type 24 plus the array flag. The flag is
        // set after assign because assign clears the whole word.
        p.assign((byte) (type & 0x7f), value);
        if ((type & 0x80) != 0) {
            p.flags |= ARRAY;
        }
        return p;
    }

    public int getType() {
        // The unsigned shift and the mask keep the flag bits above bit 55 out of the result.
        return (int) ((flags >>> 48) & 0xff);
    }

    public void setType(byte type) {
        // Bits 48-55 are cleared before the new type is ORed in; masking with 0xff stops a
        // negative byte from sign-extending into the flag bits.
        flags = (flags & ~(0xffL << 48)) | ((type & 0xffL) << 48);
    }

    public boolean isArrayValue() {
        return (flags & ARRAY) != 0;
    }

    public boolean isCompact() {
        return (flags & INLINED) != 0;
    }

    public boolean isLarge() {
        return (flags & COMPRESSED) != 0;
    }

    public long getOffset() {
        return flags & PAYLOAD;
    }

    public void setOffset(long offset) {
        // Only the low 48 bits of the offset are kept; the type and flags are untouched.
        flags = (flags & ~PAYLOAD) | (offset & PAYLOAD);
    }

    /**
     * Sets the value and its type; the array and inlined flags follow the value's class.
     */
    public void assign(byte type, Object value) {
        this.value = value;
        // Resetting the word drops any earlier offset, compressed flag or array flag.
        this.flags = 0L;
        setType(type);
        // The array test looks through a TypedValue wrapper, while the inlined test mostly checks
        // the wrapper itself.
        Object v = TypedValue.unwrap(value);
        // A String array counts as an array only with type 10 or 11.
        if (v instanceof float[] || v instanceof double[] || v instanceof int[] || v instanceof CurveData
                || v instanceof ListHolder || v instanceof Vector2List || v instanceof Vector3[]
                || v instanceof Matrix4[] || v instanceof Quaternion[] || v instanceof IndexList
                || (v instanceof String[] && (type == 10 || type == 11))) {
            flags |= ARRAY;
        } else if (value == null || type == 51 || value instanceof Boolean || value instanceof Integer
                || value instanceof String || (value instanceof TypedValue && !(v instanceof String[]))
                || (value instanceof Double && (double) (float) (double) (Double) value == (Double) value)
                || value instanceof Float) {
            // A Double is inlined only if it survives a round trip through float: 0.5 does, 0.1
            // does not. Null and type 51 are always inlined.
            flags |= INLINED;
        }
    }

    /**
     * Picks the value type from the value's class.
     */
    public void assignAuto(Object value) {
        int type;
        // A TypedValue supplies its own kind; other classes are tested in this order, and anything
        // unmatched gets 51. For CurveData the type grows by 4 per component: 2 gives 20, 3 gives
        // 24, 4 gives 28.
        if (value instanceof TypedValue) type = ((TypedValue) value).getKind();
        else if (value instanceof Boolean) type = 1;
        else if (value instanceof Integer || value instanceof int[]) type = 3;
        else if (value instanceof Long) type = 5;
        else if (value instanceof Float || value instanceof float[]) type = 8;
        else if (value instanceof Double || value instanceof double[]) type = 9;
        else if (value instanceof String) type = 10;
        else if (value instanceof Matrix4 || value instanceof Matrix4[]) type = 15;
        else if (value instanceof Quaternion || value instanceof Quaternion[]) type = 16;
        else if (value instanceof FVector2 || value instanceof Vector2List) type = 20;
        else if (value instanceof Vector3 || value instanceof Vector3[]) type = 23;
        else if (value instanceof FVector3 || value instanceof ListHolder) type = 24;
        else if (value instanceof Vector4) type = 27;
        else if (value instanceof FVector4) type = 28;
        else if (value instanceof CurveData) type = 20 + 4 * (((CurveData) value).getComponents() - 2);
        else if (value instanceof Map) type = 31;
        else if (value instanceof String[]) type = 41;
        else if (value instanceof ValueBuffer) type = 46;
        else type = 51;
        assign((byte) type, value);
    }
}
