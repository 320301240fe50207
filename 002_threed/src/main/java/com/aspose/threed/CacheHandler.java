package com.aspose.threed;

/**
 * Handles vertex cache deformers, read through the default path.
 */
final class CacheHandler extends DefaultFormatHandler
{
    public CacheHandler()
    {
        super("Deformer", "VertexCacheDeformer");
    }
}
