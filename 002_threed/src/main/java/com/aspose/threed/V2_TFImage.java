/*
 * Holds a glTF image record (a uri, a mime type and an optional buffer view index) and moves it
 * between a parsed key-value map and a JSON object. readFrom fills the three fields through TFIO
 * with one-element holders and then reads extras. writeTo emits uri, mimeType, bufferView and
 * name, then extras.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V2_TFImage extends TFObject2 {
    /**
     * This is a boxed Integer so that "no buffer view" can be held as null, which the constructor
     * sets explicitly.
     */
    private Integer bufferView;
    private String mimeType;
    private String uri;

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeProperty(writer, "uri", this.uri);
        writeProperty(writer, "mimeType", this.mimeType);
        writeProperty(writer, "bufferView", this.bufferView);
        writeProperty(writer, "name", this.getName());
        writeExtras(writer);
        writer.endObject();
    }

    public V2_TFImage() {
        // Any exception from the field initialisation is rethrown wrapped in a RuntimeException,
        // so the constructor declares no checked exceptions.
        try {
            this.bufferView = null;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    public final Integer getBufferView() {
        return bufferView;
    }

    public final void setBufferView(Integer value) {
        bufferView = value;
    }

    public final void setMimeType(String value) {
        mimeType = value;
    }

    public final String getUri() {
        return uri;
    }

    public final void setUri(String value) {
        uri = value;

    }

    @Override
    public final void readFrom(HashMap<String, Object> values) {
        {
            Integer[] __bufferView_ref = new Integer[1];
            String[] __mimeType_ref = new String[1];
            String[] __uri_ref = new String[1];
            super.readFrom(values);
            __bufferView_ref[0] = bufferView;
            TFIO.readValue(values, "bufferView", __bufferView_ref);
            bufferView = __bufferView_ref[0];
            __mimeType_ref[0] = mimeType;
            TFIO.readValue(values, "mimeType", __mimeType_ref);
            mimeType = __mimeType_ref[0];
            __uri_ref[0] = uri;
            TFIO.readValue(values, "uri", __uri_ref);
            uri = __uri_ref[0];
            readExtras(values);
        }

    }
}
