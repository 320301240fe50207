package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class GltfAsset extends GltfExtension {
    private String generator;
    private boolean premultipliedAlpha;
    private GltfProfile profile;
    private String version;
    private String copyright;

    /**
     * Nested profile with an api string and a version string, which default to "WebGL" and "1.0.3"
     * until loaded.
     */
    static class GltfProfile extends GltfExtension {
        private String api = "WebGL";
        private String profileVersion = "1.0.3";

        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeString(writer, "api", api);
            // Stored in profileVersion but written under the "version" key, which is also the key
            // loadFields reads.
            writeString(writer, "version", profileVersion);
            writeExtensions(writer);
            writer.endObject();
        }

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            super.loadFields(json);
            String[] refVar$1 = new String[1];
            refVar$1[0] = api;
            ExtensibleProperty.readString(json, "api", refVar$1);
            api = refVar$1[0];
            String[] refVar$2 = new String[1];
            refVar$2[0] = profileVersion;
            ExtensibleProperty.readString(json, "version", refVar$2);
            profileVersion = refVar$2[0];
            loadName(json);
        }
    }

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        super.loadFields(json);
        String[] refVar$1 = new String[1];
        refVar$1[0] = copyright;
        ExtensibleProperty.readString(json, "copyright", refVar$1);
        copyright = refVar$1[0];
        String[] refVar$2 = new String[1];
        refVar$2[0] = generator;
        ExtensibleProperty.readString(json, "generator", refVar$2);
        generator = refVar$2[0];
        boolean[] refVar$3 = new boolean[1];
        refVar$3[0] = premultipliedAlpha;
        ExtensibleProperty.readBoolean(json, "premultipliedAlpha", refVar$3);
        premultipliedAlpha = refVar$3[0];
        GltfProfile[] refVar$4 = new GltfProfile[1];
        refVar$4[0] = profile;
        // The profile object is built by the GltfFactories profile factory from the nested
        // "profile" value.
        ExtensibleProperty.readObject(GltfFactories.gltfProfile, json, "profile", refVar$4);
        profile = refVar$4[0];
        String[] refVar$5 = new String[1];
        refVar$5[0] = version;
        ExtensibleProperty.readString(json, "version", refVar$5);
        version = refVar$5[0];
        loadName(json);
    }

    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeString(writer, "generator", generator);
        writeBoolean(writer, "premultipliedAlpha", premultipliedAlpha);
        writeString(writer, "version", version);
        writeString(writer, "copyright", copyright);
        // profile starts null and only loadFields can set it, which is why it goes through
        // writeOptional.
        writeOptional(writer, "profile", profile);
        writeExtensions(writer);
        writer.endObject();
    }

    public final void setGenerator(String generator) {
        this.generator = generator;
    }

    public final void setVersion(String version) {
        this.version = version;
    }
}
