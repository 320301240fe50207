/*
 * Reads a shading modifier block's name list into a NameListSource passed through convert and
 * returns that input. Any other input is returned without reading the block.
 */
package com.aspose.threed;

/**
 * Shading modified as custom property
 */
final class ShadingModifierDecoder implements U3dBlockReader, U3dChainBlockReader
{

	@Override
	public final void load(U3dLoadContext context, PropertyGroup group)
	{
		// A null input makes convert return before opening a reader, so this reads nothing from
		// the group.
		this.convert(context, group, null);
	}

	@Override
	public final Object convert(U3dLoadContext context, PropertyGroup propertyGroup, Object input)
	{
		NameListSource material = (input instanceof NameListSource) ? (NameListSource)((input instanceof NameListSource) ? input : null) : null;
		if (material == null)
		{
			return input;
		}

		U3dBinaryReader reader = context.header.openReader(propertyGroup);
		// Skips the name, map id and flag that are written ahead of the counts.
		reader.readString();
		reader.readInt();
		reader.readInt();
		int names = reader.readInt();
		// counts are read as unsigned 32-bit values
		for (int j = 0; j < (0xffffffffL & names); j++)
		{
			// Each outer entry has its own string count, and all strings are appended to one flat
			// list.
			int effStages = reader.readInt();
			for (int i = 0; i < (0xffffffffL & effStages); i++)
			{
				String name = reader.readString();
				material.getNames().add(name);
			}
		}
		return input;
	}
}
