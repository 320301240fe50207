/*
 * Maps ProceduralTexture objects to and from FBX. createObject names the new texture after the
 * parameter. readProperties consumes the ProceduralTexture marker property and passes any other
 * property to the base class. writeProperties emits that marker with the value 100, then the
 * object's common properties through the export context.
 */
package com.aspose.threed;

import java.io.IOException;

final class ProceduralTextureSerializer extends ObjectSerializer
{
	public ProceduralTextureSerializer()
	{
		super(ProceduralTexture.class, "ProceduralTexture");
	}

	@Override
	public final A3DObject createObject(Scene scene, TypeKey key, String parameter)
	{
		return new ProceduralTexture(parameter);
	}

	@Override
	public final boolean readProperties(FbxSceneReader context, A3DObject obj, PropertyReader reader) throws IOException
	{
		if ("ProceduralTexture".equals(reader.getName()))
		{
			// The marker is accepted and reported as handled, but its value is not stored.
			return true;
		}
		return super.readProperties(context, obj, reader);
	}

	@Override
	protected final void writeProperties(ExportContext context, A3DObject obj, FbxWriter writer) throws IOException
	{
		ProceduralTexture texture = (ProceduralTexture)obj;
		writer.writeProperty("ProceduralTexture", 100);
		context.writeProperties(writer, texture);
	}
}
