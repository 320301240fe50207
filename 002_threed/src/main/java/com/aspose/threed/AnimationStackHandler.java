package com.aspose.threed;

/**
 * Handles "AnimationStack" objects: animation clips, whose layers (animation nodes) connect to
 * them.
 */
final class AnimationStackHandler extends ObjectSerializer<AnimationClip>
{
    public AnimationStackHandler()
    {
        super(AnimationClip.class, "AnimationStack", "", "AnimStack");
    }

    @Override
    protected String getHeaderName(AnimationClip clip, TypeKey typeKey)
    {
        return "";
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        // The reader adds every object it reads to the scene's library, which lists a clip among the clips.
        return new AnimationClip(name);
    }

    @Override
    protected void addConnections(ExportContext context, AnimationClip clip)
    {
        super.addConnections(context, clip);
        for (AnimationNode layer : clip.getAnimations())
            context.connect(layer, clip);
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, AnimationClip clip, String objectName)
    {
        if (objectName == null && child instanceof AnimationNode)
            clip.getAnimations().add((AnimationNode) child);
        else
            super.linkObjectsTyped(reader, child, propertyName, clip, objectName);
    }
}
