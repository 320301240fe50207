package com.aspose.threed;

/**
 * Handles "AnimationCurveNode" objects: bind points. A bind point connects to the animated
 * property of its target (OP), and each curve connects to the bind point's channel as "d|name".
 */
final class AnimationHandler extends ObjectSerializer<BindPoint>
{
    public AnimationHandler()
    {
        super(BindPoint.class, "AnimationCurveNode", "", "AnimCurveNode");
    }

    @Override
    protected String getHeaderName(BindPoint bindPoint, TypeKey typeKey)
    {
        return "";
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new BindPoint(name, null);
    }

    @Override
    protected void writeObject2(ExportContext context, BindPoint bindPoint)
    {
        super.writeObject2(context, bindPoint);
        Property property = bindPoint.getProperty();
        // A node's transform is not an FBX object: its properties are the node's Lcl ones.
        if (property != null && property.owner instanceof Transform && ((Transform) property.owner).owner != null)
            context.addConnection(PairKind.OP, bindPoint, null, ((Transform) property.owner).owner,
                    "Lcl " + property.getName().replace("EulerAngles", "Rotation"));
        else if (property != null && property.owner != null)
            context.addConnection(PairKind.OP, bindPoint, null, property.owner, property.getName());
        for (AnimationChannel channel : bindPoint.channels.values())
        {
            for (KeyframeSequence curve : channel)
                context.addConnection(PairKind.OP, curve, null, bindPoint, "d|" + channel.getName());
        }
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, BindPoint bindPoint, String objectName)
    {
        if (child instanceof KeyframeSequence && objectName != null)
        {
            String channel = objectName.startsWith("d|") ? objectName.substring(2) : objectName;
            if (bindPoint.getChannel(channel) == null)
                bindPoint.addChannel(channel, double.class, 0.0);
            bindPoint.bindKeyframeSequence(channel, (KeyframeSequence) child);
        }
        else
            super.linkObjectsTyped(reader, child, propertyName, bindPoint, objectName);
    }
}
