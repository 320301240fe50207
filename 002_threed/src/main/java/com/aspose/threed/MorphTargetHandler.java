/*
 * Serializes blend-shape deformers and their channels as FBX "Deformer" objects, and the last
 * string of the type key decides which of the two kinds is created. On export, each channel is
 * connected to its deformer and each target shape to its channel. A channel also writes its
 * channel weight and its per-target weights, both scaled from fractions to percent. On import,
 * FullWeights is held in a property until the shapes are linked, and each linked shape then takes
 * the weight at its own position.
 */
package com.aspose.threed;

import java.io.IOException;
import java.util.List;

/**
 * Handles blend shapes: "BlendShape" deformers hold channels, and each "BlendShapeChannel"
 * holds its target shapes with their full weights and the channel weight as DeformPercent.
 */
final class MorphTargetHandler extends ObjectSerializer<A3DObject>
{
    public MorphTargetHandler()
    {
        super(MorphTargetDeformer.class, "Deformer", "BlendShape");
        // getTypeKey returns index 1 for channels and index 0 for everything else, so this key
        // must stay second in infos.
        this.infos.add(new TypeKey("Deformer", "BlendShapeChannel"));
    }

    @Override
    protected TypeKey getTypeKey(A3DObject obj)
    {
        return this.infos.get(obj instanceof MorphTargetChannel ? 1 : 0);
    }

    @Override
    protected TypeKey getTypeKey(PropertyReader node)
    {
        // The subtype is the node's last string value, for example "BlendShapeChannel" for a
        // channel.
        return new TypeKey(node.getName(), node.getString(node.getCount() - 1));
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        // Any other subtype, including an unknown one, produces a deformer.
        if ("BlendShapeChannel".equals(info.getName()))
            return new MorphTargetChannel(name);
        return new MorphTargetDeformer(name);
    }

    @Override
    protected void addConnections(ExportContext context, A3DObject obj)
    {
        super.addConnections(context, obj);
        if (obj instanceof MorphTargetDeformer)
        {
            for (MorphTargetChannel channel : ((MorphTargetDeformer) obj).getChannels())
                context.connect(channel, obj);
        }
        else
        {
            // Any object that is not a deformer is cast to a channel here, so only these two types
            // may reach this method.
            for (Shape shape : ((MorphTargetChannel) obj).getTargets())
                context.connect(shape, obj);
        }
    }

    @Override
    protected void writeProperties(ExportContext context, A3DObject obj, FbxWriter writer) throws IOException
    {
        writer.writeProperty("Version", 100);
        if (obj instanceof MorphTargetChannel)
        {
            MorphTargetChannel channel = (MorphTargetChannel) obj;
            // Weights are kept as fractions and written as percent, so 0.5 is written as 50.0.
            writer.writeProperty("DeformPercent", channel.getChannelWeight() * 100.0);
            List<Double> weights = channel.getWeights();
            double[] full = new double[weights.size()];
            for (int i = 0; i < full.length; i++)
                full[i] = weights.get(i) * 100.0;
            writer.writeProperty("FullWeights", full);
        }
        super.writeProperties(context, obj, writer);
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        String name = node.getName();
        if ("DeformPercent".equals(name) && obj instanceof MorphTargetChannel)
            ((MorphTargetChannel) obj).setChannelWeight(node.getDouble(0) / 100.0);
        else if ("FullWeights".equals(name) && obj instanceof MorphTargetChannel)
            obj.setProperty("fbx:FullWeights", reader.getContext().asDoubleArray());
        else if (!"Version".equals(name))
            return super.readProperties(reader, obj, node);
        return true;
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, A3DObject obj, String objectName)
    {
        if (objectName == null && child instanceof MorphTargetChannel && obj instanceof MorphTargetDeformer)
            ((MorphTargetDeformer) obj).getChannels().add((MorphTargetChannel) child);
        else if (objectName == null && child instanceof Shape && obj instanceof MorphTargetChannel)
        {
            MorphTargetChannel channel = (MorphTargetChannel) obj;
            // The n-th target takes the n-th full weight.
            WeightList full = (WeightList) channel.getProperty("fbx:FullWeights");
            // n is the index the new shape takes. With two targets already linked, the third shape
            // gets full.data[2] / 100. If FullWeights is missing or too short, the shape keeps its
            // default weight.
            int n = channel.getTargets().size();
            channel.getTargets().add((Shape) child);
            if (full != null && n < full.size())
                channel.setWeight((Shape) child, full.data[n] / 100.0);
        }
        else
            super.linkObjectsTyped(reader, child, propertyName, obj, objectName);
    }
}
