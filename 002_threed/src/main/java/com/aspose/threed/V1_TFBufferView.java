/*
 * Represents a version-1 glTF buffer view, a byteOffset and byteLength window into a named buffer,
 * and gives access to those bytes. loadBuffer must run first. It looks the buffer name up in the
 * file's buffer table, caches the V1_TFBuffer in buf and has it load its data. copyBytes and
 * getSegment then read buf.data within bounds checked by checkRange.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import java.io.IOException;
import java.util.HashMap;

class V1_TFBufferView extends TFObject {
    public final void loadBuffer(V1_TFGlTF file) throws IOException {
        V1_TFBuffer[] tmpBuf = new V1_TFBuffer[1];
        // Returns early once buf is set, so later calls neither look up nor reload the buffer; a
        // name missing from the table aborts the import with that name in the message.
        if (buf != null)
            return;
        if (!AsposeUtils.tryGetValue(file.getBuffers(), buffer, tmpBuf))
            throw new ImportException(String.format("Cannot import glTF, the named buffer '%s' is undefined.", buffer));
        buf = tmpBuf[0];
        buf.load(file);
    }

    /**
     * Resolved buffer, set only by loadBuffer; copyBytes and getSegment dereference it, so they
     * need loadBuffer to have succeeded first.
     */
    private V1_TFBuffer buf;
    private String buffer;
    private int byteLength;
    private int byteOffset;
    private int target;

    @Override
    public final void parse(HashMap<String, Object> jObj) {
        super.parse(jObj);
        String[] tmpBuffer = {buffer};
        TFIO.readString(jObj, "buffer", tmpBuffer);
        buffer = tmpBuffer[0];
        int[] tmpByteLength = {byteLength};
        TFIO.readInt(jObj, "byteLength", tmpByteLength);
        byteLength = tmpByteLength[0];
        int[] tmpByteOffset = {byteOffset};
        TFIO.readInt(jObj, "byteOffset", tmpByteOffset);
        byteOffset = tmpByteOffset[0];
        int[] tmpTarget = {target};
        TFIO.readInt(jObj, "target", tmpTarget);
        target = tmpTarget[0];
        parseExtensionsAndExtras(jObj);
    }

    @Override
    public final void write(JsonWriter obj) throws IOException {
        obj.beginObject();
        writeProperty(obj, "buffer", buffer);
        // target is only written when it has been set
        if (target > 0)
            writeProperty(obj, "target", target);
        writeProperty(obj, "byteLength", byteLength);
        writeProperty(obj, "byteOffset", byteOffset);
        writeExtensionsAndExtras(obj);
        obj.endObject();
    }

    public final void setBuffer(String value) {
        buffer = value;
    }


    public final int getByteLength() {
        return byteLength;
    }

    public final void setByteLength(int value) {
        byteLength = value;
    }

    public final void setByteOffset(int value) {
        byteOffset = value;
    }


    public final void setTarget(int value) {
        target = value;
    }

    /**
     * Returns a new array of exactly byteLength bytes starting at byteOffset, so changes to the
     * result do not reach the buffer's data.
     */
    public final byte[] copyBytes() {
        checkRange(this.byteOffset, this.byteLength);
        byte[] bytes = new byte[this.byteLength];
        System.arraycopy(buf.data, this.byteOffset, bytes, 0, bytes.length);
        return bytes;
    }

    public final ByteCursor getSegment() {
        // Checking with length 0 accepts an offset equal to the buffer size, which yields a cursor
        // sitting at the end.
        checkRange(this.byteOffset, 0);
        return new ByteCursor(buf.data, this.byteOffset);
    }

    private void checkRange(int offset, int length) {
        // Comparing offset with size - length instead of adding offset and length keeps the test
        // free of int overflow. For a 100-byte buffer, offset 40 with length 60 passes because 40
        // is not above 40, while length 61 throws.
        int size = buf.data.length;
        if (offset < 0 || length < 0 || offset > size - length)
            throw new IndexOutOfBoundsException(String.format("Buffer view range (offset %d, length %d) exceeds buffer size %d.", offset, length, size));
    }
}
