/*
 * Models the asset block of a version-1 glTF document and its nested profile, converting each
 * between a parsed JSON map and a JsonWriter stream. Both classes use the same cycle. parse lets
 * the base class read its part first, fills each field through a one-element holder array, and
 * reads extensions and extras last. write wraps the properties in beginObject and endObject, with
 * extensions and extras just before the close.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V1_TFAsset extends TFObject {
    /**
     * Profile record whose initializer gives api and version values before parse runs; parse seeds
     * each holder with them, so they are what TFIO starts from for these keys.
     */
    static class V1_TFProfile extends TFObject {
        private String api;
        private String version;

        {
            api = "WebGL";
            version = "1.0.3";
        }

        @Override
        public final void parse(HashMap<String, Object> jObj) {
            super.parse(jObj);
            // Java has no out parameters, so each field goes through a one-element array seeded
            // with its current value, and the field is reassigned from slot 0 after the TFIO call.
            String[] tmpApi = {api};
            TFIO.readString(jObj, "api", tmpApi);
            api = tmpApi[0];
            String[] tmpVersion = {version};
            TFIO.readString(jObj, "version", tmpVersion);
            version = tmpVersion[0];
            parseExtensionsAndExtras(jObj);
        }

        @Override
        public final void write(JsonWriter obj) throws IOException {
            obj.beginObject();
            writeProperty(obj, "api", api);
            writeProperty(obj, "version", version);
            writeExtensionsAndExtras(obj);
            obj.endObject();
        }
    }

    private String generator;
    private boolean premultipliedAlpha;

    private V1_TFProfile profile;
    private String version;
    private String copyright;

    @Override
    public final void parse(HashMap<String, Object> jObj) {
        super.parse(jObj);

        String[] tmpCopyright = {copyright};
        TFIO.readString(jObj, "copyright", tmpCopyright);
        copyright = tmpCopyright[0];
        String[] tmpGenerator = {generator};
        TFIO.readString(jObj, "generator", tmpGenerator);
        generator = tmpGenerator[0];
        boolean[] tmpPremultipliedAlpha = {premultipliedAlpha};
        TFIO.readBoolean(jObj, "premultipliedAlpha", tmpPremultipliedAlpha);
        premultipliedAlpha = tmpPremultipliedAlpha[0];
        // The profile is a nested object; the V1_PROFILE factory tells readObject which class to
        // build, and the slot's seed is the existing profile, which is null unless parse ran
        // before.
        V1_TFProfile[] tmpProfile = {profile};
        TFIO.readObject(ArrayFactory.V1_PROFILE, jObj, "profile", tmpProfile);
        profile = tmpProfile[0];
        String[] tmpVersion = {version};
        TFIO.readString(jObj, "version", tmpVersion);
        version = tmpVersion[0];
        parseExtensionsAndExtras(jObj);
    }

    @Override
    public final void write(JsonWriter obj) throws IOException {
        // Keys are written in a different order from parse; parse looks keys up by name in a map,
        // so this order has no effect when the output is read back.
        obj.beginObject();
        writeProperty(obj, "generator", generator);
        writeProperty(obj, "premultipliedAlpha", premultipliedAlpha);

        writeProperty(obj, "version", version);
        writeProperty(obj, "copyright", copyright);
        writeProperty(obj, "profile", profile);
        writeExtensionsAndExtras(obj);
        obj.endObject();
    }

    public final void setGenerator(String value) {
        generator = value;
    }

    public final void setVersion(String value) {
        version = value;
    }
}
