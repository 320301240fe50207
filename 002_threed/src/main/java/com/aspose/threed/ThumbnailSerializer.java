/*
 * Serializes TextureData as FBX "Thumbnail" objects. When writing, it emits four integer header
 * properties taken from fbx:-prefixed object properties, falling back to defaults, then the image
 * bytes when present, then the context's generic properties. When reading, the same four names are
 * stored back under the fbx: keys, ImageData becomes the texture's bytes, and any other property
 * goes to the base serializer. A read followed by a write therefore keeps the header values.
 */
package com.aspose.threed;

import java.io.IOException;

final class ThumbnailSerializer extends ObjectSerializer
{
    protected final void writeObject(ExportContext context, A3DObject obj, FbxWriter writer) throws IOException
    {
        this.writeProperties(context, (TextureData) obj, writer);
    }

    public ThumbnailSerializer()
    {
        super(TextureData.class, "Thumbnail");
    }

    @Override
    public final A3DObject createObject(Scene scene, TypeKey key, String name)
    {
        TextureData tex = new TextureData();
        tex.setName(name);
        return tex;
    }

    public final void writeThumbnail(ExportContext ctx, TextureData data, FbxWriter writer) throws IOException
    {
        this.writeProperties(ctx, data, writer);
    }

    /**
     * Returns the property as an int when it holds a number, and otherwise the default, so a
     * missing fbx:Version gives 100.
     */
    private static int getIntProperty(A3DObject obj, String prop, int defaultValue)
    {
        Object val = obj.getProperty(prop);
        if (FileExtensions.isNumber(val))
            return FileExtensions.asNumber(val).intValue();
        return defaultValue;
    }

    private void writeProperties(ExportContext ctx, TextureData texture, FbxWriter writer) throws IOException
    {
        writer.writeProperty("Version", getIntProperty(texture, "fbx:Version", 100));
        writer.writeProperty("Format", getIntProperty(texture, "fbx:Format", 0));
        writer.writeProperty("Size", getIntProperty(texture, "fbx:Size", 0));
        writer.writeProperty("ImageEncoding", getIntProperty(texture, "fbx:ImageEncoding", 0));
        byte[] textureData = texture.data;
        // ImageData is omitted when the data is null or empty.
        if (textureData != null && textureData.length > 0)
        {
            writer.writeProperty("ImageData", (Object) textureData);
        }
        ctx.writeProperties(writer, texture);
    }

    @Override
    public final boolean readProperties(FbxSceneReader ctx, A3DObject obj, PropertyReader reader) throws IOException
    {
        TextureData tex = (TextureData) obj;
        String propertyName = reader.getName();
        if ("Version".equals(propertyName))
        {
            tex.setProperty("fbx:Version", reader.getInt(0));
            return true;
        }
        if ("Format".equals(propertyName))
        {
            tex.setProperty("fbx:Format", reader.getInt(0));
            return true;
        }
        if ("Size".equals(propertyName))
        {
            tex.setProperty("fbx:Size", reader.getInt(0));
            return true;
        }
        if ("ImageEncoding".equals(propertyName))
        {
            tex.setProperty("fbx:ImageEncoding", reader.getInt(0));
            return true;
        }
        else if ("ImageData".equals(propertyName))
        {
            // The bytes come from the reader context and are always described as 64 by 64
            // three-byte RGB pixels, whatever Size and Format say.
            tex.data = ctx.getContext().asByteArray();
            tex.bytesPerPixel = 3;
            tex.width = 64;
            tex.height = 64;
            tex.pixelFormat = PixelFormat.R8G8B8;
            return true;
        }
        return super.readProperties(ctx, obj, reader);
    }
}
