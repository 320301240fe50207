/*
 * Reads a binary scene file into a Scene and also carries a set of static byte, sorting, geometry
 * and string utilities. importInto checks the header and walks the section headers, storing each
 * payload position in sectionOffsets; it decrypts the name table as it goes. It then reads
 * textures, materials, entity groups, level-of-detail entries and finally the recursive node tree,
 * in that order, because later sections refer to earlier lists by position. Every read helper uses
 * the shared stream and key fields that importInto sets up first, so the helpers work only during
 * an import.
 */
package com.aspose.threed;
import com.aspose.threed.utils.BitUtils;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.concurrent.CancellationException;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterOutputStream;

/**
 * One instance holds the state of one import: the lists are appended to during importInto and
 * never cleared, so a second import on the same instance would add to the first import's textures,
 * materials and groups.
 */
class ObjectLookup implements Importer {
    /**
     * Reader over the whole input
     */
    private BinaryReader stream;
    /**
     * 8-byte key used to decrypt parts of the file
     */
    private byte[] key;
    /**
     * List of offsets for each section in the file, used to query the data of a specific section
     */
    private long[] sectionOffsets;
    /**
     * List of textures in the file
     */
    private ArrayList<Texture> textures;
    /**
     * List of materials in the file
     */
    private ArrayList<Material> materials;
    /**
     * List of entity groups in the file; each entry holds one or more entities and is attached to a node by its index
     */
    private ArrayList<Entity[]> entityGroups;
    /**
     * Strings referenced by index from the sections above
     */
    private String[] nameTable;

    /**
     * Ten slots limit section numbers to 0 through 9. The lists start empty and are filled in file
     * order, so each element's position is the index that other sections and nodes use to refer to
     * it.
     */
    public ObjectLookup() {
        sectionOffsets = new long[10];
        textures = new ArrayList<>();
        materials = new ArrayList<>();
        entityGroups = new ArrayList<>();
    }

    /**
     * Binary search in a sorted array; the searched value is always 0xFFFFFFFE, key is not used.
     */
    public static int binarySearch(long[] arr, long key) {
        // This is an ordinary bisection over an ascending array, with every probe compared against
        // the fixed value 4294967294. Example: for {1, 4294967294, 5000000000} the first probe is
        // mid=1, which matches, so 1 is returned.
        int low = 0;
        int high = arr.length - 1;

        while (low <= high) {
            int mid = (low + high) >>> 1;
            long midVal = arr[mid];

            if (midVal < 4294967294L)
                low = mid + 1;
            else if (midVal <= 4294967294L)
                return mid;
            else
                high = mid - 1;
        }
        // When nothing matches, the result is -(insertion point + 1), which is negative even for
        // insertion point 0. For {1, 2} the loop ends with low=2, so -3 is returned.
        return -(low + 1);
    }

    /**
     * Binary search in the first toIndex items of the array using the given comparator
     */
    static final class LongIntPair {
        /**
         * Keeps a key and its value together so that sorting moves them as one unit.
         */
        public long key;
        public int value;

        public LongIntPair(long key, int value) {
            this.key = key;
            this.value = value;
        }
    }

    public static void sortByKeys(long[] keys, int[] values) {
        // Zips the two parallel arrays into pairs, sorts them by key and writes them back in
        // place; values must be at least as long as keys. Arrays.sort on objects is stable, so
        // pairs with equal keys keep their original relative order.
        LongIntPair[] pairs = new LongIntPair[keys.length];
        for (int i = 0; i < keys.length; i++)
            pairs[i] = new LongIntPair(keys[i], values[i]);
        Arrays.sort(pairs, (a,b)->Long.compare(a.key, b.key));
        for (int i = 0; i < pairs.length; i++) {
            keys[i] = pairs[i].key;
            values[i] = pairs[i].value;
        }
    }

    @Override
    public void importInto(ImportContext context) throws IOException {
        // The header is a 4-byte signature, one version byte, the 8-byte key and one varint. The
        // varint is read and discarded before the section list starts.
        stream = new BinaryReader(context.getStream());
        if (ValueHelpers.compareBytes(stream.readBytes(4), "A3DW", 4) != 0)
            throw new ImportException(StringTable.getInvalidFormatMessage());
        byte version = (byte) stream.readUnsignedByte();
        // The version is compared unsigned, so any byte above 19 is rejected, including values of
        // 128 and up that would be negative as a signed byte.
        if ((255 & version) > 19)
            throw new ImportException("Cannot import the A3DW file exported by higher version exporter");
        // The key is kept for the rest of the import; the name table and embedded texture bytes
        // are both XORed with it.
        this.key = stream.readBytes(8);
        IOExtension.readVarint(stream);
        // seek(0, 1) moves 0 bytes from the current position, so it just reports where the stream
        // is. Each loop pass starts at a section header and the walk stops at the end of the
        // stream.
        while (stream.getStream().seek(0L, 1) < stream.getStream().getLength()) {
            long offset = stream.getStream().seek(0L, 1);
            // The index byte is compared through 255 & index, so it is treated as 0..255 and must
            // be below the 10 slots.
            byte index = (byte) stream.readUnsignedByte();
            // sectionSize includes the 5-byte header (1 index byte plus a 4-byte int). A value
            // below 5 is therefore malformed, and the payload is sectionSize - 5 bytes.
            int sectionSize = stream.readInt();
            if ((255 & index) >= sectionOffsets.length || (255 & index) < 0 || sectionSize < 5)
                throw new ImportException(StringTable.getInvalidFormatMessage());
            // Only the name table is decoded during this scan, because the later sections refer to
            // strings by index. All other sections are only located here.
            if (index == (byte) 0x5) {
                // ****************************************************************************
                // Read the name table from the file, those names will be used in the importer
                // ****************************************************************************
                checkCount(sectionSize - 5);
                byte[] nameTableContent = stream.readBytes(sectionSize - 5);
                for (int i = 0; i < nameTableContent.length; i++)
                    nameTableContent[i] ^= key[i + 5 & 7];
                try (MemoryStream ms = new MemoryStream(nameTableContent); BinaryReader ints = new BinaryReader(ms)) {
                    // The decrypted payload begins with a varint string count, followed by that
                    // many strings read with readUTF.
                    long nameCount = IOExtension.readVarint(ints);
                    // Each string takes at least one byte, so a count larger than the payload
                    // length cannot be valid. Rejecting it here avoids allocating a huge array.
                    if (nameCount < 0 || nameCount > nameTableContent.length)
                        throw new ImportException(StringTable.getInvalidFormatMessage());
                    nameTable = new String[(int) nameCount];
                    for (int i = 0; i < nameCount; i++)
                        nameTable[i] = ints.readUTF();
                }
            }
            // Stores where the payload begins, just past the 5-byte header. A stored value of 0
            // means the section is absent; no real section can sit at 0 because the file header
            // comes first. If a section number repeats, the later offset wins.
            sectionOffsets[255 & index] = offset + 5;
            // Always jumps to the end of the section as given by its declared size, whether or not
            // the payload was read. This keeps the walk on the next header even if the name table
            // used fewer bytes.
            stream.getStream().seek(offset + sectionSize, 0);
        }
        // Sections are read in a fixed order: textures (3), materials (2), entities (6), LOD (4),
        // then nodes (1). Materials refer to textures by index, and nodes refer to entity groups
        // and materials, so those lists must already be filled.
        if (hasSection(3)) {
            long textureNumber = IOExtension.readVarint(stream);
            for (int i = 0; i < textureNumber; i++) {
                Texture tex = new Texture();
                // Flag bits per texture: 2 means rotation, 4 scale, 8 translation, and 32 embedded
                // bytes instead of a file name. Example: 0x2C reads translation, then scale, then
                // embedded content.
                long flag = IOExtension.readVarint(stream);
                // The three filter bytes and two wrap bytes are always present, whatever the flag
                // says.
                tex.setMagFilter(toTextureFilter((byte) stream.readUnsignedByte()));
                tex.setMinFilter(toTextureFilter((byte) stream.readUnsignedByte()));
                tex.setMipFilter(toTextureFilter((byte) stream.readUnsignedByte()));
                tex.setWrapModeU(toWrapMode((byte) stream.readUnsignedByte()));
                tex.setWrapModeV(toWrapMode((byte) stream.readUnsignedByte()));
                // Translation and rotation default to zero vectors and scaling to (1,1), but each
                // is set on the texture only when its flag bit is present. The stream order is
                // translation, then rotation, then scale, which differs from the bit order.
                Vector3 rotation = new Vector3();
                Vector2 translation = new Vector2();
                Vector2 scaling = new Vector2(1.0, 1.0);
                if ((flag & 8) != 0) {
                    translation.x = stream.readFloat();
                    translation.y = stream.readFloat();
                    tex.setUVTranslation(translation);
                }
                if ((flag & 2) != 0) {
                    // Rotation is stored as two floats; the z of this Vector3 is left at its
                    // initial value.
                    rotation.x = stream.readFloat();
                    rotation.y = stream.readFloat();
                    tex.setUVRotation(rotation);
                }
                if ((flag & 4) != 0) {
                    scaling.x = stream.readFloat();
                    scaling.y = stream.readFloat();
                    tex.setUVScale(scaling);
                }
                if ((flag & 1 << 5) != 0) {
                    // The content length is checked against the bytes left in the stream before
                    // the array is allocated. xorWithKey then decrypts only the first 8 bytes of
                    // the content.
                    long contentSize = IOExtension.readVarint(stream);
                    checkCount(contentSize);
                    byte[] content = stream.readBytes((int) contentSize);
                    xorWithKey(content);
                    tex.setContent(content);
                    textures.add(tex);
                } else {
                    // The file name comes from the name table by index; an out-of-range index
                    // gives a null file name.
                    tex.setFileName(getString((int) IOExtension.readVarint(stream)));
                    textures.add(tex);
                }
            }
        }
        if (hasSection(2)) {
            // *****************************
            // Read the material section
            // *****************************
            long materialNumbers = IOExtension.readVarint(stream);
            for (int i = 0; i < materialNumbers; i++) {
                // The low two bits choose the material model: 3 means PBR, 2 Phong, and 0 or 1
                // Lambert. The full flag is passed on for the map bits. Example: flag 0x16 gives
                // type 2, a Phong material with a diffuse map (bit 4) and a normal map (bit 16).
                int flag = (int) IOExtension.readVarint(stream);
                if (((flag & 3) == 3)) {
                    readPbrMaterial(flag);
                } else {
                    readLambertMaterial(flag & 3, flag);
                }
            }
        }

        // ****************************
        // READ entity section
        // ****************************
        if (hasSection(6)) {
            // Each group starts with a type varint. Type 0 produces several triangle meshes and
            // types 1 to 12 produce one entity each; any other type aborts the import. A group's
            // position in entityGroups is the index that nodes refer to.
            long entityGroupNum = IOExtension.readVarint(stream);
            for (int i = 0; i < entityGroupNum; i++) {
                long type = IOExtension.readVarint(stream);
                Entity[] entities;
                switch ((int) type) {
                    case 0:
                        entities = readEntities();
                        break;
                    case 1:
                        entities = new Entity[]{readLight()};
                        break;
                    case 2:
                        entities = new Entity[]{readCamera()};
                        break;
                    case 3:
                        entities = new Entity[]{readLine()};
                        break;
                    case 4:
                        entities = new Entity[]{readBox()};
                        break;
                    case 5:
                        entities = new Entity[]{readCylinder()};
                        break;
                    case 6:
                        entities = new Entity[]{readDish()};
                        break;
                    case 7:
                        entities = new Entity[]{readPlane()};
                        break;
                    case 8:
                        entities = new Entity[]{readPyramid()};
                        break;
                    case 9:
                        entities = new Entity[]{readRectangularTorus()};
                        break;
                    case 10:
                        entities = new Entity[]{readSphere()};
                        break;
                    case 11:
                        entities = new Entity[]{readTorus()};
                        break;
                    case 12:
                        entities = new Entity[]{readPointCloud()};
                        break;
                    default:
                        throw new ImportException(StringTable.getInvalidFormatMessage());
                }
                entityGroups.add(entities);
            }
        }
        if (hasSection(4)) {
            // Each LOD entry is two varints and nothing from them is kept.
            long lodChunkNum = IOExtension.readVarint(stream);
            for (int i = 0; i < lodChunkNum; i++) {
                // LOD entries are read and skipped
                IOExtension.readVarint(stream);
                IOExtension.readVarint(stream);
            }
        }
        // Seek to the node section
        hasSection(1);

        // ****************************
        // Now we can read data from the node structure
        // ****************************
        applyNodeData(context.getScene().rootNode);
    }

    private void checkCount(long count) throws IOException {
        // Rejects negative counts and counts larger than the bytes remaining. This is a cheap
        // upper bound that assumes each counted item takes at least one byte. Example: a count of
        // 1000 with 200 bytes left throws before any allocation.
        long remaining = stream.getStream().getLength() - stream.getStream().seek(0L, 1);
        if (count < 0 || count > remaining)
            throw new ImportException(StringTable.getInvalidFormatMessage());
    }

    private boolean hasSection(int section) throws IOException {
        // Section numbers outside the table are reported absent without moving the stream.
        if (section < 0 || section >= sectionOffsets.length)
            return false;
        long offset = sectionOffsets[section];
        // The seek happens even for an absent section, which moves the stream to position 0.
        // Callers rely on a true result leaving the stream at the start of the payload.
        stream.getStream().seek(offset, 0);
        if (offset != 0)
            return true;
        return false;
    }

    /**
     * Unknown codes fall back to WRAP instead of failing, so a bad byte does not stop the import.
     */
    private static WrapMode toWrapMode(byte i) {
        switch (i) {
            case 0:
                return WrapMode.WRAP;
            case 1:
                return WrapMode.CLAMP;
            case 2:
                return WrapMode.MIRROR;
            case 3:
                return WrapMode.MIRROR_ONCE;
            case 4:
                return WrapMode.BORDER;
            default:
                return WrapMode.WRAP;
        }
    }

    /**
     * Unknown codes fall back to NONE.
     */
    private static TextureFilter toTextureFilter(byte b) {
        switch (b) {
            case 0:
                return TextureFilter.NONE;
            case 1:
                return TextureFilter.POINT;
            case 2:
                return TextureFilter.LINEAR;
            case 3:
                return TextureFilter.ANISOTROPIC;
            default:
                return TextureFilter.NONE;
        }
    }

    private Texture getTexture(int index) {
        // Returns null for an index outside the list, so callers can simply skip a missing
        // texture.
        if (index >= 0 && index < textures.size())
            return textures.get(index);
        return null;
    }

    private Material getMaterial(int index) {
        // Returns null for an index outside the list; the node reader adds this null to the node's
        // materials.
        if (index >= 0 && index < materials.size())
            return materials.get(index);
        return null;
    }

    private String getString(int index) {
        // Depends on nameTable having been filled while scanning section 5.
        if (index >= 0 && index < nameTable.length)
            return nameTable[index];
        return null;
    }

    private void readLambertMaterial(int type, int flag) throws IOException {
        // Fields are read in this exact order: ambient, diffuse, optional diffuse map, emissive,
        // optional emissive map, transparency, transparent colour, Phong extras, optional normal
        // map, optional render state. Reordering any read would shift every later read in the
        // stream.
        BinaryReader stream = this.stream;
        // Type 2 creates a PhongMaterial, and the Phong branch below casts m back to that type.
        LambertMaterial m = (type == 2) ? new PhongMaterial() : new LambertMaterial();
        // ****************************
        // Read some commonly used properties for lambert material
        // ****************************
        m.ambient.copyFrom(readVector3());
        m.diffuse.copyFrom(readVector3());
        if ((flag & 1 << 2 /* DiffuseMap */) != 0) {
            // The texture index is always consumed when the bit is set; only the setTexture call
            // is skipped if the index is out of range.
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("DiffuseColor", texture);
        }
        m.emissive.copyFrom(readVector3());
        if ((flag & 1 << 3 /* EmissiveMap */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("EmissiveColor", texture);
        }
        m.setTransparency(stream.readFloat());
        m.setTransparentColor(readVector3());
        if (type == 2 /* Phong */) {
            PhongMaterial p = (PhongMaterial) m;
            p.setShininess(stream.readFloat());
            p.setSpecularFactor(stream.readFloat());
            p.setSpecularColor(readVector3());
            // The specular map index exists only for Phong. For a Lambert material this bit is not
            // checked and no varint is read for it.
            if ((flag & 1 << 5 /* SpecularMap */) != 0) {
                Texture texture = getTexture((int) IOExtension.readVarint(stream));
                if (texture != null)
                    m.setTexture("SpecularColor", texture);
            }
        }
        if ((flag & 1 << 4 /* NormalMap */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("NormalMap", texture);
        }
        if ((flag & 1 << 10) != 0) { // HasRenderState
            // The render state is read but not applied
            readRenderState();
        }
        // Materials are appended in file order, so their list position matches the indices that
        // nodes store.
        materials.add(m);
    }

    private void readPbrMaterial(int flag) throws IOException {
        BinaryReader stream = this.stream;
        // Fields are read in this order: albedo, optional albedo map (stored in the DiffuseColor
        // slot), emissive, optional emissive map, metallic, roughness, optional metallic-roughness
        // map, occlusion, optional occlusion map, transparency, optional specular map, optional
        // normal map, optional render state.
        PbrMaterial m = new PbrMaterial();
        m.setAlbedo(readVector3());
        if ((flag & 1 << 2 /* Albedo */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("DiffuseColor", texture);
        }
        m.setEmissiveColor(readVector3());
        if ((flag & 1 << 3 /* EmissiveMap */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("EmissiveColor", texture);
        }
        m.setMetallicFactor(stream.readFloat());
        m.setRoughnessFactor(stream.readFloat());
        if ((flag & 1 << 6 /* MetallicRoughnessMap */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("MetallicRoughness", texture);
        }
        m.setOcclusionFactor(stream.readFloat());
        if ((flag & 1 << 7 /* OcclusionMap */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("Occlusion", texture);
        }
        m._transparencyFactor = stream.readFloat();
        if ((flag & 1 << 5 /* SpecularMap */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("SpecularColor", texture);
        }
        if ((flag & 1 << 4 /* NormalMap */) != 0) {
            Texture texture = getTexture((int) IOExtension.readVarint(stream));
            if (texture != null)
                m.setTexture("NormalMap", texture);
        }
        if ((flag & 1 << 10) != 0) { // HasRenderState
            // The render state is read but not applied
            readRenderState();
        }
        materials.add(m);
    }

    private RenderState readRenderState() throws IOException {
        RenderState state = new RenderState();
        BinaryReader stream = this.stream;
        // Flag bit 1 turns on depth test, 2 depth write and 4 blending. A depth function and blend
        // parameters follow only when their feature bit is set.
        long flag = IOExtension.readVarint(stream);
        state.depthTest = (flag & 1) != 0;
        state.depthWrite = (flag & 2) != 0;
        state.blendEnabled = (flag & 4) != 0;
        if (state.depthTest) {
            // An unrecognised depth function code maps to L_EQUAL.
            int i = (int) IOExtension.readVarint(stream);
            state.depthFunction = toCompareFunction(i);
        }
        if (state.blendEnabled) {
            // The blend color is read but not used
            stream.readFloat();
            stream.readFloat();
            stream.readFloat();
            stream.readFloat();
            // The source factor comes first, then the destination factor.
            int i = (int) IOExtension.readVarint(stream);
            state.sourceFactor = toBlendFactor(i);
            i = (int) IOExtension.readVarint(stream);
            state.destinationFactor = toBlendFactor(i);
        }
        return state;
    }

    // gl_constants:
    static private BlendFactor toBlendFactor(int i) {
        // Codes are matched by exact integer value; any code not listed maps to ZERO.
        switch (i) {
            case 0x0:
                return BlendFactor.ZERO;
            case 0x1:
                return BlendFactor.ONE;
            case 0x0302:
                return BlendFactor.SRC_ALPHA;
            case 0x0303:
                return BlendFactor.ONE_MINUS_SRC_ALPHA;
            case 0x0304:
                return BlendFactor.DST_ALPHA;
            case 0x0305:
                return BlendFactor.ONE_MINUS_DST_ALPHA;
            case 0x0306:
                return BlendFactor.DST_COLOR;
            case 0x0307:
                return BlendFactor.ONE_MINUS_DST_COLOR;
            case 0x0300:
                return BlendFactor.SRC_COLOR;
            case 0x0301:
                return BlendFactor.ONE_MINUS_SRC_COLOR;
            case 0x0308:
                return BlendFactor.SRC_ALPHA_SATURATE;
            case 0x8001:
                return BlendFactor.CONSTANT_COLOR;
            case 0x8002:
                return BlendFactor.ONE_MINUS_CONSTANT_COLOR;
            case 0x8003:
                return BlendFactor.CONSTANT_ALPHA;
            case 0x8004:
                return BlendFactor.ONE_MINUS_CONSTANT_ALPHA;
            default:
                return BlendFactor.ZERO;
        }
    }

    private CompareFunction toCompareFunction(int i) {
        // Any code not listed maps to L_EQUAL.
        switch (i) {
            case 0x0207:
                return CompareFunction.ALWAYS;
            case 0x200:
                return CompareFunction.NEVER;
            case 0x0201:
                return CompareFunction.LESS;
            case 0x0202:
                return CompareFunction.EQUAL;
            case 0x0203:
                return CompareFunction.L_EQUAL;
            case 0x0204:
                return CompareFunction.GREATER;
            case 0x0205:
                return CompareFunction.NOT_EQUAL;
            case 0x0206:
                return CompareFunction.G_EQUAL;
            default:
                return CompareFunction.L_EQUAL;
        }
    }

    private Light readLight() throws IOException {
        BinaryReader stream = this.stream;
        Light l = new Light();
        // The flag byte comes before the type byte. Attenuation bits in the flag: 4 means
        // constant, 8 quadratic, and 0x10 linear.
        byte flag = (byte) stream.readUnsignedByte();
        LightType type = toLightType((byte) stream.readUnsignedByte());
        l.setNearPlane(stream.readFloat());
        l.setFarPlane(stream.readFloat());
        l.setColor(readVector3());
        // Set a default value to constant/quadratic/linear attenuation param
        l.setConstantAttenuation(1.0);
        l.setQuadraticAttenuation(0);
        l.setLinearAttenuation(0);
        // Parameters about local light
        if (type != LightType.POINT)
            l.setDirection(readVector3());
        if (type == LightType.SPOT) {
            l.setFalloff(stream.readFloat());
            l.setHotSpot(stream.readFloat());
        }
        l.setIntensity(stream.readFloat());

        // Constant/quadratic/linear attenuation is decided by flag
        if ((0xFF & flag & 4) != 0)
            l.setConstantAttenuation(stream.readFloat());
        if ((0xFF & flag & 0x10) != 0)
            l.setLinearAttenuation(stream.readFloat());
        if ((0xFF & flag & 0x8) != 0)
            l.setQuadraticAttenuation(stream.readFloat());
        return l;
    }

    /**
     * An unknown type byte becomes POINT. readLight then expects no direction vector in the
     * stream.
     */
    private static LightType toLightType(byte b) {
        switch (b) {
            case 0:
                return LightType.POINT;
            case 1:
                return LightType.DIRECTIONAL;
            case 2:
                return LightType.SPOT;
            case 3:
                return LightType.AREA;
            case 4:
                return LightType.VOLUME;
            default:
                return LightType.POINT;
        }
    }

    /**
     * Read camera data from {@link #stream}
     *
     * @return the new Camera created by the data read from {@link #stream}
     * @throws IOException if an I/O error occurs
     */
    private Camera readCamera() throws IOException {
        BinaryReader stream = this.stream;
        Camera c = new Camera();
        // Only bit 2 of the flag is checked. If set, the camera is perspective and one
        // field-of-view float follows; if clear, it is orthographic and two floats are stored as
        // its magnification.
        long flag = IOExtension.readVarint(stream);
        c.setDirection(readVector3());
        c.setUp(readVector3());
        c.setNearPlane(stream.readFloat());
        c.setFarPlane(stream.readFloat());
        if ((flag & 0x2 /* PerspectiveCamera */) != 0) {
            c.setFieldOfView(stream.readFloat());
            c.projectionType = ProjectionType.PERSPECTIVE;
        } else {
            c.projectionType = ProjectionType.ORTHOGRAPHIC;
            float l = stream.readFloat();
            float r = stream.readFloat();
            c.setMagnification(new Vector2(l, r));
        }
        return c;
    }

    private Line readLine() throws IOException {
        BinaryReader stream = this.stream;
        // Layout: line count, a varint that is skipped, a material index (looked up but the result
        // is not kept), control points, every line's point count, then each line's control-point
        // indices.
        long lineNum = IOExtension.readVarint(stream);
        IOExtension.readVarint(stream);
        getMaterial((int) IOExtension.readVarint(stream));
        int controlPointNum = (int) IOExtension.readVarint(stream);
        checkCount(controlPointNum);
        Line line = new Line();
        line.controlPoints.ensureCapacity(controlPointNum);
        for (int i = 0; i < controlPointNum; i++) {
            line.controlPoints.add(readVector3());
        }
        // All segment lengths are stored before any segment's indices, which is why two separate
        // loops are needed.
        checkCount(lineNum);
        int[] segPointCounts = new int[(int) lineNum];
        for (int i = 0; i < lineNum; i++)
            segPointCounts[i] = (int) IOExtension.readVarint(stream);
        for (int i = 0; i < lineNum; i++) {
            int segPointCount = segPointCounts[i];
            checkCount(segPointCount);
            int[] segCPs = new int[segPointCount];
            for (int j = 0; j < segPointCount; j++)
                segCPs[j] = (int) IOExtension.readVarint(stream);
            line.getSegments().add(segCPs);
        }
        return line;
    }

    private PointCloud readPointCloud() throws IOException {
        BinaryReader stream = this.stream;
        // Flag bit 1 means normals, 2 weights and 4 vertex colours. Each enabled element uses
        // control-point mapping with direct reference, so its data grows in step with the control
        // points.
        long flag = IOExtension.readVarint(stream);
        long pointNum = IOExtension.readVarint(stream);
        PointCloud point = new PointCloud();
        // Only normal, weight and vertex color attributes are set up, based on the flag
        VertexElementNormal p_normal = null;
        VertexElementWeight p_weight = null;
        VertexElementVertexColor p_color = null;
        if ((flag & 1 /* HasNormal */) != 0) {
            p_normal = (VertexElementNormal) point.createElement(VertexElementType.NORMAL, MappingMode.CONTROL_POINT,
                    ReferenceMode.DIRECT);
        }
        if ((flag & 2 /* HasWeight */) != 0) {
            p_weight = (VertexElementWeight) point.createElement(VertexElementType.WEIGHT, MappingMode.CONTROL_POINT,
                    ReferenceMode.DIRECT);
        }
        if ((flag & 4 /* HasVertexColor */) != 0) {
            p_color = (VertexElementVertexColor) point.createElement(VertexElementType.VERTEX_COLOR, MappingMode.CONTROL_POINT,
                    ReferenceMode.DIRECT);
        }
        // Build PointCloud
        Vector3 point_pos;
        // Point records are interleaved: the position first, then normal, weight and colour in
        // that order, each only if its element was created.
        for (int i = 0; i < pointNum; i++) {
            point_pos = readVector3();
            point.controlPoints.add(point_pos);
            if (p_normal != null)
                p_normal.data.add(readFVector3());
            if (p_weight != null)
                p_weight.data.add((double) stream.readFloat());
            if (p_color != null)
                p_color.data.add(readFVector3());
        }
        return point;
    }

    /**
     * Read mesh component data from {@link #stream}
     *
     * @return the TriMesh entities read from {@link #stream}
     * @throws IOException if an I/O error occurs
     */
    private Entity[] readEntities() throws IOException {
        BinaryReader stream = this.stream;
        new Mesh();
        // The component count is checked against the remaining bytes. Each component is read as
        // its own TriMesh, in stream order.
        long componentCount = IOExtension.readVarint(stream);
        checkCount(componentCount);
        Entity[] entities = new Entity[(int) componentCount];
        for (int i = 0; i < componentCount ; i++) {
            entities[i] = readTriMesh();
        }
        return entities;
    }

    /**
     * Create a new TriMesh based on the data read from {@link #stream}.
     *
     * @return new TriMesh object based on the data read from {@link #stream}
     * @throws IOException if an I/O error occurs
     */
    private TriMesh readTriMesh() throws IOException {
        BinaryReader stream = this.stream;
        // The flag and the material index are read but not used
        IOExtension.readVarint(stream);
        getMaterial((int) IOExtension.readVarint(stream));
        // read all the vertex elements
        byte vertexElementNum = (byte) stream.readUnsignedByte();
        VertexDeclaration declaration = new VertexDeclaration();
        for (int i = 0; i < (0XFF & vertexElementNum); i++) {
            byte semantic = (byte) stream.readUnsignedByte();
            byte unit = (byte) stream.readUnsignedByte();
            // The unit byte is passed to addField as an unsigned value from 0 to 255. An unknown
            // semantic byte throws and ends the import.
            declaration.addField((0xFF & unit), toVertexFieldSemantic(semantic));
        }
        // Read the vertex buffer
        long vertexBufferSize = IOExtension.readVarint(stream);
        checkCount(vertexBufferSize);
        // Vertex bytes are kept raw; fromRawData decodes them according to the declaration built
        // above.
        byte[] vertexBufferData = stream.readBytes((int) vertexBufferSize);
        // Read index array
        long indexCount = IOExtension.readVarint(stream);
        checkCount(indexCount);
        int[] indices = new int[(int) indexCount];
        // The index width is implied by the count: 65535 indices or fewer use 2-byte unsigned
        // values, more use 4-byte ints. Example: 65535 indices are read as 16-bit, 65536 as
        // 32-bit.
        if (indexCount > 65535) {
            // Use 32 bit format
            for (int i = 0; i < indexCount; i++)
                indices[i] = stream.readInt();
        } else {
            // use 16bit format, indices are unsigned
            for (int i = 0; i < indexCount; i++)
                indices[i] = stream.readShort() & 0xFFFF;
        }
        // Construct entity based on those buffers
        return TriMesh.fromRawData(declaration, vertexBufferData, indices, false);
    }

    /**
     * Codes 0 to 11 are mapped, with 11 meaning WEIGHT. Any other code throws ClassCastException,
     * which stops the import.
     */
    private static VertexFieldSemantic toVertexFieldSemantic(byte b) {
        switch (b) {
            case 0:
                return VertexFieldSemantic.POSITION;
            case 1:
                return VertexFieldSemantic.BINORMAL;
            case 11:
                return VertexFieldSemantic.WEIGHT;
            case 2:
                return VertexFieldSemantic.NORMAL;
            case 3:
                return VertexFieldSemantic.TANGENT;
            case 4:
                return VertexFieldSemantic.UV;
            case 5:
                return VertexFieldSemantic.VERTEX_COLOR;
            case 6:
                return VertexFieldSemantic.VERTEX_CREASE;
            case 7:
                return VertexFieldSemantic.EDGE_CREASE;
            case 8:
                return VertexFieldSemantic.USER_DATA;
            case 9:
                return VertexFieldSemantic.VISIBILITY;
            case 10:
                return VertexFieldSemantic.SPECULAR;
        }
        throw new ClassCastException("Invalid semantic");
    }

    /**
     * Read node data from the stream into node, including <b>transform</b>, <b>name</b>, <b>materials</b>,
     * <b>the entities attached to the Node</b> and <b>child Nodes</b>.
     *
     * @param node node to store all the properties associated with it
     * @throws IOException if an I/O error occurs
     */
    private void applyNodeData(Node node) throws IOException {
        BinaryReader stream = this.stream;
        // Flag bits for a node record: 1 transform matrix, 2 geometric matrix, 4 name, 8 children,
        // 0x10 entity group and 0x40 materials. Each field present in the stream appears in that
        // order.
        long flag = IOExtension.readVarint(stream);
        // read transformMatrix
        if ((flag & 0x1) != 0) {
            Matrix4 transform = readMatrix4();
            node.getTransform().setTransformMatrix(transform);
        }
        // read GeometricMatrix
        if ((flag & 0x2) != 0) {
            // All 16 floats are always consumed. If decompose fails, the node's geometric
            // transform is left untouched.
            Matrix4 transform_g = readMatrix4();
            Vector3 t = new Vector3(), s = new Vector3();
            Quaternion r = new Quaternion();
            if (TransformMatrices.decompose(transform_g, t, s, r)) {
                node.getTransform().setGeometricTranslation(t);
                node.getTransform().setGeometricScaling(s);
                Vector3 euler = MathUtils.toDegree(r.eulerAngles());
                node.getTransform().setGeometricRotation(euler);
            }
        }
        // read name
        if ((flag & 0x4) != 0) {
            node.setName(getString((int) IOExtension.readVarint(stream)));
        }
        // read child node
        if ((flag & 0x8) != 0) {
            // Children are read depth-first, before this node's entity and material data. In the
            // stream, a node's entity index and material list therefore come after the records of
            // all its descendants.
            long childCount = IOExtension.readVarint(stream);
            for (int i = 0; i < childCount; i++) {
                Node child = node.createChildNode();
                applyNodeData(child);
            }
        }
        // read entity data
        if ((flag & 0x10) != 0) {
            long entityIndex = IOExtension.readVarint(stream);
            // A group index outside the list is ignored. Every node that names the same group
            // receives the same Entity objects, so those nodes share them.
            if (entityIndex >= 0 && entityIndex < entityGroups.size()) {
                Entity[] entities = entityGroups.get((int)entityIndex);
                for(int i=0;i<entities.length;i++)
                    node.getEntities().add(entities[i]);
            }
        }
        // read material
        if ((flag & 0x40) != 0) {
            long materialCount = IOExtension.readVarint(stream);
            for (int i = 0; i < materialCount; i++) {
                // An out-of-range material index still adds an entry: a null.
                Material mat = getMaterial((int) IOExtension.readVarint(stream));
                node.getMaterials().add(mat);
            }
        }
    }

    private static boolean hasFlag(long flags, int mask) {
        // The mask is widened through 0xFFFFFFFFL so a negative int does not sign-extend. For
        // example, 1 << 31 becomes 0x80000000L, not a value with the high 32 bits set.
        return (flags & (0xFFFFFFFFL & mask)) != 0;
    }

    private FVector2 readFVector2() throws IOException {
        // Reads x and then y from the shared stream.
        float x = stream.readFloat();
        float y = stream.readFloat();
        return new FVector2(x, y);
    }

    private Vector3 readVector3() throws IOException {
        float x = stream.readFloat();
        float y = stream.readFloat();
        float z = stream.readFloat();
        return new Vector3(x, y, z);
    }

    private FVector3 readFVector3() throws IOException {
        float x = stream.readFloat();
        float y = stream.readFloat();
        float z = stream.readFloat();
        return new FVector3(x, y, z);
    }

    /**
     * Read a {@link Matrix4} structure from {@link #stream}
     *
     * @return The result {@link Matrix4} structure read from the file
     * @throws IOException if an I/O error occurs
     */
    private Matrix4 readMatrix4() throws IOException {
        Matrix4 m = new Matrix4();
        // Fields are filled row by row, m00 to m03 first, so the stream holds the 16 floats in
        // that row order.
        m.m00 = stream.readFloat();
        m.m01 = stream.readFloat();
        m.m02 = stream.readFloat();
        m.m03 = stream.readFloat();
        m.m10 = stream.readFloat();
        m.m11 = stream.readFloat();
        m.m12 = stream.readFloat();
        m.m13 = stream.readFloat();
        m.m20 = stream.readFloat();
        m.m21 = stream.readFloat();
        m.m22 = stream.readFloat();
        m.m23 = stream.readFloat();
        m.m30 = stream.readFloat();
        m.m31 = stream.readFloat();
        m.m32 = stream.readFloat();
        m.m33 = stream.readFloat();
        return m;
    }

    /**
     * Use the internal key read at first to decrypt the first 8 bytes
     *
     * @param content bytes to decrypt in place
     */
    private void xorWithKey(byte[] content) {
        byte[] key = this.key;
        // Math.min keeps short arrays in bounds. A 5-byte array is XORed with key[0] to key[4];
        // bytes after the eighth are left as they are.
        for (int i = 0, j = Math.min(8, content.length); i < j; i++) {
            content[i] = (byte) (content[i] ^ key[i]);
        }
    }

    private Entity readPyramid() throws IOException {
        BinaryReader stream = this.stream;
        // Flag bit 1 means bottom area, 2 top area and 4 bottom offset. The height is always the
        // last value.
        long flag = IOExtension.readVarint(stream);
        Pyramid pyramid = new Pyramid();
        if (hasFlag(flag, 1)) {
            pyramid.setBottomArea(new Vector2(readFVector2()));
        }
        if (hasFlag(flag, 2)) {
            pyramid.setTopArea(new Vector2(readFVector2()));
        }
        if (hasFlag(flag, 4)) {
            pyramid.setBottomOffset(readVector3());
        }
        pyramid.setHeight(stream.readFloat());
        return pyramid;
    }

    private Entity readBox() throws IOException {
        BinaryReader stream = this.stream;
        // Length, height and width are always read first. Bits 1, 2 and 4 each add one segment
        // count in that order.
        long flag = IOExtension.readVarint(stream);
        Box box = new Box();
        box.setLength(stream.readFloat());
        box.setHeight(stream.readFloat());
        box.setWidth(stream.readFloat());
        if (hasFlag(flag, 1 << 0)) {
            box.setLengthSegments((int) IOExtension.readVarint(stream));
        }
        if (hasFlag(flag, 1 << 1)) {
            box.setHeightSegments((int) IOExtension.readVarint(stream));
        }
        if (hasFlag(flag, 1 << 2)) {
            box.setWidthSegments((int) IOExtension.readVarint(stream));
        }
        return box;
    }

    private Entity readCylinder() throws IOException {
        BinaryReader stream = this.stream;
        Cylinder cylinder = new Cylinder();
        long flag = IOExtension.readVarint(stream);
        // One radius sets both ends; when bit 2 is set, a separate bottom radius follows and
        // replaces it.
        float radius = stream.readFloat();
        cylinder.setRadiusBottom(radius);
        cylinder.setRadiusTop(radius);
        if (hasFlag(flag, 1 << 1)) {
            cylinder.setRadiusBottom(stream.readFloat());
        }
        cylinder.setHeight(stream.readFloat());
        // The radial segment count is always present; the height segment count follows only when
        // bit 4 is set.
        cylinder.setRadialSegments((int) IOExtension.readVarint(stream));
        if (hasFlag(flag, 1 << 2)) {
            cylinder.setHeightSegments((int) IOExtension.readVarint(stream));
        }
        // When bit 0x80 is set, no theta range is stored and the cylinder keeps its own theta
        // start and length.
        if (!hasFlag(flag, 1 << 7)) {
            cylinder.setThetaStart(stream.readFloat());
            cylinder.setThetaLength(stream.readFloat());
        }
        if (hasFlag(flag, 1 << 3)) {
            cylinder.setOffsetTop(readVector3());
        }
        if (hasFlag(flag, 1 << 4)) {
            cylinder.setOffsetBottom(readVector3());
        }
        // The top shear (bit 0x40) comes before the bottom shear (bit 0x20) in the stream, the
        // reverse of their bit order.
        if (hasFlag(flag, 1 << 6)) {
            cylinder.setShearTop(new Vector2(readFVector2()));
        }
        if (hasFlag(flag, 1 << 5)) {
            cylinder.setShearBottom(new Vector2(readFVector2()));
        }
        return cylinder;
    }

    private Entity readDish() throws IOException {
        BinaryReader stream = this.stream;
        long flag = IOExtension.readVarint(stream);
        Dish dish = new Dish();
        // Height comes before radius. Bits 1 and 2 add width and height segment counts.
        dish.setHeight(stream.readFloat());
        dish.setRadius(stream.readFloat());
        if (hasFlag(flag, 1 << 0)) {
            dish.setWidthSegments((int) IOExtension.readVarint(stream));
        }
        if (hasFlag(flag, 1 << 1))
            dish.setHeightSegments((int) IOExtension.readVarint(stream));
        return dish;
    }

    private Entity readPlane() throws IOException {
        BinaryReader stream = this.stream;
        long flag = IOExtension.readVarint(stream);
        Plane plane = new Plane();
        plane.setLength(stream.readFloat());
        plane.setWidth(stream.readFloat());
        if (hasFlag(flag, 1 << 0)) {
            plane.setLengthSegments((int) IOExtension.readVarint(stream));
        }
        if (hasFlag(flag, 1 << 1)) {
            plane.setWidthSegments((int) IOExtension.readVarint(stream));
        }
        // Read the up direction for the plane
        if (hasFlag(flag, 1 << 2)) {
            plane.setUp(Vector3.getUnitY());
        } else if (hasFlag(flag, 1 << 3)) {
            plane.setUp(Vector3.getUnitZ());
        } else {
            plane.setUp(readVector3());
        }
        return plane;
    }

    private Entity readRectangularTorus() throws IOException {
        // The flag is consumed but not used; all six fields are always present.
        IOExtension.readVarint(stream);
        RectangularTorus torus = new RectangularTorus();
        torus.setInnerRadius(stream.readFloat());
        torus.setOuterRadius(stream.readFloat());
        torus.setHeight(stream.readFloat());
        torus.setArc(stream.readFloat());
        torus.setAngleStart(stream.readFloat());
        torus.setRadialSegments((int) IOExtension.readVarint(stream));
        return torus;
    }

    private Entity readSphere() throws IOException {
        BinaryReader stream = this.stream;
        long flag = IOExtension.readVarint(stream);
        Sphere sphere = new Sphere();
        sphere.setRadius(stream.readFloat());
        if (hasFlag(flag, 1 << 1)) {
            sphere.setWidthSegments((int) IOExtension.readVarint(stream));
        }
        if (hasFlag(flag, 1 << 2))
            sphere.setHeightSegments((int) IOExtension.readVarint(stream));
        // When bit 1 is set, no angular ranges are stored. Otherwise four floats follow: phi
        // start, phi length, theta start, theta length.
        if (!hasFlag(flag, 1 << 0)) {
            sphere.setPhiStart(stream.readFloat());
            sphere.setPhiLength(stream.readFloat());
            sphere.setThetaStart(stream.readFloat());
            sphere.setThetaLength(stream.readFloat());
        }
        return sphere;
    }

    private Entity readTorus() throws IOException {
        BinaryReader stream = this.stream;
        long flag = IOExtension.readVarint(stream);
        Torus torus = new Torus();
        torus.setRadius(stream.readFloat());
        torus.setTube(stream.readFloat());
        if (hasFlag(flag, 1 << 1)) { // RadialSegmentCount
            torus.setRadialSegments((int) IOExtension.readVarint(stream));
        }
        if (hasFlag(flag, 1 << 2)) { // TubularSegmentCount
            torus.setTubularSegments((int) IOExtension.readVarint(stream));
        }
        // When bit 1 is clear, an arc float follows.
        if (!hasFlag(flag, 1 << 0)) {
            torus.setArc(stream.readFloat());
        }
        return torus;
    }

    // *****************************
    // Little-endian byte array helpers
    // *****************************

    public static double readDouble(byte[] input, int index) {
        // Reinterprets the 8 bytes at index, as assembled by BinaryReader.readLongAt, as IEEE 754
        // double bits.
        return Double.longBitsToDouble(BinaryReader.readLongAt(input, index));
    }

    public static float readFloat(byte[] input, int index) {
        return Float.intBitsToFloat(BinaryReader.readInt(input, index));
    }

    public static int hashDouble(double num) {
        // Folds the upper and lower 32 bits together with XOR, the same folding Double.hashCode
        // uses. Because 0.0 and -0.0 have different bit patterns, they hash differently.
        long bits = Double.doubleToLongBits(num);
        return (int) (bits ^ (bits >>> 32));
    }

    public static byte[] toBytesShorts(short[] value) {
        // The output has 2 bytes per element (length << 1), and each value is written at offsets
        // 0, 2, 4 and so on.
        byte[] bytes = new byte[value.length << 1];
        for (int i = 0, j = 0; i < value.length; i++, j += 2)
            BitUtils.writeShort(bytes, j, value[i]);
        return bytes;
    }

    public static byte[] toBytesInts(int[] input) {
        // The output has 4 bytes per element, written at offsets 0, 4, 8 and so on.
        byte[] result = new byte[input.length << 2];
        for (int i = 0, j = 0; i < input.length; i++, j += 4)
            StreamDataOutput.writeInt(result, j, input[i]);
        return result;
    }

    public static byte[] toBytesLongs(long[] value) {
        // The output has 8 bytes per element, written at offsets 0, 8, 16 and so on.
        byte[] result = new byte[value.length << 3];
        for (int i = 0, j = 0; i < value.length; i++, j += 8)
            StreamDataOutput.writeLong(result, j, value[i]);
        return result;
    }

    public static byte[] toBytesFloats(float[] input) {
        byte[] result = new byte[input.length << 2];
        for (int i = 0, j = 0; i < input.length; i++, j += 4)
            writeFloat(result, j, input[i]);
        return result;
    }

    public static byte[] toBytesDoubles(double[] input) {
        byte[] result = new byte[input.length << 3];
        for (int i = 0, j = 0; i < input.length; i++, j += 8)
            writeDouble(result, j, input[i]);
        return result;
    }

    // Writes from the start of target; targetIndex is not used
    public static void writeShortRange(byte[] target, int targetIndex, short[] content, int offset, int length) {
        // Reads content from index offset onward; target must hold at least 2 * length bytes from
        // its start.
        for (int i = 0, j = offset, k = 0; i < length; i++, k += 2, j++)
            BitUtils.writeShort(target, k, content[j]);
    }

    public static void writeIntegerRange(byte[] target, int targetIndex, Integer[] content, int offset, int length) {
        // Each element is unboxed, so a null entry throws. Writing starts at targetIndex with 4
        // bytes per element.
        for (int i = 0, j = offset; i < length; i++, targetIndex += 4, j++)
            StreamDataOutput.writeInt(target, targetIndex, content[j]);
    }

    public static void writeIntRange(byte[] target, int targetIndex, int[] content, int offset, int length) {
        // targetIndex advances by 4 per element, so target needs at least targetIndex + 4 * length
        // bytes.
        for (int i = 0, j = offset; i < length; i++, targetIndex += 4, j++)
            StreamDataOutput.writeInt(target, targetIndex, content[j]);
    }

    // Writes from the start of target; targetIndex is not used
    public static void writeLongRange(byte[] target, int targetIndex, long[] contents, int offset, int length) {
        // Each long takes 8 bytes from the start of target; contents are read from index offset
        // onward.
        for (int i = 0, j = offset, k = 0; i < length; i++, k += 8, j++)
            StreamDataOutput.writeLong(target, k, contents[j]);
    }


    public static void writeFloatRange(byte[] output, int outputIndex, float[] input, int offset, int length) {
        // Writes length floats taken from input[offset] onward, starting at outputIndex, 4 bytes
        // each.
        for (int i = 0, j = offset; i < length; i++, outputIndex += 4, j++)
            writeFloat(output, outputIndex, input[j]);
    }

    /**
     * Write a float in little-endian order
     *
     * @param output target array
     * @param index start index in the target
     * @param value value to write
     */
    public static void writeFloat(byte[] output, int index, float value) {
        // Raw bits are used, so NaN payloads are kept as they are. The least significant byte goes
        // first: 1.0f (bits 0x3F800000) is written as 00 00 80 3F.
        int iValue = Float.floatToRawIntBits(value);
        output[index] = (byte) iValue;
        output[index + 1] = (byte) (iValue >> 8);
        output[index + 2] = (byte) (iValue >> 16);
        output[index + 3] = (byte) (iValue >>> 24);
    }

    // Writes from the start of target; targetIndex is not used
    public static void writeDoubleObjectRange(byte[] target, int targetIndex, Double[] contents, int offset, int length) {
        // Each element is unboxed, so a null entry throws; 8 bytes are written per element.
        for (int i = 0, j = offset, k = 0; i < length; i++, j++, k += 8)
            writeDouble(target, k, contents[j]);
    }

    // Writes from the start of output; outputIndex is not used
    public static void writeDoubleRange(byte[] output, int outputIndex, double[] input, int offset, int length) {
        for (int i = 0, j = offset, k = 0; i < length; i++, j++, k += 8)
            writeDouble(output, k, input[j]);
    }

    public static void writeDouble(byte[] output, int index, double value) {
        // The least significant byte goes first: 1.0 (bits 0x3FF0000000000000) is written as six
        // zero bytes, then F0, then 3F.
        long lValue = Double.doubleToRawLongBits(value);
        output[index] = (byte) ((lValue) & 0xFF);
        output[index + 1] = (byte) ((lValue >> 8) & 0xFF);
        output[index + 2] = (byte) ((lValue >> 16) & 0xFF);
        output[index + 3] = (byte) ((lValue >> 24) & 0xFF);
        output[index + 4] = (byte) ((lValue >> 32) & 0xFF);
        output[index + 5] = (byte) ((lValue >> 40) & 0xFF);
        output[index + 6] = (byte) ((lValue >> 48) & 0xFF);
        output[index + 7] = (byte) ((lValue >> 56) & 0xFF);
    }

    // Reads from the start of data into the start of content; inputIndex and offset are not used
    public static void readFloatRange(byte[] data, int inputIndex, float[] content, int offset, int length) {
        // k advances 4 bytes per float, so data must hold at least 4 * length bytes.
        for (int i = 0, j = 0, k = 0; i < length; i++, k += 4, j++)
            content[j] = readFloat(data, k);
    }

    /**
     * Decodes numberOfValues integers from the bit stream, using either a short header with a fixed bit width or a
     * long header with variable bit widths.
     *
     * @param stream bit stream to read from
     * @param numberOfValues number of values expected
     * @param numberOfBytes expected bit position after decoding
     * @return the decoded values
     * @throws IOException if the data is malformed
     */
    public static int[] decodeIntArray(GltfBitReader stream, int numberOfValues, int numberOfBytes) throws IOException {
        IndexList values = new IndexList();
        // The first bit chooses between the short header form (0) and the long header form (1).
        int method = stream.readBits(1);
        if (method == 0) {// Short Header + Bitlength Decoding
            int minBits = stream.readBits(6);
            int maxBits = stream.readBits(6);
            int minValue = stream.readSignedBits(minBits);
            int maxValue = stream.readSignedBits(maxBits);
            // bitWidth is the number of bits needed for the absolute difference: j doubles while
            // it is at most |diff|. diff 5 gives j = 1, 2, 4 and width 3; diff 1 gives width 1;
            // the width is capped at 31. With diff 0, zero bits are read and every value equals
            // minValue.
            int diff = maxValue - minValue;
            int bitWidth = 0;
            if (diff == 0)
                bitWidth = 0;
            else
                for (int j = 1; j <= Math.abs(diff) && bitWidth < 31; j += j)
                    bitWidth++;
            // Reading continues while either the bit position or the value count is short of its
            // target. The final check then requires both to match exactly.
            while (stream.getBitPosition() < numberOfBytes || values.size() < numberOfValues)
                values.appendInt(minValue + stream.readBits(bitWidth));
        } else {
            // Long Header + Similar Bitlength Decoding
            int offset = stream.readSignedBits(32);
            int deltaBits = stream.readBits(3);
            int countBits = stream.readBits(3);
            if (deltaBits == 0 || countBits == 0)
                throw new ImportException(StringTable.getImportFailedMessage() + ", invalid bitlength decoding parameters");
            // These are the extremes of a signed field deltaBits wide: deltaBits 3 gives max 3 and
            // min -4. A delta equal to either extreme means another delta follows before the run.
            int max = (1 << (deltaBits - 1)) - 1;
            int min = -(1 << (deltaBits - 1));
            int outputValue = 0;
            for (int i = 0; i < numberOfValues; ) {
                int value = 0;
                do {
                    value = stream.readSignedBits(deltaBits);
                    // outputValue sums the deltas across all runs and is the bit width used for
                    // the next run's values. Example: with deltaBits 3, deltas 3 then 1 give width
                    // 4.
                    outputValue += value;
                } while ((value == min) || (value == max) || (stream.getBitPosition() > stream.getBitLength()));
                // The run length is read with countBits. That many values are then read, each
                // outputValue bits wide and shifted by offset.
                value = stream.readBits(countBits);
                for (int j = i; j < i + value; j++)
                    values.appendInt(stream.readSignedBits(outputValue) + offset);
                i += value;
            }
        }
        // Decoding succeeds only when the bit position and the value count both match exactly;
        // overshooting either one throws.
        if (stream.getBitPosition() == numberOfBytes && values.size() == numberOfValues)
            return values.toIntArray();
        throw new ImportException("Malformed JT file, contains useless data for decoding");
    }

    public static FVector3 negateVector3Values(byte byteValue, float x, float y, float z) {
        // Bits 1, 2 and 4 negate x, y and z. Example: byteValue 5 negates x and z.
        if ((255 & byteValue & 1) != 0)
            x = -x;
        if ((255 & byteValue & 2) != 0)
            y = -y;
        if ((255 & byteValue & 4) != 0)
            z = -z;
        return new FVector3(x, y, z);
    }

    public static FVector4 negateVector4Values(byte byteValue, float x, float y, float z, float w) {
        // Same bits as the 3D version, plus bit 8, which negates w.
        if ((255 & byteValue & 1) != 0)
            x = -x;
        if ((255 & byteValue & 2) != 0)
            y = -y;
        if ((255 & byteValue & 4) != 0)
            z = -z;
        if ((255 & byteValue & 8) != 0)
            w = -w;
        return new FVector4(x, y, z, w);
    }






    /**
     * 2D orientation predicate of three points.
     *
     * @param a first point
     * @param b second point
     * @param c third point
     * @param eps tolerance
     * @return 1 for counter-clockwise, -1 for clockwise, 0 for collinear
     */
    public static int orientation2D(FVector2 a, FVector2 b, FVector2 c, float eps) {
        FVector2 a1 = FVector2.sub(b, a);
        FVector2 a2 = FVector2.sub(c, a);
        // det is the z component of the cross product of b-a and c-a, and is positive when c lies
        // to the left of the directed line a→b. Example: a=(0,0), b=(1,0), c=(0,1) gives det 1, so
        // the result is 1.
        float det = a1.x * a2.y - (a1.y * a2.x);
        // The collinearity test scales with the size of the triangle: the result is 0 when 4·det²
        // ≤ max(|b-a|², |c-a|²)·eps², so longer edges tolerate a larger det.
        if ((det * det) * 4.0F <= Math.max(a1.dot(a1), a2.dot(a2)) * eps * eps) {
            return 0;
        }
        return det > 0 ? 1 : -1;
    }

    public static int orientation3D(FVector3 p, FVector3 q1, FVector3 q2, float eps) {
        // Builds an FVector2 from each FVector3 and applies the 2D test to them.
        return orientation2D(new FVector2(p), new FVector2(q1), new FVector2(q2), eps);
    }

    public static int findOrientation(PointCollector polygon, float eps) {
        // Checks consecutive triples and returns the first non-zero orientation, using the fixed
        // tolerance 1e-6f. With fewer than three points the loop does not run and 0 is returned.
        for (int i = 0; i < polygon.size() - 2; ++i) {
            int orientation = orientation2D(polygon.getFVector2(i), polygon.getFVector2(i + 1), polygon.getFVector2(i + 2), 1e-6f);
            if (orientation != 0) {
                return orientation;
            }
        }
        // All points are collinear, the polygon is degenerate.
        return 0;
    }

    static void sortByKeysMerge(long[] keys, int[] values) {
        // Arrays of different lengths are rejected before anything is allocated.
        if (keys.length != values.length) {
            throw new IllegalArgumentException("Keys and values must be non-null and have the same length.");
        }

        int n = keys.length;
        // The temporary arrays are allocated once and shared by every recursion level. For n=0,
        // right is -1 and the first call returns at once.
        mergeSortPairs(keys, values, new long[n], new int[n], 0, n - 1);
    }

    private static void mergeSortPairs(long[] keys, int[] values,
                                       long[] tmpKeys, int[] tmpValues,
                                       int left, int right) {
        if (left >= right) return;

        int mid = (left + right) / 2;
        mergeSortPairs(keys, values, tmpKeys, tmpValues, left, mid);
        mergeSortPairs(keys, values, tmpKeys, tmpValues, mid + 1, right);
        mergePairs(keys, values, tmpKeys, tmpValues, left, mid, right);
    }

    private static void mergePairs(long[] keys, int[] values,
                                   long[] tmpKeys, int[] tmpValues,
                                   int left, int mid, int right) {
        int i = left, j = mid + 1, k = left;

        while (i <= mid && j <= right) {
            // Ties take the left element, which makes the sort stable: equal keys keep their
            // original order.
            if (keys[i] <= keys[j]) {
                tmpKeys[k] = keys[i];
                tmpValues[k] = values[i];
                i++;
            } else {
                tmpKeys[k] = keys[j];
                tmpValues[k] = values[j];
                j++;
            }
            k++;
        }

        while (i <= mid) {
            tmpKeys[k] = keys[i];
            tmpValues[k] = values[i];
            i++;
            k++;
        }

        while (j <= right) {
            tmpKeys[k] = keys[j];
            tmpValues[k] = values[j];
            j++;
            k++;
        }

        // Copy sorted values back to original arrays
        for (int idx = left; idx <= right; idx++) {
            keys[idx] = tmpKeys[idx];
            values[idx] = tmpValues[idx];
        }
    }

    public static int findInterval(int order, double[] knotVector, double u) {
        // n is the last usable knot index. A u at or beyond knotVector[n] clamps to span n-1; a u
        // at or below knotVector[order] clamps to span order.
        int n = knotVector.length - order - 1;

        if (u >= knotVector[n])
            return n - 1;
        if (u <= knotVector[order])
            return order;

        int low = order;
        int high = n;
        int mid = (low + high) / 2;

        // Bisection narrows the range until knotVector[mid] ≤ u < knotVector[mid+1]. Example:
        // order 2, knots {0,0,0,1,2,3,3,3}, u=1.5 gives n=5 and mid=3; knot[3]=1 ≤ 1.5 <
        // knot[4]=2, so 3 is returned.
        while (u < knotVector[mid] || u >= knotVector[mid + 1]) {
            if (u < knotVector[mid])  high = mid;
            else  low = mid;

            mid = (low + high) / 2;
        }
        return mid;
    }

    static String decodeChecksumString(int[] bsData) {
        if (bsData == null)
            return null;
        if (bsData.length == 0)
            return "";

        // The last element is a checksum. It starts at (length-1) % 97 and adds each code modulo
        // 97. Example: for {1, 2, c}, the seed 2 becomes 3, then 5, so c must be 5.
        int checksum_field = (bsData.length - 1) % 97;
        StringBuilder sb = new StringBuilder(bsData.length - 1);
        for (int i = 0; i < bsData.length - 1; i++) {
            sb.append((char)bsData[i]);
            checksum_field += bsData[i];
            checksum_field %= 97;
        }
        // A checksum mismatch throws an IllegalStateException with no message.
        if (bsData[bsData.length - 1] != checksum_field)
            throw new IllegalStateException();
        return xorWithKeyString(sb.toString());
    }

    private static String xorWithKeyString(String str) {
        StringBuilder key = new StringBuilder(str.length());
        for (int i = 0; i < str.length();i++)
        {
            // Each character is XORed with the character at position i % 8 of a fixed 8-character
            // literal; applying the same step twice restores the input.
            key.append((char)(str.charAt(i) ^ "node.txt".charAt(i % 8)));
        }
        return key.toString();
    }

    /**
     * Trim all trailing spaces from a string
     *
     * @param s input string
     * @return String with trailing spaces removed
     */
    public static String trimTrailingSpaces(String s) {
        // Fast path: an empty string, or one whose last character is not a space, is returned as
        // the same instance.
        if (s.length() == 0 ||
                s.charAt(s.length() -1) != ' ')
            return s;
        // Only ' ' counts as a trailing space; tabs and newlines stay. "ab  " becomes "ab" and "
        // " becomes "".
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if (c != ' ')
                return s.substring(0, i + 1);
        }
        return "";
    }

    public static String format(String pattern, Object... args) {
        // Placeholders are {0}, {1} and so on. A lone single quote starts a quoted section, so
        // text after it, including placeholders, is not substituted; write '' for an apostrophe.
        return java.text.MessageFormat.format(pattern, args);
    }


    public static boolean isBlank(String s) {
        // null, empty and whitespace-only strings all count as blank, as judged by
        // Character.isWhitespace.
        if (s == null)
            return true;
        for (int i = 0; i < s.length(); i++)
            if (!Character.isWhitespace(s.charAt(i)))
                return false;
        return true;
    }

    static String concat3(String s1, String s2, String s3) {
        // The builder is sized to the combined length up front. A null argument throws when its
        // length() is called.
        StringBuilder sb = new StringBuilder(s1.length() + s2.length() + s3.length());
        return sb.append(s1).append(s2).append(s3).toString();
    }
}
