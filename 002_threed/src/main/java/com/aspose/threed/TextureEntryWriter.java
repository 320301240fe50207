/*
 * Writes a ParseContext as a block tagged -164 holding its tree's name, its count and its raw
 * bytes; try-with-resources closes the block.
 */
package com.aspose.threed;

final class TextureEntryWriter
{
    public static void writeTexture(U3dExporter exportContext, Object obj) throws Exception
    {
        ParseContext def = (ParseContext)obj;
        try (BufferedChunk section = exportContext.newBlock(-164))
        {
            U3dBinaryWriter writer = section.encoder;
            writer.writeString(def.tree.name);
            writer.writeInt32(def.count);
            writer.writeBytes(def.data);
        }
    }
}
