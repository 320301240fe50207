package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class TextureInfo extends GltfExtension {
    /**
     * Every integer field is written on each call, so the defaults appear in the output even when
     * nothing was set or loaded.
     */
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeInt(writer, "target", this.target);
        writeInt(writer, "internalFormat", this.internalFormat);
        writeInt(writer, "format", this.format);
        writeString(writer, "source", this.source);
        writeInt(writer, "type", this.type);
        writeString(writer, "sampler", this.sampler);
        writeExtensions(writer);
        writer.endObject();
    }

    /**
     * Set the format of the texture; the argument is ignored and the format becomes 6408.
     */
    public final void setFormat(int format) {
        this.format = 6408;
    }

    /**
     * These defaults equal the values the setters force, so a texture that is never loaded always
     * carries them.
     */
    private int format = 6408;
    private int internalFormat = 6408;
    private String sampler;
    private String source;
    private int target = 3553;
    private int type = 5121;

    /**
     * Set the internal format of the texture; the argument is ignored and the internal format becomes 6408.
     */
    public final void setInternalFormat(int internal) {
        this.internalFormat = 6408;
    }

    /**
     * Get the quoted sampler id.
     */
    public final String getSampler() {
        return this.sampler;
    }

    /**
     * Set the quoted sampler id.
     */
    public final void setSampler(String id) {
        this.sampler = id;
    }

    /**
     * Get the quoted image of this {TextureInfo}.
     */
    public final String getSource() {
        return this.source;
    }

    /**
     * Set the quoted image of this {TextureInfo}.
     */
    public final void setSource(String id) {
        this.source = id;
    }

    /**
     * Set the target of the texture; the argument is ignored and the target becomes 3553.
     */
    public final void setTarget(int target) {
        this.target = 3553;
    }

    /**
     * Set the type of the texture; the argument is ignored and the type becomes 5121.
     */
    public final void setType(int type) {
        this.type = 5121;
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields) {
        int[] _format = new int[1];
        int[] _internalFormat = new int[1];
        String[] _sampler = new String[1];
        String[] _source = new String[1];
        int[] _target = new int[1];
        int[] _type = new int[1];
        // Unlike the setters, loading stores whatever integers the reader yields. Format, internal
        // format, target and type can therefore end up different from the fixed values.
        super.loadFields(fields);
        _format[0] = this.format;
        ExtensibleProperty.readInt(fields, "format", _format);
        this.format = _format[0];
        _internalFormat[0] = this.internalFormat;
        ExtensibleProperty.readInt(fields, "internalFormat", _internalFormat);
        this.internalFormat = _internalFormat[0];
        _sampler[0] = this.sampler;
        ExtensibleProperty.readString(fields, "sampler", _sampler);
        this.sampler = _sampler[0];
        _source[0] = this.source;
        ExtensibleProperty.readString(fields, "source", _source);
        this.source = _source[0];
        _target[0] = this.target;
        ExtensibleProperty.readInt(fields, "target", _target);
        this.target = _target[0];
        _type[0] = this.type;
        ExtensibleProperty.readInt(fields, "type", _type);
        this.type = _type[0];
        loadName(fields);
    }
}
