/*
 * Models a version-1 glTF image record: a uri plus an optional KHR_binary_glTF extension object
 * holding a bufferView name, pixel height and width and a mimeType. parse reads uri and then calls
 * parseExtensionsAndExtras. This class overrides the base class's parseExtensions hook to fill
 * binary from the extension data. write emits uri and then the extensions and extras.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V1_TFImage extends TFObject {

    /**
     * Extension payload in which bufferView refers to a buffer view by name as a string, alongside
     * the image's height, width and mimeType.
     */
    static class V1_TFKHR_binary_glTF extends TFObject {
        private String bufferView;
        private int height;
        private String mimeType;
        private int width;

        public final String getBufferView() {
            return this.bufferView;
        }

        public final void setBufferView(String value) {
            this.bufferView = value;
        }

        public final void setMimeType(String value) {
            mimeType = value;
        }

        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            String[] tmpBufferView = {this.bufferView};
            TFIO.readString(jObj, "bufferView", tmpBufferView);
            this.bufferView = tmpBufferView[0];
            int[] tmpHeight = {height};
            TFIO.readInt(jObj, "height", tmpHeight);
            height = tmpHeight[0];
            String[] tmpMimeType = {mimeType};
            TFIO.readString(jObj, "mimeType", tmpMimeType);
            mimeType = tmpMimeType[0];
            int[] tmpWidth = {width};
            TFIO.readInt(jObj, "width", tmpWidth);
            width = tmpWidth[0];
            parseExtensionsAndExtras(jObj);
        }

        /**
         * height and width are written even if never read or set, in which case they go out as 0.
         */
        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "height", this.height);
            writeProperty(obj, "mimeType", this.mimeType);
            writeProperty(obj, "bufferView", this.bufferView);
            writeProperty(obj, "width", this.width);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }
    }

    /**
     * Package-visible; starts null and is replaced in this class only by parseExtensions.
     */
    V1_TFKHR_binary_glTF binary;
    private String uri;

    // Reads the KHR_binary_glTF extension
    @Override
    protected final void parseExtensions(HashMap<String, Object> jObj) {
        // The holder is seeded with the current binary, and the V1_KHR_BINARY_GLTF factory tells
        // readObject which class to build for the key.
        V1_TFKHR_binary_glTF[] tmp = new V1_TFKHR_binary_glTF[]{binary};
        TFIO.readObject(ArrayFactory.V1_KHR_BINARY_GLTF, jObj, "KHR_binary_glTF", tmp);
        binary = tmp[0];
    }

    public final String getUri() {
        return this.uri;
    }

    public final void setUri(String value) {
        this.uri = value;
    }

    @Override
    public final void parse(HashMap<String, Object> jObj) {
        super.parse(jObj);
        String[] tmpUri = {this.uri};
        TFIO.readString(jObj, "uri", tmpUri);
        this.uri = tmpUri[0];
        parseExtensionsAndExtras(jObj);
    }

    @Override
    public final void write(JsonWriter obj) throws IOException {
        obj.beginObject();
        writeProperty(obj, "uri", this.uri);
        writeExtensionsAndExtras(obj);
        obj.endObject();
    }
}
