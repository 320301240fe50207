/*
 * Serializes skinning bones as FBX Cluster deformers and reads them back. On export, the base
 * connections are written and then the bone's node is connected to the bone. The properties are
 * written next: version and user data, the nonzero weights as paired Indexes and Weights arrays,
 * the two matrices, and finally the base properties. On import, Indexes is held in a temporary
 * property until Weights arrives, and then the two arrays are paired into setWeight calls. A Node
 * linked without a property name becomes the bone's node.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Handles "Cluster" deformers: bones, with the weighted control points as Indexes and Weights,
 * the Transform and TransformLink matrices, and the node they follow connected to them.
 */
final class ClusterHandler extends ObjectSerializer<Bone>
{
    public ClusterHandler()
    {
        super(Bone.class, "Deformer", "Cluster");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new Bone(name);
    }

    @Override
    protected void addConnections(ExportContext context, Bone bone)
    {
        super.addConnections(context, bone);
        // The node link written here is restored on import by linkObjectsTyped, which treats an
        // unnamed Node link as the bone's node.
        context.connect(bone.getNode(), bone);
    }

    @Override
    protected void writeProperties(ExportContext context, Bone bone, FbxWriter writer) throws IOException
    {
        writer.writeProperty("Version", 100);
        writer.writeProperty("UserData", "", "");
        // Two passes are used: the first counts the nonzero weights so both arrays can be sized
        // exactly. For example, weights [0, 0.5, 0, 0.25] give count 2, indexes [1, 3] and weights
        // [0.5, 0.25].
        int count = 0;
        for (int i = 0; i < bone.numWeights; i++)
            if (bone.weights[i] != 0)
                count++;
        int[] indexes = new int[count];
        double[] weights = new double[count];
        // n advances only for kept entries, so indexes[n] and weights[n] always describe the same
        // control point.
        for (int i = 0, n = 0; i < bone.numWeights; i++)
        {
            if (bone.weights[i] == 0)
                continue;
            indexes[n] = i;
            weights[n++] = bone.weights[i];
        }
        writer.writeProperty("Indexes", indexes);
        writer.writeProperty("Weights", weights);
        // readProperties maps Transform back through setTransform and TransformLink back into
        // boneTransform.
        writer.writeProperty("Transform", bone.getTransform().toArray());
        writer.writeProperty("TransformLink", bone.getBoneTransform().toArray());
        // The base properties are written after the cluster-specific ones.
        super.writeProperties(context, bone, writer);
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        Bone bone = (Bone) obj;
        String name = node.getName();
        if ("Indexes".equals(name))
        {
            // Indexes come before Weights; they are kept until the weights are read.
            bone.setProperty("fbx:Indexes", reader.getContext().asIntArray());
        }
        else if ("Weights".equals(name))
        {
            // Weights can only be applied if Indexes was read earlier. Without it, indexes is null
            // and no weight is set. The temporary property is removed so it does not stay on the
            // bone.
            int[] indexes = (int[]) bone.getProperty("fbx:Indexes");
            bone.removeProperty("fbx:Indexes");
            WeightList weights = reader.getContext().asDoubleArray();
            // The loop stops at the shorter array. For example, 3 indexes and 2 weights give two
            // setWeight calls, and the extra index is ignored.
            for (int i = 0; indexes != null && weights != null && i < indexes.length && i < weights.size(); i++)
                bone.setWeight(indexes[i], weights.data[i]);
        }
        else if ("Transform".equals(name))
            bone.setTransform(readMatrix(node, reader));
        else if ("TransformLink".equals(name))
            bone.boneTransform = readMatrix(node, reader);
        else if ("TransformAssociateModel".equals(name))
            readMatrix(node, reader);
        else if (!"Version".equals(name) && !"UserData".equals(name) && !"Mode".equals(name))
            return super.readProperties(reader, obj, node);
        return true;
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, Bone bone, String objectName)
    {
        if (objectName == null && child instanceof Node)
            bone.setNode((Node) child);
        else
            super.linkObjectsTyped(reader, child, propertyName, bone, objectName);
    }
}
