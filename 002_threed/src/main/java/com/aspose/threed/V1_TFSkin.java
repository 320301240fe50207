/*
 * Maps a skin to and from parsed JSON maps: joint names, a bind shape matrix and an
 * inverseBindMatrices id. read fills the matrix and the joint list in their existing instances and
 * replaces the id through a holder. write emits the matrix through writeArray.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class V1_TFSkin extends TFSerializable
{
    /**
     * The initializer's value is replaced at once by the identity matrix set in the constructor.
     */
    private Matrix4 bindShapeMatrix = new Matrix4();
    
    
    private String inverseBindMatrices;
    
    
    private ArrayList<String> jointNames;
    
    
    @Override
    public final void write(JsonWriter s) throws IOException
    {        
        s.beginObject();
        writeArray(s, "jointNames", this.jointNames);
        writeArray(s, "bindShapeMatrix", this.bindShapeMatrix);
        writeProperty(s, "inverseBindMatrices", this.inverseBindMatrices);
        writeExtensions(s);
        s.endObject();
    }
    
    public V1_TFSkin()
    {
        try
        {
            this.bindShapeMatrix = new Matrix4(1,0,0,0,0,1,0,0,0,0,1,0,0,0,0,1);
            this.jointNames = new ArrayList<String>();
        }
        catch(Exception e)
        {
            throw new RuntimeException(e);
        }

    }

    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        // The matrix itself is passed rather than a holder, so the field keeps its instance and
        // TFIO.read can only change its contents.
        TFIO.read(javaScriptObject, "bindShapeMatrix", this.bindShapeMatrix);
        String[] inverseBindMatricesValue = {this.inverseBindMatrices};
        TFIO.read(javaScriptObject, "inverseBindMatrices", inverseBindMatricesValue);
        this.inverseBindMatrices = inverseBindMatricesValue[0];
        TFIO.read(javaScriptObject, "jointNames", this.jointNames);
        afterRead(javaScriptObject);
    }
}
