package com.aspose.threed;

/**
 * Handles display layers, read through the default path.
 */
final class DisplayLayerHandler extends DefaultFormatHandler
{
    public DisplayLayerHandler()
    {
        super("CollectionExclusive", "");
    }
}
