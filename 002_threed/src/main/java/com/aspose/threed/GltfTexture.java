/*
 * Holds one glTF texture as optional indices of its sampler and image source, both null until set
 * or read. loadFields fills them from the parsed property map, and writeTo writes them with the
 * name and extensions. The texture field carries a TextureBase alongside and is neither read nor
 * written here.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfTexture extends GltfObject {
    private Integer sampler;
    private Integer source;
    TextureBase texture;

    public GltfTexture() {
        this.sampler = null;
        this.source = null;
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeOptional(writer, "sampler", this.sampler);
        writeOptional(writer, "source", this.source);
        writeString(writer, "name", getName());
        writeExtensions(writer);
        writer.endObject();
    }

    public final Integer getSampler() {
        return this.sampler;
    }

    public final void setSampler(Integer value) {
        this.sampler = value;
    }

    public final Integer getSource() {
        return this.source;
    }

    public final void setSource(Integer value) {
        this.source = value;
    }

    @Override
    public final void loadFields(HashMap<String, Object> allProperties) {
        // Each index is seeded with its current value, possibly null, and whatever readIntBoxed
        // leaves is stored back.
        Integer[] samplerRef = new Integer[1];
        Integer[] sourceRef = new Integer[1];
        super.loadFields(allProperties);
        samplerRef[0] = this.sampler;
        ExtensibleProperty.readIntBoxed(allProperties, "sampler", samplerRef);
        this.sampler = samplerRef[0];
        sourceRef[0] = this.source;
        ExtensibleProperty.readIntBoxed(allProperties, "source", sourceRef);
        this.source = sourceRef[0];
        loadName(allProperties);
    }
}
