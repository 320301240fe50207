/*
 * Turns a Scene into a chain of binary blocks and copies their bytes to a stream. writeScene first
 * walks the node tree, building scene objects for nodes and their entities, and fills shared
 * tables: materials, textures, lights, views and model resources keyed by generated name. It then
 * writes the node, declaration, shader, material, light and view blocks, a second header block,
 * the model and texture data blocks, and finally a file header whose size fields are patched once
 * the other blocks exist. Objects already visited in the current export are detected by stamping
 * their serializationVersion with a per-export id.
 */
package com.aspose.threed;
import com.aspose.threed.utils.AsposeUtils;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

final class U3dExporter extends TextureExporter
{
    BufferedChunk headerBlock;
    /**
     * Writer shared with helper writers; beginNamedBlock, writeHeaderBlock and writeFileHeader
     * write through this field after creating a block, while the other blocks here write through
     * block.encoder.
     */
    U3dBinaryWriter writer;
    U3dSaveOptions saveOptions;
    private Scene scene;
    /**
     * Per-export stamp from FormatRegistry.nextId; an object whose serializationVersion equals it
     * has already been handled in this export.
     */
    private int version;
    private UniqueNameGenerator nodeNames;
    private UniqueNameGenerator shaderNames;
    /**
     * One shader and material resource per Material, filled by materialEntry and read back in
     * writeScene when the shader and material blocks are written.
     */
    private HashMap<Material, MaterialEntry> materialEntries;
    private ArrayList<TextureDefinition> textureEntries;
    private ArrayList<U3dViewResource> viewEntries;
    private ArrayList<U3dLightResource> lightEntries;
    /**
     * Mesh and curve resources keyed by the name shaderNames generates for the geometry, so nodes
     * whose geometry gets the same name share one resource; writeImages and writeModels both
     * iterate this map.
     */
    private HashMap<String, U3dResource> modelEntries;
    private UniqueNameGenerator materialNames;
    private UniqueNameGenerator textureNames;
    /**
     * Created on first use by defaultMaterialEntry and reused, so every mesh node without
     * materials refers to the same shader.
     */
    private LambertMaterial defaultMaterial;
    public Charset charset;


    /**
     * Every block written by the exporter is created here with the exporter as owner and the third
     * constructor flag false; only the file header passes true.
     */
    public final BufferedChunk newBlock(int blockId)
    {
        return new BufferedChunk(blockId, this, false);
    }

    /**
     * Opens a block with id -236 and writes a name, the header flag, a zero word, padding and the
     * update flag; callers write the block body and must close the block themselves.
     */
    private BufferedChunk beginNamedBlock(String name, int headerFlag, int updateFlag) throws Exception
    {
        BufferedChunk block = newBlock(-236);
        writer.writeString(name);
        writer.writeUInt32(headerFlag);
        writer.writeUInt32(0);
        writer.writePadding();
        writer.writeUInt32(updateFlag);
        return block;
    }

    /**
     * The order of blocks in the output follows the order of calls here: the node tree is
     * collected first because that fills the material, light, view, model and texture tables that
     * the later loops write. The cancellation token from the options is checked between stages, so
     * a cancelled export stops before the stream is written. Only at the end are the blocks copied
     * to the stream, starting from root.firstChild and following lastChild links.
     */
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws Exception {
        this.scene = scene;
        this.saveOptions = IOConfig.resolve(U3dSaveOptions.u3dSaveOptionsFactory, options);
        this.charset = options.resolveEncoding(StandardCharsets.UTF_8);
        // A fresh id per export means stamps left by an earlier export of the same scene do not
        // count as written.
        this.version = FormatRegistry.getInstance().nextId();
        BufferedChunk root = newBlock(0);
        // First header block, with flags 0, comes before any declaration block; writeModels is
        // preceded by a second one with flags 256.
        this.writeHeaderBlock(0);

        ArrayList<SceneObject> collection = new ArrayList<SceneObject>();
        // Filling the shared tables happens here as a side effect of building the node entries.
        collectNodes(collection, scene.rootNode);
        this.writeNodeBlocks(collection);
        this.writeImages();
        Cancellation.checkCancelled(options.cancellationToken);

        new U3dShaderWriter();
        // Each material gets its shader block written before any of the material blocks below.
        for (Map.Entry<Material, MaterialEntry> pair : this.materialEntries.entrySet()) {
            Cancellation.checkCancelled(options.cancellationToken);
            U3dShaderWriter.write(this, pair.getValue().shader);
        }

        new PlaceholderMarker();
        for (Map.Entry<Material, MaterialEntry> pair : this.materialEntries.entrySet()) {

            U3dMaterialResource entry = pair.getValue().props;
            // Material block -172: name, attribute bits from materialEntry, four colours and two
            // floats; try-with-resources closes the block even if a write fails.
            try (BufferedChunk block = newBlock(-172)) {
                U3dBinaryWriter blockWriter = block.encoder;
                blockWriter.writeString(entry.name);
                blockWriter.writeUInt32(entry.attributes);
                blockWriter.writeVector3(new FVector3(entry.ambient));
                blockWriter.writeVector3(new FVector3(entry.diffuse));
                blockWriter.writeVector3(new FVector3(entry.specular));
                blockWriter.writeVector3(new FVector3(entry.emissive));
                blockWriter.writeFloat(entry.reflectivity);
                blockWriter.writeFloat(entry.opacity);
            }
            Cancellation.checkCancelled(options.cancellationToken);
        }

        new LightSectionWriter();
        for (U3dLightResource entry : this.lightEntries) {

            // Light block -175 stores the light type as one byte; createLightEntry only produces
            // types 1, 2 and 3.
            try (BufferedChunk block = newBlock(-175)) {
                U3dBinaryWriter blockWriter = block.encoder;
                blockWriter.writeString(entry.name);
                blockWriter.writeUInt32(entry.flags);
                blockWriter.writeByte((byte) entry.type);
                blockWriter.writeVector3(entry.color);
                blockWriter.writeFloat(0.0F);
                blockWriter.writeFloat(entry.constantAttenuation);
                blockWriter.writeFloat(entry.linearAttenuation);
                blockWriter.writeFloat(entry.quadraticAttenuation);
                blockWriter.writeFloat(entry.hotSpot);
                blockWriter.writeFloat(entry.intensity);
            }
            Cancellation.checkCancelled(options.cancellationToken);
        }

        new U3dViewResourceWriter();
        for (U3dViewResource skin : this.viewEntries) {

            U3dViewResourceWriter.write(this, skin);
            Cancellation.checkCancelled(options.cancellationToken);
        }

        // Second header block separates the declarations above from the model and texture data
        // written by writeModels.
        this.writeHeaderBlock(256);
        this.writeModels();
        Cancellation.checkCancelled(options.cancellationToken);

        // The file header is written last because its size fields are sums over the blocks written
        // so far.
        this.writeFileHeader();
        // The chain is read through lastChild links; each block is turned into bytes with toBytes
        // and copied whole to the stream.
        for (BufferedChunk current = root.firstChild; current != null; current = current.lastChild)
        {
            byte[] buffer = current.toBytes();
            stream.write(buffer, 0, buffer.length);
        }
    }

    /**
     * True only when the object was stamped during this export; a stamp from another export id
     * reads as not written.
     */
    private boolean isWritten(A3DObject obj){
        if (obj.serializationVersion == version)
            return true;
        else
            return false;
    }

    private void markWritten(A3DObject obj){
        obj.serializationVersion = version;
    }

    /**
     * Writes a named declaration block for every model resource and every texture, in map and list
     * order. Close failures of these blocks are swallowed so that an exception from the body is
     * the one that propagates.
     */
    private void writeImages() throws Exception
    {
        MeshNodeWriter declarationWriter = new MeshNodeWriter();
        MeshWriter meshWriter = new MeshWriter();
        for (Map.Entry<String, U3dResource> modelEntry : this.modelEntries.entrySet()) {

            // Mesh resources are declared through MeshNodeWriter and line sets through
            // MeshWriter.writeMesh; both open a named block with header flag 1 and update flag 1.
            if (modelEntry.getValue() instanceof U3dClodMesh) {
                BufferedChunk block = beginNamedBlock(modelEntry.getKey(), 1, 1);
                try {
                    declarationWriter.write(this, modelEntry.getValue(), 0);
                } finally {
                    try {
                        block.close();
                    } catch (Exception e) {
                        // errors while closing the block are ignored
                    }
                }
            } else if (modelEntry.getValue() instanceof U3dLineSet) {
                BufferedChunk block = beginNamedBlock(modelEntry.getKey(), 1, 1);
                try {
                    meshWriter.writeMesh(this, (U3dLineSet) modelEntry.getValue(), 0);
                } finally {
                    try {
                        block.close();
                    } catch (Exception e) {
                        // errors while closing the block are ignored
                    }
                }
            }
        }

        new Unused();
        for (TextureDefinition entry : this.textureEntries) {
            // Texture declarations use header flag 2; the inner block -171 is closed by
            // try-with-resources before the outer named block in the finally clause.
            BufferedChunk block = beginNamedBlock(entry.name, 2, 1);
            try
            {
                try(BufferedChunk inner = newBlock(-171)) {
                    U3dBinaryWriter blockWriter = inner.encoder;
                    blockWriter.writeString(entry.name);
                    blockWriter.writeUInt32(entry.coordIndex);
                    blockWriter.writeUInt32(entry.index);
                    blockWriter.writeByte((byte) entry.flags);
                    // One record per sampler follows; textureEntry makes at most one sampler, or
                    // none when the texture has neither content nor file name.
                    blockWriter.writeUInt32(entry.samplers.length);
                    for (ParseContext context : entry.samplers) {
                        blockWriter.writeByte((byte) context.version);
                        blockWriter.writeByte((byte) context.maxBits);
                        // bitPos is written as a short cut to its low byte, 0 to 255; textureEntry
                        // uses 0 for embedded data and 1 for a file reference.
                        blockWriter.writeShort((short) (0xff & (byte) context.bitPos));
                        // Embedded images record only their byte length here; the bytes themselves
                        // go out later through TextureEntryWriter in writeModels.
                        if (context.bitPos == 0) {
                            blockWriter.writeUInt32(context.data.length);
                        } else {
                            blockWriter.writeUInt32(context.names.length);
                            for (int i = 0; i < context.names.length; ++i) {
                                blockWriter.writeString(context.names[i]);
                            }
                        }
                    }
                }
            } finally {
                try {
                    block.close();
                } catch (Exception e) {
                    // errors while closing the block are ignored
                }
            }
        }
    }

    /**
     * Writes the data blocks for every model resource and then the embedded image data of every
     * texture, checking for cancellation after each entry.
     */
    private void writeModels() throws Exception
    {
        new ReservedBlockTag();
        MeshWriter meshWriter = new MeshWriter();
        new TextureEntryWriter();
        for (Map.Entry<String, U3dResource> modelEntry : this.modelEntries.entrySet()) {

            if (modelEntry.getValue() instanceof U3dClodMesh) {
                U3dClodMesh entry = (U3dClodMesh) modelEntry.getValue();
                Mesh mesh = entry.mesh;
                // Mesh data block -197: name, a zero word, six counts, then vertex, normal, colour
                // and texture coordinate lists, then one record per triangle, then a closing zero
                // word.
                try (BufferedChunk block = newBlock(-197)) {
                    U3dBinaryWriter blockWriter = block.encoder;
                    blockWriter.writeString(entry.name);
                    blockWriter.writeUInt32(0);
                    // The six counts are triangles, vertices, normals, diffuse colours, specular
                    // colours and texture coordinates; the per-corner index encodings below use
                    // the same counts.
                    ElementCounts limits = entry.counts;
                    blockWriter.writeUInt32(limits.faceTotal);
                    blockWriter.writeUInt32(limits.currentFrame);
                    blockWriter.writeUInt32(limits.normalTotal);
                    blockWriter.writeUInt32(limits.colorTotal);
                    blockWriter.writeUInt32(limits.specularTotal);
                    blockWriter.writeUInt32(limits.uvTotal);

                    PointCollector vertices = mesh.controlPoints;
                    // Flipping works on a copy of the control points, so the scene's mesh is left
                    // unchanged.
                    if (this.saveOptions.getFlipCoordinateSystem()) {
                        PointCollector copy = vertices.copy();
                        TransformMatrices.transformPoints(copy, TransformMatrices.FLIP_X);
                        vertices = copy;
                    }

                    for (int i = 0; i < vertices.count; ++i) {
                        blockWriter.writeVector3(vertices.getFVector3(i));
                    }

                    // the counts are unsigned
                    if (Integer.toUnsignedLong(limits.normalTotal) > 0L) {
                        for (int i = 0; i < entry.normalList.size(); ++i) {
                            blockWriter.writeVector3(entry.normalList.get(i));
                        }
                    }

                    // Each attribute list is only written when its count is non-zero;
                    // createModelData leaves a count at zero when that element is not exported or
                    // not present.
                    if (Integer.toUnsignedLong(limits.colorTotal) > 0L) {
                        for (int i = 0; i < entry.diffuseColorList.size(); ++i) {
                            blockWriter.writeVector4(entry.diffuseColorList.getVector4(i));
                        }
                    }

                    if (Integer.toUnsignedLong(limits.specularTotal) > 0L) {
                        for (int i = 0; i < entry.specularColorList.size(); ++i) {
                            blockWriter.writeVector4(entry.specularColorList.getVector4(i));
                        }
                    }

                    if (Integer.toUnsignedLong(limits.uvTotal) > 0L) {
                        // Texture coordinates are read by index up to uvTotal, which
                        // createModelData sets to the size of texCoordList.
                        for (int i = 0; i < Integer.toUnsignedLong(limits.uvTotal); ++i) {
                            blockWriter.writeVector4(entry.texCoordList.getVector4(i));
                        }
                    }

                    // createModelData sets bit 0 of attributes when no normal element is exported;
                    // with attributes equal to 1 no normal index is written for any corner.
                    boolean singleModulation = entry.attributes == 1;
                    U3dShadingDescription[] uniqueShapes = entry.shadings;
                    int[] uniqueShapeIndices = new int[3];
                    for (int i = 0; i < Integer.toUnsignedLong(limits.faceTotal); ++i) {
                        int currentUniqueIndex = entry.polygonSizes[i];
                        // The comparison is unsigned, so a negative index as well as one past the
                        // shading array both fall back to shading 0; for example -1 reads as
                        // 4294967295 and with three shadings becomes 0.
                        if (Integer.toUnsignedLong(currentUniqueIndex) >= uniqueShapes.length) {
                            currentUniqueIndex = 0;
                        }
                        blockWriter.encodeLarge(1, currentUniqueIndex);
                        U3dShadingDescription uniqueShape = uniqueShapes[currentUniqueIndex];
                        int layerCount = uniqueShape.textureLayerCount;
                        boolean writeColor = uniqueShape.hasDiffuseColors;
                        boolean hasSecondaryColor = uniqueShape.hasSpecularColors;
                        // The mesh was triangulated in createModelData, so the first three indices
                        // of each polygon are its whole triangle.
                        System.arraycopy(mesh.polygons.getPolygon(i), 0, uniqueShapeIndices, 0, 3);
                        for (int j = 0; j < 3; ++j) {
                            // Each corner index is encoded with 1024 plus the matching count as
                            // the first argument; with 8 vertices the position index uses 1032.
                            blockWriter.encodeLarge(1024 + limits.currentFrame, uniqueShapeIndices[j]);
                            if (!singleModulation) {
                                // Normal, colour, specular and texture indices come from the
                                // triples built by toIndexTriples, one triple per triangle,
                                // picking the corner with getComponent.
                                blockWriter.encodeLarge(1024 + limits.normalTotal, entry.normals[i].getComponent(j));
                            }
                            if (writeColor) {
                                blockWriter.encodeLarge(1024 + limits.colorTotal, entry.colors[i].getComponent(j));
                            }

                            if (hasSecondaryColor) {
                                blockWriter.encodeLarge(1024 + limits.specularTotal, entry.speculars[i].getComponent(j));
                            }

                            // createMeshGroup sets textureLayerCount to 0 or 1, so at most one texture
                            // layer is written. A second layer throws rather than writing data the
                            // block does not support.
                            for (int k = 0; k < Integer.toUnsignedLong(layerCount); ++k) {
                                if (k > 0) {
                                    throw new UnsupportedOperationException("Multiple texture mesh is not supported yet");
                                }

                                blockWriter.encodeLarge(1024 + limits.uvTotal, entry.uvs[k][i].getComponent(j));
                            }
                        }
                    }
                    blockWriter.writeUInt32(0);
                }

            } else if (modelEntry.getValue() instanceof U3dLineSet) {
                U3dLineSet entry = (U3dLineSet)modelEntry.getValue();
                // Line sets have their data written by MeshWriter.writeTopology instead of a block
                // built here.
                meshWriter.writeTopology(this,entry);
            }
            Cancellation.checkCancelled(this.saveOptions.cancellationToken);
        }

        // Only embedded samplers carry data; file-reference samplers were fully described by their
        // declaration and are skipped.
        for (TextureDefinition entry : this.textureEntries) {
            if (entry.samplers != null && entry.samplers.length != 0) {
                for(ParseContext t : entry.samplers)
                {
                    if(t.data!=null)
                    TextureEntryWriter.writeTexture(this,t);
                }
            }
            Cancellation.checkCancelled(this.saveOptions.cancellationToken);
        }
    }

    /**
     * Wraps each scene object in a named block whose update flag is the number of writers, and
     * runs the writers in order with variant 0, 1 and so on.
     */
    private void writeNodeBlocks(ArrayList<SceneObject> nodes) throws Exception
    {
        for (SceneObject entry : nodes) {

            int variant = 0;
            // The writer set depends on the runtime type: mesh and curve entries are SkinnedMesh,
            // cameras are CameraObject, lights are ExternalReference, and plain groups fall
            // through to the SceneObject case.
            boolean writeLight = entry instanceof SkinnedMesh;
            boolean writeTransform = entry instanceof CameraObject;
            boolean writeMaterial = entry instanceof ExternalReference;
            boolean variantCondition = entry instanceof SceneObject;

            ValueWriter[] writers;

            if (writeLight)
                writers=new ValueWriter[] { new SkinnedMeshWriter(), new ShadingModifierEncoder()};
            else if (writeTransform)
                writers=new ValueWriter[] { new ElementRecordWriter()};
            else if (writeMaterial)
                writers=new ValueWriter[] { new CameraWriter()};
            else if (variantCondition)
                writers=new ValueWriter[] { new ElementWriter()};
            else
                writers= new ValueWriter[]{};

            BufferedChunk block = beginNamedBlock(entry.name, 0, writers.length);
            try {
                for (ValueWriter writer : writers) {
                    // Each writer receives the whole entry plus its position among the writers, so
                    // the two writers for a SkinnedMesh get variants 0 and 1.
                    writer.write(this,entry, variant);
                    variant++;
                    Cancellation.checkCancelled(this.saveOptions.cancellationToken);
                }
            } finally {
                try {
                    block.close();
                } catch (Exception e) {
                    // errors while closing the block are ignored
                }
            }
        }
    }

    /**
     * Depth-first walk that turns each included node into zero, one or more scene objects in
     * visiting order. A node that is excluded or already stamped in this export is skipped along
     * with its whole subtree.
     */
    private void collectNodes(ArrayList<SceneObject> nodes, Node current) throws IOException
    {
        // The stamp also stops a node reached twice from being listed twice.
        if (this.isWritten(current) || current.excluded) return;

        markWritten(current);

        int writableEntities = 0;
        for (int i = 0; i < current.getEntities().size(); i++) {
            Entity v = current.getEntities().get(i);
            if (!v.excluded)
                writableEntities++;
        }
        // The root node itself produces no entry, but its children are still walked below.
        if (current != this.scene.rootNode) {
            // A node with no included entities becomes a plain group so its transform is kept for
            // its children.
            if (writableEntities == 0) {
                this.nodeName(current);
                SceneObject entry = this.createGroupEntry(current, current.getName());
                if (entry != null) nodes.add(entry);
            } else if (writableEntities == 1) {
                for (int i = 0; i < current.getEntities().size(); i++) {
                    Entity entity = current.getEntities().get(i);
                    if (entity.excluded) continue;

                    SceneObject entry = this.createEntry(current, entity);
                    if (entry != null)
                        nodes.add(entry);
                    break;
                }
            } else {
                // With several entities the node becomes a group and each entity entry hangs under
                // it with an identity transform, so the node's transform is applied once through
                // the group.
                String shaderName = this.nodeName(current);
                SceneObject entry = this.createGroupEntry(current, shaderName);
                if (entry != null) nodes.add(entry);
                for (Entity entity : current.getEntities()) {
                    if (entity.excluded) continue;

                    SceneObject currentEntry = this.createEntry(current, entity);
                    if (currentEntry != null) {
                        // Each entity's placement names the node as its parent, replacing the
                        // placement made from the node's own parent.
                        currentEntry.placements[0].name = shaderName;
                        currentEntry.placements[0].transform.copyFrom(Matrix4.getIdentity());
                        currentEntry.name = nodeNames.generateName(current, entity);
                        nodes.add(currentEntry);
                    }
                }
            }
        }
        // Children are visited after the node, so a parent's entry always comes before its
        // children's entries.
        for (Node child : current.getChildNodes())
            this.collectNodes(nodes, child);
    }

    /**
     * The root maps to the empty name, which createTransformEntry uses as the parent name for
     * top-level nodes.
     */
    private String nodeName(Node node)
    {
        if (node == this.scene.rootNode) return "";

        return nodeNames.generateName(node,null);
    }

    /**
     * Entity types are tried in order, so Mesh and Curve win over the IMeshConvertible conversion;
     * any other entity becomes a plain group. A null result means nothing is written for that
     * entity.
     */
    private SceneObject createEntry(Node parent, Entity entity) throws IOException
    {
        if (entity instanceof Light)
            return this.createLightEntry(parent, (Light)entity);
        if (entity instanceof Camera)
            return this.createCameraEntry(parent, (Camera)entity);
        if (entity instanceof Mesh)
            return this.createMeshEntry(parent, (Mesh)entity);
        if (entity instanceof Curve)
            return this.createCurveEntry(parent, (Curve)entity);
        if (entity instanceof IMeshConvertible)
            return this.createMeshEntry(parent, ((IMeshConvertible)entity).toMesh());

        return this.createGroupEntry(parent, nodeNames.generateName(parent,entity));


    }


    /**
     * Describes the per-vertex attributes one shading of a triangulated mesh carries, using both
     * the element's presence and the matching export option.
     */
    private U3dShadingDescription createMeshGroup(Mesh mesh)
    {
        U3dShadingDescription result = new U3dShadingDescription();
        result.hasDiffuseColors = mesh.getElement(VertexElementType.VERTEX_COLOR) != null && saveOptions.getExportVertexDiffuse();
        if (mesh.getElement(VertexElementType.NORMAL) != null) {
            saveOptions.getExportNormals();
        }
        result.hasSpecularColors = mesh.getElement(VertexElementType.SPECULAR) != null && saveOptions.getExportVertexSpecular();
        boolean hasUV = mesh.getElement(VertexElementType.UV) != null;
        // Texture coordinates give exactly one texture layer, which writeModels relies on when it
        // writes at most one texture index per corner.
        if (hasUV && saveOptions.getExportTextureCoordinates())
        {
            result.textureLayerCount = 1;
            result.indices = new int[]{2};
        } else
        {
            result.textureLayerCount = 0;
            result.indices = new int[0];
        }
        return result;
    }

    /**
     * Lazily builds a grey Lambert material with diffuse 0.6 and registers it like any other
     * material, so its shader and material blocks are written once.
     */
    private U3dShader defaultMaterialEntry() throws IOException
    {
        if (this.defaultMaterial == null)
        {
            this.defaultMaterial = new LambertMaterial();
            this.defaultMaterial.setName("DefaultMaterial");
            this.defaultMaterial.setDiffuseColor(new Vector3(0.6, 0.6, 0.6));
        }

        return this.materialEntry(defaultMaterial);
    }

    /**
     * Pairs the shader resource with the material properties built from the same Material.
     */
    static final class MaterialEntry{
        U3dShader shader;
        U3dMaterialResource props;
    }

    /**
     * Returns the shader for a material, building and caching it on first request so each Material
     * gets one shader and one material block however many meshes use it.
     */
    private U3dShader materialEntry(Material m) throws IOException
    {
        MaterialEntry[] entry = new MaterialEntry[1];
        // The one-element array receives the cached entry when the lookup succeeds.
        if (AsposeUtils.tryGetValue(materialEntries, m, entry))
            return entry[0].shader;

        entry[0] = new MaterialEntry();
        // The entry is stored before its fields are filled; the fields are complete by the time
        // this method returns.
        materialEntries.put(m, entry[0]);
        entry[0].props = new U3dMaterialResource();
        entry[0].props.name = materialNames.generateName(m);
        LambertMaterial lambert =(m instanceof LambertMaterial) ? (LambertMaterial) m : null;
        PhongMaterial phong =(m instanceof PhongMaterial) ? (PhongMaterial) m : null;
        if (lambert != null)
        {
            // Lambert materials set bits 0x2b; a material that is also Phong adds 0x14, giving
            // 0x3f.
            entry[0].props.attributes |= 0x2b;
            entry[0].props.ambient.copyFrom(lambert.getAmbientColor());
            entry[0].props.diffuse.copyFrom(lambert.getDiffuseColor());
            entry[0].props.emissive.copyFrom(lambert.getEmissiveColor());
            // Opacity is the complement of transparency: transparency 0.25 gives 0.75.
            entry[0].props.opacity = (float)(1.0 - lambert.getTransparency());
        }

        if (phong != null)
        {
            entry[0].props.attributes |= 0x14;
            entry[0].props.reflectivity = (float)phong.getReflectionFactor();
            entry[0].props.specular.copyFrom(phong.getSpecularColor());
        }

        entry[0].shader = new U3dShader();
        entry[0].shader.materialName = entry[0].props.name;
        entry[0].shader.name = entry[0].props.name;
        entry[0].shader.type = 1;
        // Only a Texture in the DiffuseColor slot becomes a shader layer; other TextureBase kinds
        // leave the shader without layers.
        TextureBase diffuseTexture = m.getTexture("DiffuseColor");
        Texture diffuse = (diffuseTexture instanceof Texture) ? (Texture) diffuseTexture : null;
        if (diffuse != null)
        {
            ShaderLayer[] texture = new ShaderLayer[1];
            texture[0] = new ShaderLayer();
            texture[0].name = textureEntry(diffuse);
            entry[0].shader.layers = texture;
            entry[0].shader.flags = 1;
        }

        return entry[0].shader;
    }

    /**
     * Returns the generated name for a texture and, the first time in this export, records a
     * texture entry with either embedded bytes or a file reference.
     */
    private String textureEntry(Texture texture) throws IOException
    {
        // The name is generated before the written check so repeated calls for the same texture
        // still return a name.
        String name = textureNames.generateName(texture);
        if (isWritten(texture)) return name;

        markWritten(texture);
        TextureDefinition entry = new TextureDefinition();
        entry.texture = texture;
        entry.name = name;
        byte[] imageBuffer = texture.getContent();
        // The file is only read when the texture has a file name but no content and embedding is
        // enabled; readAll is passed true.
        boolean seekFile = texture.getFileName() != null && texture.getFileName().length() != 0 && texture.getContent() == null;
        Stream imageFile;
        if (seekFile && saveOptions.getEmbedTextures() &&
                (imageFile =this.saveOptions.getFileSystem().readFile(texture.getFileName(), this.saveOptions)) != null)
            imageBuffer = ValueHelpers.readAll(imageFile,true);

        // Content in memory, or read from the file above, is embedded with bitPos 0 and a format
        // code taken from the bytes.
        if (imageBuffer != null)
        {
            // embed the image content
            ParseContext block = new ParseContext();
            block.tree = entry;
            block.bitPos = 0;
            block.data = imageBuffer;
            if (block.data != null)
                block.version = imageFormat(block.data);
            entry.samplers = new ParseContext[]{block};
        }
        else if (texture.getFileName() != null && texture.getFileName().length() != 0)
        {
            // reference to an external file
            ParseContext block = new ParseContext();
            block.tree = entry;
            // Without bytes but with a file name, the sampler only refers to the file by name,
            // marked with bitPos 1.
            block.bitPos = 1;
            block.names = new String[]{texture.getFileName()};
            entry.samplers = new ParseContext[]{block};
        }
        else
            entry.samplers = new ParseContext[0];

        // Each texture is added once per export because of the stamp set above.
        this.textureEntries.add(entry);
        return name;
    }

    /**
     * The format code comes from the image bytes, not the file extension: PNG gives 2, JPEG 1,
     * TIFF 4 and anything else 3.
     */
    private static int imageFormat(byte[] buffer)
    {
        String format = ImageTypeDetector.detectMimeType(buffer);
        if ("image/png".equals(format)) return 2;
        if ("image/jpeg".equals(format)) return 1;
        if ("image/tiff".equals(format)) return 4;
        return 3;
    }

    /**
     * Groups a flat index list into triples in order; the triple count is size / 3 rounded down,
     * so 7 indices give 2 triples and the last index is not used.
     */
    private static TriangleIndices[] toIndexTriples(IndexList source)
    {
        int i = 0;
        TriangleIndices[] buffer = (TriangleIndices[]) ArrayFactory.triangleIndicesFactory.createArray(source.size() / 3);
        for (int t = 0; t < buffer.length; ++t)
        {
            TriangleIndices block = new TriangleIndices();
            block.firstIndex = source.values[i++];
            block.secondIndex = source.values[i++];
            block.thirdIndex = source.values[i++];
            buffer[t] = Struct.byVal(block);
        }

        return buffer;
    }

    /**
     * Builds a SkinnedMesh entry for a curve and registers its line data once under the generated
     * model name; entries that get the same name share one resource.
     */
    private SceneObject createCurveEntry(Node parent, Curve curve)
    {
        SkinnedMesh entry = new SkinnedMesh();
        String modelName = shaderNames.generateName(curve);
        U3dResource[] record = new U3dResource[1];
        entry.skinId = modelName;
        // When createCurveData returns null nothing is registered, but the entry still keeps the
        // model name in skinId.
        if (!AsposeUtils.tryGetValue(modelEntries, modelName, record))
        {
            U3dResource builder = this.createCurveData(curve);
            if (builder != null)
            {
                builder.name = modelName;
                modelEntries.put(modelName,builder);
            }
        }

        entry.name = nodeNames.generateName(parent,null);
        // Visible nodes get version 1 and hidden nodes 0.
        entry.version = parent.getVisible() ? 1 : 0;
        // The placement names the node's parent and copies the node's own transform.
        entry.placements = new Placement[]{this.createTransformEntry(parent.getParentNode(), parent.getTransform())};
        return entry;
    }

    /**
     * Line curves keep their own segments; any other curve is tessellated into a polyline first.
     */
    private U3dLineSet createCurveData(Curve curve)
    {
        if (curve instanceof Line)
            return U3dExporter.createLineData((Line)curve);
        return U3dExporter.createPointData(curve);
    }

    /**
     * Converts a Line's index lists into vertex index pairs and wraps the control points as the
     * vertex list, with one shading that has no colours or texture layers.
     */
    private static U3dLineSet createLineData(Line line)
    {
        U3dLineSet result = new U3dLineSet();
        // In strip mode each list of n indices gives n - 1 consecutive pairs: [0,1,2,3] gives
        // (0,1), (1,2), (2,3).
        if (line.lineStrip)
        {
            for (int i = 0; i < line.segments.size(); ++i)
            {
                int[] strip = line.segments.get(i);
                result.segmentCount += strip.length - 1;
            }
            result.segmentPairs=(IntPair[]) ArrayFactory.intPairFactory.createArray(result.segmentCount);
            int offset = 0;
            for (int i = 0; i < line.segments.size(); ++i)
            {
                int[] strip = line.segments.get(i);
                for (int j = 1; j < strip.length; ++j, ++offset)
                {
                    result.segmentPairs[offset] = new IntPair(strip[j - 1], strip[j]);
                }
            }
        }
        else
        {
            // Otherwise indices are taken two at a time and an odd trailing index is dropped:
            // [0,1,2,3,4] gives (0,1) and (2,3).
            for (int i = 0; i < line.segments.size(); ++i)
            {
                int[] strip = line.segments.get(i);
                result.segmentCount += strip.length / 2;
            }
            result.segmentPairs=(IntPair[]) ArrayFactory.intPairFactory.createArray(result.segmentCount);

            int offset = 0;
            for (int i = 0; i < line.segments.size(); ++i)
            {
                int[] segments = line.segments.get(i);
                for (int j = 0; j + 1 < segments.length; j += 2)
                {
                    result.segmentPairs[offset++] = new IntPair(segments[j], segments[j + 1]);
                }
            }
        }

        // shapeIndex is set to the segment count and vertexTotal to the number of control points.
        result.shapeIndex = result.segmentCount;
        result.vertexTotal = line.controlPoints.count;
        result.vectors = new ListHolder(line.controlPoints);
        U3dShadingDescription[] shape = new U3dShadingDescription[1];
        shape[0] = new U3dShadingDescription();
        shape[0].hasDiffuseColors = false;
        shape[0].textureLayerCount = 0;
        shape[0].index = 0;
        shape[0].hasSpecularColors = false;
        shape[0].indices = null;
        result.shapes = shape;
        return result;
    }

    /**
     * Tessellates the curve into points and joins each point to the next, so 4 points give the
     * pairs (0,1), (1,2) and (2,3).
     */
    private static U3dLineSet createPointData(Curve curve)
    {
        PointCollector controlPoints = new PointCollector();
        PolylineBuilder pb = new PolylineBuilder(controlPoints);
        curve.tessellate(pb);
        // Fewer than two points cannot form a segment, so no resource is made.
        if (controlPoints.count < 2) return null;
        U3dLineSet result = new U3dLineSet();
        result.shapeIndex = controlPoints.count - 1;
        result.segmentCount = controlPoints.count - 1;
        result.segmentPairs = (IntPair[]) ArrayFactory.intPairFactory.createArray(result.segmentCount);
        for (int i = 0; i < controlPoints.count - 1; ++i)
            result.segmentPairs[i] = new IntPair(i, i + 1);
        result.vertexTotal = controlPoints.count;
        result.vertexIndex = controlPoints.count;
        result.vectors.appendAll(controlPoints);

        return result;
    }

    /**
     * Builds a SkinnedMesh entry for a mesh, registers its model data once per generated name, and
     * lists one shader name per node material, or the default shader when the node has none.
     */
    private SceneObject createMeshEntry(Node parent, Mesh mesh) throws IOException
    {
        SkinnedMesh entry = new SkinnedMesh();
        String modelName = shaderNames.generateName(mesh);
        U3dResource[] record = new U3dResource[1];
        entry.skinId = modelName;
        // The model data is sized by the material count of the first node that registers this
        // name.
        if (!AsposeUtils.tryGetValue(modelEntries, modelName, record))
        {
            U3dResource data = createModelData(mesh, parent.getMaterials().size());
            if (data != null)
            {
                data.name = modelName;
                modelEntries.put(modelName,data);
            }
        }

        entry.name = nodeNames.generateName(parent,null);
        entry.version = parent.getVisible() ? 1 : 0;
        entry.placements = new Placement[]{this.createTransformEntry(parent.getParentNode(), parent.getTransform())};
        // The shader names are taken in the node's material order, matching the shading indices in
        // the model data.
        if (parent.getMaterials().isEmpty()){
            U3dShader matEntry = defaultMaterialEntry();
            entry.jointNames.add(matEntry.name);
        }
        else {
            for (int i = 0; i < parent.getMaterials().size(); ++i) {
                U3dShader matEntry = materialEntry(parent.getMaterials().get(i));
                entry.jointNames.add(matEntry.name);
            }
        }



        return entry;
    }

    /**
     * Builds the mesh resource from a triangulated copy: counts, attribute lists converted to one
     * value per polygon corner, index triples per triangle, and a material index per triangle.
     * Returns null for a mesh with no polygons or no control points.
     */
    private U3dClodMesh createModelData(Mesh mesh, int materialCount)
    {
        if (mesh == null || mesh.getPolygonCount() == 0 || mesh.controlPoints.size() == 0) return null;
        U3dClodMesh model = new U3dClodMesh();
        // Triangulation makes every polygon a triangle, which the per-triangle records in
        // writeModels depend on.
        Mesh triangulatedMesh = PolygonModifier.triangulate(mesh);
        model.mesh = triangulatedMesh;
        U3dShadingDescription[] shape;
        // One shading per node material; the array is still null-filled here and replaced or
        // filled below.
        shape = new U3dShadingDescription[materialCount];
        model.shadings = shape;
        ElementCounts meta = model.counts;
        // Vertex count of the triangulated mesh, also used for minResolution and capacity.
        meta.currentFrame = (triangulatedMesh.controlPoints.size());
        meta.faceTotal = (triangulatedMesh.getPolygonCount());
        model.minResolution = meta.currentFrame;
        model.capacity = meta.currentFrame;
        VertexElementFVector normalElement =null;
        VertexElementFVector diffuseElement = null;
        VertexElementFVector specularElement =null;
        VertexElementFVector uvElement = null;
        int[] materialElement =null;
        // Each element is only fetched when its export option is on, so a disabled option leaves
        // its count at zero and its list unwritten.
        if (this.saveOptions.getExportNormals())
            normalElement = getVertexElement(VertexElementType.NORMAL, triangulatedMesh);
        if (this.saveOptions.getExportVertexDiffuse())
            diffuseElement = getVertexElement(VertexElementType.VERTEX_COLOR, triangulatedMesh);
        if (this.saveOptions.getExportVertexSpecular())
            specularElement = getVertexElement(VertexElementType.SPECULAR, triangulatedMesh);
        if (this.saveOptions.getExportTextureCoordinates())
            uvElement = getVertexElement(VertexElementType.UV, triangulatedMesh);

        materialElement=getMaterialIndices(triangulatedMesh);
        // Without normals bit 0 of attributes is set, which stops writeModels from writing normal
        // indices.
        if (normalElement != null)
        {
            meta.normalTotal = normalElement.data.size();
            model.normalList = ListHolder.withCapacity(meta.normalTotal);
            for(int i=0;i<normalElement.data.size();++i)
                model.normalList.replaceVector(i,normalElement.data.getVector3(i));
            // The normals are copied into the list first, so the X flip changes only the copy.
            if (saveOptions.getFlipCoordinateSystem())
                TransformMatrices.transformVectors(model.normalList.getStore(), TransformMatrices.FLIP_X);
            model.normals = toIndexTriples(normalElement.indices);
        }
        else
            model.attributes |= 0x00000001;

        if (diffuseElement != null)
        {
            meta.colorTotal = (diffuseElement.data.size());
            model.diffuseColorList = (diffuseElement.data);
            model.colors = (toIndexTriples(diffuseElement.indices));
        }

        if (specularElement != null)
        {
            meta.specularTotal = (specularElement.data.size());
            model.specularColorList = (specularElement.data);
            model.speculars = (toIndexTriples(specularElement.indices));
        }

        if (uvElement != null)
        {
            meta.uvTotal = (uvElement.data.size());
            model.texCoordList = (uvElement.data);
            model.uvs = (new TriangleIndices[][]{toIndexTriples(uvElement.indices)});
        }

        // Without usable material indices every triangle gets material 0 from the zero-filled
        // array.
        if ((materialElement != null))
            model.polygonSizes = materialElement;
        else
            model.polygonSizes = new int[meta.faceTotal];

        // A node without materials still gets one shading, matching the single default shader
        // createMeshEntry assigns.
        if (model.shadings.length == 0)
            model.shadings = new U3dShadingDescription[]{createMeshGroup(triangulatedMesh)};
        else
        {
            for (int i = 0; i < model.shadings.length; i++)
            {
                model.shadings[i] = createMeshGroup(triangulatedMesh);
                model.shadings[i].index = i;
            }
        }

        meta.materialTotal = model.shadings.length;
        return model;
    }

    /**
     * Returns one material index per polygon or null when none can be made; only ALL_SAME and
     * POLYGON mappings are handled.
     */
    private static int[] getMaterialIndices(Mesh mesh)
    {
        VertexElementMaterial materialElement = (VertexElementMaterial)mesh.getElement(VertexElementType.MATERIAL);
        if (materialElement == null) return null;

        switch (materialElement.mappingMode)
        {
            // ALL_SAME repeats the first index for every polygon, and an empty list yields null.
            case ALL_SAME:
                if (materialElement.indices.size() == 0) return null;

                int index = materialElement.indices.values[0];
                int[] result = new int[mesh.getPolygonCount()];
                for (int i = 0; i < result.length; ++i)
                    result[i] = index;
                return result;
            case POLYGON:
                // POLYGON needs at least one index per polygon; extra indices are ignored.
                if (materialElement.indices.size() < mesh.getPolygonCount()) return null;
                result = new int[mesh.getPolygonCount()];
                for (int i = 0; i < result.length; ++i)
                    result[i] = materialElement.indices.values[i];
                return result;
            default:
                return null;
        }
    }

    /**
     * Returns the element remapped to one value per polygon corner by
     * ElementMapper.toPolygonVertex, or null when the mesh has no such element.
     */
    private static VertexElementFVector getVertexElement(VertexElementType elementType, Mesh mesh)
    {
        VertexElementFVector element = (VertexElementFVector)mesh.getElement(elementType);
        if (element == null) return null;
        return ElementMapper.toPolygonVertex(element,mesh);
    }

    /**
     * Builds a camera entry and its view resource once per camera in this export; a camera shared
     * by a later node returns null there and is not written again.
     */
    private SceneObject createCameraEntry(Node parent, Camera camera)
    {
        if (isWritten(camera)) return null;

        markWritten(camera);
        CameraObject entry = new CameraObject();
        entry.resourceName = shaderNames.generateName(parent,camera);
        entry.name = nodeNames.generateName(parent,null);
        entry.placements = new Placement[]{this.createTransformEntry(parent.getParentNode(), parent.getTransform())};
        // The near plane is kept at least 0.001, so 0 becomes 0.001.
        entry.nearPlane = Math.max(0.001, camera.getNearPlane());
        entry.farPlane = camera.getFarPlane();
        entry.zoomY = entry.zoomX = 0;
        entry.width = entry.height = 500;
        entry.orthoSize = 200;
        // Orthographic projection maps to 2 and every other projection to 0.
        entry.projectionType = (camera.getProjectionType() == ProjectionType.ORTHOGRAPHIC) ? 2 : 0;
        U3dViewResource view = new U3dViewResource();
        view.name = entry.resourceName;
        // The view gets a single render pass and is written later by U3dViewResourceWriter.
        view.renderPasses = new U3dRenderPass[]{new U3dRenderPass()};
        viewEntries.add(view);
        return entry;
    }

    /**
     * Builds a light entry and the matching light resource; light types other than directional,
     * point and spot return null, so no node object or light block is made for them.
     */
    private SceneObject createLightEntry(Node parent, Light light)
    {
        // The light is stamped here but not checked, so a light shared by several nodes gets an
        // entry for each.
        markWritten(light);
        int lightType;
        switch (light.getLightType())
        {
            case DIRECTIONAL:
                lightType = 1;
                break;
            case POINT:
                lightType = 2;
                break;
            case SPOT:
                lightType = 3;
                break;
            default:
                return null;
        }
        ExternalReference entry = new ExternalReference();
        entry.path = shaderNames.generateName(parent,light);
        entry.name = nodeNames.generateName(parent,null);
        entry.placements = new Placement[]{this.createTransformEntry(parent.getParentNode(), parent.getTransform())};
        U3dLightResource l = new U3dLightResource();
        l.name = entry.path;
        // Lights that cast light get flag 1, others 0.
        l.flags = light.getCastLight() ? 1 : 0;
        l.color = new FVector3(light.getColor());
        l.type = lightType;
        l.constantAttenuation = (float)light.getConstantAttenuation();
        l.linearAttenuation = (float)light.getLinearAttenuation();
        l.quadraticAttenuation = (float)light.getQuadraticAttenuation();
        l.intensity = (float)light.getIntensity();
        l.hotSpot = (float)light.getHotSpot();
        lightEntries.add(l);
        return entry;
    }

    /**
     * Makes a plain group entry with the node's transform; a node without a parent gets no entry.
     */
    private SceneObject createGroupEntry(Node parent, String nodeName)
    {
        if (parent.getParentNode() == null) return null;

        SceneObject entry = new SceneObject();
        entry.name = nodeName;
        entry.name = nodeNames.generateName(parent,null);
        entry.placements = new Placement[]{this.createTransformEntry(parent.getParentNode(), parent.getTransform())};
        return entry;
    }

    /**
     * The placement's parent name is the generated name of the parent node, or the empty string
     * for the root; the matrix is copied from the node's local transform.
     */
    private Placement createTransformEntry(Node parent, Transform transform)
    {
        Placement entry = new Placement();
        entry.name = this.nodeName(parent);
        entry.transform.copyFrom(transform.getTransformMatrix());
        return entry;
    }

    /**
     * Writes a block -235 holding only the given flags word; a failure while closing is ignored.
     */
    private void writeHeaderBlock(int flags) throws Exception
    {
        BufferedChunk block = newBlock(-235);
        try
        {
            this.writer.writeUInt32(flags);
        }
        finally
        {
            try {
                block.close();
            } catch (Exception e) {
                // errors while closing the block are ignored
            }
        }
    }

    /**
     * Writes the file header block, then walks the chain starting at this block to sum block sizes
     * and patch them into the header.
     */
    private void writeFileHeader() throws Exception
    {
        try (BufferedChunk block = new BufferedChunk(4469589, this, true))
        {
            // Flag 0x8 is set when the scene unit scale is not 1 and adds the scale as a double;
            // 0x4 is set when mesh compression is off.
            int headerFlags = 0;
            double unitScale = scene.getAssetInfo().getUnitScaleFactor();
            if (!ValueHelpers.isApproxEqual(unitScale,1))
                headerFlags |= 0x0008;
            if (!saveOptions.getMeshCompression())
                headerFlags |= 0x0004;

            this.writer.writeNullShort((short)0);
            this.writer.writeNullShort((short)0);
            this.writer.writeUInt32(headerFlags);

            // sizes are written here once all blocks are known
            U3dBinaryWriter.WriterState patchPoint1 = this.writer.saveState();
            // Placeholders of the same width as the final values, so patching later does not
            // change the header length used in the sums.
            this.writer.writeUInt32(0);
            this.writer.writeLong(0);
            this.writer.writeUInt32(106);
            if ((headerFlags & 0x8) != 0)
                this.writer.writeDouble(unitScale);
            // The position after the header fields is saved so writing can carry on from there
            // once the sizes are patched.
            U3dBinaryWriter.WriterState patchPoint2 = this.writer.saveState();
            int declarations = 0;
            long size = 0;
            // The walk follows lastChild links from the header block, calling toBytes on each
            // block.
            BufferedChunk current = block;
            while (current != null)
            {
                byte[] chunk = current.toBytes();
                int len = chunk.length;
                // Blocks with ids -207, -202, -201, -171 and the header block itself count toward
                // the declaration size; every block counts toward the total. For example a 40-byte
                // header, a 60-byte -171 block and a 500-byte -197 block give 100 and 600.
                switch (current.index)
                {
                    case -207:
                    case -202:
                    case -201:
                    case -171:
                    case 4469589:
                        declarations += len;
                        break;
                }

                // Lengths are added as unsigned values into a long.
                size += Integer.toUnsignedLong(len);
                current = current.lastChild;
            }

            // Jump back to the placeholders to write the sums over them.
            this.writer.restoreState(patchPoint1);
            // Cached bytes are cleared because toBytes was already called on this block during the
            // walk while the placeholders still held zeros.
            block.cachedBytes=null;
            this.writer.writeUInt32(declarations);
            this.writer.writeLong(size);
            // Return to the end of the header so later output does not overwrite the patched
            // fields.
            this.writer.restoreState(patchPoint2);
        }
    }

    /**
     * Name generators use the prefixes node, Texture and Material, and all tables start empty; one
     * exporter instance holds state for a single export.
     */
    public U3dExporter()
    {
        try {
            this.nodeNames = new UniqueNameGenerator("node");
            new UniqueNameGenerator("shader");
            this.shaderNames = new UniqueNameGenerator();
            this.materialEntries = new HashMap<>();
            this.textureEntries = new ArrayList<>();
            this.viewEntries = new ArrayList<>();
            this.lightEntries = new ArrayList<>();
            this.modelEntries = new HashMap<>();
            this.textureNames = new UniqueNameGenerator("Texture");
            this.materialNames = new UniqueNameGenerator("Material");
        }
        catch (Exception ex)
        {
            // Any failure during setup is rethrown unchecked, so constructing the exporter throws
            // no checked exception.
            throw new RuntimeException(ex);
        }
    }
}
