package com.aspose.threed;

/**
 * Handles LOD group attributes, read through the default path.
 */
final class LodGroupHandler extends DefaultFormatHandler
{
    public LodGroupHandler()
    {
        super("NodeAttribute", "LodGroup");
    }
}
