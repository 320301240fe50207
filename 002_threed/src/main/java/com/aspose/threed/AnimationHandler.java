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
    protected void addConnections(ExportContext context, BindPoint bindPoint)
    {
        super.addConnections(context, bindPoint);
        Property property = bindPoint.getProperty();
        // A node's transform is not an FBX object: its properties are the node's Lcl ones.
        if (property != null && property.owner instanceof Transform && ((Transform) property.owner).owner != null)
            context.addConnection(PairKind.OP, bindPoint, null, ((Transform) property.owner).owner,
                    "Lcl " + property.getName().replace("EulerAngles", "Rotation"));
        else if (property != null && property.owner != null)
            context.addConnection(PairKind.OP, bindPoint, null, property.owner, property.getName());
        if (property != null && property.getValueType() == Quaternion.class)
        {
            connectEulerCurves(context, bindPoint);
            return;
        }
        for (AnimationChannel channel : bindPoint.channels.values())
        {
            for (KeyframeSequence curve : channel)
                context.addConnection(PairKind.OP, curve, null, bindPoint, "d|" + channel.getName());
        }
    }

    /**
     * FBX's Lcl Rotation is Euler X, Y, Z in degrees, so a rotation keyed as a quaternion (W, X, Y,
     * Z channels) is written as X, Y, Z curves holding Transform's Euler angles at every key time.
     */
    private static void connectEulerCurves(ExportContext context, BindPoint bindPoint)
    {
        String[] names = {"W", "X", "Y", "Z"};
        java.util.TreeSet<Double> times = new java.util.TreeSet<Double>();
        for (String name : names)
            for (KeyFrame key : bindPoint.getChannel(name).getKeyFrames())
                times.add(key.getTime());
        KeyframeSequence[] curves = {new KeyframeSequence("X"), new KeyframeSequence("Y"), new KeyframeSequence("Z")};
        for (double time : times)
        {
            double[] q = new double[4];
            for (int i = 0; i < 4; i++)
            {
                AnimationChannel channel = bindPoint.getChannel(names[i]);
                q[i] = channel.getKeyframeSequence() != null ? channel.getKeyframeSequence().evaluate(time) : ((Number) channel.getDefaultValue()).doubleValue();
            }
            Vector3 angles = MathUtils.toDegree(new Quaternion(q[0], q[1], q[2], q[3]).eulerAngles());
            curves[0].add(time, (float) angles.x);
            curves[1].add(time, (float) angles.y);
            curves[2].add(time, (float) angles.z);
        }
        for (KeyframeSequence curve : curves)
            context.addConnection(PairKind.OP, curve, null, bindPoint, "d|" + curve.getName());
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
