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
    protected void addConnections(ExportContext context, Material material)
    {
        super.addConnections(context, material);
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

    // The header has no type, so a material is made Phong unless its key names another kind;
    // readObject makes it a Lambert when its shading model says so.
    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        if ("SurfaceLambert".equals(info.getName()))
            return new LambertMaterial(name);
        return new PhongMaterial(name);
    }

    // The shading model is a child, read once the object is made, so a Phong whose model is
    // "lambert" is made again as a Lambert holding the id, name, terms and properties read.
    @Override
    public A3DObject readObject(FbxSceneReader reader, PropertyReader node) throws IOException
    {
        A3DObject obj = super.readObject(reader, node);
        if (!(obj instanceof PhongMaterial) || !"lambert".equalsIgnoreCase(((PhongMaterial) obj).shadingModel))
            return obj;
        PhongMaterial phong = (PhongMaterial) obj;
        LambertMaterial lambert = new LambertMaterial(phong.getName());
        lambert._objectId = phong._objectId;
        lambert.shadingModel = phong.shadingModel;
        lambert.setAmbientColor(phong.getAmbientColor());
        lambert.setDiffuseColor(phong.getDiffuseColor());
        lambert.setEmissiveColor(phong.getEmissiveColor());
        lambert.setTransparentColor(phong.getTransparentColor());
        lambert.setTransparency(phong.getTransparency());
        for (Property p : phong.getProperties())
            lambert.setProperty(p.getName(), p.getValue());
        return lambert;
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        String name = node.getName();
        if ("ShadingModel".equals(name))
            ((LambertMaterial) obj).shadingModel = node.getString(0);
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
