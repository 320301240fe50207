package com.aspose.threed;

/**
 * Handles object metadata, read into CustomObject with its properties.
 */
final class PropertyHandler extends DefaultFormatHandler
{
    public PropertyHandler()
    {
        super("ObjectMetaData", "ObjectMetaData");
    }
}
