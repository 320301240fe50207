/*
 * Describes one glTF buffer: its declared byte length, a type string that defaults to
 * "arraybuffer", and a URI, all loaded from JSON and written back. loadData fetches the bytes
 * through GltfBitReader using the importer's load options and keeps them in data. loaded records
 * the flag that call returns.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfBuffer extends GltfExtension {
    /**
     * Package-visible, so other classes can read them; loadData updates both.
     */
    boolean loaded = false;
    byte[] data;
    private int byteLength;
    private String type = "arraybuffer";
    private String uri;

    public final int getByteLength() {
        return byteLength;
    }

    public final void setByteLength(int byteLength) {
        this.byteLength = byteLength;
    }

    public final void setType(String type) {
        this.type = type;
    }

    public final String getUri() {
        return uri;
    }

    public final void setUri(String value) {
        this.uri = value;
    }

    /**
     * Passes uri and data through one-element holders, so loadBuffer may replace either one. It
     * also receives the current loaded flag, and its return value becomes the new flag.
     */
    public final void loadData(GltfDocument importer) throws IOException {
        String[] refVar$1 = new String[1];
        refVar$1[0] = this.uri;
        byte[][] refVar$2 = new byte[1][];
        refVar$2[0] = this.data;
        this.loaded = GltfBitReader.loadBuffer(importer.getLoadOptions(), refVar$1, this.loaded, refVar$2);
        this.uri = refVar$1[0];
        this.data = refVar$2[0];
    }

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        super.loadFields(json);
        int[] refVar$1 = new int[1];
        refVar$1[0] = byteLength;
        ExtensibleProperty.readInt(json, "byteLength", refVar$1);
        byteLength = refVar$1[0];
        String[] refVar$2 = new String[1];
        refVar$2[0] = type;
        ExtensibleProperty.readString(json, "type", refVar$2);
        type = refVar$2[0];
        String[] refVar$3 = new String[1];
        refVar$3[0] = uri;
        ExtensibleProperty.readString(json, "uri", refVar$3);
        uri = refVar$3[0];
        loadName(json);
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeString(writer, "type", type);
        writeString(writer, "uri", uri);
        writeInt(writer, "byteLength", byteLength);
        writeExtensions(writer);
        writer.endObject();
    }
}
