package com.aspose.threed;

/**
 * Handles node attributes of kinds without their own handler (e.g. Camera), read through the default path.
 */
final class DefaultHandler extends DefaultFormatHandler
{
    public DefaultHandler()
    {
        super("NodeAttribute", "");
    }
}
