/*
 * Stores the values of one attribute packed at byteOffset + index * byteStride in an OutputBuffer.
 * It turns them back into floats, ints, shorts, bytes, a Vector3 or a LongTriple by decoding each
 * component according to dataType. Points reach values through mappedIndex, which returns the
 * point itself while the mapping is the identity and reads the explicit map otherwise. Calling
 * setIndex with a point switches the mapping to explicit. allocate and setMaterialIndex replace
 * the buffer and drop earlier values, so they come before any writes. finish trims the map to the
 * point count once filling is done.
 */
package com.aspose.threed;

/**
 * One Draco attribute: typed values in a byte buffer plus the map from points to values (identity
 * or explicit). Attribute types: 0 position, 1 normal, 2 color, 3 texture coordinate, 4 generic.
 * Data types as in DracoHeader.componentSize, 9 being a 32-bit float. getCount is the number of
 * points.
 */
class PointAttribute extends FaceRecord {
    private int attributeType;
    private int dataType;
    private int componentCount;
    private boolean normalized;
    private int byteStride;
    private int byteOffset;
    private int id;
    private int bufferIndex;
    private boolean smoothing;
    private OutputBuffer buffer = new OutputBuffer();
    private boolean identity = true;
    private IntList map = new IntList();
    /** Parameters of the transform (quantization, octahedral normals) the values went through. */
    MeshSplitter transform;

    PointAttribute() {
    }

    PointAttribute(int attributeType, int dataType, int componentCount, boolean normalized) {
        // Tightly packed default: stride is componentCount times the component size (3 components
        // of 4 bytes give 12), and offset is 0.
        this(attributeType, dataType, componentCount, normalized, componentCount * DracoHeader.componentSize(dataType), 0);
    }

    PointAttribute(int attributeType, int dataType, int componentCount, boolean normalized, int byteStride, int byteOffset) {
        this.attributeType = attributeType;
        this.dataType = dataType;
        this.componentCount = componentCount;
        this.normalized = normalized;
        this.byteStride = byteStride;
        this.byteOffset = byteOffset;
    }

    int getAttributeType() {
        return attributeType;
    }

    void setAttributeType(int value) {
        attributeType = value;
    }

    /**
     * getSemantic, getElementType and getAttributeType all read the one attributeType field.
     */
    int getSemantic() {
        return attributeType;
    }

    /**
     * The bucket of this attribute in VertexTable, its attribute type.
     */
    int getElementType() {
        return attributeType;
    }

    int getDataType() {
        return dataType;
    }

    int getType() {
        return dataType;
    }

    void setDataType(int value) {
        dataType = value;
    }

    int getComponentCount() {
        return componentCount;
    }

    int getComponents() {
        return componentCount;
    }

    void setComponentCount(int value) {
        componentCount = value;
    }

    void setComponents(int value) {
        componentCount = value;
    }

    boolean isNormalized() {
        return normalized;
    }

    void setNormalized(boolean value) {
        normalized = value;
    }

    void setByteStride(int value) {
        byteStride = value;
    }

    void setStride(int value) {
        byteStride = value;
    }

    void setOffset(int value) {
        byteOffset = value;
    }

    /**
     * Byte offset of a value in the buffer.
     */
    int getOffset(int valueIndex) {
        // With offset 0 and stride 12, value 2 starts at byte 24.
        return byteOffset + valueIndex * byteStride;
    }

    void setBufferIndex(int value) {
        bufferIndex = value;
    }

    /**
     * Index of this attribute in its VertexTable.
     */
    void setIndex(short value) {
        // Takes a short, so a call with one int argument needs a cast. The two-argument setIndex
        // is the separate point-map setter.
        id = value;
    }

    int getChannelId() {
        return id;
    }

    void setSmoothing(boolean value) {
        smoothing = value;
    }

    OutputBuffer getBuffer() {
        return buffer;
    }

    /**
     * Holds count values, all zero.
     */
    void allocate(int count) {
        buffer = new OutputBuffer();
        buffer.advance(count * byteStride);
    }

    /**
     * VertexTable passes the number of values here; room only, the encoder counts the bytes as it
     * fills them.
     */
    void setMaterialIndex(int valueCount) {
        buffer = new OutputBuffer();
        buffer.reserve(valueCount * byteStride);
    }

    int size() {
        // Stride 0 gives 0 instead of dividing by zero. A partial trailing value is not counted,
        // so 25 bytes at stride 12 give 2.
        return byteStride == 0 ? 0 : buffer.getLength() / byteStride;
    }

    void setIdentity(boolean value) {
        identity = value;
        // Turning the identity off keeps any map contents, while turning it on empties the map.
        if (value)
            map.setSize(0);
    }

    void setIdentityMapping(boolean value) {
        setIdentity(value);
    }

    boolean isIdentityMapping() {
        return identity;
    }

    /**
     * Switches to an explicit map of pointCount points.
     */
    void setExplicitMapping(int pointCount) {
        identity = false;
        map.setSize(pointCount);
    }

    void setPointMapSize(int pointCount) {
        setExplicitMapping(pointCount);
    }

    /**
     * Maps a point to a value; the map grows as needed and stops being the identity.
     */
    void setIndex(int point, int valueIndex) {
        identity = false;
        // Grows to point + 1, so mapping point 5 in a map of size 3 makes its size 6.
        if (point >= map.getSize())
            map.setSize(point + 1);
        map.elements[point] = valueIndex;
    }

    void setPointMapEntry(int point, int valueIndex) {
        setIndex(point, valueIndex);
    }

    void setIndexAt(int point, int valueIndex) {
        // Ignored while the mapping is the identity, and it never grows the map, so point must
        // already be inside it.
        if (!identity)
            map.elements[point] = valueIndex;
    }

    int mappedIndex(int point) {
        return identity ? point : map.elements[point];
    }

    int getMappedIndex(int point) {
        return mappedIndex(point);
    }

    int indexAt(int point) {
        return mappedIndex(point);
    }

    /**
     * Drops map entries past the point count.
     */
    void finish() {
        if (!identity && map.getSize() > getCount())
            map.setSize(getCount());
    }

    private long readRaw(int offset, int size) {
        byte[] b = buffer.getBytes();
        long v = 0;
        for (int i = 0; i < size; i++)
            v |= (b[offset + i] & 0xffL) << (8 * i);
        return v;
    }

    private double readComponent(int valueIndex, int c) {
        int size = DracoHeader.componentSize(dataType);
        long raw = readRaw(getOffset(valueIndex) + c * size, size);
        // Types 1, 3 and 5 are sign-extended through their casts, while the default returns the
        // zero-extended raw bits. So raw bits 0xFF read as -1 for type 1 but as 255 through the
        // default.
        switch (dataType) {
            case 9:
                return Float.intBitsToFloat((int) raw);
            case 10:
                return Double.longBitsToDouble(raw);
            case 1:
                return (byte) raw;
            case 3:
                return (short) raw;
            case 5:
                return (int) raw;
            default:
                return raw;
        }
    }

    void readInto(int valueIndex, float[] out) {
        // Copies only as many components as both out and the attribute have, and leaves any extra
        // slots of out as they were.
        for (int c = 0; c < out.length && c < componentCount; c++)
            out[c] = (float) readComponent(valueIndex, c);
    }

    void readIntValues(int valueIndex, int[] out) {
        for (int c = 0; c < out.length && c < componentCount; c++)
            out[c] = (int) readComponent(valueIndex, c);
    }

    void readInts(int valueIndex, int[] out) {
        readIntValues(valueIndex, out);
    }

    void readShorts(int valueIndex, short[] out) {
        for (int c = 0; c < out.length && c < componentCount; c++)
            out[c] = (short) readComponent(valueIndex, c);
    }

    void readBytes(int valueIndex, byte[] out) {
        for (int c = 0; c < out.length && c < componentCount; c++)
            out[c] = (byte) readComponent(valueIndex, c);
    }

    void readValue(int valueIndex, byte[] out) {
        // Copies the value's bytes raw, with no conversion, so out needs at least byteStride
        // bytes.
        System.arraycopy(buffer.getBytes(), getOffset(valueIndex), out, 0, byteStride);
    }

    void writeInts(int valueIndex, int[] values) {
        // Writes 4 bytes for each entry of values, whatever dataType and componentCount say.
        for (int c = 0; c < values.length; c++)
            buffer.writeInt(getOffset(valueIndex) + 4 * c, values[c]);
    }

    void writeShorts(int valueIndex, short[] values) {
        for (int c = 0; c < values.length; c++)
            buffer.writeShort(getOffset(valueIndex) + 2 * c, values[c]);
    }

    void writeBytes(int valueIndex, byte[] values, int offset) {
        // Copies componentCount times the component size bytes from values, starting at offset, so
        // values must hold that many bytes from there.
        for (int c = 0; c < componentCount * DracoHeader.componentSize(dataType); c++)
            buffer.writeByte(getOffset(valueIndex) + c, values[offset + c]);
    }

    Vector3 getValueAsVector3(int valueIndex) {
        // Reads components 0 to 2 whatever componentCount is.
        return new Vector3(readComponent(valueIndex, 0), readComponent(valueIndex, 1), readComponent(valueIndex, 2));
    }

    LongTriple getValueAsLongTriple(int valueIndex) {
        return new LongTriple((long) readComponent(valueIndex, 0), (long) readComponent(valueIndex, 1), (long) readComponent(valueIndex, 2));
    }
}
