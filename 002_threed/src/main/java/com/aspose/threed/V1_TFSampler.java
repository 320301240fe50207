/*
 * Maps texture sampler settings to and from parsed JSON maps: two filter codes and two wrap codes,
 * stored as ints. Each field starts with a fixed default. read seeds each one-element holder with
 * the field, so the value is kept whenever TFIO.read leaves the holder as is. write always emits
 * all four fields.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V1_TFSampler extends TFSerializable
{
    /**
     * The defaults are plain numbers and are written even when unchanged.
     */
    private int magFilter = 9729;
    
    
    private int minFilter = 9986;
    
    
    private int wrapS = 10497;
    
    
    private int wrapT = 10497;
    
    
    public final int getMagFilter()
    {
        return magFilter;
    }
    
    public final void setMagFilter(int value)
    {
        magFilter = value;
    }
    
    
    public final int getMinFilter()
    {
        return minFilter;
    }
    
    public final void setMinFilter(int value)
    {
        minFilter = value;
    }
    
    
    public final int getWrapS()
    {
        return wrapS;
    }
    
    public final void setWrapS(int value)
    {
        wrapS = value;
    }
    
    
    public final int getWrapT()
    {
        return wrapT;
    }
    
    public final void setWrapT(int value)
    {
        wrapT = value;
    }
    
    
    /**
     * Key order is minFilter, magFilter, wrapT, wrapS, then extensions, which differs from the
     * order of the fields.
     */
    @Override
    public final void write(JsonWriter s) throws IOException
    {
        s.beginObject();
        writeProperty(s, "minFilter" , this.minFilter);
        writeProperty(s, "magFilter" , this.magFilter);
        writeProperty(s, "wrapT" , this.wrapT);
        writeProperty(s, "wrapS" , this.wrapS);
        writeExtensions(s);
        s.endObject();
    }

    /**
     * Reads magFilter, minFilter, wrapS and wrapT in turn, then runs afterRead.
     */
    @Override
    public final void read(HashMap<String, Object> javaScriptObject)
    {
        super.read(javaScriptObject);
        int[] magFilterValue = {this.magFilter};
        TFIO.read(javaScriptObject, "magFilter", magFilterValue);
        this.magFilter = magFilterValue[0];
        int[] minFilterValue = {this.minFilter};
        TFIO.read(javaScriptObject, "minFilter", minFilterValue);
        this.minFilter = minFilterValue[0];
        int[] wrapSValue = {this.wrapS};
        TFIO.read(javaScriptObject, "wrapS", wrapSValue);
        this.wrapS = wrapSValue[0];
        int[] wrapTValue = {this.wrapT};
        TFIO.read(javaScriptObject, "wrapT", wrapTValue);
        this.wrapT = wrapTValue[0];
        afterRead(javaScriptObject);
    }
}
