/*
 * Maps a scene, a list of node ids, to and from parsed JSON maps. read fills the existing list in
 * place, and write always emits it, followed by extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class V1_TFScene extends TFSerializable
{
    /**
     * Created empty by the constructor; getNodes returns this live list.
     */
    private ArrayList<String> nodes;
    
    public V1_TFScene()
    {
        try
        {
            this.nodes = new ArrayList<String>();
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
        writeArray(s, "nodes", this.nodes);
        writeExtensions(s);
        s.endObject();
    }
    
    public final ArrayList<String> getNodes()
    {
        return nodes;
    }
    
    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        TFIO.read(javaScriptObject, "nodes", this.nodes);
        afterRead(javaScriptObject);
    }
}
