/*
 * Writes a NameListSource's names as a shading modifier block in a U3D export. The block goes into
 * a buffered chunk that try-with-resources closes after writing. It holds the object's name, the
 * map id, a flag and the name list, and this layout is what ShadingModifierDecoder reads back.
 */
package com.aspose.threed;

/**
 * Shading modified as custom property
 */
final class ShadingModifierEncoder implements ValueWriter
{

	@Override
	public final void write(U3dExporter exporter, Object object, int mapId) throws Exception // ValueWriter implementation
	{
		NameListSource material = (object instanceof NameListSource) ? (NameListSource)((object instanceof NameListSource) ? object : null) : null;
		if (material == null)
		{
			throw new IllegalStateException("Cannot encode non-shadable object");
		}
		try(BufferedChunk chunk = new BufferedChunk(-187, exporter))
		{
			U3dBinaryWriter writer = chunk.encoder;
			String name;
			{
				// The name comes from SceneObject first, then U3dResource. Any other type is
				// rejected.
				SceneObject objectMaterial = (object instanceof SceneObject) ? (SceneObject)((object instanceof SceneObject) ? object : null) : null;
				if (objectMaterial != null)
				{
					name = objectMaterial.name;
				}
				else {
					{
						U3dResource record = (object instanceof U3dResource) ? (U3dResource)((object instanceof U3dResource) ? object : null) : null;
						if (record != null)
						{
							name = record.name;
						}
						else
						{
							throw new UnsupportedOperationException("Not supported object on ShadingModifierEncoder");
						}
					}
				}
			}
			writer.writeString(name);
			writer.writeInt32(mapId);
			// The flag is 1 only for U3dClodMesh or SkinnedMesh instances.
			boolean hasUV = (object instanceof U3dClodMesh) || (object instanceof SkinnedMesh);
			writer.writeUInt32(hasUV ? 1 : 0);
			// An empty list writes a count of 0 and no entries.
			if (material.getNames().isEmpty())
			{
				writer.writeUInt32(0);
			}
			else
			{
				writer.writeUInt32(material.getNames().size());
				for (String n : material.getNames())
				{
					// Each name is written as its own group with a count of 1, which matches the
					// decoder's per-group string count.
					writer.writeUInt32(1);
					writer.writeString(n);
				}
			}
		}

	}
}
