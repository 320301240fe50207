package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class Asset extends GltfObject
{
	/** 
	 A copyright message.
	*/
	private String copyright;

	/** 
	 Tool that generated this glTF model.
	*/
	private String generator;

	/** 
	 The minimum glTF version of this asset.
	*/
	private String minVersion;

	/** 
	 The glTF version of this asset.
	*/
	private String version;

	public final void setGenerator(String value) {
		generator = value;
	}

	public final void setVersion(String value) {
		version = value;
	}

	@Override
	public final void loadFields(HashMap<String, Object> j)
	{
		String[] copyrightValue = new String[1];
		String[] generatorValue = new String[1];
		String[] minVersionValue = new String[1];
		String[] versionValue = new String[1];
		super.loadFields(j);
		copyrightValue[0] = copyright;
		ExtensibleProperty.readString(j, "copyright", copyrightValue);
		copyright = copyrightValue[0];
		generatorValue[0] = generator;
		ExtensibleProperty.readString(j, "generator", generatorValue);
		generator = generatorValue[0];
		minVersionValue[0] = minVersion;
		ExtensibleProperty.readString(j, "minVersion", minVersionValue);
		minVersion = minVersionValue[0];
		versionValue[0] = version;
		ExtensibleProperty.readString(j, "version", versionValue);
		version = versionValue[0];
 
 loadName(j);
	}

	@Override
	public final void writeTo(JsonWriter writer) throws java.io.IOException
	{
		// No name is written for the asset. version is written before minVersion.
		writer.beginObject();
 writeString(writer, "copyright", copyright);
 writeString(writer, "generator", generator);
 writeString(writer, "version", version);
 writeString(writer, "minVersion", minVersion);
		this.writeExtensions(writer);
		writer.endObject();
	}
}
