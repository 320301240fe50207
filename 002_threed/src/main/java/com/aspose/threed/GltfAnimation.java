/*
 * Models a glTF animation as three collections loaded from JSON and written back: a channel list,
 * a string-to-string parameter map, and a map of samplers. Channels refer to their sampler and
 * target node only by string, and nothing in these classes resolves those strings. Each nested
 * class follows the same pattern. The base class loads first, fields pass through one-element
 * holders, loadName runs last, and writeTo wraps its keys and extensions in one object.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class GltfAnimation extends GltfExtension {
    private ArrayList<GltfAnimationChannel> channels = new ArrayList<GltfAnimationChannel>();
    private HashMap<String, String> parameters = new HashMap<String, String>();
    private HashMap<String, GltfAnimationSampler> samplers = new HashMap<String, GltfAnimationSampler>();

    /**
     * Names its input and output data by string and keeps an interpolation mode that starts as
     * "LINEAR" before loading.
     */
    static class GltfAnimationSampler extends GltfExtension {
        private String input;
        private String interpolation = "LINEAR";
        private String output;

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            super.loadFields(json);
            String[] refVar$1 = new String[1];
            refVar$1[0] = input;
            ExtensibleProperty.readString(json, "input", refVar$1);
            input = refVar$1[0];
            String[] refVar$2 = new String[1];
            // The holder is seeded with the current value, so if the reader leaves it untouched
            // the "LINEAR" default is kept.
            refVar$2[0] = interpolation;
            ExtensibleProperty.readString(json, "interpolation", refVar$2);
            interpolation = refVar$2[0];
            String[] refVar$3 = new String[1];
            refVar$3[0] = output;
            ExtensibleProperty.readString(json, "output", refVar$3);
            output = refVar$3[0];
            loadName(json);
        }

        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeString(writer, "output", output);
            writeString(writer, "input", input);
            writeString(writer, "interpolation", interpolation);
            writeExtensions(writer);
            writer.endObject();
        }

    }

    /**
     * Pairs a sampler name with an animation target, which is held as a nested object under the
     * "target" key.
     */
    static class GltfAnimationChannel extends GltfExtension {
        private GltfAnimationTarget target2;
        private String sampler;

        @Override
        public final void loadFields(HashMap<String, Object> json) {
            super.loadFields(json);
            String[] refVar$1 = new String[1];
            refVar$1[0] = sampler;
            ExtensibleProperty.readString(json, "sampler", refVar$1);
            sampler = refVar$1[0];
            GltfAnimationTarget[] refVar$2 = new GltfAnimationTarget[1];
            refVar$2[0] = target2;
            // readObject receives the GltfFactories target factory to build the nested object.
            ExtensibleProperty.readObject(GltfFactories.gltfAnimationTarget, json, "target", refVar$2);
            target2 = refVar$2[0];
            loadName(json);
        }


        @Override
        public final void writeTo(JsonWriter writer) throws IOException {
            writer.beginObject();
            writeOptional(writer, "target", target2);
            writeString(writer, "sampler", sampler);
            writeExtensions(writer);
            writer.endObject();
        }

        /**
         * Holds a node reference and an animated path; the node reference is stored in nodeId but
         * read from and written to the "id" key.
         */
        static class GltfAnimationTarget extends GltfExtension {
            private String nodeId;

            private String path;

            @Override
            public final void loadFields(HashMap<String, Object> json) {
                super.loadFields(json);
                String[] refVar$1 = new String[1];
                refVar$1[0] = nodeId;
                ExtensibleProperty.readString(json, "id", refVar$1);
                nodeId = refVar$1[0];
                String[] refVar$2 = new String[1];
                refVar$2[0] = path;
                ExtensibleProperty.readString(json, "path", refVar$2);
                path = refVar$2[0];
                loadName(json);
            }

            @Override
            public final void writeTo(JsonWriter writer) throws IOException {
                writer.beginObject();
                writeString(writer, "id", nodeId);
                writeString(writer, "path", path);
                writeExtensions(writer);
                writer.endObject();
            }
        }
    }

    @Override
    public final void loadFields(HashMap<String, Object> json) {
        super.loadFields(json);
        // Channels are built by the channel factory into the existing list, and samplers by the
        // sampler factory into the existing map.
        ExtensibleProperty.readObjectList(GltfFactories.gltfAnimationChannel, json, "channels", channels);
        ExtensibleProperty.readStringMap(json, "parameters", parameters);
        ExtensibleProperty.readObjectMap(GltfFactories.gltfAnimationSampler, json, "samplers", samplers);
        loadName(json);
    }

    /**
     * Writes parameters, samplers and channels in that order, then extensions, inside one object.
     */
    @Override
    public final void writeTo(JsonWriter writer) throws IOException {
        writer.beginObject();
        writeStringMap(writer, "parameters", parameters);
        writeMap(writer, "samplers", (Map)samplers);
        writeList(writer, "channels", channels);
        writeExtensions(writer);
        writer.endObject();
    }
}
