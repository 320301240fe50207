/*
 * Serializes property values into a binary stream for UsdcWriter, returning for each value either
 * a 64-bit payload packed inline or the stream offset where its bytes begin. write is the single
 * entry point: compact fields are packed inline, array fields go to typed array writers, and
 * everything else goes to writeValue, which handles scalars, vectors, maps, node bindings, ranges
 * and list-edit containers. Strings never reach the stream as text; they become int indices from
 * the shared UsdcWriter, through internString or fieldIndex depending on type. Nested values in
 * maps and tick buffers recurse through write and reserve an 8-byte length slot that is
 * back-patched when the payload is longer. Offsets are taken from the current stream position, so
 * callers must leave the stream where the value should land.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes property values to the output stream and returns either their stream offset or their packed inline value.
 */
final class ArchiveWriter {
    /**
     * Keeps both collaborators; nothing is written until write is called, and all output goes at
     * the stream's current position.
     */
    public ArchiveWriter(StreamDataOutput output, UsdcWriter stringTable) {
        this.output = output;
        this.stringTable = stringTable;
    }

    /**
     * Returns the current position by seeking zero bytes from the current position (origin 1), so
     * the stream does not move; origin 0 is used further down for absolute seeks.
     */
    private long tell() throws IOException {
        return this.output.getStream().seek(0L, 1);
    }

    /**
     * Destination of every write, also reached from the anonymous PostAction classes in
     * writeValue.
     */
    StreamDataOutput output;
    /**
     * Supplies the int indices that stand in for strings: internString for plain strings,
     * fieldIndex for tokens, keys and asset names.
     */
    UsdcWriter stringTable;

    /**
     * Returns a packed inline value for compact fields and writes nothing to the stream; for array
     * and other fields it returns the offset at which the value's bytes start.
     */
    public final long write(UsdCrateField p) throws IOException {
        if (p.isCompact()) {
            Object value = p.value;
            if (value instanceof Boolean) {
                // true packs as 1 and false as 0.
                return ((Boolean) value) ? 1 : 0;
            } else if (value instanceof Float) {
                // Returns the raw IEEE bits as an unsigned 32-bit number; the mask stops sign
                // extension, so -1.0f (bits 0xBF800000) becomes 3212836864 instead of a negative
                // long, while 1.0f gives 1065353216.
                return ((long) Float.floatToIntBits((Float) value)) & 0xFFFFFFFFL;
            } else if (value instanceof Double) {
                // A Double is narrowed to float before its bits are taken, so only float precision
                // survives inline.
                return ((long) Float.floatToIntBits(((Double) value).floatValue())) & 0xFFFFFFFFL;
            } else if (p.getType() == 51) {
                return 0;
            } else if (value instanceof String) {
                // Type 10 strings are stored as field indices; every other compact string is
                // interned.
                if (p.getType() == 10) {
                    return this.stringTable.fieldIndex((String) value);
                }
                return this.stringTable.internString((String) value);
            }
            // A TypedValue of kind 12 or 11 carries a string and is packed like the String case;
            // other kinds fall through to the checks below, where kinds 42, 43 and 44 carry an
            // Integer.
            if (value instanceof TypedValue) {
                TypedValue tv = (TypedValue) value;
                if (tv.getKind() == 12) {
                    return this.stringTable.fieldIndex((String) tv.getValue());
                } else if (tv.getKind() == 11) {
                    return this.stringTable.internString((String) tv.getValue());
                }
            }
            // Vectors pack each component, truncated to a whole number, into successive 8-bit
            // slots; x=1, y=2, z=3, w=4 gives 1 + 512 + 196608 + 67108864 = 67305985.
            if (value instanceof Vector4) {
                Vector4 v4 = Struct.byVal((Vector4) value);
                return (int) v4.x + ((long) v4.y << 8) + ((long) v4.z << 16) + ((long) v4.w << 24);
            } else if (value instanceof FVector4) {
                FVector4 v4 = Struct.byVal((FVector4) value);
                return (int) v4.x + ((long) v4.y << 8) + ((long) v4.z << 16) + ((long) v4.w << 24);
            } else if (value instanceof Vector3) {
                Vector3 v3 = Struct.byVal((Vector3) value);
                return (int) v3.x + ((long) v3.y << 8) + ((long) v3.z << 16);
            } else if (value instanceof FVector3) {
                FVector3 v3 = Struct.byVal((FVector3) value);
                return (int) v3.x + ((long) v3.y << 8) + ((long) v3.z << 16);
            }else if (value instanceof Vector2) {
                Vector2 v2 = Struct.byVal((Vector2) value);
                return (int) v2.x + ((long) v2.y << 8);
            } else if (value instanceof FVector2) {
                FVector2 v2 = Struct.byVal((FVector2) value);
                return (int) v2.x + ((long) v2.y << 8);
            } else if (value instanceof Matrix4) {
                // Only the diagonal m00, m11, m22, m33 is packed, in the same 8-bit slots as a
                // four-component vector.
                Matrix4 m4 = Struct.byVal((Matrix4) value);
                return (long) m4.m00 + ((long) m4.m11 << 8) + ((long) m4.m22 << 16) + ((long) m4.m33 << 24);
            } else if (value instanceof TypedValue && (((TypedValue) value).getKind() == 42 || (((TypedValue) value).getKind() == 43) || (((TypedValue) value).getKind() == 44))) {
                return ((Integer) ((TypedValue) value).getValue()).intValue();
            } else if (PathUtils.isNumber(value)) {
                return PathUtils.toNumber(value).longValue();
            } else {
                // A compact value of any other class throws, with nothing written.
                throw new UnsupportedOperationException();
            }
        } else if (p.isArrayValue()) {
            Object value = p.value;
            // String arrays are a long count followed by one interned index per element, so ["a",
            // "b"] takes 8 + 4 + 4 bytes.
            if (value instanceof String[]) {
                // string array
                long offset = tell();
                String[] arr = (String[]) value;
                this.output.writeLong(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    this.output.writeInt(this.stringTable.internString(arr[i]));
                }
                return offset;
            } else if (value instanceof TypedValue && ((TypedValue) value).getKind() == 12) {
                // token vector
                String[] arr = (String[]) ((TypedValue) value).getValue();
                // Token vectors use the same count-plus-ints layout, but with field indices
                // instead of interned indices.
                long offset = tell();
                this.output.writeLong(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    this.output.writeInt(this.stringTable.fieldIndex(arr[i]));
                }
                return offset;
            } else if (value instanceof float[] || value instanceof Float[]) {
                // Boxed Float[] and Double[] are converted to primitive arrays so one writer
                // handles both forms.
                return writeFloatArray(p, value instanceof Float[] ? ArrayConverter.toPrimitive((Float[]) value) : (float[]) value);
            } else if (value instanceof double[] || value instanceof Double[]) {
                // double[]
                return writeDoubleArray(p, value instanceof Double[] ? ArrayConverter.toPrimitive((Double[]) value) : (double[]) value);
            } else if (value instanceof CurveData) {
                // CurveData, ListHolder and Vector2List all reach writeVectorList, which picks
                // dimension and precision from the field type.
                return writeVectorList(p, (CurveData) value);
            } else if (value instanceof ListHolder) {
                return writeVectorList(p, ((ListHolder) value).getStore());
            } else if (value instanceof Vector2List) {
                return writeVectorList(p, ((Vector2List) value).getStore());
            } else if (value instanceof Vector3[]) {
                return writeVector3Array(p, (Vector3[]) value);
            } else if (value instanceof int[] || value instanceof Integer[]) {
                int[] arr =  value instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[]) value) : (int[]) value;
                return writeIntArray(p, arr, arr.length);
            } else if (value instanceof IndexList) {
                IndexList list = (IndexList) value;
                // An IndexList passes list.values together with size(), so only the first size()
                // entries are written even if the array is longer.
                return writeIntArray(p, list.values, list.size());
            } else if (value instanceof Matrix4[]) {
                return writeMatrixArray((Matrix4[]) value);
            } else if (value instanceof Quaternion[]) {
                return writeQuaternionArray(p, (Quaternion[]) value);
            } else {
                throw new UnsupportedOperationException();
            }
        } else {
            // normal object value
            return writeValue(p);
        }
    }

    /**
     * Types 19, 20, 21 are two-component, 23, 24, 25 three-component and 27, 28, 29 four-component
     * lists; any other type throws before anything is written.
     */
    private long writeVectorList(UsdCrateField p, CurveData array) throws IOException {
        if (p.getType() == 20 || p.getType() == 19 || p.getType() == 21) {
            return writeVector2List(p, array);
        } else if (p.getType() == 24 || p.getType() == 23 || p.getType() == 25) {
            return writeVector3List(p, array);
        } else if(p.getType() == 28 || p.getType() == 27 || p.getType() == 29) {
            return writeVector4List(p, array);
        }
        throw new UnsupportedOperationException();
    }

    /**
     * Writes a long element count then hands each element to inner; the cast to T is unchecked, so
     * an element of the wrong class fails as a ClassCastException inside inner.
     */
    private <T> void writeArray(Object[] p, PostAction<T> inner) throws IOException {
        this.output.writeLong(p.length);
        for (int i = 0; i < p.length; i++) {
            inner.accept((T)p[i]);
        }
    }

    /**
     * Writes a one-byte presence mask followed by each present list, and returns the offset of the
     * mask byte. Bits: explicit 2, add 4, delete 8, reorder 16, prepend 32, append 64.
     */
    private <T> long writeContainer(ArrayDelta p, PostAction<T> inner) throws IOException {
        long o = tell();
        int mask = 0;
        if (p.getExplicit() != null) {
            mask |= 1 << 1;
        }
        if (p.getAppend() != null) {
            mask |= 1 << 6;
        }
        if (p.getAdd() != null) {
            mask |= 1 << 2;
        }
        if (p.getPrepend() != null) {
            mask |= 1 << 5;
        }
        if (p.getDelete() != null) {
            mask |= 1 << 3;
        }
        if (p.getReorder() != null) {
            mask |= 1 << 4;
        }
        // With explicit and append present the mask is 2 + 64 = 66; with no list present only a
        // single zero byte is written.
        this.output.writeByte((byte) mask);
        // Lists follow in the order explicit, add, prepend, append, delete, reorder, which is not
        // ascending bit order; a reader must use this same sequence.
        if ((mask & (1 << 1)) != 0) {
            writeArray(p.getExplicit(), inner);
        }
        if ((mask & (1 << 2)) != 0) {
            writeArray(p.getAdd(), inner);
        }
        if ((mask & (1 << 5)) != 0) {
            writeArray(p.getPrepend(), inner);
        }
        if ((mask & (1 << 6)) != 0) {
            writeArray(p.getAppend(), inner);
        }
        if ((mask & (1 << 3)) != 0) {
            writeArray(p.getDelete(), inner);
        }
        if ((mask & (1 << 4)) != 0) {
            writeArray(p.getReorder(), inner);
        }
        return o;
    }

    /**
     * Writes a long count then x, y, z per vector: type 24 as floats, 23 as doubles, 25 as half
     * floats.
     */
    private long writeVector3Array(UsdCrateField p, final Vector3[] value) throws IOException {
        long offset = tell();
        this.output.writeLong(value.length);
        switch (p.getType()) {
            case 24:
                for (int i = 0; i < value.length; i++) {
                    Vector3 v = Struct.byVal(value[i]);
                    // The casts narrow the double components to float for type 24.
                    this.output.writeFloat((float) v.x);
                    this.output.writeFloat((float) v.y);
                    this.output.writeFloat((float) v.z);
                }
                break;
            case 23:
                for (int i = 0; i < value.length; i++) {
                    Vector3 v = Struct.byVal(value[i]);
                    this.output.writeDouble(v.x);
                    this.output.writeDouble(v.y);
                    this.output.writeDouble(v.z);
                }
                break;
            case 25:
                for (int i = 0; i < value.length; i++) {
                    Vector3 v = Struct.byVal(value[i]);
                    IOExtension.writeHalfFloat(this.output, v.x);
                    IOExtension.writeHalfFloat(this.output, v.y);
                    IOExtension.writeHalfFloat(this.output, v.z);
                }
                break;
        }
        return offset;
    }

    /**
     * Writes a long count then x, y, z, w per quaternion: type 16 as doubles, 17 as floats, 18 as
     * half floats; any other type throws after the count is already in the stream.
     */
    private long writeQuaternionArray(UsdCrateField p, final Quaternion[] value) throws IOException {
        long offset = tell();
        this.output.writeLong(value.length);
        switch (p.getType()) {
            case 16:
                for (int i = 0; i < value.length; i++) {
                    Quaternion v = Struct.byVal(value[i]);
                    this.output.writeDouble(v.x);
                    this.output.writeDouble(v.y);
                    this.output.writeDouble(v.z);
                    this.output.writeDouble(v.w);
                }
                break;
            case 17:
                for (int i = 0; i < value.length; i++) {
                    Quaternion v = Struct.byVal(value[i]);
                    this.output.writeFloat((float) v.x);
                    this.output.writeFloat((float) v.y);
                    this.output.writeFloat((float) v.z);
                    this.output.writeFloat((float) v.w);
                }
                break;
            case 18:
                for (int i = 0; i < value.length; i++) {
                    Quaternion v = Struct.byVal(value[i]);
                    IOExtension.writeHalfFloat(this.output, v.x);
                    IOExtension.writeHalfFloat(this.output, v.y);
                    IOExtension.writeHalfFloat(this.output, v.z);
                    IOExtension.writeHalfFloat(this.output, v.w);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return offset;
    }

    /**
     * Each matrix is 16 doubles in the order copyTo fills the buffer; one buffer is reused for all
     * matrices, and the field type is not consulted.
     */
    private long writeMatrixArray(final Matrix4[] value) throws IOException {
        long offset = tell();
        this.output.writeLong(value.length);
        double[] buffer = new double[16];
        for (int i = 0; i < value.length; i++) {
            value[i].copyTo(buffer, 0);
            for (int j = 0; j < 16; j++) {
                this.output.writeDouble(buffer[j]);
            }
        }
        return offset;
    }

    /**
     * CurveData elements are read as FVector4 and only x and y are written: 21 as half floats, 20
     * as floats, 19 as doubles. The double case widens stored floats, so precision is no better
     * than float.
     */
    private long writeVector2List(UsdCrateField p, CurveData g) throws IOException {
        long offset = tell();
        this.output.writeLong(g.size());
        switch (p.getType()) {
            case 21:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    IOExtension.writeHalfFloat(this.output, v.x);
                    IOExtension.writeHalfFloat(this.output, v.y);
                }
                break;
            case 20:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    this.output.writeFloat(v.x);
                    this.output.writeFloat(v.y);
                }
                break;
            case 19:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    this.output.writeDouble(v.x);
                    this.output.writeDouble(v.y);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }
        return offset;
    }

    /**
     * Writes x, y, z of each FVector4 after a long count: 25 as half floats, 24 as floats, 23 as
     * doubles.
     */
    private long writeVector3List(UsdCrateField p, CurveData g) throws IOException {
        long offset = tell();
        this.output.writeLong(g.size());
        switch (p.getType()) {
            case 25:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    IOExtension.writeHalfFloat(this.output, v.x);
                    IOExtension.writeHalfFloat(this.output, v.y);
                    IOExtension.writeHalfFloat(this.output, v.z);
                }
                break;
            case 24:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    this.output.writeFloat(v.x);
                    this.output.writeFloat(v.y);
                    this.output.writeFloat(v.z);
                }
                break;
            case 23:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    this.output.writeDouble(v.x);
                    this.output.writeDouble(v.y);
                    this.output.writeDouble(v.z);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return offset;
    }

    /**
     * Writes all four components of each FVector4 after a long count: 29 as half floats, 28 as
     * floats, 27 as doubles.
     */
    private long writeVector4List(UsdCrateField p, CurveData g) throws IOException {
        long offset = tell();
        this.output.writeLong(g.size());
        switch (p.getType()) {
            case 29:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    IOExtension.writeHalfFloat(this.output, v.x);
                    IOExtension.writeHalfFloat(this.output, v.y);
                    IOExtension.writeHalfFloat(this.output, v.z);
                    IOExtension.writeHalfFloat(this.output, v.w);
                }
                break;
            case 28:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    this.output.writeFloat(v.x);
                    this.output.writeFloat(v.y);
                    this.output.writeFloat(v.z);
                    this.output.writeFloat(v.w);
                }
                break;
            case 27:
                for (int i = 0; i < g.size(); i++) {
                    FVector4 v = g.getVector(i);
                    this.output.writeDouble(v.x);
                    this.output.writeDouble(v.y);
                    this.output.writeDouble(v.z);
                    this.output.writeDouble(v.w);
                }
                break;
            default:
                throw new UnsupportedOperationException();
        }

        return offset;
    }

    /**
     * Only types 3 and 4 are accepted. A small property is written by
     * UsdcStreamUtils.writeIntArray. A large one gets an explicit long count followed by the
     * compressed ints.
     */
    private long writeIntArray(UsdCrateField p, int[] value, int sourceLength) throws IOException {
        // sourceLength, not value.length, bounds the output, so an IndexList with spare capacity
        // writes only the entries it uses.
        long offset = tell();
        if (!p.isLarge()) {
            switch (p.getType()) {
                case 3:
                case 4:
                    UsdcStreamUtils.writeIntArray(this.output, value, sourceLength);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        } else {
            switch (p.getType()) {
                case 3:
                case 4:
                    this.output.writeLong(sourceLength);
                    UsdcStreamUtils.writeCompressedInts(this.output, value, sourceLength);
                    break;
                default:
                    throw new UnsupportedOperationException();
            }
        }
        return offset;
    }

    /**
     * Accepts only types 7, 8 and 9. Small arrays are a long count plus raw doubles. Large arrays
     * add a one-byte tag after the same count. The tag is 'i' when every value is whole and fits in
     * an int, followed by compressed ints. Otherwise it is 't', followed by a deduplicated table and
     * an index list.
     */
    private long writeDoubleArray(UsdCrateField p, double[] darr) throws IOException {
        long offset = tell();
        double[] value;
        if (p.getType() == 7 || p.getType() == 8 || p.getType() == 9) {
            value = darr;
        } else {
            throw new UnsupportedOperationException("Not supported float array");
        }
        RuntimeChecks.verify();

        // The count comes first on both paths, so in the large path the 'i' or 't' tag sits
        // between the count and the data.
        this.output.writeLong(value.length);
        if (!p.isLarge()) {
            for (int i = 0; i < value.length; i++) {
                this.output.writeDouble(value[i]);
            }
        } else {
            // whole numbers are stored as compressed integers
            if (!hasFraction(value) && fitsInt(value)) {
                this.output.writeByte((byte) 'i');
                int[] intValue = new int[value.length];
                for (int i = 0; i < value.length; i++) {
                    intValue[i] = (int) value[i];
                }
                UsdcStreamUtils.writeCompressedInts(this.output, intValue, intValue.length);
            } else {
                IndexList indexList = new IndexList();
                double[] dedup = deduplicateDoubles(value, indexList);
                this.output.writeByte((byte) 't');
                this.output.writeInt(dedup.length);
                // The second int is the table size in bytes at 8 per double, so 2 distinct values
                // give 16.
                this.output.writeInt(dedup.length << 3);
                for (int i = 0; i < dedup.length; i++) {
                    this.output.writeDouble(dedup[i]);
                }
                // The index list maps each source position to its table slot: [0.5, 0.5, 1.5]
                // gives table [0.5, 1.5] and indices 0, 0, 1.
                UsdcStreamUtils.writeIntList(this.output, indexList);
            }
        }
        return offset;
    }


    /**
     * Float counterpart of writeDoubleArray with the same accepted types 7, 8, 9 and the same
     * layout, except that small arrays hold raw floats and the 't' table holds floats.
     */
    private long writeFloatArray(UsdCrateField p, float[] farr) throws IOException {
        long offset = tell();
        float[] value;
        if (p.getType() == 7 || p.getType() == 8 || p.getType() == 9) {
            value = farr;
        } else {
            throw new UnsupportedOperationException("Not supported float array");
        }
        RuntimeChecks.verify();
        this.output.writeLong(value.length);
        if (!p.isLarge()) {
            for (int i = 0; i < value.length; i++) {
                this.output.writeFloat(value[i]);
            }
        } else {
            // whole numbers are stored as compressed integers
            if (!hasFraction(value) && fitsInt(value)) {
                this.output.writeByte((byte) 'i');
                int[] intValue = new int[value.length];
                for (int i = 0; i < value.length; i++) {
                    intValue[i] = (int) value[i];
                }
                UsdcStreamUtils.writeCompressedInts(this.output, intValue, intValue.length);
            } else {
                IndexList indexList = new IndexList();
                float[] dedup = deduplicateFloats(value, indexList);
                this.output.writeByte((byte) 't');
                this.output.writeInt(dedup.length);
                // Table size in bytes at 4 per float, so 3 distinct values give 12.
                this.output.writeInt(dedup.length << 2);
                for (int i = 0; i < dedup.length; i++) {
                    this.output.writeFloat(dedup[i]);
                }
                UsdcStreamUtils.writeIntList(this.output, indexList);
            }
        }
        return offset;
    }

    /**
     * Truncates toward zero (ceil for negatives, floor otherwise) and reports a fraction when the
     * remainder exceeds 1e-10; -2.5 gives |-2.5 - (-2)| = 0.5, so true, while -2.0 gives 0.
     */
    private static boolean hasFraction(float[] src) {
        for (int i = 0; i < src.length; i++) {
            float v = src[i];
            double delta = Math.abs(v - (v < 0 ? Math.ceil(v) : Math.floor(v)));
            if (delta > 1e-10) return true;
        }
        return false;
    }

    /**
     * Each value is widened to double before comparing, because comparing a float with
     * Integer.MAX_VALUE would round the bound up to 2147483648f and let exactly 2^31 pass.
     */
    private static boolean fitsInt(float[] src) {
        for (int i = 0; i < src.length; i++) {
            if ((double) src[i] < Integer.MIN_VALUE || (double) src[i] > Integer.MAX_VALUE) return false;
        }
        return true;
    }

    /**
     * Doubles hold every int exactly, so the bounds are compared directly.
     */
    private static boolean fitsInt(double[] src) {
        for (int i = 0; i < src.length; i++) {
            if (src[i] < Integer.MIN_VALUE || src[i] > Integer.MAX_VALUE) return false;
        }
        return true;
    }

    /**
     * Same truncate-toward-zero test as the float overload; the float version already computes in
     * double arithmetic, so both treat the 1e-10 threshold alike.
     */
    private static boolean hasFraction(double[] src) {
        for (int i = 0; i < src.length; i++) {
            double v = src[i];
            double delta = Math.abs(v - (v < 0 ? Math.ceil(v) : Math.floor(v)));
            if (delta > 1e-10) return true;
        }
        return false;
    }

    /**
     * Deduplicates the values and returns the distinct ones in first-seen order. The index of each source value in
     * the returned array is appended to indexList.
     */
    private static double[] deduplicateDoubles(double[] src, IndexList indexList) {
        // Sized for the worst case of all-distinct values; the result is trimmed to lastIndex at
        // the end.
        double[] uniqueValues = new double[src.length];
        int lastIndex = 0;
        // Keys are boxed Doubles, so matching follows Double.equals: 0.0 and -0.0 get separate
        // slots, while repeated NaN values share one.
        HashMap<Double, Integer> indexByValue = new java.util.HashMap<Double, Integer>();
        Integer[] arrayDedupedIndex = new Integer[1];
        for (int i = 0; i < src.length; i++) {
            double doubleValue = src[i];
            int dedupIndex;
            // On a hit the stored index is read from arrayDedupedIndex[0], with null treated as 0.
            if (PathUtils.tryGetValue(indexByValue, doubleValue, arrayDedupedIndex)) {
                dedupIndex = arrayDedupedIndex[0] == null ? 0 : arrayDedupedIndex[0];
            } else {
                dedupIndex = arrayDedupedIndex[0] == null ? 0 : arrayDedupedIndex[0];
                // On a miss the next free slot is taken, the value stored there and remembered;
                // for [0.5, 0.5, 1.5] the slots are 0, 0 (hit), 1.
                dedupIndex = lastIndex++;
                uniqueValues[dedupIndex] = doubleValue;
                indexByValue.put(doubleValue, dedupIndex);
            }
            indexList.appendInt(dedupIndex);
        }
        double[] result = new double[lastIndex];
        if (lastIndex > 0) {
            System.arraycopy(uniqueValues, 0, result, 0, lastIndex);
        }
        return result;
    }

    /**
     * Float version of deduplicateDoubles with the same first-seen ordering and the same boxed-key
     * equality, here Float.equals.
     */
    private static float[] deduplicateFloats(float[] src, IndexList indexList) {
        float[] uniqueValues = new float[src.length];
        int lastIndex = 0;
        HashMap<Float, Integer> indexByValue = new java.util.HashMap<Float, Integer>();
        Integer[] arrayDedupedIndex = new Integer[1];
        for (int i = 0; i < src.length; i++) {
            float floatValue = src[i];
            int dedupIndex;
            if (PathUtils.tryGetValue(indexByValue, floatValue, arrayDedupedIndex)) {
                dedupIndex = arrayDedupedIndex[0] == null ? 0 : arrayDedupedIndex[0];
            } else {
                dedupIndex = arrayDedupedIndex[0] == null ? 0 : arrayDedupedIndex[0];
                dedupIndex = lastIndex++;
                uniqueValues[dedupIndex] = floatValue;
                indexByValue.put(floatValue, dedupIndex);
            }
            indexList.appendInt(dedupIndex);
        }
        float[] result = new float[lastIndex];
        if (lastIndex > 0) {
            System.arraycopy(uniqueValues, 0, result, 0, lastIndex);
        }
        return result;
    }

    /**
     * Writes a value that is neither compact nor an array field and returns its offset. FVector
     * types go out as floats and Vector types as doubles, component by component.
     */
    private long writeValue(UsdCrateField p) throws IOException {
        long offset = tell();
        Object value = p.value;
        if (value instanceof Float) {
            this.output.writeFloat((Float) value);
        } else if (value instanceof Double) {
            this.output.writeDouble((Double) value);
        } else if (value instanceof FVector2) {
            FVector2 v2 = Struct.byVal((FVector2) value);
            this.output.writeFloat(v2.x);
            this.output.writeFloat(v2.y);
        } else if (value instanceof FVector3) {
            FVector3 v3 = Struct.byVal((FVector3) value);
            this.output.writeFloat(v3.x);
            this.output.writeFloat(v3.y);
            this.output.writeFloat(v3.z);
        } else if (value instanceof FVector4) {
            FVector4 v4 = Struct.byVal((FVector4) value);
            this.output.writeFloat(v4.x);
            this.output.writeFloat(v4.y);
            this.output.writeFloat(v4.z);
            this.output.writeFloat(v4.w);
        } else if (value instanceof Vector2) {
            Vector2 v2 = Struct.byVal((Vector2) value);
            this.output.writeDouble(v2.x);
            this.output.writeDouble(v2.y);
        } else if (value instanceof Vector3) {
            Vector3 v3 = Struct.byVal((Vector3) value);
            this.output.writeDouble(v3.x);
            this.output.writeDouble(v3.y);
            this.output.writeDouble(v3.z);
        } else if (value instanceof Vector4) {
            Vector4 v4 = Struct.byVal((Vector4) value);
            this.output.writeDouble(v4.x);
            this.output.writeDouble(v4.y);
            this.output.writeDouble(v4.z);
            this.output.writeDouble(v4.w);
        } else if (value instanceof String[]) {
            String[] arr = (String[]) value;
            this.output.writeLong(arr.length);
            for (int i = 0; i < arr.length; i++) {
                int index = this.stringTable.internString(arr[i]);
                this.output.writeInt(index);
            }
        } else if (value instanceof ElementNode[]) {
            ElementNode[] arr = (ElementNode[]) value;
            // Type 40 writes a count plus each node's position; type 34 wraps the nodes in an
            // ArrayDelta and writes them as a list-edit container with positions as elements.
            if (p.getType() == 40) {
                this.output.writeLong(arr.length);
                for (int i = 0; i < arr.length; i++) {
                    this.output.writeInt(arr[i].position);
                }
            } else if (p.getType() == 34) {
                Object[] items = new Object[arr.length];
                for (int i = 0; i < items.length; i++) {
                    items[i] = arr[i];
                }
                writeContainer(new ArrayDelta(items), new PostAction() {
                    @Override
                    public final void accept(Object _value) {
                        ElementNode value = (ElementNode)_value;
                        // accept declares no checked exceptions here, so IOException is rethrown
                        // wrapped in RuntimeException and reaches callers unchecked.
                        try{
                            output.writeInt(value.position);
                        }catch(IOException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            } else {
                throw new UnsupportedOperationException();
            }
        } else if (value instanceof Matrix4) {
            // The length of toArray's result sets how many doubles are written.
            double[] d = ((Matrix4) value).toArray();
            for (int i = 0; i < d.length; i++) {
                this.output.writeDouble(d[i]);
            }
        } else if (value instanceof HashMap || value instanceof java.util.HashMap) {
            // Type 31 is a map of arbitrary values written through writeMap; type 45 is a
            // string-to-string map of field-index pairs.
            if (p.getType() == 31) {
                writeMap((HashMap<String, Object>) value);
            } else if (p.getType() == 45) {
                HashMap<String, String> map = (HashMap<String, String>) value;
                writeStringMap(map);
            }
        } else if (value instanceof ValueBuffer) {
            // A ValueBuffer is written as tick times plus values by writeTicks.
            writeTicks((ValueBuffer) value);
        } else if (p.getType() == 48 && (p.value instanceof double[] || p.value instanceof Double[])) {
            double[] arrValue = (p.value instanceof double[]) ? (double[]) p.value : ArrayConverter.toPrimitive((Double[]) p.value);
            this.output.writeLong(arrValue.length);
            for (int i = 0; i < arrValue.length; i++) {
                this.output.writeDouble(arrValue[i]);
            }
        } else if (value instanceof NodeBinding) {
            writeNode((NodeBinding) value);
        } else if (value instanceof Range) {
            writeRange((Range) value);
        } else if (value instanceof ArrayDelta) {
            // Element encoding depends on type: 32 interned strings, 33 field indices, 34 node
            // positions, 35 full nodes, 36 and 38 ints, 37 and 39 longs, 55 a name index plus
            // owner position.
            switch (p.getType()) {
                case 32:
                {
                    writeContainer((ArrayDelta)value, new PostAction() {
                        @Override
                        public void accept(Object o) {
                            String v = (String)o;
                            try{
                                output.writeInt(stringTable.internString(v));
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    break;
                }
                case 33:
                {
                    writeContainer((ArrayDelta)value, new PostAction() {
                        @Override
                        public void accept(Object o) {
                            String v = (String)o;
                            try{
                                output.writeInt(stringTable.fieldIndex(v));
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    break;
                }
                case 34:
                {
                    writeContainer((ArrayDelta)value, new PostAction() {
                        @Override
                        public void accept(Object o) {
                            ElementNode v = (ElementNode)o;
                            try{
                                output.writeInt(v.position);
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    break;
                }
                case 35:
                {
                    writeContainer((ArrayDelta)value, new PostAction() {
                        @Override
                        public void accept(Object o) {
                            NodeBinding v = (NodeBinding)o;
                            try{
                                writeNode(v);
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    break;
                }
                case 36:
                case 38:
                {
                    writeContainer((ArrayDelta)value, new PostAction() {
                        @Override
                        public void accept(Object o) {
                            Integer v = (Integer)o;
                            try{
                                output.writeInt(v);
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    break;
                }
                case 37:
                case 39:
                {
                    writeContainer((ArrayDelta)value, new PostAction() {
                        @Override
                        public void accept(Object o) {
                            Long v = (Long)o;
                            try{
                                output.writeLong(v);
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    break;
                }
                case 55:
                {
                    writeContainer((ArrayDelta)value, new PostAction() {
                        @Override
                        public void accept(Object o) {
                            NodeBinding v = (NodeBinding)o;
                            try{
                                // Type 55 elements write the same two ints that open writeNode but
                                // no range or attributes; a null name becomes the empty string and
                                // a missing owner gives position 0.
                                String name = v.getName();
                                if (name == null) {
                                    name = "";
                                }
                                int assetPathFieldIndex = stringTable.fieldIndex(name);
                                int layerReferenceIndex = 0;
                                if (v.getOwner() != null) {
                                    layerReferenceIndex = v.getOwner().position;
                                }
                                output.writeInt(assetPathFieldIndex);
                                output.writeInt(layerReferenceIndex);
                            } catch (IOException ex) {
                                throw new RuntimeException(ex);
                            }
                        }
                    });
                    break;
                }
                default:
                    throw new UnsupportedOperationException();
            }
        } else {
            throw new UnsupportedOperationException();
        }
        return offset;
    }

    /**
     * A null map writes a zero count. Entries with null values are skipped both when counting and
     * when writing, so the count matches the entries written.
     */
    private void writeMap(HashMap<String, Object> map) throws IOException {
        if (map == null) {
            this.output.writeLong(0);
            return;
        }
        long count = 0;
        for (Object v : map.values()) {
            if (v != null) count++;
        }
        this.output.writeLong(count);
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            if (entry.getValue() == null) continue;
            // Keys are written as field indices.
            int keyOffset = this.stringTable.fieldIndex(entry.getKey());
            this.output.writeInt(keyOffset);
            // An 8-byte length slot is reserved at startOffset, then the value is written through
            // write using a fresh field typed by assignAuto.
            long startOffset = this.output.getStream().seek(0L, 1);
            this.output.writeLong(8);
            UsdCrateField valueProperty = new UsdCrateField(null, 0L);
            valueProperty.assignAuto(entry.getValue());
            valueProperty.setOffset(write(valueProperty));
            long endOffset = this.output.getStream().seek(0L, 1);
            // If the value emitted bytes, the slot is patched with the size including the slot
            // itself: a double makes end minus start 16, so the code seeks back 16, writes 16,
            // then seeks forward 8 to the end. A compact value writes nothing and keeps the 8.
            if (endOffset - startOffset != 8) {
                this.output.getStream().seek(-(endOffset - startOffset), 1);
                this.output.writeLong(endOffset - startOffset);
                this.output.getStream().seek((endOffset - startOffset) - 8, 1);
            }
            // The value's flags follow its payload; setOffset runs first with the result of write,
            // so this order must stay.
            this.output.writeLong(valueProperty.flags);
        }
    }

    private void writeStringMap(HashMap<String, String> map) throws IOException {
        // Each entry is two ints, key then value field index, in HashMap iteration order.
        this.output.writeLong(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            Map.Entry<String, Object> entry2 = (Map.Entry)entry;
            int keyOffset = this.stringTable.fieldIndex(entry2.getKey());
            int valueOffset = this.stringTable.fieldIndex((String)entry2.getValue());
            this.output.writeInt(keyOffset);
            this.output.writeInt(valueOffset);
        }
    }

    /**
     * Layout: name field index, owner position (0 without an owner), the range as two doubles,
     * then attributes through writeMap, where a null map gives a zero count.
     */
    private void writeNode(NodeBinding r) throws IOException {
        String name = r.getName();
        if (name == null) {
            name = "";
        }
        int assetPathFieldIndex = this.stringTable.fieldIndex(name);
        int layerReferenceIndex = 0;
        if (r.getOwner() != null) {
            layerReferenceIndex = r.getOwner().position;
        }
        this.output.writeInt(assetPathFieldIndex);
        this.output.writeInt(layerReferenceIndex);
        writeRange(r.getRange());
        writeMap(r.getAttributes());
    }

    /**
     * A null range is written as min 0 and max 1.
     */
    private void writeRange(Range r) throws IOException {
        if (r == null) {
            this.output.writeDouble(0);
            this.output.writeDouble(1);
            return;
        }
        this.output.writeDouble(r.getMin());
        this.output.writeDouble(r.getMax());
    }

    /**
     * Writes two sections, each opened by an 8-byte length slot: first the tick times as a type 48
     * double array with its flags, then every object value, followed by the object count and each
     * object's flags.
     */
    private void writeTicks(ValueBuffer valueBuffer) throws IOException {
        long startOffset = this.output.getStream().seek(0L, 1);
        this.output.writeLong(8);

        // Write ticks
        UsdCrateField p = new UsdCrateField(null, 0L);
        p.assignAuto(valueBuffer.getDoubles());
        // Type 48 with a double array matches writeValue's raw double branch; the top bit of flags
        // is cleared before write runs.
        p.setType((byte) 48);
        p.flags &= 0x7fffffffffffffffL;
        p.setOffset(write(p));
        long endOffset = this.output.getStream().seek(0L, 1);
        if (startOffset != endOffset + 8) {
            this.output.getStream().seek(startOffset, 0);
            this.output.writeLong(endOffset - startOffset);
            this.output.getStream().seek(endOffset, 0);
        }
        // The tick field's flags follow the tick payload.
        this.output.writeLong(p.flags);
        // Write values
        startOffset = this.output.getStream().seek(0L, 1);
        this.output.writeLong(8);
        // Flags are collected here because all values are written first and the flag list follows
        // them.
        long[] tmpValueBuffer = new long[valueBuffer.getObjects().length];
        // One UsdCrateField is reused for every object. Its flags are copied out after each write,
        // before the next assign overwrites them.
        UsdCrateField itemp = new UsdCrateField(null, 0L);
        for (int i = 0; i < tmpValueBuffer.length; i++) {
            itemp.assign((byte)valueBuffer.getCount(), valueBuffer.getObjects()[i]);
            itemp.setOffset(write(itemp));
            tmpValueBuffer[i] = itemp.flags;
        }
        endOffset = this.output.getStream().seek(0L, 1);
        // When the objects wrote bytes, the slot at startOffset gets the section size including
        // the slot, using absolute seeks (origin 0) to go back and return.
        if (endOffset != startOffset + 8) {
            this.output.getStream().seek(startOffset, 0);
            this.output.writeLong(endOffset - startOffset);
            this.output.getStream().seek(endOffset, 0);
        }
        // Count and per-object flags come after the payloads, so a reader meets the values before
        // their flags.
        this.output.writeLong(valueBuffer.getObjects().length);
        for (int i = 0; i < tmpValueBuffer.length; i++) {
            this.output.writeLong(tmpValueBuffer[i]);
        }

    }

}
