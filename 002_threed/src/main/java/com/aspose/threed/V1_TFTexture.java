/*
 * Holds a texture's target, formats, pixel type, sampler name and source name, and converts them
 * to and from JSON. read fills the fields from a parsed HashMap, and write emits them in a fixed
 * order. The integer fields start from literal defaults, and their setters store fixed GLConst
 * values, so other values for those fields arrive only through read.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V1_TFTexture extends TFObject {
    private int format = 6408;
    private int internalFormat = 6408;
    /**
     * sampler and source have no default and start as null.
     */
    private String sampler;
    private String source;
    private int target = 3553;
    private int type = 5121;
    // The following setters ignore their argument and store the fixed value
    public final void setFormat(int value)
    {
        format = GLConst.RGBA;
    }
    public final void setInternalFormat(int value)
    {
        internalFormat = GLConst.RGBA;
    }
    public final String getSampler()
    {
        return sampler;
    }
    public final void setSampler(String value)
    {
        sampler = value;
    }
    public final String getSource()
    {
        return source;
    }
    public final void setSource(String value)
    {
        source = value;
    }
    public final void setTarget(int value)
    {
        target = GLConst.TEXTURE_2D;
    }
    public final void setType(int value)
    {
        type = GLConst.UNSIGNED_BYTE;
    }
	@Override
	public final void write( JsonWriter w ) throws IOException {
		w.beginObject();
		this.writeProperty( w,"target", this.target);
		this.writeProperty( w,"internalFormat", this.internalFormat);
		this.writeProperty( w,"format", this.format);
		this.writeProperty( w,"source", this.source);
		this.writeProperty( w,"type", this.type);
		this.writeProperty( w,"sampler", this.sampler);
		this.writeExtras( w );
		w.endObject();
	}
    @Override
    public final void read(HashMap<String, Object> jo )
    {
	    super.read(jo);
	    // Each field is read through a one-element holder seeded with its current value, then
	    // copied back. On a fresh object, the literal defaults are therefore what
	    // TFIO.readProperty is handed.
	    int[] refvar_format = new int[] { format };
	    TFIO.readProperty( jo,"format", refvar_format);
	    this.format = refvar_format[0];
	    int[] refvar_internalFormat = new int[] { internalFormat };
	    TFIO.readProperty( jo,"internalFormat", refvar_internalFormat);
	    this.internalFormat = refvar_internalFormat[0];
	    String[] refvar_sampler = new String[] { sampler };
	    TFIO.readProperty( jo,"sampler", refvar_sampler);
	    this.sampler = refvar_sampler[0];
	    String[] refvar_source = new String[] { source };
	    TFIO.readProperty( jo,"source", refvar_source);
	    this.source = refvar_source[0];
	    int[] refvar_target = new int[] { target };
	    TFIO.readProperty( jo,"target", refvar_target);
	    this.target = refvar_target[0];
	    int[] refvar_type = new int[] { type };
	    TFIO.readProperty( jo,"type", refvar_type);
	    this.type = refvar_type[0];
	    this.readExtras(jo);
}
}
