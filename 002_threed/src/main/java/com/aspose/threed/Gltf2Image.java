/*
 * Models a glTF image entry, whose data is named either by a uri or by a buffer-view index
 * together with a MIME type. loadFields reads these three fields and the name from parsed JSON,
 * and writeTo writes them back along with the extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class Gltf2Image extends GltfObject {
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        this.writeString(writer, "uri", this.uri);
        this.writeString(writer, "mimeType", this.mimeType);
        // bufferView is boxed and goes through writeOptional, while uri and mimeType use
        // writeString.
        this.writeOptional(writer, "bufferView", this.bufferView);
        this.writeString(writer, "name", this.getName());
        this.writeExtensions(writer);
        writer.endObject();
    }

    /** 
     The index of the bufferView that contains the image.
    
    
    */
    private Integer bufferView;
    public final Integer getBufferView() {
        return bufferView;
    }
    public final void setBufferView(Integer value) {
        bufferView = value;
    }

    private String mimeType;
    public final void setMimeType(String value) {
        mimeType = value;
    }

    /** 
     The uri of the image.
    
    
    */
    private String uri;
    public final String getUri() {
        return uri;
    }
    public final void setUri(String value) {
        uri = value;
    }

    public Gltf2Image() {
        this.bufferView = null;
    }

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        Integer[] refbufferView = new Integer[1];
        String[] refmimeType = new String[1];
        String[] refuri = new String[1];
        super.loadFields(json);
        // Each value is seeded into a one-element array so the reader can replace it. A slot the
        // reader leaves alone keeps the field's current value, which is null for all three until
        // loaded or set.
        refbufferView[0] = this.bufferView;
        ExtensibleProperty.readIntBoxed(json, "bufferView", refbufferView);
        this.bufferView = refbufferView[0];
        refmimeType[0] = this.mimeType;
        ExtensibleProperty.readString(json, "mimeType", refmimeType);
        this.mimeType = refmimeType[0];
        refuri[0] = this.uri;
        ExtensibleProperty.readString(json, "uri", refuri);
        this.uri = refuri[0];
        this.loadName(json);
    }
}
