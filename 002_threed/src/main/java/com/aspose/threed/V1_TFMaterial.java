/*
 * Maps a material to and from parsed JSON maps and a JsonWriter. read copies the technique and the
 * raw "values" map. readExtensions puts the KHR_materials_common extension into a nested object,
 * which splits each lighting entry into a color and a texture name. On write, the nested object
 * emits one of the two for each entry: the texture name if one is set, otherwise the color.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

class V1_TFMaterial extends TFSerializable
{
    /**
     * Runs the base extension handling first, then reads KHR_materials_common into
     * materials_common through a one-element holder seeded with the current object, so whatever
     * TFIO.read leaves in the holder becomes the field.
     */
    @Override
    protected final void readExtensions(HashMap<String,  Object> values)
    {
        super.readExtensions(values);
        V1_KHR_materials_common[] materialsCommon = new V1_KHR_materials_common[] {this.materials_common};
        TFIO.read(Types.MATERIALS_COMMON, values, "KHR_materials_common", materialsCommon);
        this.materials_common = materialsCommon[0];
    }
    
    
    /**
     * Only values, technique and whatever writeExtensions emits are written, in that order;
     * materials_common is not written directly here.
     */
    @Override
    public final void write(JsonWriter s) throws IOException
    {
        s.beginObject();
        writeProperty(s, "values", (Map) this.values);
        writeProperty(s, "technique", this.technique);
        writeExtensions(s);
        s.endObject();
    }
    
    /**
     * Holds the extension's lighting parameters: four color and texture pairs that share one JSON
     * key each (ambient, diffuse, emission, specular), plus shininess, technique and three flags.
     */
    static class V1_KHR_materials_common extends TFSerializable
    {
        String ambientTex;
        
        /**
         * Colors and shininess stay null until read or set; for each pair, a null color with no
         * texture name means the key is left out of the written "values" object.
         */
        Vector4 ambient = null;
        
        String diffuseTex;
        
        Vector4 diffuse = null;
        
        String emissionTex;
        
        Vector4 emission = null;
        
        Double shininess;
        
        Vector4 specular = null;
        
        String specularTex;
        
        String technique;
        
        /**
         * doubleSided, jointCount and transparent start as false, 0 and false, and read seeds its
         * holders with these current values.
         */
        boolean doubleSided;
        
        int jointCount;
        
        boolean transparent;
        
        @Override
        public final void read(HashMap<String, Object> javaScriptObject)
        {
            super.read(javaScriptObject);
            // TFIO.read fills single-element holders in place
            String[] techniqueValue = {this.technique};
            TFIO.read(javaScriptObject, "technique", techniqueValue);
            this.technique = techniqueValue[0];
            boolean[] doubleSidedValue = {this.doubleSided};
            TFIO.read(javaScriptObject, "doubleSided", doubleSidedValue);
            this.doubleSided = doubleSidedValue[0];
            int[] jointCountValue = {this.jointCount};
            TFIO.read(javaScriptObject, "jointCount", jointCountValue);
            this.jointCount = jointCountValue[0];
            boolean[] transparentValue = {this.transparent};
            TFIO.read(javaScriptObject, "transparent", transparentValue);
            this.transparent = transparentValue[0];
            
            // Only a "values" entry that is a HashMap is read; a missing entry or any other type
            // leaves every color, texture name and shininess field unchanged.
            Object[] values = new Object[1];
            if (AsposeUtils.tryGetValue(javaScriptObject, "values", values))
            {
                HashMap<String,Object> jsValues = values[0] instanceof HashMap<?,?> ? (HashMap<String,Object>)values[0] : null;
                if (jsValues != null)
                {
                    // Each color holder is seeded with a clone of the current value rather than
                    // the field itself; a null color seeds null.
                    Vector4[] ambientValue = {this.ambient == null ? null : this.ambient.clone()};
                    TFIO.read(jsValues, "ambient", ambientValue);
                    this.ambient = ambientValue[0];
                    Vector4[] diffuseValue = {this.diffuse == null ? null : this.diffuse.clone()};
                    TFIO.read(jsValues,"diffuse", diffuseValue);
                    this.diffuse = diffuseValue[0];
                    Vector4[] emissionValue = {this.emission == null ? null : this.emission.clone()};
                    TFIO.read(jsValues,"emission", emissionValue);
                    this.emission = emissionValue[0];
                    Vector4[] specularValue = {this.specular == null ? null : this.specular.clone()};
                    TFIO.read(jsValues,"specular", specularValue);
                    this.specular = specularValue[0];
                    Double[] shininessValue = {this.shininess};
                    TFIO.read(jsValues,"shininess", shininessValue);
                    this.shininess = shininessValue[0];
                    
                    // The same keys are read a second time into String holders, because a key such
                    // as "ambient" may hold a texture name instead of a four-number color; each
                    // pass stores whatever TFIO.read gives back for its holder type.
                    String[] ambientTexValue = {this.ambientTex};
                    TFIO.read(jsValues,"ambient", ambientTexValue);
                    this.ambientTex = ambientTexValue[0];
                    String[] diffuseTexValue = {this.diffuseTex};
                    TFIO.read(jsValues,"diffuse", diffuseTexValue);
                    this.diffuseTex = diffuseTexValue[0];
                    String[] emissionTexValue = {this.emissionTex};
                    TFIO.read(jsValues,"emission", emissionTexValue);
                    this.emissionTex = emissionTexValue[0];
                    String[] specularTexValue = {this.specularTex};
                    TFIO.read(jsValues,"specular", specularTexValue);
                    this.specularTex = specularTexValue[0];
                }
            }
        }
        
        /**
         * Writes the flags and technique, then a nested "values" object in the order ambient,
         * diffuse, emission, shininess, specular. The nested object is always written, even when
         * all its entries are left out.
         */
        @Override
        public final void write(JsonWriter s) throws IOException
        {
            s.beginObject();
            writeProperty(s, "doubleSided", this.doubleSided);
            writeProperty(s, "jointCount", this.jointCount);
            writeProperty(s, "technique", this.technique);
            writeProperty(s, "transparent", this.transparent);
            
            {
                s.writePropertyName("values");
                s.beginObject();
                
                this.writeTextureOrColor(s, "ambient", this.ambientTex, this.ambient);
                
                this.writeTextureOrColor(s, "diffuse", this.diffuseTex, this.diffuse);
                
                this.writeTextureOrColor(s, "emission", this.emissionTex, this.emission);
                
                {
                    writeProperty(s, "shininess", this.shininess);
                }
                
                this.writeTextureOrColor(s, "specular", this.specularTex, this.specular );
                
                s.endObject();
            }
            s.endObject();
        }
        
        /**
         * Writes name as a string when tex is non-null and non-empty, otherwise as a four-element
         * array x, y, z, w when c is non-null, otherwise writes nothing. For example, tex "" with
         * c (1, 0.5, 0, 1) writes name: [1, 0.5, 0, 1], while tex "t0" writes name: "t0" whatever
         * c holds.
         */
        private void writeTextureOrColor(JsonWriter s, String name, String tex, Vector4 c) throws IOException
        {
            if(tex != null && tex.length() != 0)
            {
                writeProperty(s, name, tex);
            }
            else if (c != null)
            {
                s.writePropertyName(name);
                s.beginArray(4);
                {
                    
                    s.writeValue(c.x);
                    s.writeValue(c.y);
                    s.writeValue(c.z);
                    s.writeValue(c.w);
                }
                s.endArray();
            }
        }
    }
    
    /**
     * Raw material parameters keyed by name. read replaces its contents, and getValues returns
     * this same map, so callers edit it in place.
     */
    private HashMap<String,Object> values;
    
    private String technique;
    
    /**
     * Set by readExtensions; stays null until a KHR_materials_common extension is read or
     * assigned.
     */
    V1_KHR_materials_common materials_common;
    
    /**
     * Starts with an empty values map; any exception thrown while creating it is rethrown
     * unchecked.
     */
    public V1_TFMaterial()
    {
        try
        {
            this.values = new HashMap<String,Object>();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    public final void setTechnique(String value)
    {
        technique = value;
    }
    
    public final HashMap<String, Object> getValues()
    {
        return values;
    }
    
    /**
     * Reads technique, then replaces values with a shallow copy of the input "values" map: the map
     * is cleared first, and each entry's object is stored as is, shared with the parsed input. If
     * the key is missing or is not a HashMap, the previous contents stay. afterRead runs last.
     */
    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        String[] techniqueValue = {this.technique};
        TFIO.read(javaScriptObject, "technique", techniqueValue);
        this.technique = techniqueValue[0];
        Object[] values = new Object[1];
        if (AsposeUtils.tryGetValue(javaScriptObject, "values", values))
        {
            HashMap<String,Object> jsValues = values[0] instanceof HashMap<?,?> ? (HashMap<String,Object>)values[0] : null;
            if (jsValues != null)
            {
                this.values.clear();
                
                for (java.util.Map.Entry<String, Object> kv : jsValues.entrySet())
                {
                    this.values.put( kv.getKey(), kv.getValue());
                }
            }
        }
        afterRead(javaScriptObject);
    }
}
