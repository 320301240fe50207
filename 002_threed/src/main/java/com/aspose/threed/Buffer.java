/*
 * Represents a glTF buffer. Its byteLength and uri come from JSON in loadFields and go back out in
 * writeTo, along with the name and extensions, while loadData fetches the bytes into data.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class Buffer extends GltfObject {
	/**
	 The length of the buffer in bytes.
	*/
	private int __byteLength;

	public final int getByteLength()
	{
		return __byteLength;
	}

	public final void setByteLength(int value)
	{
		__byteLength = value;
	}
	/**
	 The uri of the buffer.
	*/
	private String uri;

	public final String getUri()
	{
		return uri;
	}

	public final void setUri(String value)
	{
		uri = value;
	}

	/** 
	 Whether the buffer data has been loaded.
	*/
	boolean dataLoaded = false;

	/** 
	 Data loaded for this buffer.
	*/
	byte[] data;

	/**
	 * uri and data go to GltfBitReader.loadBuffer in one-element arrays, so it can replace both.
	 * The current dataLoaded is passed as well, and the call's return becomes the new dataLoaded.
	 */
	public final void loadData(Gltf2Document importer) throws IOException
	{
		String[] u=new String[1];
		byte[][] d=new byte[1][];
		u[0]=uri;
		d[0]=data;
		dataLoaded = GltfBitReader.loadBuffer(importer.getLoadOptions(), u, dataLoaded, d);
		uri=u[0];
		data=d[0];
	}


	@Override
	public final void writeTo(JsonWriter writer) throws java.io.IOException
	{
		writer.beginObject();
 writeString(writer, "uri", uri);
 writeInt(writer, "byteLength", __byteLength);
 writeString(writer, "name", getName());
		this.writeExtensions(writer);
		writer.endObject();
	}

	@Override
	public final void loadFields(HashMap<String, Object> j)
	{
		int[] byteLength = new int[1];
		String[] uriValue = new String[1];
		super.loadFields(j);
		byteLength[0] = __byteLength;
		ExtensibleProperty.readInt(j, "byteLength", byteLength);
		__byteLength = byteLength[0];
		uriValue[0] = uri;
		ExtensibleProperty.readString(j, "uri", uriValue);
		uri = uriValue[0];
 
 loadName(j);
	}

}
