/*
 * Maps a shader entry, an int type and a uri, to and from parsed JSON maps. It also defines the
 * nested KHR_binary_glTF extension object, which holds a bufferView id. Fields are read through
 * one-element holders seeded with their current values, then afterRead runs. write emits type, uri
 * and extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V1_TFShader extends TFSerializable
{
    /**
     * Carries a single bufferView id, set through a setter with no matching getter; read and write
     * handle just that field plus extensions.
     */
    static class V1_TFKHR_binary_glTF extends TFSerializable
    {
        private String bufferView;
        
        public final void setBufferView(String value)
        {
            bufferView = value;
        }
        
        @Override
        public final void write(JsonWriter s) throws IOException
        {
            s.beginObject();
            writeProperty(s, "bufferView", this.bufferView);
            writeExtensions(s);
            s.endObject();
        }
        
        @Override
        public final void read(HashMap<String, Object> javaScriptObject)
        {
            super.read(javaScriptObject);
            String[] bufferViewValue = {this.bufferView};
            TFIO.read(javaScriptObject, "bufferView", bufferViewValue);
            this.bufferView = bufferViewValue[0];
            afterRead(javaScriptObject);
        }
    }
    
    /**
     * Defaults to 0 and is written as is, even when never set.
     */
    private int type;
    
    public final void setType(int value)
    {
        type = value;
    }
    
    
    private String uri;
    
    
    public final String getUri()
    {
        return uri;
    }
    
    public final void setUri(String value)
    {
        uri = value;
    }
    
    
    @Override
    public final void write(JsonWriter s) throws IOException
    {
        s.beginObject();
        writeProperty(s, "type", this.type);
        writeProperty(s, "uri", this.uri);
        writeExtensions(s);
        s.endObject();
    }
    
    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        int[] typeValue = {this.type};
        TFIO.read(javaScriptObject, "type", typeValue);
        this.type = typeValue[0];
        String[] uriValue = {this.uri};
        TFIO.read(javaScriptObject, "uri", uriValue);
        this.uri = uriValue[0];
        afterRead(javaScriptObject);
    }
}
