package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;

final class TextureContentLoader implements U3dBlockReader
{

    /**
     * Reads a texture content block and stores its bytes in the matching texture definition.
     * @param targetNode The u3d loading context.
     * @param property   The block that holds the content.
     */
    @Override
    public final void load(U3dLoadContext targetNode, PropertyGroup property)
    {
        U3dBinaryReader reader = targetNode.header.openReader(property);
        String groupName = reader.readString();
        int samplerIndex = reader.readInt32();
        byte[] data = reader.copyOutput();
        TextureDefinition[] tempVar = new TextureDefinition[1];
        if (AsposeUtils.tryGet(targetNode.groupsByName, groupName, tempVar))
        {
            TextureDefinition def = tempVar[0];
            def.samplers[samplerIndex].data = data;
            if (def.texture != null)
            {
                def.texture.setContent(data);
            }
        }
    }
}
