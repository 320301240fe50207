package com.aspose.threed;

/**
 * Handles video clips (texture sources), read through the default path.
 */
final class VideoHandler extends DefaultFormatHandler
{
    public VideoHandler()
    {
        super("Video", "");
    }
}
