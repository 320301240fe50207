/*
 * Represents a glTF image source given by an integer type and a URI; writeTo writes it as one JSON
 * object and loadFields fills it from a parsed field map. The nested BufferViewImageSource follows
 * the same write and load pattern but refers to its data by a buffer view id string instead of a
 * URI.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class ImageSource extends GltfExtension {
    private int type;
    private String uri;

    /**
     * Holds only the bufferView id; writeTo emits it followed by any extensions, and loadFields
     * reads it back under the same key.
     */
    static final class BufferViewImageSource extends GltfExtension {
        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeString(writer, "bufferView", this.bufferView);
            writeExtensions(writer);
            writer.endObject();
        }

        /**
         * Set the buffer view ID of this {BufferViewImageSource}.
         */
        public final void setBufferView(String accessor) {
            bufferView = accessor;
        }

        private String bufferView;

        @Override
        public final void loadFields(HashMap<String, Object> fields) {
            String[] _bufferView = new String[1];
            super.loadFields(fields);
            _bufferView[0] = this.bufferView;
            ExtensibleProperty.readString(fields, "bufferView", _bufferView);
            this.bufferView = _bufferView[0];
            loadName(fields);
        }
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeInt(writer, "type", this.type);
        writeString(writer, "uri", this.uri);
        writeExtensions(writer);
        writer.endObject();
    }

    /**
     * Set the type of this {ImageSource}.
     */
    public final void setType(int type) {
        this.type = type;
    }

    /**
     * Get the URI of this {ImageSource}.
     */
    public final String getUri() {
        return this.uri;
    }

    /**
     * Set the URI of this {ImageSource}.
     */
    public final void setUri(String value) {
        this.uri = value;
    }

    /**
     * type and uri are read through one-element arrays seeded with the current values and copied
     * back, so each changes only if its reader writes the slot; loadName runs after them.
     */
    @Override
    public final void loadFields(HashMap<String, Object> fields) {
        int[] _type = new int[1];
        String[] _uri = new String[1];
        super.loadFields(fields);
        _type[0] = this.type;
        ExtensibleProperty.readInt(fields, "type", _type);
        this.type = _type[0];
        _uri[0] = this.uri;
        ExtensibleProperty.readString(fields, "uri", _uri);
        this.uri = _uri[0];
        loadName(fields);
    }
}
