package com.aspose.threed;

/**
 * Handles scene infos of a type other than "UserData" (that one fills the scene's asset info);
 * they are read through the default path.
 */
final class SceneInfoHandler extends DefaultFormatHandler
{
    public SceneInfoHandler()
    {
        super("SceneInfo", "");
    }
}
