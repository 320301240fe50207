package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes binary FBX in the layout FbxBinaryReader reads: the 23-byte magic and the version, then
 * node records (end offset, value count, value list length, name) holding typed values, a null
 * record closing each child list and the top level, and the footer. The whole file is built in
 * memory, because each record's offsets are known only when it ends, and written on close.
 */
final class BinaryNodeWriter extends FbxWriter {
    private static final byte[] MAGIC = "Kaydara FBX Binary  \0\u001a\0".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] FOOTER_ID = {(byte) 0xfa, (byte) 0xbc, (byte) 0xab, 0x09, (byte) 0xd0, (byte) 0xc8, (byte) 0xd4, 0x66,
            (byte) 0xb1, 0x76, (byte) 0xfb, (byte) 0x83, 0x1c, (byte) 0xf7, 0x26, 0x7e};
    private static final byte[] FOOTER_MAGIC = {(byte) 0xf8, 0x5a, (byte) 0x8c, 0x6a, (byte) 0xde, (byte) 0xf5, (byte) 0xd9, 0x7e,
            (byte) 0xec, (byte) 0xe9, 0x0c, (byte) 0xe3, 0x75, (byte) 0x8f, 0x29, 0x0b};
    // Arrays longer than this many bytes are deflated.
    private static final int COMPRESS_THRESHOLD = 128;

    private final Stream stream;
    private final int version;
    private final boolean wideOffsets;
    private byte[] buf = new byte[4096];
    private int len;
    // Start of each open record, and the start of its value list and its value count.
    private final int[] starts = new int[64];
    private final int[] valueStarts = new int[64];
    private final int[] valueCounts = new int[64];
    private final boolean[] valuesClosed = new boolean[64];
    private int depth;

    public BinaryNodeWriter(Stream stream, Version version, FbxSaveOptions options) {
        this.stream = stream;
        this.version = version.getMajor() * 1000 + version.getMinor() * 100;
        this.wideOffsets = this.version >= 7500;
        putBytes(MAGIC, 0, MAGIC.length);
        putInt(this.version);
    }

    private void ensure(int n) {
        if (len + n > buf.length)
            buf = java.util.Arrays.copyOf(buf, Math.max(buf.length * 2, len + n));
    }

    private void putByte(int v) {
        ensure(1);
        buf[len++] = (byte) v;
    }

    private void putBytes(byte[] b, int off, int n) {
        ensure(n);
        System.arraycopy(b, off, buf, len, n);
        len += n;
    }

    private void putLongAt(int pos, long v, int size) {
        for (int i = 0; i < size; i++)
            buf[pos + i] = (byte) (v >>> (8 * i));
    }

    private void putInt(int v) {
        ensure(4);
        putLongAt(len, v, 4);
        len += 4;
    }

    private void putLong(long v) {
        ensure(8);
        putLongAt(len, v, 8);
        len += 8;
    }

    private void putOffset(long v) {
        if (wideOffsets)
            putLong(v);
        else
            putInt((int) v);
    }

    private void nullRecord() {
        int n = wideOffsets ? 25 : 13;
        ensure(n);
        java.util.Arrays.fill(buf, len, len + n, (byte) 0);
        len += n;
    }

    private void beginValue(char type) {
        valueCounts[depth - 1]++;
        putByte(type);
    }

    // Fills in the value count and value list length once the values of the open record end.
    private void closeValues() {
        int d = depth - 1;
        if (valuesClosed[d])
            return;
        valuesClosed[d] = true;
        int size = wideOffsets ? 8 : 4;
        int start = starts[d];
        putLongAt(start + size, valueCounts[d], size);
        putLongAt(start + 2 * size, len - valueStarts[d], size);
    }

    @Override
    public void beginNode(String name) throws IOException {
        starts[depth] = len;
        putOffset(0);
        putOffset(0);
        putOffset(0);
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        putByte(n.length);
        putBytes(n, 0, n.length);
        valueStarts[depth] = len;
        valueCounts[depth] = 0;
        valuesClosed[depth] = false;
        depth++;
    }

    @Override
    public void beginBlock() throws IOException {
        closeValues();
    }

    @Override
    public void endBlock() throws IOException {
        closeValues();
        nullRecord();
    }

    @Override
    public void endProperty() throws IOException {
        closeValues();
        depth--;
        putLongAt(starts[depth], len, wideOffsets ? 8 : 4);
    }

    @Override
    public void writeString(String value) throws IOException {
        if (value == null)
            value = "";
        // "Class::Name" is stored as Name, 0x00 0x01, Class.
        int sep = value.indexOf("::");
        if (sep >= 0)
            value = value.substring(sep + 2) + "\0\u0001" + value.substring(0, sep);
        byte[] b = value.getBytes(StandardCharsets.UTF_8);
        beginValue('S');
        putInt(b.length);
        putBytes(b, 0, b.length);
    }

    @Override
    public void writeInt(int value) throws IOException {
        beginValue('I');
        putInt(value);
    }

    @Override
    public void writeShort(short value) throws IOException {
        beginValue('Y');
        ensure(2);
        putLongAt(len, value, 2);
        len += 2;
    }

    @Override
    public void writeLong(long value) throws IOException {
        beginValue('L');
        putLong(value);
    }

    @Override
    public void writeLongValue(long value) throws IOException {
        writeLong(value);
    }

    @Override
    public void writeChar(char value) throws IOException {
        beginValue('C');
        putByte(value);
    }

    @Override
    public void writeDouble(double value) throws IOException {
        beginValue('D');
        putLong(Double.doubleToLongBits(value));
    }

    @Override
    public void writeFloat(float value) throws IOException {
        beginValue('F');
        putInt(Float.floatToIntBits(value));
    }

    @Override
    public void writeBytes(byte[] value) throws IOException {
        beginValue('R');
        putInt(value.length);
        putBytes(value, 0, value.length);
    }

    @Override
    public void writeArray(Object array) throws IOException {
        char type;
        int count;
        java.nio.ByteBuffer data;
        if (array instanceof double[] || array instanceof Double[]) {
            double[] a = array instanceof Double[] ? ArrayConverter.toPrimitive((Double[]) array) : (double[]) array;
            type = 'd';
            count = a.length;
            data = order(8 * count);
            data.asDoubleBuffer().put(a);
        } else if (array instanceof int[] || array instanceof Integer[]) {
            int[] a = array instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[]) array) : (int[]) array;
            type = 'i';
            count = a.length;
            data = order(4 * count);
            data.asIntBuffer().put(a);
        } else if (array instanceof long[] || array instanceof Long[]) {
            long[] a = array instanceof Long[] ? ArrayConverter.toPrimitive((Long[]) array) : (long[]) array;
            type = 'l';
            count = a.length;
            data = order(8 * count);
            data.asLongBuffer().put(a);
        } else if (array instanceof float[] || array instanceof Float[]) {
            float[] a = array instanceof Float[] ? ArrayConverter.toPrimitive((Float[]) array) : (float[]) array;
            type = 'f';
            count = a.length;
            data = order(4 * count);
            data.asFloatBuffer().put(a);
        } else if (array instanceof boolean[] || array instanceof Boolean[]) {
            boolean[] a = array instanceof Boolean[] ? ArrayConverter.toPrimitive((Boolean[]) array) : (boolean[]) array;
            type = 'b';
            count = a.length;
            data = order(count);
            for (boolean b : a)
                data.put((byte) (b ? 1 : 0));
        } else if (array instanceof byte[] || array instanceof Byte[]) {
            byte[] a = array instanceof Byte[] ? ArrayConverter.toPrimitive((Byte[]) array) : (byte[]) array;
            type = 'c';
            count = a.length;
            data = java.nio.ByteBuffer.wrap(a);
        } else {
            throw new UnsupportedOperationException(String.format("Array serialization for %s is not supported", array));
        }
        byte[] raw = data.array();
        boolean compress = raw.length > COMPRESS_THRESHOLD;
        byte[] body = compress ? CompressionUtil.deflate(raw) : raw;
        beginValue(type);
        putInt(count);
        putInt(compress ? 1 : 0);
        putInt(body.length);
        putBytes(body, 0, body.length);
    }

    private static java.nio.ByteBuffer order(int size) {
        return java.nio.ByteBuffer.allocate(size).order(java.nio.ByteOrder.LITTLE_ENDIAN);
    }

    @Override
    public void close() throws IOException {
        nullRecord();
        putBytes(FOOTER_ID, 0, FOOTER_ID.length);
        putInt(0);
        int pad = (16 - (len % 16)) % 16;
        ensure(pad);
        java.util.Arrays.fill(buf, len, len + pad, (byte) 0);
        len += pad;
        putInt(version);
        ensure(120);
        java.util.Arrays.fill(buf, len, len + 120, (byte) 0);
        len += 120;
        putBytes(FOOTER_MAGIC, 0, FOOTER_MAGIC.length);
        stream.write(buf, 0, len);
        stream.flush();
    }
}
