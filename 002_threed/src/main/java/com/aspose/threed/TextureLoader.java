/*
 * Decodes a texture declaration block. It reads the group name, finds or creates the
 * TextureDefinition registered under that name in the context, then fills that definition's fields
 * and one ParseContext per sampler. load delegates to convert and discards the result. Each
 * sampler either gets a generated file name (Texture_ plus the context's running counter, with an
 * extension chosen by the sampler's first byte) or lists names that are joined with ';'.
 */
package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;

final class TextureLoader implements U3dBlockReader, U3dChainBlockReader
{
    /**
     * Reads a texture declaration block into the loading context.
     * @param targetNode The u3d loading context.
     * @param property   The block that holds the declaration.
     */
    @Override
    public final void load(U3dLoadContext targetNode, PropertyGroup property)
    {
        this.convert(targetNode, property, null);
    }


    /**
     * Reads a texture declaration block into the loading context.
     *
     * @param context A context object of u3d loading.
     * @param property The group instance of u3dobject.
     * @param a Optional parameter
     *
     * @return Returns the definition of texture from the method.
     */
    @Override
    public final Object convert(U3dLoadContext context, PropertyGroup property, Object a)
    {
        U3dBinaryReader reader = context.header.openReader(property);
        String groupName = reader.readString();
        TextureDefinition definition;
        TextureDefinition[] tempVar = new TextureDefinition[1];
        // A name already in the map reuses its definition, so a repeated declaration overwrites
        // that definition's fields instead of adding a second one.
        if (!AsposeUtils.tryGet(context.groupsByName, groupName, tempVar))
        {
            definition = new TextureDefinition();
            definition.texture = new Texture(groupName);
            context.groupsByName.put(groupName, definition);
        }
        else
        {
            definition = tempVar[0];
        }
        definition.coordIndex = reader.readInt32();
        definition.index = reader.readInt32();
        // Bytes are masked with 0xff and the 16-bit value with 0xffff so that they are read as
        // unsigned.
        definition.flags = reader.readByte() & 0xff;
        int samplerCount = reader.readInt32();
        definition.samplers = new ParseContext[samplerCount];
        for (int i = 0; (i) < (samplerCount & 0xffffffffL); i++)
        {
            ParseContext sampler = new ParseContext();
            definition.samplers[i] = sampler;
            sampler.version = reader.readByte() & 0xff;
            sampler.maxBits = reader.readByte() & 0xff;
            sampler.bitPos = reader.readUInt16() & 0xffff;
            // count records the sampler's position in the list.
            sampler.count = i;
            // Bit 0 of the second byte switches the whole texture to pixel alpha; one sampler with
            // that bit set is enough.
            if ((sampler.maxBits & 1) == 1)
            {
                definition.texture.setAlphaSource(AlphaSource.PIXEL_ALPHA);
            }
            // A zero 16-bit value means no names follow: an int is skipped and a name is
            // generated, so with counter 5 and version 2 the name is Texture_5.png and the counter
            // moves to 6; other versions get no extension.
            if (sampler.bitPos == 0)
            {
                reader.readInt32();
                StringBuilder fileName = new StringBuilder();
                fileName.append("Texture_");
                fileName.append(context.version++);
                switch (sampler.version)
                {
                    case 1:
                    case 3:
                        fileName.append(".jpg");
                        break;
                    case 2:
                        fileName.append(".png");
                        break;
                    case 4:
                        fileName.append(".tiff");
                        break;
                }
                // Each sampler overwrites the texture's file name, so the last sampler's name is
                // the one that remains.
                definition.texture.setFileName(fileName.toString());
            }
            else
            {
                int size = reader.readInt32();
                sampler.names = new String[size];
                StringBuilder fileName = new StringBuilder();
                for (int k = 0; (k) < (size & 0xffffffffL); k++)
                {
                    sampler.names[k] = reader.readString();
                    if (k > 0)
                        fileName.append(";");
                    fileName.append(sampler.names[k]);
                }
                definition.texture.setFileName(fileName.toString());
            }
        }
        return definition;
    }

}
