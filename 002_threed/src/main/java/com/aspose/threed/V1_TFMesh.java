/*
 * Maps a mesh and its list of primitives to and from parsed JSON maps. read fills the existing
 * primitives list through TFIO.read using Types.PRIMITIVE. write emits the list only when it is
 * non-empty. Each primitive reads and writes its own indices, mode, attributes and material ids.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class V1_TFMesh extends TFSerializable
{
    /**
     * Created empty in the constructor and filled in place by read; getPrimitives returns this
     * live list.
     */
    private ArrayList<V1_TFPrimitive> primitives;
    
    /**
     * One part of the mesh: attribute names mapped to string ids, plus an indices id, a material
     * id and an int mode.
     */
    static class V1_TFPrimitive extends TFSerializable
    {
        private HashMap<String,String> attributes;
        
        public final HashMap<String,String> getAttributes()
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
        
        /**
         * Defaults to 4. read seeds its holder with the current value, so the default survives
         * unless TFIO.read replaces it.
         */
        private int mode = 4;
        
        public V1_TFPrimitive()
        {
            try
            {
                this.attributes = new HashMap<String,String>();
            }
            catch(Exception e)
            {
                throw new RuntimeException(e);
            }
            
        }
        
        /**
         * Writes indices, mode, attributes and material in that order, then extensions; mode is
         * written even when it still holds the default.
         */
        @Override
        public final void write(JsonWriter s) throws IOException
        {
            s.beginObject();
            writeProperty(s, "indices", this.indices);
            writeProperty(s, "mode", this.mode);
            writeProperty(s, "attributes", this.attributes);
            writeProperty(s, "material", this.material);
            writeExtensions(s);
            s.endObject();
        }
        
        @Override
        public final void read(HashMap<String, Object> javaScriptObject)
        {
            super.read(javaScriptObject);
            // The attributes map itself is passed, so the field keeps the same map instance and
            // any result of TFIO.read lands in it.
            TFIO.read(javaScriptObject, "attributes", this.attributes);
            
            String[] indicesValue = {this.indices};
            TFIO.read(javaScriptObject, "indices", indicesValue);
            this.indices = indicesValue[0];
            String[] materialValue = {this.material};
            TFIO.read(javaScriptObject, "material", materialValue);
            this.material = materialValue[0];
            int[] modeValue = {this.mode};
            TFIO.read(javaScriptObject, "mode", modeValue);
            this.mode = modeValue[0];
            
            afterRead(javaScriptObject);
        }
    }
    
    public final ArrayList<V1_TFPrimitive> getPrimitives()
    {
        return primitives;
    }
    
    public V1_TFMesh()
    {
        try
        {
            this.primitives = new ArrayList<V1_TFPrimitive>();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Reads the primitives array into the existing list using Types.PRIMITIVE, then runs
     * afterRead.
     */
    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        TFIO.read(Types.PRIMITIVE, javaScriptObject, "primitives", this.primitives);
        afterRead(javaScriptObject);
    }
    
    @Override
    public final void write(JsonWriter s) throws IOException
    {
        s.beginObject();
        // an empty primitive list is not written
        if(!this.primitives.isEmpty())
        {
            writeArray(s, "primitives", this.primitives);
        }
        writeExtensions(s);
        s.endObject();
    }
}
