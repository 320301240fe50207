/*
 * Models a glTF mesh as a list of primitives, each naming its index accessor and material, mapping
 * attribute names to accessor names and holding a drawing mode. GltfMesh owns the primitive list
 * and Primitive owns its attribute map; both collections are created in the constructors and are
 * filled in place by loadFields rather than replaced. Getters therefore return the same live
 * collections that loading fills and writing reads.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class GltfMesh extends GltfExtension
{
    static class Primitive extends GltfExtension
    {
        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            jsonWriter.beginObject();
            writeString(jsonWriter, "indices", indices);
            writeInt(jsonWriter, "mode", mode);
            writeStringMap(jsonWriter, "attributes", attributes);
            writeString(jsonWriter, "material", material);
            writeExtensions(jsonWriter);
            jsonWriter.endObject();
        }

        private HashMap<String, String> attributes;

        public final HashMap<String, String> getAttributes()
        {
            return attributes;
        }

        private String indices;

        public final String getIndices()
        {
            return indices;
        }

        public final void setIndices(String value)
        {
            indices = value;
        }

        private String material;

        public final String getMaterial()
        {
            return material;
        }

        public final void setMaterial(String value)
        {
            material = value;
        }

        private int mode;

        public Primitive()
        {
            attributes = new HashMap<String, String>();
            // Mode starts at 4, the value seeded into the holder in loadFields and written out if
            // no mode key replaces it.
            mode = 4;
        }

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            // The attribute map is passed by reference, so entries are added into the existing
            // map; nothing here clears entries already in it.
            ExtensibleProperty.readStringMap(fields, "attributes", attributes);
            String[] s = new String[1];
            s[0] = indices;
            ExtensibleProperty.readString(fields, "indices", s);
            indices = s[0];
            s[0] = material;
            ExtensibleProperty.readString(fields, "material", s);
            material = s[0];
            int[] i = new int[1];
            i[0] = mode;
            ExtensibleProperty.readInt(fields, "mode", i);
            mode = i[0];
            loadName(fields);
        }
    }

    private ArrayList<Primitive> primitives;

    public GltfMesh()
    {
        primitives = new ArrayList<Primitive>();
    }

    public final ArrayList<Primitive> getPrimitives()
    {
        return primitives;
    }

    @Override
    public final void writeTo(JsonWriter jsonWriter) throws IOException
    {
        jsonWriter.beginObject();
        // An empty list writes no primitives key at all rather than an empty array.
        if (!primitives.isEmpty()) {
            writeList(jsonWriter, "primitives", primitives);
        }
        writeExtensions(jsonWriter);
        jsonWriter.endObject();
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields)
    {
        super.loadFields(fields);
        // Primitives is handed over as the target list, so the field keeps pointing to the same
        // list object after loading.
        ExtensibleProperty.readObjectList(GltfFactories.gltfPrimitive, fields, "primitives", primitives);
        loadName(fields);
    }
}
