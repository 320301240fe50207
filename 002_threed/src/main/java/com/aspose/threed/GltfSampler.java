/*
 * Holds one glTF texture sampler as four integer codes: the magnification and minification filters
 * and the wrap modes along S and T. loadFields reads each code from the parsed property map, and
 * writeTo emits all four along with the name and extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfSampler extends GltfObject {
    private int magFilter;

    /**
     * All four codes are written unconditionally, including a filter still at its default of zero.
     */
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeInt(writer, "magFilter", this.magFilter);
        writeInt(writer, "minFilter", this.minFilter);
        writeInt(writer, "wrapS", this.wrapS);
        writeInt(writer, "wrapT", this.wrapT);
        writeString(writer, "name", getName());
        writeExtensions(writer);
        writer.endObject();
    }

    private int minFilter;
    private int wrapS;
    private int wrapT;

    public GltfSampler() {
        // Only the wrap modes get a non-zero starting value, 0x2901; both filters keep Java's
        // default of zero.
        this.wrapS = 0x2901;
        this.wrapT = 0x2901;
    }

    public final int getMagFilter() {
        return this.magFilter;
    }

    public final void setMagFilter(int value) {
        this.magFilter = value;
    }

    public final int getMinFilter() {
        return this.minFilter;
    }

    public final void setMinFilter(int value) {
        this.minFilter = value;
    }

    public final int getWrapS() {
        return this.wrapS;
    }

    public final void setWrapS(int value) {
        this.wrapS = value;
    }

    public final int getWrapT() {
        return this.wrapT;
    }

    public final void setWrapT(int value) {
        this.wrapT = value;
    }

    @Override
    public final void loadFields(HashMap<String, Object> allProperties) {
        // The current value seeds each one-element array, so readInt starts from the constructor
        // defaults, and its result is copied back into the field.
        int[] magFilterRef = new int[1];
        int[] minFilterRef = new int[1];
        int[] wrapSRef = new int[1];
        int[] wrapTRef = new int[1];
        super.loadFields(allProperties);
        magFilterRef[0] = this.magFilter;
        ExtensibleProperty.readInt(allProperties, "magFilter", magFilterRef);
        this.magFilter = magFilterRef[0];
        minFilterRef[0] = this.minFilter;
        ExtensibleProperty.readInt(allProperties, "minFilter", minFilterRef);
        this.minFilter = minFilterRef[0];
        wrapSRef[0] = this.wrapS;
        ExtensibleProperty.readInt(allProperties, "wrapS", wrapSRef);
        this.wrapS = wrapSRef[0];
        wrapTRef[0] = this.wrapT;
        ExtensibleProperty.readInt(allProperties, "wrapT", wrapTRef);
        this.wrapT = wrapTRef[0];
        loadName(allProperties);
    }
}
