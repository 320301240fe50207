/*
 * Describes a version-1 glTF buffer: parse and write move its byteLength, type and uri to and from
 * JSON, and load fetches the bytes relative to the glTF file's directory. The package-visible data
 * and initialized fields let buffer views read the loaded bytes once load has run.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V1_TFBuffer extends TFObject {
    /**
     * Passed through DataConverter.loadData, which receives the current value and returns the one
     * stored back here.
     */
    boolean initialized;
    byte[] data;
    private int byteLength;
    private String type;
    private String uri;

    {
        initialized = false;
        // type starts as arraybuffer, and that value seeds the holder parse hands to TFIO for the
        // key.
        type = "arraybuffer";
    }

    /**
     * uri and data travel as one-element holders so loadData can replace both, and its return
     * value overwrites initialized; the file's directory is passed as the base for the uri.
     */
    public final void load(V1_TFGlTF file) throws IOException {
        String[] tmpUri = {uri};
        byte[][] tmpData = new byte[][]{data};
        initialized = DataConverter.loadData(file.getDirectory(), tmpUri, initialized, tmpData);
        uri = tmpUri[0];
        data = tmpData[0];

    }

    /**
     * Only the descriptive keys come from JSON; data is filled solely by load.
     */
    @Override
    public final void parse(HashMap<String, Object> jObj) {
        super.parse(jObj);
        int[] tmpByteLength = {byteLength};
        TFIO.readInt(jObj, "byteLength", tmpByteLength);
        byteLength = tmpByteLength[0];
        String[] tmpType = {type};
        TFIO.readString(jObj, "type", tmpType);
        type = tmpType[0];
        String[] tmpUri = {uri};
        TFIO.readString(jObj, "uri", tmpUri);
        uri = tmpUri[0];
        parseExtensionsAndExtras(jObj);
    }

    /**
     * data is never written; the object carries type, uri and byteLength plus extensions and
     * extras.
     */
    @Override
    public final void write(JsonWriter obj) throws IOException {
        obj.beginObject();
        writeProperty(obj, "type", type);
        writeProperty(obj, "uri", uri);

        writeProperty(obj, "byteLength", byteLength);
        writeExtensionsAndExtras(obj);
        obj.endObject();
    }

    public final int getByteLength() {
        return byteLength;
    }


    public final void setByteLength(int value) {
        byteLength = value;
    }

    public final void setType(String value) {
        type = value;
    }

    public final String getUri() {
        return uri;
    }


    public final void setUri(String value) {
        uri = value;
    }
}
