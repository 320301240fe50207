/*
 * Exports a scene in two steps. First a subclass writes the scene in writeScene; then, when the
 * save options ask for it, the node tree is walked and each texture's bytes are copied to the
 * output file system. The two steps share textureNames: getTextureName generates and remembers
 * names for textures that have content but no file name, and the copy step only looks those names
 * up. A content-only texture that was never named through getTextureName is therefore not copied.
 */
package com.aspose.threed;

import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;

abstract class TextureExporter
{
    private HashSet<Texture> exportedTextures;
    /**
     * This map lasts for the exporter's whole life, so a texture gets the same generated name on
     * every call and across several exports.
     */
    private HashMap<Texture, String> textureNames;

    private String resolveTextureName(Texture tex, boolean generate)
    {
        String[] found = new String[1];
        String name;
        if (tex == null)
            return null;
        if (tex.getFileName() != null && tex.getFileName().length() != 0)
            return tex.getFileName();
        // The order matters: a non-empty file name always wins, and only textures with content get
        // a cached or generated name.
        if (tex.getContent() == null || tex.getContent().length == 0)
            return null;
        if (AsposeUtils.tryGetValue(this.textureNames, tex, found))
            return found[0];
        if (!generate)
            return null;
        // Names count up from the map size. The first generated name is texture_1 and the second
        // is texture_2, each followed by the extension ImageTypeDetector reports, if it reports
        // one.
        name = "texture_" + (this.textureNames.size() + 1);
        String extension = ImageTypeDetector.detectExtension(tex.getContent());
        if (extension != null)
            name += extension;
        this.textureNames.put(tex, name);
        return name;
    }

    /// 
    /// Get the texture file name from its content. If the texture's file name is not null or empty, return itself.
    /// If the content of the texture is non-null, this method will guess the texture's extension and generate a
    /// suitable name automatically
    /// 
    /// <param name="tex">Target texture</param>
    /// <returns>The file name of the texture, or null if there is no suitable file name can be found.</returns>
    public final String getTextureName(Texture tex)
    {
        return this.resolveTextureName(tex, true);
    }

    public final void export(Scene scene, Stream sourceStream, SaveOptions options) throws Exception
    {
        this.writeScene(scene, sourceStream, options);
        this.exportTextures(scene, options);
    }

    public abstract void writeScene(Scene scene, Stream sourceStream, SaveOptions options) throws Exception;

    private void exportTextures(Scene scene, SaveOptions options) throws IOException
    {
        if (options.getExportTextures())
        {
            // The set of copied textures is rebuilt on every export, so a texture copied in an
            // earlier export is copied again.
            this.exportedTextures = new HashSet<Texture>();
            if (scene.fileName != null && scene.fileName.length() != 0)
            {
                String sourceDir = AsposeUtils.getDirectoryName(scene.fileName);
                // The scene's own folder is added to the lookup paths so textures referenced
                // relative to the source file can be found. The contains check stops repeated
                // exports from adding it twice.
                if (!options.getLookupPaths().contains(sourceDir))
                    options.getLookupPaths().add(sourceDir);
            }

            this.exportNodeTextures(scene.rootNode, options);
        }
    }

    private void exportNodeTextures(Node node, SaveOptions options) throws IOException
    {
        if (!node.getMaterials().isEmpty())
        {
            for (Material m : node.getMaterials())
            {
                if ((m.textureSlots == null ? 0 : m.textureSlots.size()) != 0)
                {
                    for (TextureSlot slot : m)
                    {
                        this.exportTextureBase(slot.texture, options);
                    }
                }
            }
        }

        for (int i = 0; i < node.getChildNodes().size(); i++)
        {
            this.exportNodeTextures(node.getChildNodes().get(i), options);
        }
    }

    private void exportTextureBase(TextureBase tex, SaveOptions options) throws IOException
    {
        if (tex == null)
            return;
        if (tex instanceof TextureList)
        {
            TextureList list = (TextureList)tex;
            // Lists are flattened recursively. Texture kinds other than Texture and TextureList
            // are ignored.
            for (TextureBase tex2 : list.getTextures())
                this.exportTextureBase(tex2, options);
            return;
        }
        else if (tex instanceof Texture)
        {
            this.exportTexture((Texture)tex, options);
        }
    }

    private void exportTexture(Texture tex, SaveOptions options) throws IOException
    {
        String name = this.resolveTextureName(tex, false);
        boolean isNamed = !(name == null || name.length() == 0);

        // Without a name or a file system there is nowhere to write, so the texture is skipped.
        if (!isNamed || options.getFileSystem() == null)
            return;
        if (this.exportedTextures.contains(tex))
            return;
        this.exportedTextures.add(tex);
        // Only the file part of the name is used, so a texture named textures/a.png is written as
        // a.png at the output location.
        String output_name = AsposeUtils.getFileName(name);
        Stream source_stream = null;
        // Embedded content is preferred over a file found through the lookup paths.
        if (tex.getContent() != null)
        {
            source_stream = new MemoryStream(tex.getContent());
        }
        else
        {
            source_stream = options.getFileSystem().openFirstExisting(options, name);
        }

        if (source_stream == null)
            return;

        // The source is read in full before the output is opened, which truncates it: a texture
        // beside the output is its own source.
        try (MemoryStream source_bytes = new MemoryStream(source_stream);
             Stream output_stream = options.getFileSystem().writeFile(output_name, options))
        {
            // Any failure while copying is caught and ignored, so one bad texture does not stop
            // the rest. The source stream is still closed in the finally block.
            source_bytes.copyTo(output_stream);
            return;
        }
        catch (Exception e)
        {
        }
        finally
        {
            source_stream.close();
        }
    }

    public TextureExporter()
    {
        this.textureNames = new HashMap<Texture, String>();
    }
}
