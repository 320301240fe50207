package com.aspose.threed;

/**
 * Handles layered textures, read through the default path.
 */
final class TextureDataHandler extends DefaultFormatHandler
{
    public TextureDataHandler()
    {
        super("LayeredTexture", "");
    }
}
