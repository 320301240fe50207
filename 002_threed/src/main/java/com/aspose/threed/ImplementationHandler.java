package com.aspose.threed;

/**
 * Handles shader implementations, read through the default path.
 */
final class ImplementationHandler extends DefaultFormatHandler
{
    public ImplementationHandler()
    {
        super("Implementation", "");
    }
}
