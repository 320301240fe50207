/*
 * Reads and writes Texture objects. createObject builds a Texture from the given name, and
 * getHeaderName returns an empty header. writeProperties first writes fixed clip fields, then the
 * inherited properties, then the file name twice. readProperties reads the file name back,
 * preferring the absolute name over the relative one. It also consumes the fixed fields and hands
 * every other property to the base class.
 */
package com.aspose.threed;

import java.io.IOException;

/**
 * Handles "Texture" objects: the file name is written and read as FileName and
 * RelativeFilename, the rest through the properties.
 */
final class TextureHandler extends ObjectSerializer<Texture>
{
    public TextureHandler()
    {
        super(Texture.class, "Texture", "");
    }

    @Override
    protected String getHeaderName(Texture texture, TypeKey typeKey)
    {
        return "";
    }

    @Override
    public A3DObject createObject(Scene scene, TypeKey info, String name)
    {
        return new Texture(name);
    }

    @Override
    protected void writeProperties(ExportContext context, Texture texture, FbxWriter writer) throws IOException
    {
        writer.writeProperty("Type", "TextureVideoClip");
        writer.writeProperty("Version", 202);
        writer.writeProperty("TextureName", FbxUtil.qualify("Texture", texture.getName()));
        super.writeProperties(context, texture, writer);
        // A null file name is written as an empty string, so both name entries are always present.
        String fileName = texture.getFileName() == null ? "" : texture.getFileName();
        writer.writeProperty("FileName", fileName);
        writer.writeProperty("RelativeFilename", fileName);
    }

    @Override
    public boolean readProperties(FbxSceneReader reader, A3DObject obj, PropertyReader node) throws IOException
    {
        Texture texture = (Texture) obj;
        String name = node.getName();
        // Both spellings of the absolute name are accepted, and each takes the node's first
        // string. For example, FileName "a.png" followed by RelativeFilename "b.png" leaves
        // "a.png", and the reverse order also ends with "a.png".
        if ("FileName".equals(name) || "Filename".equals(name))
        {
            texture.setFileName(node.getString(0));
            return true;
        }
        if ("RelativeFilename".equals(name))
        {
            // The absolute name wins when both are given.
            if (texture.getFileName() == null || texture.getFileName().length() == 0)
                texture.setFileName(node.getString(0));
            return true;
        }
        // These fields are reported as handled without being stored, so the base class never sees
        // them.
        if ("Type".equals(name) || "Version".equals(name) || "TextureName".equals(name) || "Media".equals(name)
                || "ModelUVTranslation".equals(name) || "ModelUVScaling".equals(name)
                || "Texture_Alpha_Source".equals(name) || "Cropping".equals(name))
            return true;
        return super.readProperties(reader, obj, node);
    }
}
