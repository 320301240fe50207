package com.aspose.threed;

import java.io.IOException;
import java.util.HashMap;

class V2_TFAsset extends TFObject2 {
	private String copyright;
	private String generator;
	private String minVersion;
	private String version;

	///
	/// Sets the tool or software that generated the file.
	///

	public final void setGenerator(String value)
	{
		this.generator = value;
	}

	///
	/// Sets the glTF version that the asset targets.
	///

	public final void setVersion(String value)
	{
		this.version = value;
	}

	@Override
	public final void deserialize(HashMap<String, Object> m) {
		super.deserialize(m);

		{
			String[] copyrightHolder = new String[]{this.copyright};
			TFIO.read(m, "copyright", copyrightHolder);
			this.copyright = copyrightHolder[0];
		}

		{
			String[] generatorHolder = new String[]{this.generator};
			TFIO.read(m, "generator", generatorHolder);
			this.generator = generatorHolder[0];
		}

		{
			String[] minVersionHolder = new String[]{this.minVersion};
			TFIO.read(m, "minVersion", minVersionHolder);
			this.minVersion = minVersionHolder[0];
		}

		{
			String[] versionHolder = new String[]{this.version};
			TFIO.read(m, "version", versionHolder);
			this.version = versionHolder[0];
		}

		deserializeExtras(m);
	}

	@Override
	public final void serialize(JsonWriter w) throws IOException {
		w.beginObject();

		writeProperty(w, "copyright", this.copyright);
		writeProperty(w, "generator", this.generator);
		writeProperty(w, "version", this.version);

		// minVersion is written after version, and extras close the object; unlike buffers and
		// accessors, no name is written.
		writeProperty(w, "minVersion", this.minVersion);
		serializeExtras(w);

		w.endObject();
	}

}
