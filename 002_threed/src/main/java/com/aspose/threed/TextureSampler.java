/*
 * Holds sampler settings, two filters and two wrap modes as integer enum values, and moves them to
 * and from glTF JSON. writeTo calls writeInt for all four values, then writes extensions;
 * loadFields reads base fields, the four values, then the name.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

/// Represents texture sampling properties. 
class TextureSampler extends GltfExtension {
    @Override
    public final void writeTo(JsonWriter writer) throws IOException
    {
            writer.beginObject();

            writeInt(writer, "minFilter", this.minFilter);

            writeInt(writer, "magFilter", this.magFilter);

            writeInt(writer, "wrapT", this.wrapT);

            writeInt(writer, "wrapS", this.wrapS);

            this.writeExtensions(writer);
            writer.endObject();
        }

    /**
     * Starting values a sampler has until a setter or loadFields changes them.
     */
    private int magFilter = 0x2601;
    private int minFilter = 0x2702;
    private int wrapS = 0x2901;
    private int wrapT = 0x2901;

    /// Magnification filter, a WebGL enum value for TEXTURE_MAG_FILTER.
    public final int getMagFilter(){
        return magFilter;

    }
    public final void setMagFilter(int value){
        magFilter = value;
    }
    /// Minification filter, a WebGL enum value for TEXTURE_MIN_FILTER.
    public final int getMinFilter(){
        return minFilter;

    }
    public final void setMinFilter(int value){
        minFilter = value;
    }
    /// "s" wrapping mode, a WebGL enum value for TEXTURE_WRAP_S; 10497 is repeat.
    public final int getWrapS(){
        return wrapS;

    }
    public final void setWrapS(int value){
        wrapS = value;
    }
    /// "t" wrapping mode, a WebGL enum value for TEXTURE_WRAP_T; 10497 is repeat.
    public final int getWrapT(){
        return wrapT;

    }
    public final void setWrapT(int value){
        wrapT = value;
    }

    @Override
    public final void loadFields(HashMap<String,Object> source)
    {
        // One-element arrays serve as out parameters for readInt.
        int[] magFilter = new int[1];
        int[] minFilter = new int[1];
        int[] wrapS = new int[1];
        int[] wrapT = new int[1];
        super.loadFields(source);
        // Each holder is seeded with the current field before readInt and copied back after, so if
        // readInt leaves the holder unchanged the field keeps its prior value.
        magFilter[0] = this.magFilter;
        ExtensibleProperty.readInt(source, "magFilter", magFilter);
        this.magFilter = magFilter[0];
        minFilter[0] = this.minFilter;
        ExtensibleProperty.readInt(source, "minFilter", minFilter);
        this.minFilter = minFilter[0];
        wrapS[0] = this.wrapS;
        ExtensibleProperty.readInt(source, "wrapS", wrapS);
        this.wrapS = wrapS[0];
        wrapT[0] = this.wrapT;
        ExtensibleProperty.readInt(source, "wrapT", wrapT);
        this.wrapT = wrapT[0];
        this.loadName(source);
    }
}
