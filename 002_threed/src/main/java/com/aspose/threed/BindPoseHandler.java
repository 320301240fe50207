package com.aspose.threed;

/**
 * Handles poses of a type other than "BindPose" and "RestPose": they are read as poses, with
 * their properties, through the default path.
 */
final class BindPoseHandler extends DefaultFormatHandler
{
    public BindPoseHandler()
    {
        super("Pose", "");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new Pose(name);
    }
}
