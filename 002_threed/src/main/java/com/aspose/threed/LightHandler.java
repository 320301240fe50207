/*
 * Serializes Light node attributes. Writing adds fixed TypeFlags and GeometryVersion properties
 * after the base ones. Reading accepts those two names and passes any other to the base reader.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Handles "Light" node attributes; type, color and intensity go through the properties.
 */
final class LightHandler extends ObjectSerializer<Light>
{
    public LightHandler()
    {
        super(Light.class, "NodeAttribute", "Light");
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new Light(name);
    }

    @Override
    protected void writeProperties(ExportContext context, Light light, FbxWriter writer) throws IOException
    {
        super.writeProperties(context, light, writer);
        writer.writeProperty("TypeFlags", "Light");
        writer.writeProperty("GeometryVersion", 124);
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        String name = node.getName();
        // Both names count as read without changing the light, since their values are fixed on
        // export.
        return "TypeFlags".equals(name) || "GeometryVersion".equals(name) || super.readProperties(reader, obj, node);
    }
}
