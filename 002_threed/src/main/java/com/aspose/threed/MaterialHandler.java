package com.aspose.threed;

import java.io.IOException;

/**
 * Handles "Material" objects: the shading model is written before the properties, and textures
 * are connected to the material property of their slot (OP).
 */
class MaterialHandler extends ObjectSerializer<Material>
{
    public MaterialHandler()
    {
        this("");
        this.infos.add(new TypeKey("Material", "SurfaceLambert"));
        this.infos.add(new TypeKey("Material", "SurfaceMaterial"));
    }

    protected MaterialHandler(String typeName)
    {
        super(Material.class, "Material", typeName);
    }

    @Override
    protected TypeKey getTypeKey(Material material)
    {
        return FbxUtil.typeOf(material);
    }

    // Files name the shading model in a child, not in the header.
    @Override
    protected String getHeaderName(Material material, TypeKey typeKey)
    {
        return "";
    }

    @Override
    protected void writeObject2(ExportContext context, Material material)
    {
        super.writeObject2(context, material);
        for (TextureSlot slot : material)
        {
            if (slot.getTexture() != null)
                context.addConnection(PairKind.OP, slot.getTexture(), null, material, slot.getSlotName());
        }
    }

    @Override
    protected void writeProperties(ExportContext context, Material material, FbxWriter writer) throws IOException
    {
        writer.writeProperty("Version", 102);
        writer.writeProperty("ShadingModel", material instanceof PhongMaterial ? "phong" : "lambert");
        writer.writeProperty("MultiLayer", 0);
        super.writeProperties(context, material, writer);
    }

    // The header has no type, so a material is Phong unless its key names another kind; the
    // Lambert terms are the same in both.
    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        if ("SurfaceLambert".equals(info.getName()))
            return new LambertMaterial(name);
        return new PhongMaterial(name);
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        String name = node.getName();
        return "ShadingModel".equals(name) || "Version".equals(name) || super.readProperties(reader, obj, node);
    }

    @Override
    protected void linkObjectsTyped(FbxSceneReader reader, A3DObject child, String propertyName, Material material, String objectName)
    {
        if (child instanceof TextureBase && objectName != null)
            material.setTexture(objectName, (TextureBase) child);
        else
            super.linkObjectsTyped(reader, child, propertyName, material, objectName);
    }
}
