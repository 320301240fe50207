/*
 * Reads and writes the FBX properties of a character node. These are three boolean flags, five
 * standalone offset blocks stored under fixed numeric ids, and eleven group blocks whose LINK
 * entries each carry one bone's offsets. Writing emits fixed Type, MultiLayer and Version values,
 * then the flagged properties and flags, then the five offset blocks, then the groups. Reading
 * maps each recognised name back onto the node, accepts and drops Type, MultiLayer, Version and
 * PropertiesView, and hands any other name to the base serializer. Each offset set travels as
 * twelve scalars: X, Y and Z for four vectors.
 */
package com.aspose.threed;

import java.io.IOException;

final class CharacterSerializer extends ObjectSerializer
{
	public CharacterSerializer()
	{
		super(CharacterNode.class, "Constraint", "Character");
		infos.add(new TypeKey("Character", ""));
	}

	@Override
	public final A3DObject createObject(Scene scene, TypeKey typeId, String name)
	{
		return new CharacterNode(name);
	}


	/**
	 * Opens a named block and writes one LINK entry for each bone in the group that has an offset.
	 * Bones without an offset are skipped, so a group with no offsets still produces an empty
	 * block.
	 */
	private void writeLinks(FbxWriter writer, CharacterNode character, HumanoidBoneType flags, String blockName)
		throws IOException
	{
		writer.beginNode(blockName);
		writer.beginBlock();
		for (int type : CharacterNode.boneIds(flags))
		{
			Vector4Quad offset = character.getOffset(type);
			if (offset != null)
			{
				writeOffsets(writer, offset, "LINK", CharacterNode.linkName(type));
			}
		}

		writer.endBlock();
		writer.endProperty();
	}

	/**
	 * An absent offset still produces an empty named block, so each of the five fixed sections
	 * appears in the output whether or not it is set.
	 */
	private void writeOptionalOffset(FbxWriter writer, String name, Vector4Quad offset)
		throws IOException
	{
		if (offset != null)
		{
			writeOffsetBlock(writer, offset, name);
		}
		else
		{
			writer.beginNode(name);
			writer.beginBlock();
			writer.endBlock();
			writer.endProperty();
		}
	}
	/**
	 * Only x, y and z of the four vectors are written and w is dropped, so a round trip leaves w
	 * at its value in a new Vector4. A non-null tail becomes the node's value; for LINK entries it
	 * is the link name that readLinks later parses.
	 */
	private static void writeOffsets(FbxWriter writer, Vector4Quad offset, String name, String tail)
		throws IOException
	{
		writer.beginNode(name);
		if (tail != null)
		{
			writer.writeString(tail);
		}

		writer.beginBlock();

		Vector4 firstOffset = offset.getFirst();
		Vector4 secondOffset = offset.getSecond();
		Vector4 thirdOffset = offset.getThird();
		Vector4 fourthOffset = offset.getFourth();

		writer.writeProperty("TOFFSETX", firstOffset.x);
		writer.writeProperty("TOFFSETY", firstOffset.y);
		writer.writeProperty("TOFFSETZ", firstOffset.z);

		writer.writeProperty("ROFFSETX", secondOffset.x);
		writer.writeProperty("ROFFSETY", secondOffset.y);
		writer.writeProperty("ROFFSETZ", secondOffset.z);

		writer.writeProperty("SOFFSETX", thirdOffset.x);
		writer.writeProperty("SOFFSETY", thirdOffset.y);
		writer.writeProperty("SOFFSETZ", thirdOffset.z);

		writer.writeProperty("PARENTROFFSETX", fourthOffset.x);
		writer.writeProperty("PARENTROFFSETY", fourthOffset.y);
		writer.writeProperty("PARENTROFFSETZ", fourthOffset.z);

		writer.endBlock();
		writer.endProperty();
	}


	private void writeOffsetBlock(FbxWriter writer, Vector4Quad offset, String blockName)
		throws IOException
	{
		writeOffsets(writer, offset, blockName, null);
	}

	/**
	 * Fills four new vectors from the named children and returns null when the block has no
	 * children at all. Components that are absent keep their new-vector defaults, and any
	 * unrecognised child name stops the import with an ImportException.
	 */
	private static Vector4Quad readOffsets(PropertyReader reader)
		throws ImportException
	{
		int count = 0;
		Enumerator it = reader.enumerator();
		Vector4 firstOffset = new Vector4();
		Vector4 secondOffset = new Vector4();
		Vector4 thirdOffset = new Vector4();
		Vector4 fourthOffset = new Vector4();

		while (it.moveNext())
		{
			PropertyReader sub = (PropertyReader)it.getCurrent();
			count++;
			String sid = sub.getName();
			if ("TOFFSETX".equals(sid))
			{
				firstOffset.x = sub.getDouble(0);
			}
			else if ("TOFFSETY".equals(sid))
			{
				firstOffset.y = sub.getDouble(0);
			}
			else if ("TOFFSETZ".equals(sid))
			{
				firstOffset.z = sub.getDouble(0);
			}
			else if ("ROFFSETX".equals(sid))
			{
				secondOffset.x = sub.getDouble(0);
			}
			else if ("ROFFSETY".equals(sid))
			{
				secondOffset.y = sub.getDouble(0);
			}
			else if ("ROFFSETZ".equals(sid))
			{
				secondOffset.z = sub.getDouble(0);
			}
			else if ("SOFFSETX".equals(sid))
			{
				thirdOffset.x = sub.getDouble(0);
			}
			else if ("SOFFSETY".equals(sid))
			{
				thirdOffset.y = sub.getDouble(0);
			}
			else if ("SOFFSETZ".equals(sid))
			{
				thirdOffset.z = sub.getDouble(0);
			}
			else if ("PARENTROFFSETX".equals(sid))
			{
				fourthOffset.x = sub.getDouble(0);
			}
			else if ("PARENTROFFSETY".equals(sid))
			{
				fourthOffset.y = sub.getDouble(0);
			}
			else if ("PARENTROFFSETZ".equals(sid))
			{
				fourthOffset.z = sub.getDouble(0);
			}
			else if ("ROTATIONSPACE".equals(sid))
			{
				// ignored
			}
			else
			{
				throw new ImportException("Invalid node " + sub.getName() + " found while parsing Character");
			}
		}

		// The count includes ignored ROTATIONSPACE entries, so a block holding only that entry
		// still returns a non-null set of default vectors.
		if (count == 0)
		{
			return null;
		}

		Vector4Quad rc = new Vector4Quad();
		rc.setFirst(firstOffset);
		rc.setThird(thirdOffset);
		rc.setSecond(secondOffset);
		rc.setFourth(fourthOffset);
		return rc;
	}


	/**
	 * Only LINK children are used and other names are skipped silently. A link whose name
	 * parseLinkId cannot map, so that it returns null, is dropped without error. The method always
	 * reports the group as handled.
	 */
	private boolean readLinks(CharacterNode character, PropertyReader reader)
		throws ImportException
	{
		Enumerator it = reader.enumerator();
		while (it.moveNext())
		{
			PropertyReader sub = (PropertyReader)it.getCurrent();
			if ("LINK".equals(sub.getName()))
			{
				Integer bone = CharacterNode.parseLinkId(sub.getString(0));
				if (bone != null)
				{
					Vector4Quad offset = CharacterSerializer.readOffsets(sub);
					character.setOffset(bone.intValue(), offset);
				}
			}
		}

		return true;
	}

	@Override
	public final boolean readProperties(FbxSceneReader context, A3DObject obj, PropertyReader reader)
		throws IOException
	{
		// The cast requires obj to be a CharacterNode.
		CharacterNode character = (CharacterNode)obj;
		String sid = reader.getName();
		if ("Type".equals(sid))
		{
			return true;
		}
		else if ("MultiLayer".equals(sid))
		{
			return true;
		}
		else if ("Version".equals(sid))
		{
			return true;
		}
		else if ("CHARACTERIZE".equals(sid))
		{
			// Values written as 1 or 0 by writeProperties are read back here through getBool.
			character.setCharacterized(reader.getBool(0));
			return true;
		}
		else if ("LOCK_XFORM".equals(sid))
		{
			character.setTransformLocked(reader.getBool(0));
			return true;
		}
		else if ("LOCK_PICK".equals(sid))
		{
			character.setPickLocked(reader.getBool(0));
			return true;
		}
		else if ("REFERENCE".equals(sid))
		{
			// The ids 67, 68, 69, 96 and 97 must match the ones writeProperties uses for the same
			// block names, or the offsets land on different slots when the file is read back.
			character.setOffset(67, CharacterSerializer.readOffsets(reader));
			return true;
		}
		else if ("LEFT_FLOOR".equals(sid))
		{
			character.setOffset(68, CharacterSerializer.readOffsets(reader));
			return true;
		}
		else if ("RIGHT_FLOOR".equals(sid))
		{
			character.setOffset(69, CharacterSerializer.readOffsets(reader));
			return true;
		}
		else if ("LEFT_HANDFLOOR".equals(sid))
		{
			character.setOffset(96, CharacterSerializer.readOffsets(reader));
			return true;
		}
		else if ("RIGHT_HANDFLOOR".equals(sid))
		{
			character.setOffset(97, CharacterSerializer.readOffsets(reader));
			return true;
		}
		else if ("BASE".equals(sid))
		{
			// All eleven group names go to readLinks, which places each bone by its LINK name and
			// not by the group. The group a link appears under therefore does not change where its
			// offset is stored.
			return readLinks(character, reader);
		}
		else if ("AUXILIARY".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("SPINE".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("NECK".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("ROLL".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("SPECIAL".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("LEFTHAND".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("RIGHTHAND".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("LEFTFOOT".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("RIGHTFOOT".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("PROPS".equals(sid))
		{
			return readLinks(character, reader);
		}
		else if ("PropertiesView".equals(sid))
		{
			// These properties are ignored
			return true;
		}

		// Names not matched above fall through to the base serializer, which decides whether they
		// are handled.
		return super.readProperties(context, obj, reader);
	}

	@Override
	protected final void writeProperties(ExportContext context, A3DObject obj, FbxWriter w)
		throws IOException
	{
		CharacterNode character = (CharacterNode)obj;
		w.writeProperty("Type", "Character");
		w.writeProperty("MultiLayer", 0);
		w.writeProperty("Version", 100);
		// Flagged properties are written between the fixed header values and the flags, and this
		// order is the order they take in the output file.
		context.writeFlaggedProperties(w, character, ValueKind.ALL_VALUE);
		w.writeProperty("CHARACTERIZE", character.isCharacterized() ? 1 : 0);
		w.writeProperty("LOCK_XFORM", character.isTransformLocked() ? 1 : 0);
		w.writeProperty("LOCK_PICK", character.isPickLocked() ? 1 : 0);
		// Each offset is looked up under the same fixed id that readProperties uses to store it
		// for the matching block name.
		writeOptionalOffset(w, "REFERENCE", character.getOffset(67));
		writeOptionalOffset(w, "LEFT_FLOOR", character.getOffset(68));
		writeOptionalOffset(w, "RIGHT_FLOOR", character.getOffset(69));
		writeOptionalOffset(w, "LEFT_HANDFLOOR", character.getOffset(96));
		writeOptionalOffset(w, "RIGHT_HANDFLOOR", character.getOffset(97));
		// The eleven groups are written in this order, each holding only the bones its flag
		// selects.
		writeLinks(w, character, HumanoidBoneType.BASE, "BASE");
		writeLinks(w, character, HumanoidBoneType.AUXILIARY, "AUXILIARY");
		writeLinks(w, character, HumanoidBoneType.SPINE, "SPINE");
		writeLinks(w, character, HumanoidBoneType.NECK, "NECK");
		writeLinks(w, character, HumanoidBoneType.ROLL, "ROLL");
		writeLinks(w, character, HumanoidBoneType.SPECIAL, "SPECIAL");
		writeLinks(w, character, HumanoidBoneType.LEFT_HAND, "LEFTHAND");
		writeLinks(w, character, HumanoidBoneType.RIGHT_HAND, "RIGHTHAND");
		writeLinks(w, character, HumanoidBoneType.LEFT_FOOT, "LEFTFOOT");
		writeLinks(w, character, HumanoidBoneType.RIGHT_FOOT, "RIGHTFOOT");
		writeLinks(w, character, HumanoidBoneType.PROPS, "PROPS");
	}
}
