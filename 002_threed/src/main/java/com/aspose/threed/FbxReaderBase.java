/*
 * Common base for FBX readers. Subclasses supply attach, readRoot, child enumeration and
 * readValue. This class maps node names to data types through an optional registry and casts
 * readValue results into typed arrays. It also keeps an attribute map that is built on first use.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;

abstract class FbxReaderBase
{
	private FbxNameMapperBase registry;
	protected HashMap<String,Object> attributes;
	public abstract  PropertyReader readRoot() throws IOException;
	public abstract  void attach(Stream s) throws IOException;

	public final FbxNameMapperBase getRegistry() {
		return registry;
	}

	public final void setRegistry(FbxNameMapperBase value) {
		registry = value;
	}
	public abstract  com.aspose.threed.Enumerator<PropertyReader> getChildren(PropertyReader reader) throws IOException;
	/**
	 * Without a registry every node is a REFERENCE, so its values are stored as boxed objects.
	 */
	public final DataType lookupType(String name) {
		if (registry == null)
			return DataType.REFERENCE;
		else
			return registry.dataTypeOf(name);
	}
	public void skipNode(PropertyReader node) throws IOException {
	}
	// Hooks for the header's end and the FileId section; the readers keep no state for them.
	void endHeader() {
	}
	void readFileId() {
	}
	protected abstract  Object readValue(DataType type) throws IOException;
	/**
	 * Each as* method only casts what readValue returns for that type; any other runtime type
	 * throws ClassCastException.
	 */
	public  final long[] asLongArray() throws IOException {
		return (long[])readValue(DataType.LONG_LONG);
	}
	public  final int[] asIntArray() throws IOException {
		return (int[])readValue(DataType.INT);
	}
	public  final float[] asFloatArray() throws IOException {
		return (float[])readValue(DataType.FLOAT);
	}
	public  final WeightList asDoubleArray() throws IOException {
		return (WeightList)readValue(DataType.DOUBLE);
	}
	public  final byte[] asByteArray() throws IOException {
		return (byte[])readValue(DataType.U_CHAR);
	}
	public  final boolean[] asBoolArray() throws IOException {
		return (boolean[])readValue(DataType.BOOL);
	}


	final void setAttribute(String name, Object value)
	{
		if (attributes == null)
		{
			attributes = new HashMap<String,Object>();
		}
		// Setting null removes the key, so the map never holds null values.
		if (value == null)
		{
			attributes.remove(name);
		}
		else
		{
			attributes.put(name, value);
		}
	}

}
