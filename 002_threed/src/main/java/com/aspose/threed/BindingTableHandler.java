package com.aspose.threed;

/**
 * Handles shader binding tables, read through the default path.
 */
final class BindingTableHandler extends DefaultFormatHandler
{
    public BindingTableHandler()
    {
        super("BindingTable", "");
    }
}
