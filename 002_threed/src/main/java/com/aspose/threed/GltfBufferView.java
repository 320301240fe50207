/*
 * Describes a byte range (offset and length) inside a named glTF buffer, read from a parsed JSON
 * field map and written back through a JsonWriter. loadFields must run before resolve, which looks
 * the buffer up by name in the document and loads its bytes. getView and getBytes then read from
 * that loaded buffer, so calling either before a successful resolve dereferences a null data
 * field.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfBufferView extends GltfExtension
{
    private String bufferName;

    public final void setBufferName(String value)
    {
        bufferName = value;
    }

    private int byteLength;

    public final int getByteLength()
    {
        return byteLength;
    }

    public final void setByteLength(int value)
    {
        byteLength = value;
    }

    private int byteOffset;

    public final int getByteOffset()
    {
        return byteOffset;
    }

    public final void setByteOffset(int value)
    {
        byteOffset = value;
    }

    private int target;

    public final void setTarget(int value)
    {
        target = value;
    }

    private GltfBuffer data;

    // Looks up the referenced buffer by name and loads its data once.
    public final void resolve(GltfDocument reader) throws IOException {
        // Once data is set, later calls return without repeating the lookup or reloading the
        // buffer.
        if (data != null) {
            return;
        }
        GltfBuffer[] o = new GltfBuffer[1];
        // A name missing from the document's buffer map ends the import with an ImportException
        // naming the buffer.
        if (!FileExtensions.tryGetValue(reader.getBuffers(), bufferName, o)) {
            data = o[0];
            throw new ImportException(
                    String.format("Cannot import glTF, the named buffer '%s' is undefined.", bufferName));
        }
        o[0].loadData(reader);
        data = o[0];
    }

    /**
     * Returns a pointer at byteOffset into the whole buffer array; unlike getBytes it does no
     * range check against byteLength.
     */
    public final GltfBytePointer getView()
    {
        return new GltfBytePointer(data.data, byteOffset);
    }

    public final byte[] getBytes() {
        // The end test is written as offset > length - byteLength rather than offset + byteLength
        // > length, so large values cannot overflow int; for a 100-byte buffer, offset 90 and
        // length 20 give 90 > 80 and throw.
        if (byteOffset < 0 || byteLength < 0 || byteOffset > data.data.length - byteLength) {
            throw new IndexOutOfBoundsException(
                    String.format("Buffer view range (offset %d, length %d) exceeds buffer '%s' of %d bytes.",
                            byteOffset, byteLength, bufferName, data.data.length));
        }
        byte[] buf = new byte[byteLength];
        System.arraycopy(data.data, byteOffset, buf, 0, buf.length);
        return buf;
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeString(writer, "buffer", bufferName);
        // Target is only emitted when positive, so the default of 0 leaves the key out of the
        // output.
        if (target > 0) {
            writeInt(writer, "target", target);
        }
        writeInt(writer, "byteLength", byteLength);
        writeInt(writer, "byteOffset", byteOffset);
        writeExtensions(writer);
        writer.endObject();
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields)
    {
        super.loadFields(fields);
        String[] o = new String[1];
        // Each holder is seeded with the current field value, so the field keeps that value unless
        // readString puts something else in the holder.
        o[0] = bufferName;
        ExtensibleProperty.readString(fields, "buffer", o);
        bufferName = o[0];
        int[] i = new int[1];
        i[0] = byteLength;
        ExtensibleProperty.readInt(fields, "byteLength", i);
        byteLength = i[0];
        i[0] = byteOffset;
        ExtensibleProperty.readInt(fields, "byteOffset", i);
        byteOffset = i[0];
        i[0] = target;
        ExtensibleProperty.readInt(fields, "target", i);
        target = i[0];
        loadName(fields);
    }
}
