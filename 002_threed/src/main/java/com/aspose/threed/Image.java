/*
 * Describes a glTF image by its uri, with an optional KHR_binary_glTF extension block that points
 * at a buffer view and records mime type, width and height. loadFields reads the uri and name, and
 * the onExtensionsLoaded hook picks the binary block out of the extension fields into
 * binaryExtension. writeTo writes only the uri and the generic extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class Image extends GltfExtension
{
    private String uri;

    public final String getUri()
    {
        return uri;
    }

    public final void setUri(String value)
    {
        uri = value;
    }

    /**
     * Binary-image extension block naming a buffer view plus mime type and pixel size; width and
     * height have no accessors, so they change only through loadFields and otherwise write as 0.
     */
    static class BinaryGltfExtension extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException {
            jsonWriter.beginObject();
            writeInt(jsonWriter, "height", height);
            writeString(jsonWriter, "mimeType", mimeType);
            writeString(jsonWriter, "bufferView", bufferView);
            writeInt(jsonWriter, "width", width);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private String bufferView;

        public final String getBufferView()
        {
            return bufferView;
        }

        public final void setBufferView(String value)
        {
            bufferView = value;
        }

        private String mimeType;

        public final void setMimeType(String value)
        {
            mimeType = value;
        }

        private int width;
        private int height;

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            String[] s = new String[1];
            s[0] = bufferView;
            ExtensibleProperty.readString(fields, "bufferView", s);
            bufferView = s[0];
            // The int holder is shared by height and width, reseeded from each field before its
            // read.
            int[] i = new int[1];
            i[0] = height;
            ExtensibleProperty.readInt(fields, "height", i);
            height = i[0];
            s[0] = mimeType;
            ExtensibleProperty.readString(fields, "mimeType", s);
            mimeType = s[0];
            i[0] = width;
            ExtensibleProperty.readInt(fields, "width", i);
            width = i[0];
            loadName(fields);
        }
    }

    BinaryGltfExtension binaryExtension;

    @Override
    protected final void onExtensionsLoaded(HashMap<String, Object> fields)
    {
        BinaryGltfExtension[] t = new BinaryGltfExtension[1];
        t[0] = binaryExtension;
        // The block is read under the KHR_binary_glTF key of the extension fields through its
        // factory, seeded with any block already held.
        ExtensibleProperty.readObject(GltfFactories.binaryGltfExtension, fields, "KHR_binary_glTF", t);
        binaryExtension = t[0];
    }

    @Override
    public final void writeTo(JsonWriter jsonWriter) throws IOException
    {
        jsonWriter.beginObject();
        writeString(jsonWriter, "uri", uri);
        writeExtensions(jsonWriter);
        jsonWriter.endObject();
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields)
    {
        super.loadFields(fields);
        String[] s = new String[1];
        s[0] = uri;
        ExtensibleProperty.readString(fields, "uri", s);
        uri = s[0];
        loadName(fields);
    }
}
