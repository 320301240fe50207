/*
 * Holds a glTF program entry: its vertex and fragment shader references and its attribute names.
 * loadFields fills them from a parsed JSON map, and writeTo emits vertexShader, fragmentShader,
 * attributes, then extensions.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

class GltfProgram extends GltfExtension
{
	private ArrayList<String> attributes;
	private String fragmentShader;
	private String vertexShader;

	@Override
	public final void writeTo(JsonWriter writer) throws IOException
	{
		writer.beginObject();
		writeString(writer, "vertexShader", this.vertexShader);
		writeString(writer, "fragmentShader", this.fragmentShader);
		writeList(writer, "attributes", this.attributes);
		writeExtensions(writer);
		writer.endObject();
	}

	/**
	 * attributes starts as an empty list that is never replaced, so loadFields and writeTo always
	 * work on this same list.
	 */
	public GltfProgram()
	{
		attributes = new ArrayList<String>();
	}

	public final ArrayList<String> getAttributes()
	{
		return this.attributes;
	}

	public final String getFragmentShader()
	{
		return this.fragmentShader;
	}

	public final void setFragmentShader(String value)
	{
		this.fragmentShader = value;
	}

	public final String getVertexShader()
	{
		return this.vertexShader;
	}

	public final void setVertexShader(String value)
	{
		this.vertexShader = value;
	}

	/**
	 * The shader names go through one-element slots seeded with their current values; base fields
	 * load first and loadName last.
	 */
	@Override
	public final void loadFields(HashMap<String, Object> jo)
	{
		String[] fragmentShaderRef = new String[1];
		fragmentShaderRef[0] = this.fragmentShader;
		String[] vertexShaderRef = new String[1];
		vertexShaderRef[0] = this.vertexShader;
		super.loadFields(jo);
		ExtensibleProperty.readStringList(jo, "attributes", this.attributes);
		ExtensibleProperty.readString(jo, "fragmentShader", fragmentShaderRef);
		this.fragmentShader = fragmentShaderRef[0];
		ExtensibleProperty.readString(jo, "vertexShader", vertexShaderRef);
		this.vertexShader = vertexShaderRef[0];
		this.loadName(jo);
	}
}
