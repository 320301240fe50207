/*
 * Maps a shader program to and from parsed JSON maps: vertex and fragment shader ids plus a list
 * of attribute names. read fills the attribute list in place and replaces the shader ids through
 * holders seeded with their current values, then runs afterRead. write emits vertexShader,
 * fragmentShader and attributes, then extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class V1_TFProgram extends TFSerializable
{
    /**
     * Created empty by the constructor and filled in place by read; getAttributes returns this
     * live list.
     */
    private ArrayList<String> attributes;
    
    
    
    private String fragmentShader;
    
    
    private String vertexShader;
    
    
    public V1_TFProgram()
    {
        try
        {
            this.attributes = new ArrayList<String>();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }
        
    }
    
    @Override
    public final void write(JsonWriter s) throws IOException
    {
        s.beginObject();
        writeProperty(s, "vertexShader", this.vertexShader);
        writeProperty(s, "fragmentShader", this.fragmentShader);
        writeArray(s, "attributes", this.attributes);
        writeExtensions(s);
        s.endObject();
    }
    
    
    public final ArrayList<String> getAttributes()
    {
        return attributes;
    }
    
    
    public final String getFragmentShader()
    {
        return fragmentShader;
    }
    
    public final void setFragmentShader(String value)
    {
        fragmentShader = value;
    }
    
    
    public final String getVertexShader()
    {
        return vertexShader;
    }
    
    public final void setVertexShader(String value)
    {
        vertexShader = value;
    }
    
    /**
     * Each shader id keeps its previous value if TFIO.read leaves its holder untouched.
     */
    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        
        TFIO.read(javaScriptObject, "attributes", this.attributes);
        String[] fragmentShaderValue = {this.fragmentShader};
        TFIO.read(javaScriptObject, "fragmentShader", fragmentShaderValue);
        this.fragmentShader = fragmentShaderValue[0];
        String[] vertexShaderValue = {this.vertexShader};
        TFIO.read(javaScriptObject, "vertexShader", vertexShaderValue);
        this.vertexShader = vertexShaderValue[0];
        afterRead(javaScriptObject);
    }
}
