/*
 * Describes a glTF buffer by its byte length and uri, and holds its loaded bytes in data. load
 * hands the uri, the initialized flag and data to DataConverter.loadBufferData, then stores the
 * returned flag and whatever uri and data the holders contain afterwards.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V2_TFBuffer extends TFObject2 {
	private int byteLength;

	///
	/// The uri of the buffer.
	///

	private String uri;

	/**
	 * Filled by load; it is package-private, so other classes in the package read the bytes
	 * directly.
	 */
	byte[] data;
	/**
	 * Passed to loadBufferData and replaced with its return value.
	 */
	boolean initialized = false;

	public final void load(V2_TFGlTF tf) throws IOException
	{
		// The uri and data go in through one-element arrays, and both fields are overwritten with
		// the array contents after the call.
		String[] uriHolder = new String[]{this.uri};
		byte[][] dataHolder = new byte[][]{this.data};
		this.initialized = DataConverter.loadBufferData(tf.getLoadContext(), uriHolder, this.initialized, dataHolder);
		this.uri = uriHolder[0];
		this.data = dataHolder[0];
	}

	/**
	* Gets or sets the length of corresponding data in bytes.
	*/

	public final int getByteLength()
	{
		return byteLength;
	}
	public final void setByteLength(int value)
	{
		byteLength = value;
	}

	/**
	* Gets or sets the uri of the buffer.
	*/

	public final String getUri()
	{
		return uri;
	}
	public final void setUri(String value)
	{
		uri = value;
	}

	@Override
	public final void deserialize(HashMap<String, Object> m) {
		super.deserialize(m);

		{
			int[] byteLengthHolder = new int[]{this.byteLength};
			TFIO.read(m, "byteLength", byteLengthHolder);
			this.byteLength = byteLengthHolder[0];
		}
		{
			String[] uriHolder = new String[]{this.uri};
			TFIO.read(m, "uri", uriHolder);
			this.uri = uriHolder[0];
		}

		deserializeExtras(m);
	}

	@Override
	public final void serialize(JsonWriter w) throws IOException {
		w.beginObject();

		writeProperty(w, "uri", uri);

		// byteLength is written after uri, followed by the name and extras.
		writeProperty(w, "byteLength", byteLength);
		writeProperty(w, "name", getName());
		serializeExtras(w);

		w.endObject();
	}


}
