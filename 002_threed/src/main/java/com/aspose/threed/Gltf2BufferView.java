/*
 * Resolves a glTF buffer view against its document's buffers and exposes the bytes it covers.
 * loadFields fills the buffer index, offset, length, stride and target from parsed JSON, and
 * writeTo emits them back. loadBuffer must run before copyBytes, asSlice or asSegment, because
 * those read bufferData and only loadBuffer sets it. loadBuffer also checks that offset plus
 * length fits inside the loaded data.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class Gltf2BufferView extends GltfObject {
    /**
     * Set by loadBuffer and reused by later calls. It is null until then, and it is reset to null
     * when the bounds check fails.
     */
    private Buffer bufferData;

    public final void loadBuffer(Gltf2Document asset) throws IOException {
        Buffer[] foundBuffer = new Buffer[1];
        // A view that already holds its buffer returns at once, so repeated calls neither look up
        // nor load the buffer again.
        if (bufferData != null) return;
        if (!ExtensibleProperty.tryGetItem(GltfFactories.buffer, asset.getBuffers(), buffer, foundBuffer)) {
            bufferData = foundBuffer[0];
            throw new ImportException(String.format("Cannot import glTF, the named buffer '%d' is undefined.", buffer));
        }
        bufferData = foundBuffer[0];
        bufferData.loadData(asset);
        byte[] data = bufferData.data;
        // The sum is taken in long so it cannot wrap: an offset of 2,000,000,000 plus a length of
        // 500,000,000 would go negative as an int and pass the test. With 100 bytes of data,
        // offset 80 and length 30 give 110 and throw. The check is skipped when the buffer holds
        // no data.
        if (data != null && (byteOffset < 0 || byteLength < 0 || (long) byteOffset + (long) byteLength > data.length)) {
            bufferData = null;
            throw new ImportException(String.format("Cannot import glTF, the buffer view exceeds the bounds of buffer '%d'.", buffer));
        }
    }

    public final byte[] copyBytes() {
        // Copies exactly byteLength bytes, starting at byteOffset, into a fresh array.
        byte[] bytes = new byte[byteLength];
        System.arraycopy(bufferData.data, byteOffset, bytes, 0, bytes.length);
        return bytes;
    }

    public final GltfBytePointer asSlice() {
        // Only the start offset is passed here, whereas asSegment also passes byteLength.
        return new GltfBytePointer(bufferData.data, byteOffset);
    }

    public final ByteSlice asSegment() {
        return ByteSlice.ofRange(bufferData.data, byteOffset, byteLength);
    }

    public Gltf2BufferView() {
        this.buffer = null;
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        // byteOffset and byteLength are plain ints written through writeInt. The boxed buffer,
        // byteStride and target go through writeOptional.
        writer.beginObject();
        writeOptional(writer, "buffer", buffer);
        writeInt(writer, "byteOffset", byteOffset);
        writeInt(writer, "byteLength", byteLength);
        writeOptional(writer, "byteStride", byteStride);
        writeOptional(writer, "target", target);
        writeString(writer, "name", getName());
        writeExtensions(writer);
        writer.endObject();
    }

    /** 
     Index of the buffer.
    
    
    */
    private Integer buffer;
    public final void setBuffer(Integer value) {
        buffer = value;
    }

    private int byteLength;
    public final int getByteLength() {
        return byteLength;
    }
    public final void setByteLength(int value) {
        byteLength = value;
    }

    /** 
     The offset into the buffer in bytes.
    
    
    */
    private int byteOffset;
    public final void setByteOffset(int value) {
        byteOffset = value;
    }

    /** 
     The stride, in bytes.
    
    
    */
    private Integer byteStride;
    public final Integer getByteStride() {
        return byteStride;
    }
    public final void setByteStride(Integer value) {
        byteStride = value;
    }

    /** 
     The target that the GPU buffer should be bound to.
    
    
    */
    private Integer target;
    public final void setTarget(Integer value) {
        target = value;
    }

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        Integer[] refBuffer = new Integer[1];
        int[] refbyteLength = new int[1];
        int[] refbyteOffset = new int[1];
        Integer[] refbyteStride = new Integer[1];
        Integer[] reftarget = new Integer[1];
        // Each field is copied into a one-element array, handed to the reader and copied back. A
        // slot the reader does not write leaves the field's current value in place.
        super.loadFields(json);
        refBuffer[0] = buffer;
        ExtensibleProperty.readIntBoxed(json, "buffer", refBuffer);
        buffer = refBuffer[0];
        refbyteLength[0] = byteLength;
        ExtensibleProperty.readInt(json, "byteLength", refbyteLength);
        byteLength = refbyteLength[0];
        refbyteOffset[0] = byteOffset;
        ExtensibleProperty.readInt(json, "byteOffset", refbyteOffset);
        byteOffset = refbyteOffset[0];
        refbyteStride[0] = byteStride;
        ExtensibleProperty.readIntBoxed(json, "byteStride", refbyteStride);
        byteStride = refbyteStride[0];
        reftarget[0] = target;
        ExtensibleProperty.readIntBoxed(json, "target", reftarget);
        target = reftarget[0];
        loadName(json);
    }
}
