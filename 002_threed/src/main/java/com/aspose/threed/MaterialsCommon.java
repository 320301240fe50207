/*
 * Reads and writes a KHR_materials_common style material: the outer MaterialsCommon keeps a
 * technique name and a raw values map, and its onExtensionsLoaded hook pulls the extension block
 * into a CommonMaterialValues instance. That nested type parses technique, two flags, a joint
 * count and a values object whose ambient, diffuse, emission and specular keys may hold either a
 * four-component color or a texture name, plus an optional shininess. On output each of those four
 * keys is written as a texture name when one is set and as a color array otherwise.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class MaterialsCommon extends GltfExtension
{
    @Override
    public final void writeTo(JsonWriter jsonWriter) throws IOException
    {
        jsonWriter.beginObject();
        // The raw Map cast drops the generic type of values so it can be handed to writeMap.
        writeMap(jsonWriter, "values", (Map)values);
        writeString(jsonWriter, "technique", technique);
        writeExtensions(jsonWriter);
        jsonWriter.endObject();
    }

    static class CommonMaterialValues extends GltfExtension
    {
        String ambientTexture;
        String diffuseTexture;
        String specularTexture;
        String emissionTexture;
        Double shininess;

        @Override
        public final void loadFields(HashMap<String, Object> fields)
        {
            super.loadFields(fields);
            String[] s = new String[1];
            s[0] = technique;
            ExtensibleProperty.readString(fields, "technique", s);
            technique = s[0];
            // The boolean holder is shared by doubleSided and transparent, reseeded from each
            // field before its read.
            boolean[] b = new boolean[1];
            b[0] = doubleSided;
            ExtensibleProperty.readBoolean(fields, "doubleSided", b);
            doubleSided = b[0];
            int[] i = new int[1];
            i[0] = jointCount;
            ExtensibleProperty.readInt(fields, "jointCount", i);
            jointCount = i[0];
            b[0] = transparent;
            ExtensibleProperty.readBoolean(fields, "transparent", b);
            transparent = b[0];
            Object[] m = new Object[1];
            FileExtensions.findValue(fields, "values", m);
            HashMap<String, Object> hm;
            // When values is absent or not a map, every color, texture and shininess field keeps
            // its previous state.
            if ((hm = (m[0] instanceof HashMap ? (HashMap<String, Object>)m[0] : (HashMap<String, Object>)null)) != null)
            {
                Vector4[] v = new Vector4[1];
                // The holder gets a clone of the stored color rather than the stored Vector4
                // itself.
                v[0] = ambient == null ? null : ambient.clone();
                ExtensibleProperty.readVector4(hm, "ambient", v);
                ambient = v[0];
                v[0] = diffuse == null ? null : diffuse.clone();
                ExtensibleProperty.readVector4(hm, "diffuse", v);
                diffuse = v[0];
                v[0] = emission == null ? null : emission.clone();
                ExtensibleProperty.readVector4(hm, "emission", v);
                emission = v[0];
                v[0] = specular == null ? null : specular.clone();
                ExtensibleProperty.readVector4(hm, "specular", v);
                specular = v[0];
                Double[] d = new Double[1];
                d[0] = shininess;
                ExtensibleProperty.readDoubleBoxed(hm, "shininess", d);
                shininess = d[0];
                // The same four keys are read again as strings, so whichever form the source uses,
                // color array or texture name, can land in the matching field.
                s[0] = ambientTexture;
                ExtensibleProperty.readString(hm, "ambient", s);
                ambientTexture = s[0];
                s[0] = diffuseTexture;
                ExtensibleProperty.readString(hm, "diffuse", s);
                diffuseTexture = s[0];
                s[0] = emissionTexture;
                ExtensibleProperty.readString(hm, "emission", s);
                emissionTexture = s[0];
                s[0] = specularTexture;
                ExtensibleProperty.readString(hm, "specular", s);
                specularTexture = s[0];
            }
        }

        Vector4 ambient = null;
        Vector4 diffuse = null;
        Vector4 specular = null;
        Vector4 emission = null;
        String technique;
        private boolean doubleSided;
        private int jointCount;
        boolean transparent;

        // A texture reference takes precedence over a color value.
        private void writeColorOrTexture(JsonWriter writer, String textureName, String texture, Vector4 color) throws IOException
        {
            // Null and empty texture names both count as no texture; with no color either, the key
            // is omitted. Example: diffuseTexture null and diffuse (1, 0, 0, 1) writes diffuse as
            // the array [1, 0, 0, 1].
            if (texture == null || texture.length() == 0) {
                if (color != null) {
                    writer.writeString(textureName);
                    writer.beginArray(4);
                    Vector4 colorClone = color == null ? null : color.clone();
                    writer.writeDouble(colorClone.x);
                    writer.writeDouble(colorClone.y);
                    writer.writeDouble(colorClone.z);
                    writer.writeDouble(colorClone.w);
                    writer.endArray();
                }
            } else {
                writeString(writer, textureName, texture);
            }
        }

        @Override
        public final void writeTo(JsonWriter jsonWriter) throws IOException
        {
            // Flags and technique go first, then a nested values object opened here, so the two
            // endObject calls close values and then the outer object.
            jsonWriter.beginObject();
            writeBoolean(jsonWriter, "doubleSided", doubleSided);
            writeInt(jsonWriter, "jointCount", jointCount);
            writeString(jsonWriter, "technique", technique);
            writeBoolean(jsonWriter, "transparent", transparent);
            jsonWriter.writeString("values");
            jsonWriter.beginObject();
            writeColorOrTexture(jsonWriter, "ambient", ambientTexture, ambient);
            writeColorOrTexture(jsonWriter, "diffuse", diffuseTexture, diffuse);
            writeColorOrTexture(jsonWriter, "emission", emissionTexture, emission);
            // Shininess is a boxed Double, so an unset value stays null and is distinct from 0.
            writeOptional(jsonWriter, "shininess", shininess);
            writeColorOrTexture(jsonWriter, "specular", specularTexture, specular);
            jsonWriter.endObject();
            jsonWriter.endObject();
        }
    }

    CommonMaterialValues materialValues;

    @Override
    protected final void onExtensionsLoaded(HashMap<String, Object> fields)
    {
        // Base extension handling runs first, then the common-materials block is read into
        // materialValues through its factory.
        super.onExtensionsLoaded(fields);
        CommonMaterialValues[] cs = new CommonMaterialValues[1];
        cs[0] = materialValues;
        ExtensibleProperty.readObject(GltfFactories.commonMaterialValues, fields, "KHR_materials_common", cs);
        materialValues = cs[0];
    }

    private String technique;

    public final void setTechnique(String value)
    {
        technique = value;
    }

    private HashMap<String, Object> values;

    public final HashMap<String, Object> getValues()
    {
        return values;
    }

    public MaterialsCommon()
    {
        values = new HashMap<String, Object>();
    }

    @Override
    public final void loadFields(HashMap<String, Object> fields)
    {
        super.loadFields(fields);
        String[] s = new String[1];
        s[0] = technique;
        ExtensibleProperty.readString(fields, "technique", s);
        technique = s[0];
        Object[] o = new Object[1];
        HashMap<String, Object> m;
        // Values is cleared and refilled only when the key holds a map, otherwise earlier entries
        // remain; copying entry by entry keeps the map returned by getValues the same object.
        if (FileExtensions.findValue(fields, "values", o) && (m = (o[0] instanceof HashMap ? (HashMap<String, Object>)o[0] : (HashMap<String, Object>)null)) != null)
        {
            values.clear();
            for (Map.Entry<String, Object> i : m.entrySet())
            {
                values.put(i.getKey(), i.getValue());
            }
        }
        loadName(fields);
    }
}
