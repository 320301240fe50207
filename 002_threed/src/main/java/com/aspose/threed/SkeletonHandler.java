/*
 * Serializes skeleton node attributes for FBX. The constructor registers four type keys. Reading
 * builds a key from a node and turns it into a skeleton root or a bone. Writing adds a TypeFlags
 * property after the base properties, and reading consumes that property without storing it.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Handles skeleton node attributes: "Root" is a skeleton root, "LimbNode", "Limb" and
 * "Effector" are bones.
 */
final class SkeletonHandler extends ObjectSerializer<Skeleton>
{
    public SkeletonHandler()
    {
        super(Skeleton.class, "NodeAttribute", "LimbNode");
        this.infos.add(new TypeKey("NodeAttribute", "Root"));
        this.infos.add(new TypeKey("NodeAttribute", "Limb"));
        this.infos.add(new TypeKey("NodeAttribute", "Effector"));
    }

    @Override
    protected TypeKey getTypeKey(Skeleton skeleton)
    {
        return FbxUtil.typeOf(skeleton);
    }

    @Override
    protected TypeKey getTypeKey(PropertyReader node)
    {
        // The subtype is the node's last string value, so a node whose final value is "Limb" gives
        // the key (node name, "Limb").
        return new TypeKey(node.getName(), node.getString(node.getCount() - 1));
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        // Only "Root" gives a skeleton root; "LimbNode", "Limb", "Effector" or any other name
        // gives a bone.
        return new Skeleton(name, "Root".equals(info.getName()) ? SkeletonType.SKELETON : SkeletonType.BONE);
    }

    @Override
    protected void writeProperties(ExportContext context, Skeleton skeleton, FbxWriter writer) throws IOException
    {
        super.writeProperties(context, skeleton, writer);
        writer.writeProperty("TypeFlags", "Skeleton");
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        // TypeFlags is reported as handled and its value dropped; every other property goes to the
        // base class.
        return "TypeFlags".equals(node.getName()) || super.readProperties(reader, obj, node);
    }
}
