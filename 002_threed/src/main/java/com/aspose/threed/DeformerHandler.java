/*
 * Serializes skin deformers as FBX Deformer objects of type Skin. On export each bone is connected
 * to the skin, and fixed Version and Link_DeformAcuracy values are written before the base
 * properties. On import those values and SkinningType are consumed without effect, and a bone
 * linked without a property name joins the skin's bone list.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Handles "Skin" deformers: their bones (clusters) connect to them.
 */
final class DeformerHandler extends ObjectSerializer<SkinDeformer>
{
    public DeformerHandler()
    {
        super(SkinDeformer.class, "Deformer", "Skin");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new SkinDeformer(name);
    }

    @Override
    protected void addConnections(ExportContext context, SkinDeformer skin)
    {
        super.addConnections(context, skin);
        for (Bone bone : skin.getBones())
            context.connect(bone, skin);
    }

    @Override
    protected void writeProperties(ExportContext context, SkinDeformer skin, FbxWriter writer) throws IOException
    {
        writer.writeProperty("Version", 101);
        writer.writeProperty("Link_DeformAcuracy", 50.0);
        super.writeProperties(context, skin, writer);
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        String name = node.getName();
        return "Version".equals(name) || "Link_DeformAcuracy".equals(name) || "SkinningType".equals(name)
                || super.readProperties(reader, obj, node);
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, SkinDeformer skin, String objectName)
    {
        // Links that target a named property, or that come from anything but a bone, go to the
        // base handling.
        if (objectName == null && child instanceof Bone)
            skin.getBones().add((Bone) child);
        else
            super.linkObjectsTyped(reader, child, propertyName, skin, objectName);
    }
}
