/*
 * Reads a Universal 3D stream into a scene. It checks the magic integer in the first four bytes,
 * rewinds, and reads the header group. The header's flags decide for every later group whether
 * openReader treats it as compressed, and its optional trailing double sets the unit scale.
 * Property groups are then read until a type 0 group or the end of the stream. Type -236 groups
 * are parsed here and their children passed to readers from the shared U3dLoadContext; other types
 * go to readers created from their code. Finally each shader gets a Phong material from its
 * material resource and texture layers, and U3dNodeTreeBuilder builds the nodes.
 */
package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class U3dImporter implements Importer
{
    private Scene scene;
    private Stream stream;
    private U3dLoadOptions options;
    private Charset charset;
    private U3dLoadContext context;

    public U3dImporter()
    {
        try
        {
            new ChunkBuffers();
        }
        catch (Exception myException)
        {
            throw new RuntimeException(myException);
        }
    }

    /**
     * Always returns true. When the stream cannot report its length, the length comes from seeking
     * to the end, and the position is then put back at the start.
     */
    private static boolean readLength(Stream s, long[] length) throws IOException
    {
        try
        {
            length[0] = s.getLength();
            return true;
        }
        catch (UnsupportedOperationException exp)
        {
            // origin 2 seeks from the end, origin 0 from the beginning
            length[0] = s.seek(0, 2);
            s.seek(0, 0);
            return true;
        }
    }

    @Override
    public final void importInto(ImportContext context) throws Exception
    {
        int magic;
        long dataSize;
        this.context = new U3dLoadContext();
        this.context.scene = context.getScene();
        this.context.options = IOConfig.resolve(U3dLoadOptions.u3dLoadOptionsFactory, context.getOptions());
        this.context.factory = SceneBuilder.create(context.getScene(), this.context.options);
        this.context.header = this;
        charset = this.context.options.resolveEncoding(StandardCharsets.UTF_8);

        this.stream = context.getStream();
        this.scene = context.getScene();
        this.options = this.context.options;
        byte[] headerBytes = new byte[4];
        stream.read(headerBytes, 0, 4);
        // Rewinds so the header group is read from the first byte, magic included.
        stream.seek(0, 0);
        if ((magic = BinaryReader.readInt(headerBytes, 0)) != 0x00443355)
        {
            throw new ImportException("The file is not a Universal 3D file");
        }
        else
        {
            U3dBinaryReader r = openReader(PropertyGroup.readFrom(charset, stream));
            int major = r.readInt16();
            int minor = r.readInt16();
            this.context.flags = r.readInt();
            int profile = r.readInt();
            r.readUInt64();
            int declarationSize = r.readInt();
            double unit = 1;
            // The unit scale is optional; with fewer than eight bytes left it stays 1.
            if (r.remainingBytes() >= 8)
                unit = r.readDouble();
            this.scene.getAssetInfo().setUnitScaleFactor(unit);
        }

        boolean finalChunk = false;
        long[] streamDataSizeParams = new long[] { Long.MAX_VALUE };
        readLength(this.stream, streamDataSizeParams);
        dataSize = streamDataSizeParams[0];
        // origin 1 keeps the current position
        while (!finalChunk && this.stream.seek(0, 1) < dataSize)
        {
            PropertyGroup group = PropertyGroup.readFrom(charset, stream);
            switch (group.type)
            {
                case 0:
                    finalChunk = true;
                    break;
                case -236:
                    U3dBinaryReader reader = openReader(group);
                    String name = reader.readString();
                    int parentListCount = reader.readInt();
                    int nodeFlags = reader.readInt();
                    // Flag bit 1 adds a vector and a float, and bit 2 adds two vectors. Their
                    // values are discarded on the way to the child count.
                    if ((nodeFlags & 1) == 1)
                    {
                        reader.readVector3();
                        reader.readFloat();
                    }
                    if ((nodeFlags & 2) == 2)
                    {
                        reader.readVector3();
                        reader.readVector3();
                    }
                    reader.skipPadding();
                    int childNodeCount = reader.readInt();
                    Object lastConverted = null;
                    // The child count is treated as unsigned, so a stored -1 means 4294967295
                    // children.
                    for (int i = 0; i < (childNodeCount & 0xFFFFFFFFL); i++)
                    {
                        PropertyGroup childObject = PropertyGroup.readFrom(reader);
                        U3dBlockReader writer;
                        // A U3dChainBlockReader receives the previous conversion's result and
                        // returns the next one, so consecutive children can build on each other.
                        // Other readers load directly into the context.
                        if (!((writer = this.context.getObject(childObject.type)) instanceof U3dChainBlockReader) && !(writer instanceof U3dChainBlockReader))
                            writer.load(this.context, childObject);
                        else
                        {
                            U3dChainBlockReader converter = writer instanceof U3dChainBlockReader ? (U3dChainBlockReader) writer : null;
                            lastConverted = converter.convert(this.context, childObject, lastConverted);
                        }
                        // Cancellation is checked after every child and after every block in the
                        // default branch.
                        Cancellation.checkCancelled(this.options.cancellationToken);
                    }
                    break;
                case -235:
                    // This group type's payload is a single int that is read and dropped.
                    reader = openReader(group);
                    reader.readInt();
                    break;
                default:
                    U3dBlockReader writer = U3dLoadContext.createByCode(group.type);
                    writer.load(this.context, group);
                    Cancellation.checkCancelled(this.options.cancellationToken);
                    break;

            }

        }
        // Now we should build the real structure
        // Build the Phong materials
        for (Map.Entry entry : this.context.shadersByName.entrySet())
        {
            // Each shader gets a new Phong material. It is set back to null when no material
            // resource matches the shader's material name.
            final U3dShader materialDef = (U3dShader) entry.getValue();
            materialDef.phong = new PhongMaterial();
            materialDef.phong.setName(materialDef.name);
            U3dMaterialResource[] materialResource = new U3dMaterialResource[1];
            TextureDefinition[] td = new TextureDefinition[1];
            if (AsposeUtils.tryGet(this.context.materialResourcesByName, materialDef.materialName, materialResource))
            {
                U3dMaterialResource mta = materialResource[0];
                materialDef.phong.setAmbientColor(mta.ambient);
                materialDef.phong.setDiffuseColor(mta.diffuse);
                materialDef.phong.setEmissiveColor(mta.emissive);
                materialDef.phong.setReflectionFactor(mta.reflectivity);
                materialDef.phong.setSpecularColor(mta.specular);
                // Opacity is inverted, so 0.25 becomes a transparency of 0.75.
                materialDef.phong.setTransparency(1 - mta.opacity);
                if (materialDef.layers.length > 0)
                {
                    TextureList layered = new TextureList();

                    for (ShaderLayer layer : materialDef.layers)
                    {
                        // Layers whose name has no texture group are skipped. Each match adds a
                        // blend entry, with the layer weight as opacity and a blend mode from
                        // codes 0 to 3; any other code leaves the blend unset.
                        if (AsposeUtils.tryGet(this.context.groupsByName, layer.name, td))
                        {
                            TextureDefinition tw = td[0];
                            Transparency transparency = new Transparency();
                            transparency.setOpacity(layer.weight);
                            switch (layer.mode)
                            {
                                case 0:
                                    transparency.setTransparency(BlendMode.MODULATE);
                                    break;
                                case 1:
                                    transparency.setTransparency(BlendMode.ADDITIVE);
                                    break;
                                case 2:
                                    transparency.setTransparency(BlendMode.COLOR);
                                    break;
                                case 3:
                                    transparency.setTransparency(BlendMode.TRANSLUCENT);
                                    break;
                            }
                            layered.getEntries().add(transparency);
                            layered.getTextures().add(tw.texture);
                        }
                    }
                    // A single texture is set directly. Otherwise the list is set, even when no
                    // layer matched and it is empty.
                    if (layered.getTextures().size() == 1)
                        materialDef.phong.setTexture("DiffuseColor", layered.getTextures().get(0));
                    else
                        materialDef.phong.setTexture("DiffuseColor", layered);
                }
            }
            else
            {
                materialDef.phong = null;
            }
        }

        U3dNodeTreeBuilder builder = new U3dNodeTreeBuilder(this.context);
        builder.buildNodes();
    }

    final U3dBinaryReader openReader(PropertyGroup group)
    {
        // Bit value 4 of the header flags marks compressed data.
        boolean compressed = (context.flags & 4) == 4;
        return new U3dBinaryReader(group, compressed, charset);
    }

}
