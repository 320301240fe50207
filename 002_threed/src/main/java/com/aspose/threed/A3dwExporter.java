/*
 * Serializes a scene into a chunked binary stream: a header holding a four-byte ASCII tag, a
 * version byte and a random 8-byte key, then typed chunks for asset info, the node tree,
 * materials, textures, entities and a string table. Writing the node tree gives entities,
 * materials and strings dense numeric ids through index maps, and writing materials then gives
 * textures their ids. Each later table chunk is built by inverting one of those maps, so the calls
 * in writeScene must stay in their order, with strings last. Every chunk is buffered in memory so
 * its length can be patched into its header before it is copied out. Integers are written as
 * base-128 varints, reals as 4-byte floats, and strings as varint ids into the final table.
 */
package com.aspose.threed;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Keeps all export state in fields shared by every writer: currentWriter decides where each helper
 * writes, and the index maps fill up while writing goes on. writeScene does not clear the maps, so
 * a second call on the same instance starts with the entries left by the first.
 */
final class A3dwExporter extends TextureExporter {
    private A3dwSaveOptions saveOptions;
    /**
     * When true, writeNode counts and writes one extra child, built by createWrapperNode, directly
     * under the root node.
     */
    private boolean wrapRoot = true;
    /**
     * Number of chunks currently open; it is also the slot in the chunk lists that the next
     * beginChunk uses.
     */
    private int chunkDepth = 0;
    /**
     * Scratch space for writeVarLongValue; 20 bytes is more than the ten that any 64-bit value
     * needs.
     */
    private byte[] varintBuffer;

    /**
     * Sentinel id that the index helpers return for values that get no table entry; as a varint it
     * takes three bytes, 0xFF 0xFF 0x03.
     */
    private int noIndex = 0xFFFF;


    /**
     * Eight random bytes written into the header and XOR-ed, by position modulo 8, into the
     * leading bytes of embedded texture data and into the string table chunk.
     */
    private byte[] xorKey;
    private byte version;
    /**
     * Each map gives out ids 0, 1, 2… in first-seen order, so its size is always the next id. The
     * table writers depend on this to place each key at its id in an array with no gaps.
     */
    private HashMap<Entity, Short> entityIndices = new HashMap<Entity, Short>();
    private HashMap<Material, Short> materialIndices = new HashMap<Material, Short>();
    private HashMap<Texture, Short> textureIndices = new HashMap<Texture, Short>();
    private HashMap<String, Integer> stringIndices = new HashMap<String, Integer>();
    /**
     * Parallel lists indexed by chunk depth: a reused buffer, the writer over that buffer, and the
     * chunk type that endChunk checks.
     */
    private ArrayList<StreamDataOutput> chunkWriters = new ArrayList<StreamDataOutput>();
    private ArrayList<MemoryStream> chunkBuffers = new ArrayList<MemoryStream>();
    private ArrayList<Integer> chunkTypes = new ArrayList<Integer>();
    /**
     * Target of every write helper; beginChunk points it at the open chunk's buffer and endChunk
     * points it back at the parent chunk or at mainWriter.
     */
    private StreamDataOutput currentWriter;
    private StreamDataOutput mainWriter;

    /**
     * Scratch array that holds the XOR-ed leading bytes of embedded texture data before they are
     * written.
     */
    private byte[] xorBuffer = new byte[8];

    private static boolean hasFlag(int set, int flag) {
        return (set & flag) != 0;
    }

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException {
        // The metadata switch and the property-name prefix used later by writeProperties come from
        // these resolved options.
        saveOptions = IOConfig.resolve(SaveOptionsFactories.A3DW, options);
        if (scene.fileName != null)
            options.getLookupPaths().add(PathUtils.getParentPath(scene.fileName));
        version = 19;
        // Every finished top-level chunk is copied into this writer, which wraps the caller's
        // stream.
        this.mainWriter = new StreamDataOutput(stream, StandardCharsets.UTF_8);

        this.currentWriter = this.mainWriter;
        // Header: the four tag bytes, the version byte, then the 8-byte key that the reader needs
        // in order to undo the XOR steps.
        this.currentWriter.write(StreamDataOutput.toBytes(StandardCharsets.US_ASCII.encode("A3DW")));
        this.currentWriter.writeByte(version);
        // random key used to obfuscate embedded texture data and the string table
        Random keyRandom = new Random();
        // Each nextInt result is truncated to its low byte.
        for (int i = 0; i < 8; i++) {
            xorKey[i] = (byte) keyRandom.nextInt();
        }
        currentWriter.write(xorKey);

        // The header flags are written as an unsigned varint. Only bit 1 is used, and it means an
        // asset-info chunk of type 0 follows.
        int metadataFlags = 0;
        if (this.saveOptions.getExportMetaData())
            metadataFlags |= 1;
        int m = metadataFlags;
        this.writeVarLong((long)m & 0xFFFFFFFFL);
        if (hasFlag(metadataFlags, 1)) {
            A3DObject assetinfo = createAssetInfoObject(scene);
            // Asset info is written with metadataOnly false, so all of its properties go out with
            // no prefix filter.
            this.beginChunk(0);
            this.writeProperties(assetinfo, false);
            this.finishChunk();
        }

        // Chunk 1 holds the node tree. Writing it registers the entities, materials and strings
        // that the later chunks list.
        this.beginChunk(1);
        writeNode(scene.getRootNode(), 0);
        finishChunk();

        // Materials come before textures because writeMaterials hands out the texture ids, and
        // strings come last because every earlier writer may add to the string table.
        this.writeMaterials();
        this.writeTextures();
        this.writeEntities();
        this.writeStrings();
    }

    /**
     * Builds the property bag for the type-0 chunk. Null or empty text fields are skipped, while
     * the unit scale factor is always set. File size and detected format are added only when the
     * scene's file exists on disk, and any failure while detecting the format is ignored so that
     * export goes on without those two fields.
     */
    private static A3DObject createAssetInfoObject(Scene scene) {
        A3DObject assetinfo = new A3DObject();
        Object str = scene.getAssetInfo().getProperty("OriginalFileName");
        String originalName = str instanceof String ? (String) str : null;
        boolean exportFileName = scene.fileName != null && scene.fileName.length() != 0;
        // An original file name recorded in the asset info takes precedence over the scene's
        // current file name, and only the name part, without folders, is stored.
        if (exportFileName || originalName != null)
            assetinfo.setProperty("FileName", PathUtils.fileNameOf(originalName != null ? originalName : scene.fileName));
        if (scene.fileName != null && Files.exists(Paths.get(scene.fileName))) {
            assetinfo.setProperty("FileSize", new File(scene.fileName).length());
            try {
                FileFormat fileFormat = FileFormat.detect(scene.fileName);
                if (fileFormat != null) {
                    assetinfo.setProperty("OriginalFormat", fileFormat.getFileFormatType());
                    assetinfo.setProperty("OriginalFormatVersion", fileFormat.getVersion().toString());
                }
            } catch (Exception ignored) {
            }
        }
        // The up vector is stored as its enum ordinal.
        if (scene.getAssetInfo().getUpVector() != null)
            assetinfo.setProperty("Up", scene.getAssetInfo().getUpVector().ordinal());
        if (scene.getAssetInfo().getApplicationName() != null && scene.getAssetInfo().getApplicationName().length() != 0)
            assetinfo.setProperty("AuthoringTool", scene.getAssetInfo().getApplicationName());
        if (scene.getAssetInfo().getAuthor() != null && scene.getAssetInfo().getAuthor().length() != 0)
            assetinfo.setProperty("Author", scene.getAssetInfo().getAuthor());
        if (scene.getAssetInfo().getCreationTime() != null)
            assetinfo.setProperty("CreationTime", scene.getAssetInfo().getCreationTime().toString());
        if (scene.getAssetInfo().getTitle() != null && scene.getAssetInfo().getTitle().length() != 0)
            assetinfo.setProperty("Title", scene.getAssetInfo().getTitle());
        if (scene.getAssetInfo().getSubject() != null && scene.getAssetInfo().getSubject().length() != 0)
            assetinfo.setProperty("Subject", scene.getAssetInfo().getSubject());
        if (scene.getAssetInfo().getComment() != null && scene.getAssetInfo().getComment().length() != 0)
            assetinfo.setProperty("Comment", scene.getAssetInfo().getComment());
        if (scene.getAssetInfo().getKeywords() != null && scene.getAssetInfo().getKeywords().length() != 0)
            assetinfo.setProperty("Keywords", scene.getAssetInfo().getKeywords());
        if (scene.getAssetInfo().getRevision() != null && scene.getAssetInfo().getRevision().length() != 0)
            assetinfo.setProperty("Revision", scene.getAssetInfo().getRevision());
        if (scene.getAssetInfo().getUnitName() != null && scene.getAssetInfo().getUnitName().length() != 0)
            assetinfo.setProperty("UnitName", scene.getAssetInfo().getUnitName());
        assetinfo.setProperty("UnitScaleFactor", scene.getAssetInfo().getUnitScaleFactor());
        return assetinfo;
    }

    /**
     * Writes each property as a string id for its name, a varint type code and the value, and ends
     * the list with the empty string's id, which is why empty names are skipped. With metadataOnly
     * and a non-empty prefix, only names that start with the prefix are kept, and the prefix is
     * stripped: with prefix "x_", "x_author" is written as "author" and "color" is skipped.
     */
    private void writeProperties(A3DObject obj, boolean metadataOnly) throws IOException {
        String prefix = this.saveOptions.getMetaDataPrefix();
        boolean usePrefix = metadataOnly && prefix != null && prefix.length() != 0;
        for (int i = 0; i < obj.getProperties().size(); i++) {
            Property property = obj.getProperties().get(i);
            String name = property.getName();
            Object val = property.getValue();
            if (usePrefix) {
                if (!name.startsWith(prefix))
                    continue;
                name = name.substring(prefix.length());
            }
            if (name == null || name.length() == 0)
                continue;
            // Type codes: 2 boolean, 3 string, 4 char, 5 integral, 6 float or double. Code 0 (a
            // type not recognised) and code 1 (null) lead to the property being left out entirely.
            int valType = 0;
            if (val == null)
                valType = 1;
            else {
                Class valclazz = val.getClass();
                if (valclazz == Boolean.TYPE || valclazz == Boolean.class)
                    valType = 2;
                else if (valclazz == String.class)
                    valType = 3;
                else if (valclazz == Character.TYPE || valclazz == Character.class)
                    valType = 4;
                else if (valclazz == Float.TYPE || valclazz == Float.class || valclazz == Double.TYPE || valclazz == Double.class)
                    valType = 6;
                else if (PathUtils.isIntegralType(val))
                    valType = 5;
            }
            if (valType == 0 || valType == 1)
                continue;
            writeString(name);

            this.writeVarLongValue(valType);
            switch (valType) {
                case 2:
                    // Booleans are written as a varint 1 or 0.
                    this.writeVarLongValue((boolean) val ? 1 : 0);
                    break;
                case 3:
                    writeString((String) val);
                    break;
                case 4:
                    this.writeVarLongValue((char) val);
                    break;
                case 5:
                    this.writeVarLongValue(PathUtils.asLong(val));
                    break;
                case 6:
                    // Float and double values both end up as a 4-byte float, because
                    // writeDoubleValue narrows its argument.
                    if (val instanceof Double)
                        writeDoubleValue((double) val);
                    else
                        writeFloatValue((float) val);
                    break;
                case 7:
                    if (val instanceof FVector2) {
                        FVector2 fvector2 = (FVector2) val;
                        this.currentWriter.writeFloat(fvector2.x);
                        this.currentWriter.writeFloat(fvector2.y);
                    } else
                        this.writeVector2((Vector2) val);
                    break;
                case 8:
                    if (val instanceof FVector3)
                        writeFVector3((FVector3) val);
                    else
                        writeVector3((Vector3) val);
                    break;
                case 9:
                    if (val instanceof FVector4) {
                        FVector4 fVector4 = (FVector4) val;
                        this.currentWriter.writeFloat(fVector4.x);
                        this.currentWriter.writeFloat(fVector4.y);
                        this.currentWriter.writeFloat(fVector4.z);
                        this.currentWriter.writeFloat(fVector4.w);
                    } else {
                        Vector4 vector4 = (Vector4) val;
                        this.currentWriter.writeFloat((float)vector4.x);
                        this.currentWriter.writeFloat((float)vector4.y);
                        this.currentWriter.writeFloat((float)vector4.z);
                        this.currentWriter.writeFloat((float)vector4.w);
                    }
                    break;
                default:
                    throw new UnsupportedOperationException("Unsupported typed value");
            }
        }
        // The empty string's id closes the list so a reader knows where the properties end.
        writeString("");
    }

    /**
     * Inverts materialIndices into an array in id order and writes chunk 2: a varint count, then
     * one record per material, so a record's position equals the id that nodes and meshes refer
     * to. The texture lookups inside register each texture, and writeTextures lists those textures
     * later.
     */
    private void writeMaterials() throws IOException {
        Material[] materials = new Material[materialIndices.size()];
        for (Map.Entry<Material, Short> kv : materialIndices.entrySet())
            materials[kv.getValue()] = kv.getKey();
        this.beginChunk(2);
        this.writeVarInt(materials.length);
        for (int i = 0; i < materials.length; i++) {
            Material mat = materials[i];
            // The format has no specular-glossiness record, so such a material is written as PBR:
            // its diffuse colour becomes the albedo, its emissive colour, transparency and
            // textures are kept.
            if (mat instanceof PbrSpecularMaterial) {
                PbrSpecularMaterial sm = (PbrSpecularMaterial) mat;
                PbrMaterial converted = PbrMaterial.fromMaterial(sm);
                converted.setAlbedo(sm.getDiffuse());
                converted.setEmissiveColor(sm.getEmissiveColor());
                mat = converted;
            }
            // Lambert and Phong share one record layout, with type code 1 for Lambert and 2 for
            // Phong and flag bits added on top. For example, a Phong material whose only texture
            // is diffuse gives 2 | 4 = 6, and its record carries exactly one texture id, placed
            // right after the diffuse colour.
            if (mat instanceof LambertMaterial) {
                LambertMaterial lm = (LambertMaterial) mat;
                PhongMaterial pm = lm instanceof PhongMaterial ? (PhongMaterial) lm : null;
                int materialType = pm != null ? 2 : 1;
                int diffuse = textureIndex(lm.getTexture("DiffuseColor"));
                int emissive = textureIndex(lm.getTexture("EmissiveColor"));
                int normalmap = textureIndex(lm.getTexture("NormalMap"));
                int specular = textureIndex(lm.getTexture("SpecularColor"));
                // Each texture bit tells a reader that a texture id follows the matching colour;
                // when the bit is clear, no id is written.
                if (diffuse != noIndex)
                    materialType |= 4;
                if (emissive != noIndex)
                    materialType |= 8;
                if (normalmap != noIndex)
                    materialType |= 0x10;
                if (specular != noIndex)
                    materialType |= 0x20;
                // Bit 0x100 is set when the material's Lighting property reads as true.
                boolean disableLighting = ValueHelpers.asBoolean(lm.getProperty("Lighting"));
                Object obj = lm.getProperty("RenderState");
                // Transparent materials get alpha blending, with depth test on and depth writes
                // off. If the material has no RenderState property, a new one is created here and
                // used only for this record; it is not stored on the material.
                if (lm.getTransparency() > 0) {
                    if (!(obj instanceof RenderState))
                        obj = new RenderState();
                    RenderState rs = (RenderState) obj;
                    rs.blendEnabled = true;
                    rs.depthTest = true;
                    rs.depthWrite = false;
                    rs.destinationFactor = BlendFactor.ONE_MINUS_SRC_ALPHA;
                    rs.sourceFactor = BlendFactor.SRC_ALPHA;
                }
                // Bit 0x200 comes from the IdentityMVP property, and bit 0x400 from a RenderState
                // being present, including one just created for transparency.
                boolean isIdentityMatrix = ValueHelpers.asBoolean(lm.getProperty("IdentityMVP"));
                if (disableLighting)
                    materialType |= 0x100;
                if (isIdentityMatrix)
                    materialType |= 0x200;
                if (obj instanceof RenderState)
                    materialType |= 0x400;
                // From here on, fields are written in a fixed order that follows the bits just
                // set, and a reader must mirror that order.
                this.writeVarInt(materialType);

                if ((materialType & 0x800) != 0)
                    writeString(lm.getName());

                this.writeVector3(lm.getAmbientColor());
                this.writeVector3(lm.getDiffuseColor());
                if (diffuse != noIndex)
                    this.writeVarInt(diffuse);
                this.writeVector3(lm.getEmissiveColor());
                if (emissive != noIndex)
                    this.writeVarInt(emissive);
                // Transparency and transparent colour are always written, after the emissive part.
                this.writeDoubleValue(lm.getTransparency());
                this.writeVector3(lm.getTransparentColor());
                // Shininess, specular factor, specular colour and the optional specular texture id
                // are written only for Phong.
                if (pm != null) {
                    this.writeFloatValue((float) pm.getShininess());
                    this.writeFloatValue((float) pm.getSpecularFactor());
                    this.writeVector3(pm.getSpecularColor());
                    if (specular != noIndex)
                        this.writeVarInt(specular);
                }
                if (normalmap != noIndex)
                    this.writeVarInt(normalmap);
                if ((materialType & 0x400) != 0)
                    this.writeRenderState((RenderState) obj);
            } else if (mat instanceof PbrMaterial) {
                PbrMaterial pbr = (PbrMaterial) mat;
                int materialType = 2 | 1;
                int albedo = (textureIndex(pbr.getAlbedoTexture()));
                int emissive = (textureIndex(pbr.getEmissiveTexture()));
                int metallic = (textureIndex(pbr.getMetallicRoughness()));
                int occlusion = (textureIndex(pbr.getOcclusionTexture()));
                int normalMap = (textureIndex(pbr.getNormalTexture()));
                int specular = (textureIndex(pbr.getSpecularTexture()));
                if (albedo != noIndex)
                    materialType |= 4;
                if (emissive != noIndex)
                    materialType |= 8;
                if (metallic != noIndex)
                    materialType |= 0x40;
                if (occlusion != noIndex)
                    materialType |= 0x80;
                if (normalMap != noIndex)
                    materialType |= 0x10;
                if (specular != noIndex)
                    materialType |= 0x20;
                boolean disableLighting = ValueHelpers.asBoolean(pbr.getProperty("Lighting"));
                Object obj = pbr.getProperty("RenderState");
                boolean isIdentityMatrix = ValueHelpers.asBoolean(pbr.getProperty("IdentityMVP"));
                if (disableLighting)
                    materialType |= 0x100;
                if (isIdentityMatrix)
                    materialType |= 0x200;
                if (obj instanceof RenderState)
                    materialType |= 0x400;
                this.writeVarInt(materialType);

                this.writeVector3(pbr.getAlbedo());
                if (albedo != noIndex)
                    this.writeVarInt(albedo);
                this.writeVector3(pbr.getEmissiveColor());
                if (emissive != noIndex)
                    this.writeVarInt(emissive);
                // The metallic and roughness factors come first, followed by the single texture id
                // shared by both.
                this.writeDoubleValue(pbr.getMetallicFactor());
                this.writeDoubleValue(pbr.getRoughnessFactor());
                if (metallic != noIndex)
                    this.writeVarInt(metallic);
                this.writeDoubleValue(pbr.getOcclusionFactor());
                if (occlusion != noIndex)
                    this.writeVarInt(occlusion);
                this.writeDoubleValue(pbr.getTransparency());
                if (specular != noIndex)
                    this.writeVarInt(specular);
                if (normalMap != noIndex)
                    this.writeVarInt(normalMap);
                if ((materialType & 0x400) != 0)
                    this.writeRenderState((RenderState) obj);
            }
        }
        this.endChunk(true);
    }

    /**
     * Writes a leading varint 0, then flags (1 depth test, 2 depth write, 4 blending). The depth
     * compare code follows only when depth test is on, and the blend colour with the source and
     * destination factor codes only when blending is on. The transparency defaults from
     * writeMaterials give flags 5, a compare code, four colour floats, then 0x302 and 0x303.
     */
    private void writeRenderState(RenderState state) throws IOException {
        int rsflags = 0;
        writeVarInt(0);
        if (state.blendEnabled)
            rsflags |= 4;
        if (state.getDepthTest())
            rsflags |= 1;
        if (state.depthWrite)
            rsflags |= 2;
        this.writeVarInt(rsflags);
        if (state.getDepthTest()) {
            writeVarInt(compareFunctionCode(state.depthFunction));
        }
        if (state.blendEnabled) {
            this.writeDoubleValue(state.blendColor.x);
            this.writeDoubleValue(state.blendColor.y);
            this.writeDoubleValue(state.blendColor.z);
            this.writeDoubleValue(state.blendColor.w);
            writeVarInt(blendFactorCode(state.sourceFactor));
            writeVarInt(blendFactorCode(state.destinationFactor));
        }
    }

    /**
     * Maps each compare function to a fixed numeric code. A value not listed gets the same code as
     * L_EQUAL, and a null argument makes the enum switch throw NullPointerException.
     */
    private int compareFunctionCode(CompareFunction compareFunction) {
        switch (compareFunction) {
            case ALWAYS:
                return 0x0207;
            case EQUAL:
                return 0x202;
            case G_EQUAL:
                return 0x206;
            case GREATER:
                return 0x204;
            case LESS:
                return 0x201;
            case L_EQUAL:
                return 0x203;
            case NEVER:
                return 0x200;
            case NOT_EQUAL:
                return 0x205;
            default:
                return 0x203;
        }
    }

    /**
     * Maps each blend factor to a fixed numeric code. Any factor not listed is written as 0, the
     * same code as ZERO.
     */
    private static int blendFactorCode(BlendFactor factor) {
        switch (factor) {
            case CONSTANT_ALPHA:
                return 0x8003;
            case CONSTANT_COLOR:
                return 0x8001;
            case DST_ALPHA:
                return 0x304;
            case DST_COLOR:
                return 0x306;
            case ONE:
                return 1;
            case ONE_MINUS_CONSTANT_ALPHA:
                return 0x8004;
            case ONE_MINUS_CONSTANT_COLOR:
                return 0x8002;
            case ONE_MINUS_DST_ALPHA:
                return 0x305;
            case ONE_MINUS_DST_COLOR:
                return 0x307;
            case ONE_MINUS_SRC_ALPHA:
                return 0x303;
            case ONE_MINUS_SRC_COLOR:
                return 0x301;
            case SRC_ALPHA:
                return 0x302;
            case SRC_ALPHA_SATURATE:
                return 0x308;
            case SRC_COLOR:
                return 0x300;
            case ZERO:
                return 0x0;
            default:
                return 0;
        }
    }

    /**
     * Writes chunk 3 with the textures in id order. Each record holds a varint flag byte, five
     * single bytes for the filters and wrap modes, the optional transform pairs, then either
     * embedded data or a file-name string id.
     */
    private void writeTextures() throws IOException {
        Texture[] textures = new Texture[textureIndices.size()];
        for (Map.Entry<Texture, Short> kv : textureIndices.entrySet())
            textures[kv.getValue()] = kv.getKey();
        this.beginChunk(3);
        this.writeVarInt(textures.length);
        for (int i = 0; i < textures.length; i++) {
            Texture texture = textures[i];
            Vector3 rotation = texture.getUVRotation();
            Vector2 scaling = texture.getUVScale();
            Vector2 translation = texture.getUVTranslation();
            byte[] content = null;
            byte properties;
            // Bit 0x20 marks embedded data and 0x10 a file reference; the other bits are 1
            // mipmapping, 2 rotation, 4 scaling and 8 translation. A texture with loadable data,
            // mipmaps on and a UV scale of (2, 2) gets 0x20 | 1 | 4 = 0x25.
            if ((content = loadTextureData(texture)) != null)
                properties = (byte)32;
            else
                properties = (byte)16;
            // Only the x and y parts of the rotation are tested and written; z is not stored.
            if (rotation.x != 0 || rotation.y != 0)
                properties |= (byte)2;
            if (scaling.x != 1.0 || scaling.y != 1.0)
                properties |= (byte)4;
            if (translation.x != 0 || translation.y != 0)
                properties |= (byte)8;
            if (texture.getEnableMipMap())
                properties |= (byte)1;
            final int TextureHasTransforms = 2;
            final int TextureHasScaling = 4;
            final int TextureHasTranslation = 8;
            final int TextureHasData = 0x20;
            this.writeVarInt(0xFF & properties);
            // Mag, min and mip filters and the U and V wrap modes are each written as a byte
            // holding the enum ordinal, so reordering those enums changes the bytes written.
            this.currentWriter.writeByte((byte) texture.getMagFilter().ordinal());
            this.currentWriter.writeByte((byte) texture.getMinFilter().ordinal());
            this.currentWriter.writeByte((byte) texture.getMipFilter().ordinal());
            this.currentWriter.writeByte((byte) texture.getWrapModeU().ordinal());
            this.currentWriter.writeByte((byte) texture.getWrapModeV().ordinal());
            // The pairs are written as translation, rotation, scaling, which is not the order of
            // their bits.
            if ((0xFF & properties & TextureHasTranslation) != 0) {
                writeDoubleValue(translation.x);
                writeDoubleValue(translation.y);
            }
            if ((0xFF & properties & TextureHasTransforms) != 0) {
                writeDoubleValue(rotation.x);
                writeDoubleValue(rotation.y);
            }
            if ((0xFF & properties & TextureHasScaling) != 0) {
                writeDoubleValue(scaling.x);
                writeDoubleValue(scaling.y);
            }
            if ((0xFF & properties & TextureHasData) != 0) {
                // only the leading bytes of the embedded data are XOR-ed with the key
                byte[] ct = content;
                int limit = Math.min(ct.length, xorBuffer.length);
                // The varint length counts every byte of the data. With a 3-byte image, only three
                // bytes are XOR-ed, using key bytes 0 to 2. With a larger image, bytes 0 to 7 are
                // XOR-ed and the rest are copied unchanged.
                this.writeVarInt(ct.length);
                for (int j = 0; j < limit; j++)
                    xorBuffer[j] = (byte) (0xFF & (ct[j] ^ xorKey[j & 7]));
                this.currentWriter.write(xorBuffer, 0, limit);
                if (ct.length > limit)
                    this.currentWriter.write(ct, limit, ct.length - limit);
            } else if (texture.getFileName() != null && texture.getFileName().length() != 0) {
                writeString(PathUtils.fileNameOf(texture.getFileName()));
            } else {
                writeString("");
            }
        }
        this.endChunk(true);
    }

    /**
     * Returns the texture's in-memory content when it has some. Otherwise it asks the options'
     * file system to open the stored path or the bare file name, and reads the first one that
     * exists. Every failure, including a missing name or no file found, becomes null, and
     * writeTextures then records a file reference instead.
     */
    private byte[] loadTextureData(Texture texture) {
        if (texture.getContent() != null)
            return texture.getContent();
        try {
            if (texture.getFileName() == null || texture.getFileName().length() == 0)
                throw new RuntimeException();
            String fileName = PathUtils.fileNameOf(texture.getFileName());
            Stream textureStream = saveOptions.getFileSystem().openFirstExisting(saveOptions, texture.getFileName(), fileName);
            if (textureStream != null) {
                try (Stream s = textureStream;
                     MemoryStream ms = new MemoryStream()) {
                    s.copyTo(ms);
                    return ms.toArray();
                }
            }
            throw new RuntimeException();
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Writes chunk 6 with the entities in id order. Each record starts with a type code (0 mesh, 1
     * light, 2 camera, 3 curve, 4 box, 5 cylinder, 6 dish, 7 plane, 8 pyramid, 9 rectangular
     * torus, 10 sphere, 11 torus, 12 point cloud), written sometimes as a byte and sometimes as a
     * varint; for values under 128 both give the same single byte. Parametric shapes then write a
     * flag varint whose bits say which optional fields follow.
     */
    private void writeEntities() throws IOException {
        Entity[] entities = new Entity[entityIndices.size()];
        for (Map.Entry<Entity, Short> kv : entityIndices.entrySet())
            entities[kv.getValue()] = kv.getKey();
        this.beginChunk(6);
        this.writeVarInt(entities.length);
        for (int i = 0; i < entities.length; i++) {
            Entity entity = entities[i];
            if (entity instanceof Light) {
                Light light = (Light) entity;
                // Bits: 1 casts light, 2 casts shadows, 4 constant attenuation other than 1, 8
                // quadratic and 16 linear attenuation above zero. The attenuation values are
                // written constant, linear, quadratic, which is not their bit order.
                int w = 0;
                if (light.getCastLight()) w |= 1;
                if (light.getCastShadows()) w |= 2;
                if (light.getConstantAttenuation() != 1) w |= 4;
                if (light.getQuadraticAttenuation() > 0) w |= 8;
                if (light.getLinearAttenuation() > 0) w |= 16;
                this.writeVarInt(1);
                this.currentWriter.writeByte((byte) w);
                this.writeVarInt((byte) light.getLightType().ordinal() & 0xFF);
                // Near plane, far plane, colour and intensity are stored for every light type.
                this.writeFloatValue((float) light.getNearPlane());
                this.writeFloatValue((float) light.getFarPlane());
                this.writeVector3(light.getColor());
                // Point lights store no direction, and only spot lights store falloff and hot
                // spot.
                if (light.getLightType() != LightType.POINT)
                    this.writeVector3(light.getDirection());
                if (light.getLightType() == LightType.SPOT) {
                    this.writeDoubleValue(light.getFalloff());
                    this.writeDoubleValue(light.getHotSpot());
                }
                this.writeDoubleValue(light.getIntensity());
                if ((0xFF & w & 4) != 0)
                    this.writeDoubleValue(light.getConstantAttenuation());
                if ((0xFF & w & 0x10) != 0)
                    this.writeDoubleValue(light.getLinearAttenuation());
                if ((0xFF & w & 8) != 0)
                    this.writeDoubleValue(light.getQuadraticAttenuation());
            } else if (entity instanceof Camera) {
                Camera camera = (Camera) entity;
                this.currentWriter.writeByte((byte) 2);
                // The projection byte is 1 for orthographic and 2 otherwise. Perspective cameras
                // then store a field of view, and all others store a magnification pair.
                this.currentWriter.writeByte((byte) (camera.getProjectionType() == ProjectionType.ORTHOGRAPHIC ? 1 : 2));
                this.writeVector3(camera.getDirection());
                this.writeVector3(camera.getUp());
                this.writeDoubleValue(camera.getNearPlane());
                this.writeDoubleValue(camera.getFarPlane());
                if (camera.getProjectionType() == ProjectionType.PERSPECTIVE)
                    this.writeDoubleValue(camera.getFieldOfView());
                else {
                    Vector2 magnification = camera.getMagnification();
                    this.writeDoubleValue(magnification.x);
                    this.writeDoubleValue(magnification.y);
                }
            } else if (entity instanceof Pyramid) {
                Pyramid pyramid = (Pyramid) entity;
                // Bits 1 and 2 record a non-zero bottom or top area, and bit 4 a non-zero bottom
                // offset; the height is always written.
                int w = 0;
                if (pyramid.getBottomArea().getLength() > 0)
                    w |= 1;
                if (pyramid.getTopArea().getLength() > 0)
                    w |= 2;
                if (pyramid.getBottomOffset().getLength2() > 0)
                    w |= 4;
                this.writeVarInt(8);
                this.writeVarLong((long) w & 0xFFFFFFFFL);
                if (hasFlag(w, 1))
                    writeVector2(pyramid.getBottomArea());
                if (hasFlag(w, 2))
                    writeVector2(pyramid.getTopArea());
                if (hasFlag(w, 4))
                    writeVector3(pyramid.getBottomOffset());
                this.writeDoubleValue(pyramid.getHeight());
            } else if (entity instanceof Box) {
                Box box = (Box) entity;
                // Segment counts are stored only when above 1. For length, height and width
                // segments of (1, 1, 3), w is 4 and only the count 3 follows the three dimensions.
                int w = 0;
                if (box.getLengthSegments() > 1)
                    w |= 1;
                if (box.getHeightSegments() > 1)
                    w |= 2;
                if (box.getWidthSegments() > 1)
                    w |= 4;
                this.writeVarInt(4);
                this.writeVarLong((long) w & 0xFFFFFFFFL);
                this.writeDoubleValue(box.getLength());
                this.writeDoubleValue(box.getHeight());
                this.writeDoubleValue(box.getWidth());
                if (hasFlag(w, 1))
                    this.writeVarLong((long) box.getLengthSegments() & 0xFFFFFFFFL);
                if (hasFlag(w, 2))
                    this.writeVarLong((long) box.getHeightSegments() & 0xFFFFFFFFL);
                if (hasFlag(w, 4))
                    this.writeVarLong((long) box.getWidthSegments() & 0xFFFFFFFFL);
            } else if (entity instanceof Dish) {
                Dish dish = (Dish) entity;
                // Counts of 12 width segments and 8 height segments are treated as defaults and
                // left out; other counts set bits 1 and 2 and are written after height and radius.
                int w = 0;
                if (dish.getWidthSegments() != 12)
                    w |= 1;
                if (dish.getHeightSegments() != 8)
                    w |= 2;
                this.writeVarInt(6);
                this.writeVarLong((long) w & 0xFFFFFFFFL);
                this.writeDoubleValue(dish.getHeight());
                this.writeDoubleValue(dish.getRadius());
                if (hasFlag(w, 1))
                    this.writeVarLong((long) dish.getWidthSegments() & 0xFFFFFFFFL);
                if (hasFlag(w, 2))
                    this.writeVarLong((long) dish.getHeightSegments() & 0xFFFFFFFFL);
            } else if (entity instanceof Cylinder) {
                Cylinder cylinder = (Cylinder) entity;
                int w = 0;
                if (cylinder.getOpenEnded()) w |= 1;
                // The bottom radius is written only when it differs from the top radius by more
                // than 1e-7.
                if (Math.abs(cylinder.getRadiusBottom() - cylinder.getRadiusTop()) > 1E-07)
                    w |= 2;
                if (cylinder.getHeightSegments() > 1)
                    w |= 4;
                if (cylinder.getOffsetTop().getLength2() > 0)
                    w |= 8;
                if (cylinder.getOffsetBottom().getLength2() > 0)
                    w |= 0x10;
                if (cylinder.getShearTop().getLength() > 0)
                    w |= 0x40;
                if (cylinder.getShearBottom().getLength() > 0)
                    w |= 0x20;
                // A cylinder with start 0 and length 2π sets ThetaFull, and neither angle is
                // written.
                boolean thetafull = ValueHelpers.isApproxEqual(0.0, cylinder.getThetaStart())
                        && ValueHelpers.isApproxEqual(Math.PI * 2.0, cylinder.getThetaLength());
                if (thetafull)
                    w |= 0x80;
                final int HasRadiusBottom = 2;
                final int HasHeightSegments = 4;
                final int HasOffsetTop = 8;
                final int HasOffsetBottom = 0x10;
                final int HasShearTop = 0x40;
                final int HasShearBottom = 0x20;
                final int ThetaFull = 0x80;
                this.writeVarInt(5);
                this.writeVarLong((long) w & 0xFFFFFFFFL);
                this.writeDoubleValue(cylinder.getRadiusTop());
                if (hasFlag(w, HasRadiusBottom))
                    writeDoubleValue(cylinder.getRadiusBottom());
                this.writeDoubleValue(cylinder.getHeight());
                // The radial segment count is always written, while the height segment count is
                // written only when above 1.
                this.writeVarLong((long) cylinder.getRadialSegments() & 0xFFFFFFFFL);
                if (hasFlag(w, HasHeightSegments))
                    this.writeVarLong((long) cylinder.getHeightSegments() & 0xFFFFFFFFL);
                if (!hasFlag(w, ThetaFull)) {
                    this.writeDoubleValue(cylinder.getThetaStart());
                    this.writeDoubleValue(cylinder.getThetaLength());
                }
                if (hasFlag(w, HasOffsetTop))
                    this.writeVector3(cylinder.getOffsetTop());
                if (hasFlag(w, HasOffsetBottom))
                    this.writeVector3(cylinder.getOffsetBottom());
                if (hasFlag(w, HasShearTop))
                    this.writeVector2(cylinder.getShearTop());
                if (hasFlag(w, HasShearBottom))
                    this.writeVector2(cylinder.getShearBottom());
            } else if (entity instanceof Plane) {
                // An up vector parallel to Y or Z is stored only as bit 4 or bit 8. Any other up
                // vector sets neither bit and is written in full at the end of the record.
                int w = 0;
                Plane plane = (Plane) entity;
                boolean alignUp = false;
                if (plane.getLengthSegments() > 1)
                    w |= 1;
                if (plane.getWidthSegments() > 1)
                    w |= 2;
                if (plane.getUp().isParallelTo(Vector3.getUnitY()))
                    w |= 4;
                else if (plane.getUp().isParallelTo(Vector3.getUnitZ()))
                    w |= 8;
                else
                    alignUp = true;
                final int HasLengthSegments = 1;
                final int HasWidthSegments = 2;
                this.writeVarInt(7);
                this.writeVarLong((long) w & 0xFFFFFFFFL);
                this.writeDoubleValue(plane.getLength());
                this.writeDoubleValue(plane.getWidth());
                if (hasFlag(w, HasLengthSegments))
                    this.writeVarLong(plane.getLengthSegments());
                if (hasFlag(w, HasWidthSegments))
                    this.writeVarLong(plane.getWidthSegments());
                if (alignUp)
                    this.writeVector3(plane.getUp());
            } else if (entity instanceof RectangularTorus) {
                RectangularTorus torus = (RectangularTorus) entity;
                this.writeVarInt(9);
                // Rectangular tori always write a zero flag varint followed by every field.
                this.writeVarLong(0);
                this.writeDoubleValue(torus.getInnerRadius());
                this.writeDoubleValue(torus.getOuterRadius());
                this.writeDoubleValue(torus.getHeight());
                this.writeDoubleValue(torus.getArc());
                this.writeDoubleValue(torus.getAngleStart());
                this.writeVarLong(torus.getRadialSegments());
            } else if (entity instanceof Sphere) {
                Sphere sphere = (Sphere) entity;
                int w = 0;
                // Bit 1 marks a full sphere (phi from 0 over 2π, theta from 0 over π), and in that
                // case the four angles are not written. Segment counts other than 12 and 8 set
                // bits 2 and 4.
                boolean fullsphere = ValueHelpers.isApproxEqual(sphere.getPhiStart(), 0)
                        && ValueHelpers.isApproxEqual(sphere.getPhiLength(), Math.PI * 2.0)
                        && ValueHelpers.isApproxEqual(sphere.getThetaStart(), 0);
                if (fullsphere
                        && ValueHelpers.isApproxEqual(sphere.getThetaLength(),
                        Math.PI))
                    w |= 1;
                if (sphere.getWidthSegments() != 12)
                    w |= 2;
                if (sphere.getHeightSegments() != 8)
                    w |= 4;
                this.writeVarInt(10);
                this.writeVarLong((long) w & 0xFFFFFFFFL);
                this.writeDoubleValue(sphere.getRadius());
                if (hasFlag(w, 2))
                    this.writeVarInt(sphere.getWidthSegments());
                if (hasFlag(w, 4))
                    this.writeVarInt(sphere.getHeightSegments());
                if (!hasFlag(w, 1)) {
                    this.writeDoubleValue(sphere.getPhiStart());
                    this.writeDoubleValue(sphere.getPhiLength());
                    this.writeDoubleValue(sphere.getThetaStart());
                    this.writeDoubleValue(sphere.getThetaLength());
                }
            } else if (entity instanceof Torus) {
                Torus torus = (Torus) entity;
                int w = 0;
                // Radial counts other than 10 and tubular counts other than 8 are written, and the
                // arc is written only when it is not about 2π.
                if (torus.getRadialSegments() != 10)
                    w |= 2;
                if (torus.getTubularSegments() != 8)
                    w |= 4;
                if (ValueHelpers.isApproxEqual(torus.getArc(), Math.PI * 2))
                    w |= 1;
                final int ArcFull = 1;
                final int HasRadialSegments = 2;
                final int HasTubularSegments = 4;
                this.writeVarInt(11);
                this.writeVarLong((long) w & 0xFFFFFFFFL);
                this.writeDoubleValue(torus.getRadius());
                this.writeDoubleValue(torus.getTube());
                if (hasFlag(w, HasRadialSegments))
                    this.writeVarLong(torus.getRadialSegments());
                if (hasFlag(w, HasTubularSegments))
                    this.writeVarLong(torus.getTubularSegments());
                if (!hasFlag(w, ArcFull))
                    this.writeDoubleValue(torus.getArc());
            } else if (entity instanceof IMeshConvertible) {
                // Any other mesh-convertible entity is turned into a mesh by toMesh and cut into
                // submeshes by splitMesh. After a zero type byte and the submesh count, each
                // submesh gets its own record of flags, material id, vertex layout, vertices and
                // indices.
                IMeshConvertible ic = (IMeshConvertible) entity;
                A3DObject bind = ic instanceof A3DObject ? (A3DObject) ic : null;
                Mesh mesh = ic.toMesh();
                this.currentWriter.writeByte((byte) 0);
                Mesh[] submeshes = PolygonModifier.splitMesh(mesh, SplitMeshPolicy.CLONE_DATA);
                byte nsegment = (byte) submeshes.length;
                this.writeVarInt(0xFF & nsegment);
                Node node = ((Entity) ic).getParentNode();
                for (int j = 0; j < (0xFF & nsegment); j++) {
                    Mesh segment = submeshes[j];
                    // Submesh j takes the node's j-th material and falls back to the node's single
                    // material when the list is shorter, so the entity must have a parent node.
                    Material material = j < node.getMaterials().size() ? node.getMaterials().get(j) : node.getMaterial();
                    // Flag 4 comes from the DisableWireframe property, which the wrapper quad
                    // sets.
                    int encodeFlags = 0;
                    if (bind != null) {
                        boolean disableWireframe = ValueHelpers.asBoolean(bind.getProperty("DisableWireframe"));
                        if (disableWireframe)
                            encodeFlags |= 4;
                    }
                    this.writeVarInt(encodeFlags);
                    this.writeVarInt(materialIndex(material));
                    // Submeshes are triangulated so that the index data always describes
                    // triangles.
                    if (!segment.isTriangleMesh())
                        segment = PolygonModifier.triangulate(segment);
                    // Vertex layout: position and normal as float triples, plus a UV float pair
                    // only when the submesh has UVs. Missing normals are generated, so the normal
                    // field is always filled.
                    VertexDeclaration vdecl = new VertexDeclaration();
                    vdecl.addField(VertexFieldDataType.F_VECTOR3, VertexFieldSemantic.POSITION);
                    vdecl.addField(VertexFieldDataType.F_VECTOR3, VertexFieldSemantic.NORMAL);
                    VertexElement uv = segment.getElement(VertexElementType.UV);
                    VertexElement normal = segment.getElement(VertexElementType.NORMAL);
                    VertexElementTable table = new VertexElementTable();
                    if (normal == null)
                        normal = PolygonModifier.generateNormal(segment);
                    table.addElement(normal);
                    if (uv != null) {
                        vdecl.addField(VertexFieldDataType.F_VECTOR2, VertexFieldSemantic.UV);
                        table.addElement(uv);
                    }
                    TriMesh trimesh = new TriMesh("", vdecl);
                    trimesh.buildFrom(segment, table, false, 1.0f);
                    // The layout is written as a field count, then, for each field, its semantic
                    // ordinal and data type byte, all before the vertex bytes.
                    this.currentWriter.writeByte((byte) vdecl.getCount());
                    for (int k = 0; k < vdecl.getCount(); k++) {
                        VertexField field = vdecl.get(k);
                        this.currentWriter.writeByte((byte) field.getSemantic().ordinal());
                        this.currentWriter.writeByte((byte) field.getDataType());
                    }
                    this.writeVarInt(trimesh.getVerticesSizeInBytes());
                    trimesh.writeVerticesTo(this.currentWriter.getStream());
                    this.writeVarInt(trimesh.getIndicesCount());
                    // Indices are written as 32-bit values when there are more than 65535 of them,
                    // otherwise as 16-bit; the count written just before lets a reader choose the
                    // width.
                    if (trimesh.getIndicesCount() > 65535)
                        trimesh.write32bIndicesTo(this.currentWriter.getStream());
                    else
                        trimesh.write16bIndicesTo(this.currentWriter.getStream());
                }
            } else if (entity instanceof PointCloud) {
                PointCloud pointCloud = (PointCloud) entity;
                int w = 0;
                // findElementOrNull keeps only elements mapped per control point and not in plain
                // INDEX mode.
                VertexElementNormal normal = (VertexElementNormal)findElementOrNull(pointCloud, VertexElementType.NORMAL);
                VertexElementWeight weight = (VertexElementWeight)findElementOrNull(pointCloud, VertexElementType.WEIGHT);
                VertexElementVertexColor vcolor = (VertexElementVertexColor)findElementOrNull(pointCloud, VertexElementType.VERTEX_COLOR);
                boolean normalIndirect = normal != null && normal.referenceMode == ReferenceMode.INDEX_TO_DIRECT;
                boolean weightIndirect = weight != null && weight.referenceMode == ReferenceMode.INDEX_TO_DIRECT;
                boolean vcolorIndirect = vcolor != null && vcolor.referenceMode == ReferenceMode.INDEX_TO_DIRECT;
                // Each element present must hold one value per control point. Otherwise that
                // element is left out of the record.
                if (normal != null)
                {
                    w |= 1;
                    int total = normalIndirect ? normal.indices.size() : normal.data.size();
                    if (total != pointCloud.controlPoints.count)
                    {
                        w &= ~1;
                        normal = null;
                    }

                }
                if (weight != null)
                {
                    w |= 2;
                    int total = weightIndirect ? weight.indices.size() : weight.data.size();
                    if (total != pointCloud.controlPoints.count)
                    {
                        w &= ~2;
                        weight = null;
                    }
                }
                if (vcolor != null)
                {
                    w |= 4;
                    int total = vcolorIndirect ? vcolor.indices.size() : vcolor.data.size();
                    if (total != pointCloud.controlPoints.count)
                    {
                        w &= ~4;
                        vcolor = null;
                    }
                }

                // Each point writes its position, then its normal, weight and colour when their
                // bits are set. In INDEX_TO_DIRECT mode, the value for point j is
                // data[indices[j]], otherwise data[j].
                this.currentWriter.writeByte((byte)12);
                this.writeVarInt(w);
                // The count written here is also the number of per-point entries that follow.
                this.writeVarInt(pointCloud.controlPoints.count);
                for(int j = 0;j < pointCloud.controlPoints.count;j++)
                {
                    this.writeVector3(pointCloud.controlPoints.getVector3(j));

                    if (normal != null)
                    {
                        int nIndex = normalIndirect ? normal.indices.values[j] :  j;
                        this.writeFVector3(normal.data.getVector3(nIndex));
                    }
                    if (weight != null)
                    {
                        int wIndex = weightIndirect ? weight.indices.values[j] : j;
                        this.writeDoubleValue(weight.data.data[wIndex]);
                    }
                    if (vcolor != null)
                    {
                        int cIndex = vcolorIndirect ? vcolor.indices.values[j] : j;
                        this.writeFVector3(vcolor.data.getVector3(cIndex));
                    }
                }


            } else if (entity instanceof Curve) {
                Curve curve = (Curve) entity;
                Line line = curve instanceof Line ? (Line) curve : null;
                if (line == null) {
                    // A curve that is not a Line is first tessellated into points and turned into
                    // a Line.
                    PointCollector cp = PointCollector.ofOnes();
                    curve.tessellate(PolylineBuilder.of(cp));
                    line = Line.fromPoints(cp);
                }
                // Record: type 3, segment count, a zero, the parent node's material id, the
                // control points, each segment's length, then every segment's point indices in
                // turn. Segments [0,1,2] and [2,3] give lengths 3, 2 and then indices 0 1 2 2 3.
                this.writeVarInt(3);
                this.writeVarInt(line.segments.size());
                this.writeVarInt(0);
                this.writeVarInt(materialIndex(line.getParentNode().getMaterial()));
                this.writeVarInt(line.controlPoints.count);
                for (int j = 0; j < line.controlPoints.count; j++)
                    this.writeVector3(line.controlPoints.getVector3(j));
                for (int j = 0; j < line.segments.size(); j++)
                    this.writeVarInt(line.segments.get(j).length);
                for (int j = 0; j < line.segments.size(); j++) {
                    int[] pts = line.segments.get(j);
                    for (int k = 0; k < pts.length; k++)
                        this.writeVarInt(pts[k]);
                }
            } else
                throw new ExportException("Unsupported entity to write.");
        }
        this.endChunk(true);
    }

    /**
     * Returns the element of the given type only when it is mapped per control point and not in
     * INDEX reference mode. Otherwise, and when the element is missing, it returns null, so
     * writeEntities leaves that data out.
     */
    private static VertexElement findElementOrNull(PointCloud pointCloud, VertexElementType type) {
        VertexElement element = pointCloud.getElement(type);
        if (element != null)
        {
            if (element.mappingMode != MappingMode.CONTROL_POINT)
                return null;
            if (element.referenceMode == ReferenceMode.INDEX)
                return null;
        }
        return element;
    }
    /**
     * Writes chunk 5: the count, then each string in id order through writeUTF. Because this runs
     * last, every id that writeString has handed out has an entry here, and endChunk then XORs
     * this chunk's body with the key.
     */
    private void writeStrings() throws IOException {
        this.beginChunk(5);
        this.writeVarInt(stringIndices.size());
        String[] table = new String[stringIndices.size()];
        for (Map.Entry<String, Integer> kv : stringIndices.entrySet())
            table[kv.getValue()] = kv.getKey();
        for (int i = 0; i < table.length; i++) {
            String str = table[i];
            currentWriter.writeUTF(str);
        }
        this.endChunk(true);
    }

    /**
     * Writes one node record and recurses depth-first into its children. The flag bits are 1
     * transform, 2 geometric transform, 4 name, 8 children, 0x10 entity, 0x20 visible, 0x40
     * materials, 0x80 metadata, and the optional parts follow in that bit order. A root with child
     * A and an excluded child B, with wrapRoot on, writes a child count of 2: A and the wrapper.
     */
    private void writeNode(Node node, int depth) throws IOException {
        int w = 0;
        // Both transforms are written only when they are not identity, and the geometric one may
        // be absent altogether.
        Matrix4 transform = node.getTransform().getTransformMatrix();
        Matrix4 geometricTransform = node.getTransform().geometricTransform == null ? null :
                node.getTransform().geometricTransform.clone();
        if (!transform.isIdentity())
            w |= 1;

        if (geometricTransform != null && !geometricTransform.isIdentity())
            w |= 2;
        if (node.getName() != null && node.getName().length() != 0)
            w |= 4;
        if (node.hasProperties() && this.saveOptions.getExportMetaData())
            w |= 0x80;

        // Excluded children are left out of this count, just as they are skipped when writing
        // below, so the count always matches the number of child records.
        int children = 0;
        for (int i = 0; i < node.getChildNodes().size(); i++) {
            Node child = node.getChildNodes().get(i);
            if (!child.excluded)
                children++;
        }
        if (depth == 0 && wrapRoot)
            children++;
        if (children > 0)
            w |= 8;
        if (node.getMaterials().isEmpty() == false)
            w |= 0x40;

        // Visibility is a bare flag with no data after it.
        if (node.getVisible())
            w |= 0x20;
        // The entity id is taken before the children are written, so entities get ids in
        // pre-order, while this node's material ids are taken after its children, in post-order.
        int entity = entityIndex(node.getEntity());
        if (entity != noIndex)
            w |= 0x10;

        this.writeVarInt(0xFFFF & w);
        if ((0xFFFF & w & 1) != 0)
            this.writeMatrix(transform);
        if ((0xFFFF & w & 2) != 0)
            this.writeMatrix(geometricTransform);
        if ((0xFFFF & w & 4) != 0)
            this.writeString(node.getName());
        if ((0xFFFF & w & 8) != 0) {
            this.writeVarInt(children);
            for (int i = 0; i < node.getChildNodes().size(); i++) {
                Node child = node.getChildNodes().get(i);
                // Excluded children are skipped here, as they are in the count above.
                if (child.excluded)
                    continue;
                writeNode(child, depth + 1);
            }
            if (depth == 0 && wrapRoot) {
                writeNode(createWrapperNode(), depth + 1);
            }
        }
        if ((0xFFFF & w & 0x10) != 0)
            this.writeVarInt(entity);
        if ((0xFFFF & w & 0x40) != 0) {
            this.writeVarInt(node.getMaterials().size());
            for (int i = 0; i < node.getMaterials().size(); i++) {
                int index = materialIndex(node.getMaterials().get(i));
                this.writeVarInt(index);
            }
        }
        // Only properties whose names carry the metadata prefix are written, with the prefix
        // stripped, as described in writeProperties.
        if ((0xFFFF & w & 0x80) != 0)
            this.writeProperties(node, true);
    }

    /**
     * Builds the extra child added under the root: a node moved up 5 on Y that holds a
     * two-triangle quad from (-1,-1) to (1,1) in the z=0 plane, textured with an image taken from
     * the resource store. Its material blends with factors ONE and ONE, with depth test and depth
     * writes off, and sets Lighting false and IdentityMVP true. The mesh sets DisableWireframe, so
     * writeMaterials and writeEntities emit the matching bits.
     */
    private Node createWrapperNode() {
        Node node = new Node();
        node.getTransform().setTranslation(new Vector3(0, 5, 0));

        String.format("Evaluation Only. Created with Aspose.3D\nCopyright 2003 - 2019 Example Software Ltd.");
        byte[] logo = ResourceStore.getSixthBlob();
        Texture texture = new Texture();
        texture.setContent(logo);
        PbrMaterial material = new PbrMaterial();
        material.setAlbedoTexture(texture);
        node.setMaterial(material);
        RenderState rstate = new RenderState();
        rstate.depthTest = false;
        rstate.depthWrite = false;
        rstate.blendEnabled = true;
        rstate.sourceFactor = BlendFactor.ONE;
        rstate.destinationFactor = BlendFactor.ONE;
        material.setProperty("RenderState", rstate);
        material.setProperty("Lighting", false);
        material.setProperty("IdentityMVP", true);
        Mesh mesh = new Mesh();
        mesh.controlPoints.addPoint3(-1, -1, 0);
        mesh.controlPoints.addPoint3(1, 1, 0);
        mesh.controlPoints.addPoint3(-1, 1, 0);
        mesh.controlPoints.addPoint3(1, -1, 0);
        // One all-zero normal shared by every vertex is present, so writeEntities finds a normal
        // element and generates none for this quad.
        VertexElementNormal normal = (VertexElementNormal) mesh.createElement(VertexElementType.NORMAL, MappingMode.ALL_SAME, ReferenceMode.DIRECT);
        normal.data.addFloats3(0, 0, 0);
        VertexElementUV uv = mesh.createElementUV(TextureMapping.DIFFUSE);
        uv.data.addFloats3(0, 0, 0);
        uv.data.addFloats3(1, 1, 0);
        uv.data.addFloats3(0, 1, 0);
        uv.data.addFloats3(1, 0, 0);
        // Triangles (0,1,2) and (3,1,0) together cover the quad.
        mesh.polygons.addTriangle(0, 1, 2);
        mesh.polygons.addTriangle(3, 1, 0);
        mesh.setProperty("DisableWireframe", true);
        node.setEntity(mesh);
        return node;
    }

    /**
     * Allocates the key and the scratch buffers; the key is filled for each export in writeScene.
     */
    public A3dwExporter() {
        try {
            this.xorKey = new byte[8];
            this.varintBuffer = new byte[20];
            this.xorBuffer = new byte[8];
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private void writeVarLong(long val) throws IOException {
        this.writeVarLongValue(val);
    }

    /**
     * The int is treated as unsigned 32-bit, so -1 becomes 0xFFFFFFFF and takes five bytes (0xFF
     * 0xFF 0xFF 0xFF 0x0F) instead of ten.
     */
    private void writeVarInt(int val) throws IOException {
        long uint = ((long) val & 0xFFFFFFFFL);
        this.writeVarLongValue(uint);
    }

    private void writeFloatValue(float val) throws IOException {
        this.currentWriter.writeFloat(val);
    }

    /**
     * Doubles are narrowed to 4-byte floats, so precision beyond float is lost in every real
     * written this way.
     */
    private void writeDoubleValue(double val) throws IOException {
        this.currentWriter.writeFloat((float) val);
    }

    /**
     * Writes sixteen floats in row order, m00, m01 and so on through m33.
     */
    private void writeMatrix(Matrix4 m) throws IOException {
        this.currentWriter.writeFloat((float) m.m00);
        this.currentWriter.writeFloat((float) m.m01);
        this.currentWriter.writeFloat((float) m.m02);
        this.currentWriter.writeFloat((float) m.m03);
        this.currentWriter.writeFloat((float) m.m10);
        this.currentWriter.writeFloat((float) m.m11);
        this.currentWriter.writeFloat((float) m.m12);
        this.currentWriter.writeFloat((float) m.m13);
        this.currentWriter.writeFloat((float) m.m20);
        this.currentWriter.writeFloat((float) m.m21);
        this.currentWriter.writeFloat((float) m.m22);
        this.currentWriter.writeFloat((float) m.m23);
        this.currentWriter.writeFloat((float) m.m30);
        this.currentWriter.writeFloat((float) m.m31);
        this.currentWriter.writeFloat((float) m.m32);
        this.currentWriter.writeFloat((float) m.m33);
    }

    private void writeVector2(Vector2 vec) throws IOException {
        this.currentWriter.writeFloat((float) vec.x);
        this.currentWriter.writeFloat((float) vec.y);
    }

    private void writeFVector3(FVector3 vec) throws IOException {
        this.currentWriter.writeFloat(vec.x);
        this.currentWriter.writeFloat(vec.y);
        this.currentWriter.writeFloat(vec.z);
    }

    private void writeVector3(Vector3 vec) throws IOException {
        this.currentWriter.writeFloat((float) vec.x);
        this.currentWriter.writeFloat((float) vec.y);
        this.currentWriter.writeFloat((float) vec.z);
    }

    /**
     * Writes the string's table id and, on first use, adds the string with the next id; writing
     * "a", "b", "a" produces ids 0, 1, 0. A null string writes noIndex and adds nothing to the
     * table.
     */
    private void writeString(String val) throws IOException {
        int id = noIndex;
        Integer idx[] = new Integer[1];
        if (val != null) {
            if (PathUtils.tryGetValue(this.stringIndices, val, idx) == false) {
                int oid = idx[0] == null ? 0 : idx[0];
                id = this.stringIndices.size();
                this.stringIndices.put(val, id);
            } else
                id = idx[0] == null ? 0 : idx[0];
        }
        this.writeVarInt(id);
    }

    /**
     * Gives ids only to Lambert, PBR and specular-PBR materials; null and any other material get
     * noIndex.
     */
    private int materialIndex(Material mat) {
        Short[] idx = new Short[1];
        if (mat instanceof LambertMaterial || mat instanceof PbrMaterial || mat instanceof PbrSpecularMaterial) {
            short id;
            if (PathUtils.tryGetValue(this.materialIndices, mat, idx) == false) {
                id = (short) this.materialIndices.size();
                this.materialIndices.put(mat, id);
            } else
                id = idx[0] == null ? (short) 0 : idx[0];
            return id;
        } else
            return noIndex;
    }

    /**
     * Only Texture instances get ids. Other texture kinds and null return noIndex, so
     * writeMaterials sets no texture bit for them.
     */
    private int textureIndex(TextureBase o) {
        Texture tex = null;
        Short[] idx = new Short[1];
        if ((o instanceof Texture) == false)
            return noIndex;
        tex = (Texture) o;
        short id;
        if (PathUtils.tryGetValue(textureIndices, tex, idx) == false) {
            id = (short) textureIndices.size();
            textureIndices.put(tex, id);
        } else
            id = idx[0] == null ? (short) 0 : idx[0];
        return id;
    }

    /**
     * Registers mesh-convertible entities, lines, frustums and point clouds. Anything else returns
     * noIndex, which leaves the node without an entity bit.
     */
    private int entityIndex(Entity e) {
        boolean supportedEntity = e instanceof IMeshConvertible ||
                e instanceof Line ||
                e instanceof Frustum ||
                e instanceof PointCloud;

        Short[] idx = new Short[1];
        if (supportedEntity == false)
            return noIndex;

        short id;
        if (PathUtils.tryGetValue(this.entityIndices, e, idx) == false) {
            id = (short) this.entityIndices.size();
            this.entityIndices.put(e, id);
        } else
            id = idx[0] == null ? (short) 0 : idx[0];
        return id;
    }

    /**
     * Buffers are kept per depth and reused: the first chunk at a depth creates a buffer and its
     * writer, and later chunks at that depth rewind and truncate it. All output then goes to that
     * buffer until endChunk.
     */
    private void beginChunk(int type) throws IOException {
        if (chunkDepth >= chunkBuffers.size()) {
            MemoryStream ms = new MemoryStream();
            chunkBuffers.add(ms);
            this.chunkWriters.add(new StreamDataOutput(this.chunkBuffers.get(chunkDepth)));
            chunkTypes.add(type);
        } else {
            MemoryStream ms = this.chunkBuffers.get(chunkDepth);
            ms.seek(0L, 0);
            ms.setLength(0L);
        }
        chunkTypes.set(chunkDepth, type);
        this.currentWriter = this.chunkWriters.get(chunkDepth);
        // chunk header: type byte followed by a length placeholder patched in endChunk
        this.currentWriter.writeByte((byte) type);
        this.currentWriter.writeInt(0);
        chunkDepth++;
    }

    /**
     * Closes the innermost chunk. It switches currentWriter back to the parent chunk or to the
     * main writer, patches the length field at offset 1 with the buffer's total length including
     * the 5-byte header, and copies the buffer out. A chunk with 3 bytes of body gets a length of
     * 8.
     */
    private MemoryStream endChunk(boolean appendToParent) throws IOException {
        chunkDepth--;
        this.currentWriter = chunkDepth == 0 ? this.mainWriter : this.chunkWriters.get(chunkDepth - 1);
        MemoryStream ms = this.chunkBuffers.get(chunkDepth);
        StreamDataOutput writer = this.chunkWriters.get(chunkDepth);
        ms.seek(1L, 0);
        writer.writeInt((int) ms.getLength());
        // Only the first len bytes of the backing array are chunk data.
        byte[] buffer = ms.getBuffer();
        long len = ms.getLength();
        // the top-level string table chunk is XOR-ed with the key after its header
        if (chunkDepth == 0 && chunkTypes.get(chunkDepth) == 5) {
            final int xorOffset = 5;
            // The key index is the byte's position in the whole chunk, so the first body byte, at
            // position 5, uses key byte 5.
            for (int i = xorOffset; i < len; i++) {
                buffer[i] ^= this.xorKey[i & 7];
            }
        }
        // The finished chunk, header included, becomes part of the parent chunk's body or of the
        // output stream.
        this.currentWriter.write(buffer, 0, (int) len);
        return ms;
    }

    private MemoryStream finishChunk() throws IOException {
        return endChunk(true);
    }

    // writes the value as a little-endian base-128 varint
    private void writeVarLongValue(long value) throws IOException
    {
        // Zero is handled on its own because the loop below would write no byte for it.
        if (value == 0)
        {
            this.currentWriter.writeByte((byte)0);
            return;
        }
        int index = 0;
        // Seven bits go in each byte, lowest group first, and every byte is marked with 0x80; the
        // mark is then cleared on the last byte. For example, 300 becomes 0xAC 0x02. The shift is
        // unsigned, so a negative value takes ten bytes.
        while (value != 0)
        {
            this.varintBuffer[index++] = (byte)((value & 0x7FL) | 0x80L);
            value >>>= 7;
        }
        this.varintBuffer[index - 1] &= (byte)0x7F;
        this.currentWriter.write(this.varintBuffer, 0, index);
    }
}
