/*
 * Holds a glTF texture reference: a texture index and the texture coordinate set it uses. Unlike
 * its siblings, writeTo and loadFields are not final, so subclasses may extend them. writeTo
 * always writes both integers and the extensions, but not the name that loadFields reads.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfTextureInfo extends GltfObject {
    @Override
    public void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeInt(writer, "index", this.index);
        writeInt(writer, "texCoord", texCoord);
        writeExtensions(writer);
        writer.endObject();
    }

    private int index;
    private int texCoord;

    /**
     * Both values start at zero, texCoord by Java's default.
     */
    public GltfTextureInfo() {
        this.index = 0;
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int value) {
        this.index = value;
    }

    public final int getTexCoord() {
        return this.texCoord;
    }

    @Override
    public void loadFields(HashMap<String, Object> allProperties) {
        int[] indexRef = new int[1];
        int[] texCoordRef = new int[1];
        super.loadFields(allProperties);
        indexRef[0] = this.index;
        ExtensibleProperty.readInt(allProperties, "index", indexRef);
        this.index = indexRef[0];
        texCoordRef[0] = this.texCoord;
        ExtensibleProperty.readInt(allProperties, "texCoord", texCoordRef);
        this.texCoord = texCoordRef[0];
        loadName(allProperties);
    }
}
