/*
 * Holds one glTF accessor. loadFields fills it from parsed JSON, writeTo writes it back, and three
 * read methods turn it into typed data. Each read method looks up the accessor's buffer view by
 * name in the importer's table and resolves it. It then runs checkBounds before decoding, so a bad
 * offset, stride or count fails before any bytes are read. Each method accepts its own
 * combinations of type string and component code. Anything else throws in readIntArray and returns
 * null in the other two.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class GltfAccessor extends GltfExtension {
    private String bufferView;
    private int byteOffset;
    /**
     * Zero means tightly packed: checkBounds then uses the element size as the stride.
     */
    private int byteStride;
    /**
     * Numeric component code; componentSize maps 5120 and 5121 to 1 byte, 5122 and 5123 to 2, and
     * 5124 to 5126 to 4.
     */
    private int componentType;
    private int count;
    /**
     * Filled by loadFields and returned as the same list by getMax and getMin, so changes made
     * through the getters reach writeTo.
     */
    private ArrayList<Double> max = new ArrayList<Double>();
    private ArrayList<Double> min = new ArrayList<Double>();
    private String type;

    /**
     * Only SCALAR accessors with one- or two-byte codes decode here: 5120 and 5121 go to the byte
     * reader, 5122 and 5123 to the short reader, with byteOffset, byteStride and count passed
     * through unchanged. Any other type or code reaches the final throw.
     */
    public final int[] readIntArray(GltfDocument importer) throws IOException {
        GltfBufferView[] refVar$1 = new GltfBufferView[1];
        if (!PathUtils.tryGetValue(importer.getBufferViews(), this.bufferView, refVar$1))
            throw new RuntimeException(String.format("Failed to import glTF, the specified buffer view '%s' is not defined.", this.bufferView));
        GltfBufferView bufferView = refVar$1[0];
        bufferView.resolve(importer);
        this.checkBounds(bufferView);
        if (PathUtils.equalsValue((Object) this.type, (Object) "SCALAR")) {
            if (this.componentType == 5120 || this.componentType == 5121) {
                return GltfBitReader.readUnsignedByteAccessor(bufferView.getView(), this.byteOffset, this.byteStride, this.count);
            } else if (this.componentType == 5123 || this.componentType == 5122) {
                return GltfBitReader.readUnsignedShortAccessor(bufferView.getView(), this.byteOffset, this.byteStride, this.count);
            }
        }
        throw new RuntimeException("Cannot cast current accessor's type to int array");
    }

    /**
     * Only code 5126 with VEC2, VEC3 or VEC4 is decoded, and the number passed to readVecAccessor
     * is that type's component count. Every other combination returns null instead of throwing, so
     * callers must check the result.
     */
    public final CurveData readVecArray(GltfDocument importer) throws IOException {
        GltfBufferView[] refVar$1 = new GltfBufferView[1];
        if (!PathUtils.tryGetValue(importer.getBufferViews(), this.bufferView, refVar$1))
            throw new RuntimeException(String.format("Failed to import glTF, the specified buffer view '%s' is not defined.", this.bufferView));
        GltfBufferView bufferView = refVar$1[0];
        bufferView.resolve(importer);
        this.checkBounds(bufferView);
        if (this.componentType == 5126) {
            if (PathUtils.equalsValue((Object) this.type, (Object) "VEC4")) {
                return GltfBitReader.readVecAccessor(bufferView.getView(), this.byteOffset, this.byteStride, 4, this.count);
            } else if (PathUtils.equalsValue((Object) this.type, (Object) "VEC3")) {
                return GltfBitReader.readVecAccessor(bufferView.getView(), this.byteOffset, this.byteStride, 3, this.count);
            } else if (PathUtils.equalsValue((Object) this.type, (Object) "VEC2")) {
                return GltfBitReader.readVecAccessor(bufferView.getView(), this.byteOffset, this.byteStride, 2, this.count);
            }
        }
        return null;
    }

    /**
     * Accepts the same combinations as readVecArray, but each vector type goes to its own reader
     * with a scale of 1.0. Other combinations also return null.
     */
    public final PointCollector readFloatArray(GltfDocument importer, double requiredVCount) throws IOException {
        GltfBufferView[] refVar$1 = new GltfBufferView[1];
        if (!PathUtils.tryGetValue(importer.getBufferViews(), this.bufferView, refVar$1))
            throw new RuntimeException(String.format("Failed to import glTF, the specified buffer view '%s' is not defined.", this.bufferView));
        GltfBufferView bufferView = refVar$1[0];
        bufferView.resolve(importer);
        this.checkBounds(bufferView);
        if (this.componentType == 5126) {
            if (PathUtils.equalsValue((Object) this.type, (Object) "VEC4")) {
                return GltfBitReader.readMat4Accessor(bufferView.getView(), this.byteOffset, this.byteStride, this.count, 1.0);
            } else if (PathUtils.equalsValue((Object) this.type, (Object) "VEC3")) {
                return GltfBitReader.readVec3Accessor(bufferView.getView(), this.byteOffset, this.byteStride, this.count, 1.0);
            } else if (PathUtils.equalsValue((Object) this.type, (Object) "VEC2")) {
                return GltfBitReader.readVec2Accessor(bufferView.getView(), this.byteOffset, this.byteStride, this.count, 1.0);
            }
        }
        return null;
    }

    /**
     * Rejects negative offset, stride or count first. It then checks that the byte just past the
     * last element lies inside the buffer view's declared byte length.
     */
    private void checkBounds(GltfBufferView buffer) {
        if (this.byteOffset < 0 || this.byteStride < 0 || this.count < 0)
            throw new RuntimeException("Accessor is out of the BufferView's boundary");
        // An empty accessor fits any view; returning here also keeps count - 1 from going negative
        // in the end calculation.
        if (this.count == 0)
            return;
        // Computed in long so that a large count times stride cannot overflow int. Unknown type
        // strings or codes give an element size of 0.
        long elementSize = (long) componentSize(this.componentType) * componentCount(this.type);
        long stride = this.byteStride == 0 ? elementSize : this.byteStride;
        // Example: VEC3 with code 5126 gives elementSize 12. With byteStride 0, count 10 and
        // offset 8, end = 8 + 12 * 9 + 12 = 128, which must not exceed the view's byte length.
        long end = (long) this.byteOffset + stride * (this.count - 1L) + elementSize;
        if (end > buffer.getByteLength())
            throw new RuntimeException("Accessor is out of the BufferView's boundary");
    }

    /**
     * Bytes per component for each code; unknown codes return 0, which makes the element size 0 in
     * checkBounds.
     */
    private static int componentSize(int componentType) {
        switch (componentType) {
            case 5120:
            case 5121:
                return 1;
            case 5122:
            case 5123:
                return 2;
            case 5124:
            case 5125:
            case 5126:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Components per element; MAT2 shares 4 with VEC4, and null or unknown strings give 0.
     */
    private static int componentCount(String type) {
        if (type == null)
            return 0;
        switch (type) {
            case "SCALAR":
                return 1;
            case "VEC2":
                return 2;
            case "VEC3":
                return 3;
            case "VEC4":
            case "MAT2":
                return 4;
            case "MAT3":
                return 9;
            case "MAT4":
                return 16;
            default:
                return 0;
        }
    }

    /**
     * Writes one JSON object and closes it only after writeExtensions, so any extensions sit
     * inside the accessor object.
     */
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeListIfNotEmpty(writer, "min", min);
        writeInt(writer, "byteStride", byteStride);
        writeInt(writer, "count", count);
        writeListIfNotEmpty(writer, "max", max);
        writeInt(writer, "componentType", componentType);
        writeInt(writer, "byteOffset", byteOffset);
        writeString(writer, "type", type);
        writeString(writer, "bufferView", bufferView);
        writeExtensions(writer);
        writer.endObject();
    }

    public final void setBufferView(String bufferView) {
        this.bufferView = bufferView;
    }

    public final int getByteOffset() {
        return byteOffset;
    }

    public final void setByteOffset(int offset) {
        this.byteOffset = offset;
    }

    public final int getByteStride() {
        return byteStride;
    }

    public final void setByteStride(int stride) {
        this.byteStride = stride;
    }

    public final void setComponentType(int componentType) {
        this.componentType = componentType;
    }

    public final int getCount() {
        return count;
    }

    public final void setCount(int count) {
        this.count = count;
    }

    /**
     * Returns the live list, not a copy.
     */
    public final ArrayList<Double> getMax() {
        return max;
    }

    public final ArrayList<Double> getMin() {
        return min;
    }


    public final void setType(String type) {
        this.type = type;
    }

    /**
     * Runs the base class first and loadName last. Each scalar goes through a one-element holder
     * seeded with the current field value and is copied back afterwards. max and min are passed as
     * the existing lists for the reader to fill.
     */
    @Override
    public final void loadFields(HashMap<String, Object> json) {
        super.loadFields(json);
        String[] refVar$1 = new String[1];
        refVar$1[0] = bufferView;
        ExtensibleProperty.readString(json, "bufferView", refVar$1);
        bufferView = refVar$1[0];
        int[] refVar$2 = new int[1];
        refVar$2[0] = byteOffset;
        ExtensibleProperty.readInt(json, "byteOffset", refVar$2);
        byteOffset = refVar$2[0];
        int[] refVar$3 = new int[1];
        refVar$3[0] = byteStride;
        ExtensibleProperty.readInt(json, "byteStride", refVar$3);
        byteStride = refVar$3[0];
        int[] refVar$4 = new int[1];
        refVar$4[0] = componentType;
        ExtensibleProperty.readInt(json, "componentType", refVar$4);
        componentType = refVar$4[0];
        int[] refVar$5 = new int[1];
        refVar$5[0] = count;
        ExtensibleProperty.readInt(json, "count", refVar$5);
        count = refVar$5[0];
        ExtensibleProperty.readDoubleList(json, "max", max);
        ExtensibleProperty.readDoubleList(json, "min", min);
        String[] refVar$6 = new String[1];
        refVar$6[0] = type;
        ExtensibleProperty.readString(json, "type", refVar$6);
        type = refVar$6[0];
        loadName(json);
    }
}
