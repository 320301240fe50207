package com.aspose.threed;
import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Write scene to gltf 2.0 file.
 */
final class GltfSceneWriter extends TextureExporter
{
    /**
     * Set at the start of writeScene to either the caller's GltfSaveOptions as given or a new
     * GltfSaveOptions copied from generic options. Nearly every method reads it, for the
     * cancellation token, the Draco and embedding switches and the output file format, so it must
     * be set before any conversion runs.
     */
    private GltfSaveOptions options;
    /**
     * The glTF document under construction; convertScene creates it, and every index handed out by
     * this class (accessor, buffer view, material, texture, node, mesh, camera) is a position in
     * one of its lists.
     */
    Gltf2Document document;
    /**
     * Shared stream holding the indices of all indexed triangle primitives. Each writeIndices call
     * appends to it and pads it to 4 bytes, and its accessors address it by byte offset through
     * the single view that getIndexBufferView registers.
     */
    private MemoryStream indexBuffer;
    /**
     * Binary blobs in creation order. A blob's position here is its glTF bufferView index, because
     * convertScene emits one document entry per blob in this same order and writeBuffers writes
     * the bytes in this order too; every blob must therefore be added before convertScene reaches
     * its buffer-view loop.
     */
    private ArrayList<BufferView> bufferViews;
    /**
     * Maps a texture to its index in the document's textures list, so getTextureIndex writes each
     * texture, with its sampler and image, only once.
     */
    private HashMap<Texture, Integer> textureIndices;
    /**
     * Maps a source material, which can be null, to its index in the document's materials list;
     * writeMaterialIndex fills it once per distinct material object.
     */
    private HashMap<Material, Integer> materialIndices;
    /**
     * Maps a scene node to its index in the document's nodes list; nodes skipped as empty are not
     * stored here.
     */
    private HashMap<Node, Integer> nodeIndices;
    /**
     * One Gltf2Animation per clip, shared by transform channels and morph weights; only entries
     * that end up with at least one channel are copied into the document.
     */
    private HashMap<AnimationClip, Gltf2Animation> animations;
    /**
     * Taken from Logger.getInstance in writeScene and used for warnings about animation and
     * user-data types that are not exported.
     */
    private Logger logger;
    /**
     * Per source entity, the meshes converted for it, one for each distinct material list. The
     * first entry holds the original conversion and later entries are clones that reuse its
     * accessors with other materials.
     */
    private HashMap<Entity, ArrayList<MeshEntry>> meshEntries;
    /**
     * Maps a camera to its index in the document's cameras list, so a camera attached to several
     * nodes is written once.
     */
    private HashMap<Camera, Integer> cameraIndices;
    /**
     * Index of the shared index-buffer view in bufferViews, or -1 until indices are first written.
     */
    private int indexBufferView;
    /**
     * Created in writeScene only when Draco compression is on; createPrimitive then hands every
     * primitive to it instead of writing raw vertex data.
     */
    private GltfPlugin.DracoEncoder draco;
    /**
     * Written in place of a null entry in a node's material list when a primitive picks that slot.
     */
    private Material defaultMaterial;
    private Scene scene;
    /**
     * Per-component multipliers for writeAnimationChannel. exportMorphDeformer sets it for the
     * duration of one call and clears it in a finally block, so transform channels always see null
     * and are not scaled.
     */
    private WeightList weightScales;

    /**
     * One binary blob that becomes a glTF bufferView. convertScene copies its target and
     * byteStride into the document entry and computes its offset, and writeTo emits its bytes in
     * list order.
     */
    static final class BufferView
    {
        /**
         * Binding target copied into the document; vertex views use 34962 and the index view
         * 34963, while views made by writeBufferViewBytes or writeBufferViewStream leave it null.
         */
        public Integer target;
        /**
         * Bytes between consecutive vertices in an interleaved view; 0 means no byteStride is
         * emitted.
         */
        public int byteStride;
        private MemoryStream stream;
        private byte[] data;
        /**
         * The length is read at call time, so for a stream that is still being appended to, the
         * result grows with it. convertScene only reads it after all conversion is done, which is
         * why views can be registered before their data is written.
         */
        public int getByteLength()
        {
            if (data != null)
                return data.length;
            else if (stream != null) {
                // The stream's reported length is used, not the size of its backing array.
                return (int) stream.getLength();
            }

            return 0;
        }
        public BufferView(MemoryStream stream, Integer target)
        {
            this.target = target;
            this.stream = stream;
        }
        /**
         * The array is wrapped in a MemoryStream rather than stored in data, so this view also
         * reports its length and writes its bytes through the stream path.
         */
        public BufferView(byte[] data, Integer target)
        {
            this.target = target;
            this.stream = new MemoryStream(data);
        }

        /**
         * Writes the stream's backing array only up to its reported length, since the backing
         * array may be larger than the written content; the seek leaves the stream positioned at
         * its start.
         */
        final void writeTo(Stream output) throws IOException {
            if (this.stream != null) {
                this.stream.seek(0L, 0);
                output.write(this.stream.getBuffer(), 0, (int) this.stream.getLength());
                return;
            }
            if (this.data != null) {
                output.write(this.data, 0, this.data.length);
            }
        }
    }

    /**
     * A converted glTF mesh tied to the material list of the node it was built for. index is its
     * position in the document's meshes, or -1 while it only serves as a source of primitives for
     * a merged mesh.
     */
    static final class MeshEntry 
    {
        private List<Material> materials;
        public int index;
        public Gltf2Mesh mesh;

        public MeshEntry(List<Material> materials, int index, Gltf2Mesh mesh)
        {
            this.materials = materials;
            this.index = index;
            this.mesh = mesh;
        }

        /**
         * Compares by object identity, not by content: the same list instance, or lists of equal
         * length holding the same material objects in every slot. For example a node with [A, B]
         * reuses the entry made for another node with [A, B], while [A, C] or [B, A] gets a clone.
         */
        public final boolean matchesMaterials(Node node)
        {
            if (this.materials == node.getMaterials())
                return true;

            if (this.materials.size() != node.getMaterials().size())
                return false;

            // compare each material
            for (int i = 0; i < this.materials.size(); i++)
            {
                if (this.materials.get(i) != node.getMaterials().get(i))
                    return false;
            }

            return true;
        }
    }

    /**
     * Pairs an output vertex index with a morph-target position; writeMorphTargetAccessor builds a
     * list of these and sorts it by vertex index before writing the sparse accessor.
     */
    static final class VertexRecord implements Struct,Serializable {
        public int vertexIndex;
        public Vector3 position = new Vector3();
        static final long serialVersionUID = 345606019L;

        @Override
        public final String toString() {
            return String.format("%s=%s", Integer.valueOf(vertexIndex), position);
        }

        public VertexRecord() {
        }

        /**
         * Used by clone; Struct.byVal gives the copy its own position value, so the two records
         * never share one Vector3.
         */
        private VertexRecord(VertexRecord self) {
            this.vertexIndex = self.vertexIndex;
            this.position = Struct.byVal(self.position);
        }

        @Override
        public final int hashCode() {
            // Hashes exactly the two fields that equals compares, so equal records have equal hash
            // codes.
            HashCodeBuilder hash = new HashCodeBuilder();
            hash.append(vertexIndex);
            hash.append(position);
            return hash.hashCode();
        }

        @Override
        public final boolean equals(Object other) {
            if (!(other instanceof VertexRecord))
                return false;
            VertexRecord target = (VertexRecord) other;

            if (this.vertexIndex != target.vertexIndex)
                return false;

            // Positions are compared through FileExtensions.areEqual; a record equals another only
            // when both the vertex index and the position match.
            if (!FileExtensions.areEqual(this.position, target.position))
                return false;

            return true;
        }

        @Override
        public final Object clone() {
            return new VertexRecord(this);
        }

        @Override
        public final void copyFrom(Object source) {
            // The cast throws when source is not a VertexRecord; a null source leaves this record
            // unchanged.
            VertexRecord cast = (VertexRecord) (source);
            VertexRecord me = this;
            if (cast != null) {
                me.vertexIndex = cast.vertexIndex;
                me.position = Struct.byVal(cast.position);
            }
        }
    }

    /**
     * Create a new GltfSceneWriter instance
     */
    public GltfSceneWriter()
    {
        // Creates the empty caches and view list that one conversion fills; indexBufferView starts
        // at -1 so the index view is only registered once indices are written.
        try {
            this.indexBuffer = new MemoryStream();
            this.bufferViews = new ArrayList<>();
            this.textureIndices = new HashMap<>();
            this.materialIndices = new HashMap<>();
            this.nodeIndices = new HashMap<>();
            this.animations = new HashMap<>();
            this.meshEntries = new HashMap<>();
            this.cameraIndices = new HashMap<>();
            this.indexBufferView = -1;
            this.defaultMaterial = new PbrMaterial();
        } catch (Exception e) {
            // Any failure while building this initial state, such as creating the default
            // material, is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Write a scene to a stream.
     */
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException, InterruptedException, DataFormatException {
        // Logger and runtime checks are set up before any conversion work starts.
        this.logger = Logger.getInstance();
        RuntimeChecks.prepare();
        RuntimeChecks.verify();

        // Generic options become a GltfSaveOptions built from the format's content type, with the
        // shared settings copied and the file format set explicitly, so later code can rely on the
        // glTF-specific getters.
        this.options = options instanceof GltfSaveOptions ? (GltfSaveOptions) options : null;
        this.scene = scene;
        if (this.options == null) {
            this.options = new GltfSaveOptions(options.fileFormat.getContentType());
            this.options.copyFrom(options);
            this.options.fileFormat = options.fileFormat;
        }

        // The encoder must exist before convertScene, because createPrimitive calls it for every
        // primitive while this flag is on.
        if (this.options.getDracoCompression())
            this.draco = GltfPlugin.draco().newEncoder(this, this.options, scene);

        // Binary content type selects the GLB container; any other content type produces plain
        // JSON.
        boolean isGlb = options.fileFormat.getContentType() == FileContentType.BINARY;
        // convertScene also stores the document in the field itself; this assignment holds the
        // same object.
        this.document = convertScene(scene);

        // Only the extension name is declared at this point.
        if (this.options.getUseCommonMaterials()) {
            this.document.getExtensionsUsed().add("KHR_materials_common");
        }

        // Materials, metadata and scene properties add names independently, so the same name can
        // appear several times; afterwards each name appears once, in HashSet order rather than
        // insertion order.
        removeDuplicates(this.document.getExtensionsUsed());
        removeDuplicates(this.document.getExtensionsRequired());
        // Serialization comes after conversion so that every index, offset and buffer length in
        // the JSON is final.
        byte[] data = serializeDocument(this.document, this.options);
        // For plain JSON the binary data was already embedded as a data URI or written to a side
        // file by writeBuffer during convertScene, so only the JSON text remains to be written.
        if (!isGlb) {
            stream.write(data, 0, data.length);
            return;
        }

        // An empty view list means neither a BIN chunk header nor any buffer bytes are written or
        // counted.
        boolean hasBuffers = !this.bufferViews.isEmpty();
        try (StreamDataOutput output = new StreamDataOutput(stream)) {
            // Sum of all view lengths plus padding, computed by the same rule writeBuffers uses,
            // so the BIN chunk length matches the bytes that follow it.
            int totalBufferLength = totalBufferSize();
            // align length
            int padding = 0;
            // The JSON chunk must end on a 4-byte boundary. For example 1001 bytes gives 1001 & 3
            // = 1 and 3 padding bytes, making 1004; 1000 bytes needs no padding.
            if ((data.length & 0x3) != 0) {
                padding = 4 - (data.length & 0x3);
            }
            // header(12) + chunk header(8) + json
            int totalLength = 20 + data.length + padding;

            // With binary data the total also covers the second chunk header and its payload; for
            // example 1004 bytes of padded JSON and 120 bytes of buffers give 20 + 1004 + 8 + 120
            // = 1152.
            if (hasBuffers) {
                totalLength += totalBufferLength + 8 /*chunk header*/;
            }

            // GLB header of magic, version 2 and total length, followed by the JSON chunk's padded
            // length and its chunk type.
            output.write(GltfFormatDetector.GLTF_MAGIC);
            output.writeInt(2);//version
            output.writeInt(totalLength);
            output.writeInt(data.length + padding);
            output.writeInt(1313821514);// JSON chunk type

            output.write(data);

            if (padding > 0) {
                // The JSON chunk is padded with spaces, so the padded chunk is still valid JSON
                // text.
                output.write(GltfPlugin.SPACE_PADDING, 0, padding);
            }

            output.flush();

            // The BIN chunk length is totalBufferLength, and writeBuffers then writes each view
            // followed by its padding, which is exactly that many bytes.
            if (hasBuffers) {
                output.writeInt(totalBufferLength);
                output.writeInt(5130562);// BIN chunk type
                writeBuffers(stream);
            }
        }
    }

    /**
     * Rebuilds the list from a set, so each name is kept once but the original order is lost; an
     * empty list stays empty.
     */
    private static void removeDuplicates(ArrayList<String> extensions) {
        HashSet<String> set = new HashSet<String>(extensions);
        extensions.clear();
        extensions.addAll(set);
    }

    /**
     * Evaluate the total length of all buffers
     */
    private int totalBufferSize()
    {
        // Each view is followed by 4 - (length & 3) padding bytes, which is 1 to 4 and never 0.
        // Lengths 10 and 8 give 10 + 2 + 8 + 4 = 24. convertScene's byte offsets and writeBuffers
        // apply the same rule, and all three must stay in step or the declared offsets and the
        // written bytes drift apart.
        int result = 0;
        for (int i = 0; i < this.bufferViews.size(); i++)
        {
            int bufferViewLength = this.bufferViews.get(i).getByteLength();
            result += bufferViewLength;
            result += (4 - (bufferViewLength & 0x3));
        }

        return result;
    }

    /**
     * Write all binary buffers to stream
     */
    private void writeBuffers(Stream stream) throws IOException {
        // Writes the views in list order, which is bufferView index order, and checks for
        // cancellation before each one.
        for (int i = 0; i < this.bufferViews.size(); i++)
        {
            Cancellation.checkCancelled(this.options.cancellationToken);
            BufferView bufferView = this.bufferViews.get(i);
            bufferView.writeTo(stream);
            // Same padding rule as totalBufferSize: a 10-byte view is followed by 2 zero bytes, an
            // 8-byte view by 4.
            int padding = 4 - (3 & bufferView.getByteLength());
            if (padding > 0)//Write paddings to keep the data 4-bytes aligned
            {
                stream.write(GltfPlugin.ZERO_PADDING, 0, padding);
            }
        }
    }

    /**
     * Builds the whole document in order: nodes and everything they reference, then animations,
     * metadata, buffer-view entries and the buffer, then scene and extension lists. Later steps
     * read indices and views created by earlier ones, so the order of these steps matters.
     */
    private Gltf2Document convertScene(Scene scene) throws IOException, InterruptedException, DataFormatException {
        this.document = new Gltf2Document();
        this.document.setAsset(new Asset());
        // Common properties are copied from the scene's asset info first; version and generator
        // are set afterwards, so they override anything copied.
        exportCommonProperties(this.document.getAsset(), scene.getAssetInfo());
        this.document.getAsset().setVersion("2.0");
        this.document.getAsset().setGenerator("Aspose.3D 25.11.0");

        GltfScene rootScene = new GltfScene();
        Cancellation.checkCancelled(this.options.cancellationToken);
        // Each top-level child is converted recursively with empty subtrees skipped; a skipped
        // root yields -1 and is left out of the scene's node list.
        for (Node root : scene.rootNode.getChildNodes()) {
            Cancellation.checkCancelled(this.options.cancellationToken);
            int index = getNodeIndex(root, true);
            if (index != -1) {
                rootScene.getNodes().add(Integer.valueOf(index));
            }
        }

        // Clip animations are collected before the morph weights, so both end up in the same
        // Gltf2Animation per clip through getOrCreateAnimation.
        for (AnimationClip anim : this.scene.getAnimationClips())
        {
            // All animation nodes of a clip, including nested sub-animations, feed the single
            // Gltf2Animation kept for that clip.
            Gltf2Animation asset = getOrCreateAnimation(anim);
            for (AnimationNode animNode : anim.getAnimations())
            {
                addAnimationNode(asset, animNode);
            }
        }

        // Export morph target weight animations
        this.exportMorphTargets(this.scene.rootNode);

        // Clips whose animation nodes produced no channels are dropped. The order of animations in
        // the document follows HashMap iteration over clips, not the scene's clip order.
        for (Map.Entry<AnimationClip, Gltf2Animation> entry : animations.entrySet())
        {
            if (!entry.getValue().getChannels().isEmpty())
            {
                document.getAnimations().add(entry.getValue());
            }
        }

        // Animated nodes cannot use a matrix, so decompose it into translation, scale and rotation
        for (Object item : document.getAnimations())
        {
            Gltf2Animation animation = (Gltf2Animation) item;
            for (Gltf2Animation.AnimationChannel channel : animation.getChannels())
            {
                // A channel without a node target, or with target -1, is left alone.
                if (channel.getTarget().getNode() != null && channel.getTarget().getNode().intValue() != -1)
                {
                    Gltf2Node tmpNode = document.getNodes().get(channel.getTarget().getNode());
                    // Decomposition yields translation in vec1, scale in vec2 and rotation in
                    // quat; since the matrix is then cleared, a node targeted by several channels
                    // is decomposed only once.
                    if (tmpNode.getMatrix() != null)
                    {
                        Vector3 vec1 = new Vector3();
                        Vector3 vec2 = new Vector3();
                        Quaternion quat = new Quaternion();
                        TransformMatrices.decompose(tmpNode.getMatrix(), vec1, vec2, quat);
                        tmpNode.setTranslation(new Tuple3<Double, Double, Double>(Double.valueOf(vec1.x), Double.valueOf(vec1.y),
                                Double.valueOf(vec1.z)));
                        tmpNode.setScale(new Tuple3<Double, Double, Double>(Double.valueOf(vec2.x), Double.valueOf(vec2.y),
                                Double.valueOf(vec2.z)));
                        tmpNode.setRotation(new Tuple4<Double, Double, Double, Double>(Double.valueOf(quat.x),
                                Double.valueOf(quat.y), Double.valueOf(quat.z), Double.valueOf(quat.w)));

                        // Clean the matrix
                        tmpNode.setMatrix(null);
                    }
                }
            }
        }

        // Metadata is exported only when there is at least one property table, and the extension
        // is then declared both used and required. The metadata writer runs before the buffer-view
        // loop below, so any buffer views it adds are laid out with the rest.
        StructuralMetadata metadata = StructuralMetadata.from(this.scene);
        if (metadata != null && !metadata.getPropertyTables().isEmpty()) {
            StructuralMetadataWriter metadataWriter = new StructuralMetadataWriter(this.logger, this);
            Object metadataExtension = metadataWriter.buildMetadata(metadata);
            this.document.addExtension("EXT_structural_metadata", metadataExtension);
            this.document.addExtensionUsed("EXT_structural_metadata");
            this.document.addExtensionRequired("EXT_structural_metadata");
        }

        // Lays all views out back to back in buffer 0. Offsets advance by length plus 4 - (length
        // & 3) padding, the same rule as totalBufferSize; lengths 10 and 8 give offsets 0 and 12.
        int byteOffset = 0;
        for (BufferView buf : this.bufferViews)
        {
            Cancellation.checkCancelled(this.options.cancellationToken);
            // EXPORT buffer view
            Gltf2BufferView bv = new Gltf2BufferView();
            bv.setBuffer(Integer.valueOf(0));
            bv.setByteLength(buf.getByteLength());
            bv.setByteOffset(byteOffset);
            // A stride is only emitted for interleaved vertex views, which are the ones that set a
            // nonzero byteStride.
            if (buf.byteStride != 0)
                bv.setByteStride(Integer.valueOf(buf.byteStride));
            bv.setTarget(buf.target);
            // The offset step must match the padding writeBuffers writes after each view, or later
            // views would point at the wrong bytes.
            byteOffset += (bv.getByteLength() + (4 - (bv.getByteLength() & 0x3)));
            this.document.getBufferViews().add(bv);
        }
        // Must run after the loop above: it returns early when the document has no buffer views,
        // and otherwise sizes the buffer with totalBufferSize and, for JSON output, embeds or
        // writes the bytes.
        this.writeBuffer();

        // A single scene holding the top-level nodes is written and made the default scene.
        this.document.getScenes().add(rootScene);
        this.document.setSceneIndex(Integer.valueOf(0));

        // With Draco on, the compression extension is declared both required and used, since every
        // primitive went through the encoder.
        if (this.options.getDracoCompression())
        {
            this.document.getExtensionsRequired().add("KHR_draco_mesh_compression");
            this.document.getExtensionsUsed().add("KHR_draco_mesh_compression");
        }

        // Extension names can be supplied on the scene as a String array or as any Collection;
        // other value types are ignored, and duplicates are removed later in writeScene.
        Object requiredExtensions = scene.getProperty("gltf:extensionsRequired");
        if (requiredExtensions instanceof String[])
        {
            this.document.getExtensionsRequired().addAll(Arrays.asList((String[]) requiredExtensions));
        }
        else if (requiredExtensions instanceof Collection)
        {
            this.document.getExtensionsRequired().addAll((Collection) requiredExtensions);
        }
        // Used extensions follow the same rules as the required ones above.
        Object usedExtensions = scene.getProperty("gltf:extensionsUsed");
        if (usedExtensions instanceof String[])
        {
            this.document.getExtensionsUsed().addAll(Arrays.asList((String[]) usedExtensions));
        }
        else if (usedExtensions instanceof Collection)
        {
            this.document.getExtensionsUsed().addAll((Collection) usedExtensions);
        }
        // Scene-level name, extras and gltf:extensions are placed on the document itself.
        this.exportCommonProperties(this.document, scene);
        return this.document;
    }

    /**
     * Recursively iterate all nodes in the scene, if a node holding a mesh with morph target deformer, export
     * the data to glTF file.
     */
    private void exportMorphTargets(Node node) throws IOException, InterruptedException, DataFormatException {
        // Visits every node depth-first from the root. It runs after the clip animations, so the
        // weight channels are added to the same per-clip Gltf2Animation objects.
        if (node.getEntity() instanceof Mesh) {
            Mesh mesh = (Mesh) node.getEntity();
            // Retrieve all morph deformers and export the deformer channels
            for (int i = 0; i < mesh.deformers.size(); i++) {
                Deformer deformer = mesh.deformers.get(i);
                if (!(deformer instanceof MorphTargetDeformer)) {
                    // Skip non-morph-target deformer
                    continue;
                }
                // Deformers whose first channel has no targets, no valid weights or no weight
                // animation are skipped.
                if (hasSupportedMorphChannels((MorphTargetDeformer) deformer)) {
                    this.exportMorphDeformer(node, (MorphTargetDeformer) deformer);
                }
            }
        }

        // Children are always visited, whether or not this node held a mesh.
        for (Node n : node.getChildNodes()) {
            this.exportMorphTargets(n);
        }
    }

    /**
     * Exports the morph target deformer weights as an animation channel based on the animation curve of
     * ChannelWeight or DeformPercent property.
     */
    private void exportMorphDeformer(Node node, MorphTargetDeformer deformer) throws IOException, InterruptedException, DataFormatException {
        deformer.getChannels().get(0).getProperties().get(0);
        WeightList timeRef = new WeightList();
        List<AnimationChannel> animChannels = new ArrayList<>();
        WeightList weightScaleList = new WeightList();
        int minCount = Integer.MAX_VALUE;
        int maxCount = Integer.MIN_VALUE;

        double[] weightScale = new double[1];
        // Builds one entry per morph target, in channel order, each target repeating its channel's
        // weight curve and scale. For example channel A with two targets animated through
        // DeformPercent and channel B with one target through ChannelWeight give curves [a, a, b]
        // and scales [0.01, 0.01, 1.0].
        for (int channelIdx = 0; channelIdx < deformer.getChannels().size(); channelIdx++) {
            MorphTargetChannel channel = deformer.getChannels().get(channelIdx);
            AnimationChannel animCh = findWeightChannel(channel, weightScale);
            double ws = weightScale[0];
            for (int tIdx = 0; tIdx < channel.targets.size(); tIdx++) {
                timeRef.append(channel.weights.data[tIdx]);
                animChannels.add(animCh);
                weightScaleList.append(ws);

                // A target whose channel has no weight curve counts as having 0 keyframes.
                int kfCount = animCh == null ? 0 : animCh.getKeyFrames().size();
                if (kfCount < minCount) {
                    minCount = kfCount;
                }
                if (kfCount > maxCount) {
                    maxCount = kfCount;
                }
            }
        }

        // minCount can only exceed maxCount when both still hold their start values, that is when
        // no channel had any targets, so there is nothing to write.
        if (minCount > maxCount) {
            return;
        }

        // The scales multiply each output component inside writeAnimationChannel; the finally
        // block resets them even when writing throws.
        this.weightScales = weightScaleList;
        try {
            // The clip is reached from the first target's curve through its bind point's owners.
            // The path is weights, the type SCALAR, min/max export is off, and realAccessorSize is
            // the number of targets, so the output accessor holds one scalar per target per
            // sample: 5 samples and 3 targets give 15 values.
            writeAnimationChannel(node, getOrCreateAnimation(animChannels.get(0).bindPoint.owner.owner), "weights",
                    animChannels.toArray(new AnimationChannel[animChannels.size()]), false, "SCALAR", false, animChannels.size());
        } finally {
            this.weightScales = null;
        }
    }

    /**
     * Gets or adds an animation from cache.
     */
    private Gltf2Animation getOrCreateAnimation(AnimationClip clip)
    {
        Gltf2Animation[] holder = new Gltf2Animation[1];
        if (FileExtensions.tryGetValue(animations, clip, holder))
        {
            return holder[0];
        }
        // There is one Gltf2Animation per clip. An unnamed clip is named "Anim_" plus its object id so
        // that names stay distinct.
        Gltf2Animation asset = new Gltf2Animation();
        asset.setName(clip.getName());
        if (asset.getName() == null || asset.getName().length() == 0)
            asset.setName("Anim_" + clip._objectId);
        // Cached before any channel is added, so the entry exists even if it never receives a
        // channel; convertScene drops such empty animations.
        animations.put(clip, asset);
        return asset;
    }

    /**
     * Find the weight animation channel, it will try to use ChannelWeight property,
     * if there is no ChannelWeight, try to find DeformPercent property next. There is an extra weight scale for
     * DeformPercent property, the deformPercent is 0-100 while the weight is 0-1.
     */
    private static AnimationChannel findWeightChannel(MorphTargetChannel channel, double[] weightScale) {
        // ChannelWeight is tried first, and only the curve of that name on its first bind point is
        // used.
        Property channelWeight = channel.findProperty("ChannelWeight");
        if (channelWeight != null && channelWeight.bindPoints != null && channelWeight.bindPoints.size() != 0) {
            weightScale[0] = 1.0;
            return (channelWeight.bindPoints.get(0)).getChannel("ChannelWeight");
        }

        // Get DeformAnim from DeformPercent Property
        Property deformPercent = channel.findProperty("DeformPercent");
        if (deformPercent != null && deformPercent.bindPoints != null && deformPercent.bindPoints.size() != 0) {
            // DeformPercent runs from 0 to 100, so a key of 50 becomes a weight of 0.5 once
            // writeAnimationChannel applies the 0.01 scale.
            weightScale[0] = 0.01;
            return (deformPercent.bindPoints.get(0)).getChannel("DeformPercent");
        }

        // No animated weight: a null curve with a neutral scale, which exportMorphDeformer counts
        // as 0 keyframes.
        weightScale[0] = 1.0;
        return null;
    }

    /**
     * Checks whether the first channel of the deformer has morph targets and its weight is animated through
     * the ChannelWeight or DeformPercent property.
     */
    private static boolean hasSupportedMorphChannels(MorphTargetDeformer deformer) {
        // Only the first channel is examined; later channels of the deformer are not checked here.
        if (deformer.getChannels().isEmpty())
            return false;
        MorphTargetChannel firstChannel = deformer.getChannels().get(0);
        // A first channel without targets makes the whole deformer unsupported.
        if (firstChannel.targets.size() == 0)
            return false;

        if (!firstChannel.hasValidWeights()) {
            return false;
        }

        // The first property that has bind points decides the result: true if its bound property
        // is DeformPercent or ChannelWeight, false otherwise, and no later property is looked at.
        // Properties without bind points are passed over.
        for (int i = 0; i < firstChannel.getProperties().size(); i++) {
            Property prop = firstChannel.getProperties().get(i);
            if (prop.bindPoints == null || prop.bindPoints.isEmpty())
                continue;

            String propName = prop.bindPoints.get(0).getProperty().name;
            if ("DeformPercent".equals(propName) || "ChannelWeight".equals(propName))
                return true;
            else
                return false;
        }
        return false;
    }

    /**
     * Adds/writes the animation node.
     */
    private void addAnimationNode(Gltf2Animation asset, AnimationNode animNode) throws IOException, InterruptedException, DataFormatException {
        // Receives the glTF path that resolveBindPoint picks for each bind point.
        String[] targetPath = new String[1];
        for (BindPoint bindPoint : animNode.getBindPoints())
        {
            // Only properties owned by a Transform become channels here. A null from
            // resolveBindPoint means a transform property glTF cannot animate, and it is dropped
            // without a warning; morph channel properties are skipped silently and any other owner
            // logs a warning.
            if (bindPoint.getProperty().owner instanceof Transform)
            {
                BindPoint resolved = resolveBindPoint(bindPoint, targetPath);
                String path = targetPath[0];
                if (resolved != null)
                {
                    bindPoint.getProperty();
                    this.addBindPointAnimation(asset, resolved, path);
                }
            }
            else if (!(bindPoint.getProperty().owner instanceof MorphTargetChannel))
            {
                // morph target channels are exported by exportMorphTargets
                this.logger.warn("Unsupported animation type");
            }
        }

        // Sub-animations are walked recursively into the same animation asset.
        if (!animNode.getSubAnimations().isEmpty())
        {
            for (AnimationNode child : animNode.getSubAnimations())
            {
                this.addAnimationNode(asset, child);
            }
        }
    }

    /**
     * If the bindPoint animates the EulerAngles property, return a new bindPoint which animates the Rotation
     * property. The target path for glTF.animations[].channels[].path is returned through targetPath.
     */
    private static BindPoint resolveBindPoint(BindPoint bindPoint, String[] targetPath)
    {
        // Maps a Transform property name to a glTF path: Translation, Rotation and Scale or
        // Scaling pass the bind point through unchanged, EulerAngles is converted, and any other
        // name returns null with a null path.
        String propName = bindPoint.getProperty().getName();

        AnimationChannel[] xChannel = new AnimationChannel[1];
        AnimationChannel[] yChannel = new AnimationChannel[1];
        AnimationChannel[] zChannel = new AnimationChannel[1];

        if ("Translation".equals(propName))
        {
            targetPath[0] = "translation";
            return bindPoint;
        }

        if ("Rotation".equals(propName))
        {
            targetPath[0] = "rotation";
            return bindPoint;
        }

        if ("Scale".equals(propName) || "Scaling".equals(propName))
        {
            targetPath[0] = "scale";
            return bindPoint;
        }
        if ("EulerAngles".equals(propName))
        {
            // convert EulerAngle to quaternion
            List<AnimationChannel> targetChannels = new ArrayList<AnimationChannel>();
            // Only the axes that have channels are collected, so a rotation animated on Z alone
            // still converts.
            if (FileExtensions.tryGetValue(bindPoint.channels, "X", xChannel))
            {
                targetChannels.add(xChannel[0]);
            }

            if (FileExtensions.tryGetValue(bindPoint.channels, "Y", yChannel))
            {
                targetChannels.add(yChannel[0]);
            }
            if (FileExtensions.tryGetValue(bindPoint.channels, "Z", zChannel))
                targetChannels.add(zChannel[0]);
            // An EulerAngles bind point with none of the X, Y or Z channels produces nothing.
            if (targetChannels.isEmpty())
            {
                // NO SUPPORTED CHANNEL FOUND
                targetPath[0] = null;
                return null;
            }
            else
            {
                // KeyframeSequence.create(true, ...) is given the Euler axis curves, and its four
                // results are taken in W, X, Y, Z order as quaternion component curves.
                KeyframeSequence[] keys = KeyframeSequence.create(true, targetChannels.toArray(new AnimationChannel[targetChannels.size()]));
                Property rotationProp = bindPoint.getProperty().owner.findProperty("Rotation");

                // A new bind point on the transform's Rotation property, so addChannelAnimation
                // can still reach the owning node through the property's Transform owner.
                BindPoint animPoints = new BindPoint("Rotation", null, rotationProp);
                animPoints.get("W").setKeyframeSequence(keys[0]);
                animPoints.get("X").setKeyframeSequence(keys[1]);
                animPoints.get("Y").setKeyframeSequence(keys[2]);
                animPoints.get("Z").setKeyframeSequence(keys[3]);
                targetPath[0] = "rotation";

                return animPoints;
            }
        }

        targetPath[0] = null;
        return null;
    }

    /**
     * Adds the bind point animation.
     */
    private void addBindPointAnimation(Gltf2Animation asset, BindPoint bindPoint, String targetPath) throws IOException, InterruptedException, DataFormatException {
        // Dispatches on the number of channels: 3 for vectors and 4 for quaternions; any other
        // count adds nothing, silently.
        switch (bindPoint.getChannelsCount())
        {
            case 3:
                // Translation/Scale
                this.addThreeChannelAnimation(asset, bindPoint, targetPath);
                break;
            case 4:
                // Rotation
                this.addFourChannelAnimation(asset, bindPoint, targetPath);
                break;
            default:
                break;
        }
    }

    /**
     * Output a quaternion bindpoint to animation section
     */
    private void addFourChannelAnimation(Gltf2Animation asset, BindPoint bindPoint, String targetPath) throws IOException, InterruptedException, DataFormatException
    {
        // Components are written as X, Y, Z, W, which is glTF's quaternion layout with w last.
        this.addChannelAnimation(asset, targetPath, new String[] { "X", "Y", "Z", "W" }, false, bindPoint);
    }

    /**
     * Output a vector3 bind point to animation section
     */
    private void addThreeChannelAnimation(Gltf2Animation asset, BindPoint bindPoint, String targetPath) throws IOException, InterruptedException, DataFormatException
    {
        // Translation and scale are written as X, Y, Z vectors.
        this.addChannelAnimation(asset, targetPath, new String[] { "X", "Y", "Z" }, false, bindPoint);
    }

    /**
     * Adds the channel animation. Create a glTF.animations[].channels instance and write the raw keyframe data bytes.
     * The field names are the bind point channels, "X","Y","Z" or "W".
     */
    private void addChannelAnimation(Gltf2Animation asset, String targetPath, String[] field, boolean normalize, BindPoint bindPoint) throws IOException, InterruptedException, DataFormatException
    {
        // The target node is the owner of the property's Transform; bind points on any other owner
        // are ignored.
        Node node = null;
        if (bindPoint.getProperty().owner instanceof Transform)
        {
            Transform transform = (Transform) bindPoint.getProperty().owner;
            node = transform.owner;
        }
        if (node == null)
            return;

        // One curve per requested field, in field order, which fixes the component order in the
        // output.
        AnimationChannel[] channels = new AnimationChannel[field.length];
        for (int c = 0; c < channels.length; c++)
            channels[c] = bindPoint.get(field[c]);

        String type;
        // 1, 3 or 4 fields map to SCALAR, VEC3 or VEC4; any other count is rejected.
        switch (field.length)
        {
            case 1:
                type = "SCALAR";
                break;
            case 3:
                type = "VEC3";
                break;
            case 4:
                type = "VEC4";
                break;
            default:
                throw new IllegalStateException("Invalid channels");
        }

        // Values are written as floats with min/max seeding on and one output element per sample,
        // so realAccessorSize is 1.
        this.writeAnimationChannel(node, asset, targetPath, channels, false, type, true, 1);
    }

    /**
     * Evaluate the keyframe data and write to glTF.buffers, glTF.bufferViews and glTF.accessors.
     *
     * @param node The output node for current animation channel
     * @param asset The output glTF.animation[] instance
     * @param targetPath The target path, "rotation", "scale", "translation" or "weights"
     * @param channels The time based animation channels
     * @param normalize Whether to write normalized animation values
     * @param type The type of animation channel, e.g. Quaternion - VEC4; 1D - SCALAR
     * @param exportMinMax Whether to evaluate accessor min max values from the default values
     * @param realAccessorSize The number of values per key frame
     */
    private void writeAnimationChannel(Node node, Gltf2Animation asset, String targetPath, AnimationChannel[] channels, boolean normalize, String type, boolean exportMinMax, int realAccessorSize) throws IOException, InterruptedException, DataFormatException {
        // Normalizing needs the min/max range, so it is refused when min/max export is off.
        if (normalize && !exportMinMax)
            throw new IllegalArgumentException("Cannot output normalized animation data.");
        // skipEmpty is false, so a node that was skipped as empty during the scene walk is
        // converted and added here, which gives the channel a valid target; already converted
        // nodes come from the cache.
        int nodeIndex = this.getNodeIndex(node, false);
        int componentCount = channels.length;
        double[] animMaxVec = new double[componentCount];
        double[] animMinVec = new double[componentCount];
        // Per component, the index of the next keyframe not yet consumed; findMinTime uses these
        // to find the next sample time.
        int[] channelBufferIndex = new int[componentCount]; // store keyframe index
        float[] defaultValue = new float[componentCount];
        // A channel without keys holds its default value (the bound property's) at every sample.
        for (int cIdx = 0; cIdx < componentCount; cIdx++)
            if (channels[cIdx] != null && FileExtensions.isNumeric(channels[cIdx].getDefaultValue()))
                defaultValue[cIdx] = FileExtensions.toNumber(channels[cIdx].getDefaultValue()).floatValue();
        // Sample values in sample-major order: all components of one sample, then all of the next.
        WeightList animationRawBuffer = new WeightList();
        MemoryStream animTimeBuffer = new MemoryStream();
        MemoryStream animWeightBuffer = new MemoryStream();
        byte[] animKeySingle = new byte[4];
        // The first sample time, also kept as startTime for the time accessor's min.
        double timeValueMin = KeyframeSequence.findMinTime(channelBufferIndex, channels);
        double startTime = timeValueMin;
        double timeValueMax = timeValueMin;
        int animKeyCount = 0;

        // Min and max start from each channel's default value, or from its first key when it has
        // one; when min/max export is off they stay seeded at 0.
        if (exportMinMax) {
            for (int cIdx = 0; cIdx < componentCount; cIdx++) {
                AnimationChannel ch = channels[cIdx];
                double val = 0.0;
                if (FileExtensions.isNumeric(ch.getDefaultValue()))
                    val = FileExtensions.toNumber(ch.getDefaultValue()).doubleValue();

                // the first key frame overrides the default value
                if (ch.getKeyframeSequence() != null && ch.getKeyframeSequence().keyFrameData.size > 0)
                    val = ((KeyFrameData) ch.getKeyframeSequence().keyFrameData.elements[0]).value;

                animMinVec[cIdx] = val;
                animMaxVec[cIdx] = val;
            }
        }

        // Evaluate value for every frame
        while (timeValueMin >= 0.0) {
            for (int cIdx = 0; cIdx < componentCount; cIdx++) {
                AnimationChannel ch = channels[cIdx];
                if (ch != null && ch.getKeyframeSequence() != null) {
                    KeyframeSequence seq = ch.getKeyframeSequence();
                    // A channel whose keys are all consumed keeps the last value it produced.
                    if (channelBufferIndex[cIdx] < seq.keyFrameData.size) {
                        KeyFrameData key = (KeyFrameData) seq.keyFrameData.elements[channelBufferIndex[cIdx]];
                        // A key at the sample time is used exactly and consumed; otherwise the
                        // curve is evaluated between its keys.
                        if (ValueHelpers.isApproxEqual(key.time, timeValueMin)) {
                            channelBufferIndex[cIdx]++;
                            defaultValue[cIdx] = key.value;
                        }
                        else {
                            defaultValue[cIdx] = seq.evaluate(timeValueMin);
                        }
                    }
                }
            }
            // Sample times are written as 32-bit floats, 4 bytes each.
            ByteConverter.INSTANCE.writeFloat(animKeySingle, 0, (float) timeValueMin);
            animTimeBuffer.write(animKeySingle, 0, 4);

            for (int cIdx = 0; cIdx < componentCount; cIdx++) {
                float value = defaultValue[cIdx];
                // Only set while exporting morph weights; a DeformPercent of 80 becomes 0.8 here.
                if (this.weightScales != null)
                    value *= (float) this.weightScales.data[cIdx];
                if (value > animMaxVec[cIdx])
                    animMaxVec[cIdx] = value;
                if (value < animMinVec[cIdx])
                    animMinVec[cIdx] = value;
                // Bounds are widened with the scaled value, so they describe what is written.
                animationRawBuffer.append(value);
            }

            animKeyCount++;
            // Tracks the last sample time for the time accessor's max.
            timeValueMax = timeValueMin;
            double nextAnimTime = KeyframeSequence.findMinTime(channelBufferIndex, channels);

            // Consumes keys whose time is approximately equal to the sample just written, so keys
            // on different channels at nearly the same time, say 1.0 and 1.0000001, produce one
            // sample instead of two.
            while (ValueHelpers.isApproxEqual(nextAnimTime, timeValueMin)) {
                for (int tempI = 0; tempI < componentCount; tempI++) {
                    AnimationChannel tc = channels[tempI];
                    if (tc != null && tc.getKeyframeSequence() != null
                            && channelBufferIndex[tempI] < tc.getKeyframeSequence().keyFrameData.size
                            && ValueHelpers.isApproxEqual(((KeyFrameData) tc.getKeyframeSequence().keyFrameData.elements[channelBufferIndex[tempI]]).time, timeValueMin)) {
                        channelBufferIndex[tempI]++;
                    }
                }
                nextAnimTime = KeyframeSequence.findMinTime(channelBufferIndex, channels);
            }

            timeValueMin = nextAnimTime;
        }

        // No samples means no sampler, accessor or channel is created for this bind point.
        if (animationRawBuffer.size() == 0) {
            // NO Animation exported
            return;
        }

        animTimeBuffer.seek(0L, 1);

        if (normalize) {
            // Normalize the animation data
            int index = 0;
            double[] range = new double[componentCount];
            for (int i = 0; i < range.length; i++)
            {
                range[i] = animMaxVec[i] - animMinVec[i];
            }

            for (int tempI = 0; tempI < animKeyCount; tempI++) {
                for (int tempJ = 0; tempJ < componentCount; tempJ++) {
                    double value = animationRawBuffer.data[index++];
                    ByteConverter.INSTANCE.writeShort(animKeySingle, 0, (short) ((int) (value - animMinVec[tempJ] / range[tempJ]) << 16));
                    animWeightBuffer.write(animKeySingle, 0, 2);
                }
            }
        }
        else {
            // Without normalizing, each value is written as a 4-byte float.
            for (int i = 0; i < animationRawBuffer.size(); i++) {
                ByteConverter.INSTANCE.writeFloat(animKeySingle, 0, (float) animationRawBuffer.data[i]);
                animWeightBuffer.write(animKeySingle, 0, 4);
            }
        }

        // Create a glTF.animations[].samplers[] entry
        Gltf2Animation.AnimationSampler samplerInstance = new Gltf2Animation.AnimationSampler();
        // Interpolation comes from the first key of the first channel only: CONSTANT becomes STEP,
        // and anything else, or no keys at all, gives LINEAR.
        samplerInstance.setInterpolation("LINEAR");
        if (channels[0] != null && channels[0].getKeyframeSequence() != null && channels[0].getKeyframeSequence().keyFrameData.size > 0)
        {
            KeyFrameData firstKey = (KeyFrameData) channels[0].getKeyframeSequence().keyFrameData.elements[0];
            switch (firstKey.interpolation)
            {
                case LINEAR:
                    samplerInstance.setInterpolation("LINEAR");
                    break;
                case CONSTANT:
                    samplerInstance.setInterpolation("STEP");
                    break;
                default:
                    // Unsupported
                    samplerInstance.setInterpolation("LINEAR");
                    break;
            }
        }

        // Write the input time array to glTF.bufferViews[], glTF.accessors[] entry.
        int timeViewIndex = this.writeBufferViewBytes(animTimeBuffer.toArray());
        Accessor timeAccessor = new Accessor();
        timeAccessor.setBufferView(Integer.valueOf(timeViewIndex));
        timeAccessor.setByteOffset(Integer.valueOf(0));
        timeAccessor.setCount(animKeyCount);
        timeAccessor.setNormalized(Boolean.FALSE);
        timeAccessor.setType("SCALAR");
        timeAccessor.setComponentType(5126);
        timeAccessor.setMin(new ArrayList<Double>());
        timeAccessor.getMin().add(Double.valueOf(startTime));
        timeAccessor.setMax(new ArrayList<Double>());
        timeAccessor.getMax().add(Double.valueOf(timeValueMax));
        // An accessor's index is the list size just before it is added.
        samplerInstance.setInput(Integer.valueOf(document.getAccessors().size()));
        document.getAccessors().add(timeAccessor);

        // write animation buffer
        Accessor dataAccessor = new Accessor();
        dataAccessor.setBufferView(Integer.valueOf(timeViewIndex));
        dataAccessor.setBufferView(Integer.valueOf(this.writeBufferViewBytes(animWeightBuffer.toArray())));
        // The output count is samples times realAccessorSize: VEC3 translation with 5 samples
        // gives 5, morph weights with 5 samples and 3 targets give 15 scalars.
        dataAccessor.setCount(animKeyCount * realAccessorSize);
        if (normalize)
        {
            dataAccessor.setNormalized(Boolean.TRUE);
        }
        // The output accessor gets min and max only for normalized data; otherwise both are set to
        // null.
        if (exportMinMax && normalize)
        {
            dataAccessor.setMin(new ArrayList<Double>());
            dataAccessor.getMin().addAll(ArrayConverter.toList(animMinVec));
            dataAccessor.setMax(new ArrayList<Double>());
            dataAccessor.getMax().addAll(ArrayConverter.toList(animMaxVec));
        }
        else
        {
            dataAccessor.setMin(null);
            dataAccessor.setMax(null);
        }
        // Normalized values use 16-bit unsigned components and others 32-bit floats, matching the
        // byte widths written above.
        dataAccessor.setComponentType(normalize ? 5123 : 5126);
        dataAccessor.setType(type);
        samplerInstance.setOutput(Integer.valueOf(document.getAccessors().size()));
        document.getAccessors().add(dataAccessor);

        // write sampler
        Gltf2Animation.AnimationChannel channelInstance = new Gltf2Animation.AnimationChannel();
        // The sampler index is the sampler count before adding; the channel points at that
        // sampler, at the path and at the node index found earlier.
        channelInstance.setSampler(Integer.valueOf(asset.getSamplers().size()));
        asset.getSamplers().add(samplerInstance);
        asset.getChannels().add(channelInstance);
        channelInstance.setTarget(new Gltf2Animation.AnimationChannel.AnimationChannelTarget());
        channelInstance.getTarget().setPath(targetPath);
        channelInstance.getTarget().setNode(Integer.valueOf(nodeIndex));
    }

    /**
     * Gets the index of the glTF material for the material, converting and adding it when it was not written yet.
     */
    private int writeMaterialIndex(Material material) throws IOException
    {
        // Cached per source material object, so each material is converted once even when many
        // primitives use it.
        Integer[] tempArray = new Integer[1];
        if (FileExtensions.tryGetValue(this.materialIndices, material, tempArray))
        {
            // A cached null index is returned as 0.
            return tempArray[0] == null ? 0 : tempArray[0].intValue();
        }
        GltfMaterial converted;
        // PBR and specular-glossiness materials convert directly; every other type goes through
        // the options' material converter first.
        if (material instanceof PbrMaterial)
        {
            converted = convertPbrMaterial((PbrMaterial) material);
        }
        else if (material instanceof PbrSpecularMaterial)
        {
            converted = convertSpecularMaterial((PbrSpecularMaterial) material);
        }
        else
        {
            Cancellation.checkCancelled(this.options.cancellationToken);
            Material customMaterial = null;
            if (this.options.getMaterialConverter() != null)
            {
                // The converter receives the original material; when it returns neither PBR type,
                // or there is no converter, the generic conversion below runs.
                customMaterial = this.options.getMaterialConverter().call(material);
            }
            if (customMaterial instanceof PbrMaterial)
            {
                converted = convertPbrMaterial((PbrMaterial) customMaterial);
            }
            else if (customMaterial instanceof PbrSpecularMaterial)
            {
                converted = convertSpecularMaterial((PbrSpecularMaterial) customMaterial);
            }
            else
            {
                PbrMaterial pbrMaterial;
                // A null material becomes a default PbrMaterial; otherwise
                // PbrMaterial.fromMaterial builds one and a result of another type is passed on as
                // null.
                if (material == null)
                {
                    pbrMaterial = new PbrMaterial();
                }
                else
                {
                    Material result = PbrMaterial.fromMaterial(material);
                    pbrMaterial = result instanceof PbrMaterial ? (PbrMaterial) result : null;
                }
                converted = convertPbrMaterial(pbrMaterial);
            }
        }
        // Name, extras and extensions come from the original material, not from any converted
        // substitute.
        exportCommonProperties(converted, material);
        // The new index is the list size before adding, and the cache is updated so later lookups
        // return it.
        int index = this.document.getMaterials().size();
        this.document.getMaterials().add(converted);
        this.materialIndices.put(material, index);
        return index;
    }

    private GltfMaterial convertPbrMaterial(PbrMaterial material) throws IOException
    {
        // Texture info objects are created first so the later setTextureInfo calls have somewhere
        // to store indices; a missing texture leaves the object absent.
        GltfMaterial result = new GltfMaterial();
        if (material.getEmissiveTexture() != null)
        {
            result.setEmissiveTexture(new GltfTextureInfo());
        }
        if (material.getNormalTexture() != null)
        {
            result.setNormalTexture(new GltfMaterial.NormalTextureInfo());
        }
        result.setPbrMetallicRoughness(new GltfMaterial.PbrMetallicRoughness());
        double opacity = 1.0 - material.getTransparency();
        // With an albedo texture the base color factor is white, (1, 1, 1, 1), so the texture is
        // not tinted and no alpha comes from the factor; without one, the albedo color is used
        // with alpha 1 - transparency, so transparency 0.25 gives alpha 0.75.
        if (material.getAlbedoTexture() != null)
        {
            result.getPbrMetallicRoughness().setBaseColorTexture(new GltfTextureInfo());
            result.getPbrMetallicRoughness().setBaseColorFactor(new Tuple4<Double, Double, Double, Double>(Double.valueOf(1.0),
                    Double.valueOf(1.0), Double.valueOf(1.0), Double.valueOf(1.0)));
        }
        else
        {
            result.getPbrMetallicRoughness().setBaseColorFactor(toQuad(new Vector4(material.getAlbedo(), opacity)));
        }
        if (material.getMetallicRoughness() != null)
        {
            result.getPbrMetallicRoughness().setMetallicRoughnessTexture(new GltfTextureInfo());
        }
        // Culling on means single-sided, so doubleSided is its negation.
        result.setDoubleSided(!material.culling);
        // Blend mode is chosen when the material has any transparency, or its DiffuseColor texture
        // takes alpha from pixels or has alpha below 1; otherwise alphaMode is left unset.
        boolean transparent = false;
        if (material.getTransparency() > 0.0)
        {
            transparent = true;
        }
        TextureBase diffuse = material.getTexture("DiffuseColor");
        if (diffuse != null && (diffuse.getAlphaSource() == AlphaSource.PIXEL_ALPHA || diffuse.getAlpha() < 1.0))
        {
            transparent = true;
        }
        if (transparent)
        {
            result.setAlphaMode("BLEND");
        }
        setTextureInfo(result.getEmissiveTexture(), material.getEmissiveTexture());
        result.setEmissiveFactor(toTriple(material.getEmissiveColor()));
        setTextureInfo(result.getNormalTexture(), material.getNormalTexture());
        // Occlusion is looked up by property name and written with the material's occlusion
        // strength.
        TextureBase occlusion = material.getTexture("Occlusion");
        if (occlusion != null)
        {
            result.setOcclusionTexture(new GltfMaterial.OcclusionTextureInfo());
            setTextureInfo(result.getOcclusionTexture(), occlusion);
            result.getOcclusionTexture().setStrength(material.getOcclusionFactor());
        }
        setTextureInfo(result.getPbrMetallicRoughness().getBaseColorTexture(), material.getAlbedoTexture());
        setTextureInfo(result.getPbrMetallicRoughness().getMetallicRoughnessTexture(), material.getMetallicRoughness());
        // Roughness and metallic factors are always written, with or without a texture.
        result.getPbrMetallicRoughness().setRoughnessFactor(material.getRoughnessFactor());
        result.getPbrMetallicRoughness().setMetallicFactor(material.getMetallicFactor());
        return result;
    }

    private static Tuple4<Double, Double, Double, Double> toQuad(Vector4 vector)
    {
        // Converts the components to boxed doubles in x, y, z, w order.
        Vector4 copy = vector.clone();
        return Tuple4.quad(Double.valueOf(copy.x), Double.valueOf(copy.y), Double.valueOf(copy.z), Double.valueOf(copy.w));
    }

    private static Tuple3<Double, Double, Double> toTriple(Vector3 vector)
    {
        // A null vector becomes (0, 0, 0).
        Vector3 copy = vector == null ? new Vector3() : vector.clone();
        return Tuple3.triple(Double.valueOf(copy.x), Double.valueOf(copy.y), Double.valueOf(copy.z));
    }

    /**
     * Sets the texture information.
     */
    private void setTextureInfo(GltfTextureInfo texInfo, TextureBase texSource) throws IOException {
        // A null source leaves the info without an index; otherwise getTextureIndex writes the
        // texture on first use.
        if (texSource == null)
            return;
        texInfo.setIndex(this.getTextureIndex(texSource));
    }

    /**
     * Specular-glossiness data goes into the KHR_materials_pbrSpecularGlossiness extension, which
     * is declared both used and required, so readers without it cannot load the file.
     */
    private GltfMaterial convertSpecularMaterial(PbrSpecularMaterial material) throws IOException
    {
        GltfMaterial result = new GltfMaterial();
        result.setDoubleSided(!material.culling);
        double opacity = 1.0 - material.getTransparency();
        // Transparency above 0 selects blend mode, and the diffuse factor carries alpha 1 -
        // transparency.
        if (material.getTransparency() > 0.0)
        {
            result.setAlphaMode("BLEND");
        }
        if (material.getEmissiveTexture() != null)
        {
            result.setEmissiveTexture(new GltfMaterial.NormalTextureInfo());
            // Name, extras and extensions of each texture are copied to its texture info first;
            // setTextureInfo fills in the index further down.
            exportCommonProperties(result.getEmissiveTexture(), material.getEmissiveTexture());
        }
        TextureBase occlusion = material.getTexture("Occlusion");
        if (occlusion != null)
        {
            result.setOcclusionTexture(new GltfMaterial.OcclusionTextureInfo());
            exportCommonProperties(result.getOcclusionTexture(), occlusion);
        }
        if (material.getNormalTexture() != null)
        {
            result.setNormalTexture(new GltfMaterial.NormalTextureInfo());
            exportCommonProperties(result.getNormalTexture(), material.getNormalTexture());
        }
        result.specularGlossiness = new Gltf2Document.PbrSpecularGlossinessExtension();
        if (material.getDiffuseTexture() != null)
        {
            result.specularGlossiness.setDiffuseTexture(new GltfTextureInfo());
            exportCommonProperties(result.specularGlossiness.getDiffuseTexture(), material.getDiffuseTexture());
        }
        if (material.getSpecularGlossinessTexture() != null)
        {
            result.specularGlossiness.setSpecularGlossinessTexture(new GltfMaterial.NormalTextureInfo());
            exportCommonProperties(result.specularGlossiness.getSpecularGlossinessTexture(), material.getSpecularGlossinessTexture());
        }
        setTextureInfo(result.getEmissiveTexture(), material.getEmissiveTexture());
        setTextureInfo(result.getOcclusionTexture(), occlusion);
        result.setEmissiveFactor(toTriple(material.getEmissiveColor()));
        setTextureInfo(result.getNormalTexture(), material.getNormalTexture());
        result.specularGlossiness.setDiffuseFactor(toQuad(new Vector4(material.getDiffuse(), opacity)));
        setTextureInfo(result.specularGlossiness.getDiffuseTexture(), material.getDiffuseTexture());
        setTextureInfo(result.specularGlossiness.getSpecularGlossinessTexture(), material.getSpecularGlossinessTexture());
        result.specularGlossiness.setGlossinessFactor(material.getGlossinessFactor());
        result.specularGlossiness.setSpecularFactor(toTriple(material.getSpecular()));
        result.addExtension("KHR_materials_pbrSpecularGlossiness", result.specularGlossiness);
        this.document.addExtensionUsed("KHR_materials_pbrSpecularGlossiness");
        this.document.addExtensionRequired("KHR_materials_pbrSpecularGlossiness");
        // With a PbrMaterial fallback, its metallic-roughness block is converted and attached too,
        // which also writes that fallback's textures.
        if (material.fallback instanceof PbrMaterial)
        {
            result.setPbrMetallicRoughness(convertPbrMaterial((PbrMaterial) material.fallback).getPbrMetallicRoughness());
        }
        return result;
    }

    /**
     * Gets the index of the glTF texture, writing the sampler, image and texture when it was not written yet.
     */
    private int getTextureIndex(TextureBase texture) throws IOException
    {
        Integer[] tempArray = new Integer[1];
        // composite textures are exported by their first layer
        while (texture instanceof TextureList)
        {
            TextureList composite = (TextureList) texture;
            // An empty list yields index 0 without writing anything; nested lists are unwrapped
            // until a non-list layer is found.
            if (composite.getTextures().isEmpty())
            {
                return 0;
            }
            texture = composite.getTextures().get(0);
        }
        // A layer that is not a Texture also yields 0 without writing anything.
        Texture tex = texture instanceof Texture ? (Texture) texture : null;
        if (tex == null)
        {
            return 0;
        }
        // Cached per Texture object, so a texture reached through a list shares the entry of the
        // layer itself.
        if (FileExtensions.tryGetValue(this.textureIndices, tex, tempArray))
        {
            return tempArray[0] == null ? 0 : tempArray[0].intValue();
        }
        // Every new texture gets its own sampler and image; samplers are not shared between
        // textures.
        GltfSampler sampler = new GltfSampler();
        sampler.setMagFilter(GltfBitReader.toGlFilter(tex.getMagFilter(), TextureFilter.NONE));
        sampler.setMinFilter(GltfBitReader.toGlFilter(tex.getMinFilter(), tex.getMipFilter()));
        sampler.setWrapS(GltfBitReader.toGlWrapMode(tex.getWrapModeU()));
        sampler.setWrapT(GltfBitReader.toGlWrapMode(tex.getWrapModeV()));
        int samplerIndex = this.document.getSamplers().size();
        this.document.getSamplers().add(sampler);
        Gltf2Image image = new Gltf2Image();
        image.setUri(null);
        // Encoded content is embedded when present and exportTextures is off: as a data URI for
        // JSON output with embedAssets set, otherwise as a buffer view with a detected MIME type,
        // which covers GLB and non-embedded JSON.
        byte[] content = GltfBitReader.encodeTextureContent(this.options, tex);
        if (content != null && content.length > 0 && !this.options.getExportTextures())
        {
            String mimeType = ImageTypeDetector.detectMimeType(content);
            if (this.options.fileFormat.getContentType() != FileContentType.BINARY && this.options.getEmbedAssets())
            {
                image.setUri(GltfBitReader.toDataUri(mimeType, content, -1));
            }
            else
            {
                image.setBufferView(Integer.valueOf(writeBufferViewBytes(content)));
                image.setMimeType(mimeType);
            }
        }
        else
        {
            // Otherwise the image is referenced by file name; a texture with content but no file
            // name gets a generated name from getTextureName, and with no name at all the image
            // has neither URI nor buffer view.
            String fileName = tex.getFileName();
            if (tex.getContent() != null && (fileName == null || fileName.length() == 0))
            {
                fileName = getTextureName(tex);
            }
            if (fileName != null && fileName.length() != 0)
            {
                image.setUri(fileName);
            }
        }
        // Image and texture indices are list sizes before adding, and the texture links sampler
        // and image by those indices.
        int imageIndex = this.document.getImages().size();
        this.document.getImages().add(image);
        GltfTexture gltfTexture = new GltfTexture();
        int index = this.document.getTextures().size();
        gltfTexture.setSampler(Integer.valueOf(samplerIndex));
        gltfTexture.setSource(Integer.valueOf(imageIndex));
        exportCommonProperties(gltfTexture, texture);
        this.document.getTextures().add(gltfTexture);
        // Cached so further references to the same texture return this index.
        this.textureIndices.put(tex, index);
        return index;
    }

    /**
     * Writes the xyz components of the vectors as floats to a new buffer view.
     */
    private int writeVectorBuffer(Vector4List vectors)
    {
        // 12 bytes per vector, count * 3 << 2, so 5 vectors give 60 bytes; the w component is
        // dropped.
        byte[] bytes = new byte[vectors.count * 3 << 2];
        int offset = 0;
        for (int i = 0; i < vectors.count; i++)
        {
            Vector4 vector = vectors.get(i);
            ByteConverter.INSTANCE.writeFloat(bytes, offset, (float) vector.x);
            ByteConverter.INSTANCE.writeFloat(bytes, offset + 4, (float) vector.y);
            ByteConverter.INSTANCE.writeFloat(bytes, offset + 8, (float) vector.z);
            offset += 12;
        }
        return writeBufferViewBytes(bytes);
    }

    /**
     * Writes the values as shorts to a new buffer view.
     */
    private int writeShortBuffer(IndexList values)
    {
        // 2 bytes per value; each int is cast to short, so only its low 16 bits are kept.
        byte[] bytes = new byte[values.size() << 1];
        int offset = 0;
        for (int i = 0; i < values.size(); i++)
        {
            ByteConverter.INSTANCE.writeShort(bytes, offset, (short) values.values[i]);
            offset += 2;
        }
        return writeBufferViewBytes(bytes);
    }

    /**
     * Writes the values as little-endian ints to a new buffer view.
     */
    private int writeIntBuffer(IndexList values)
    {
        // 4 bytes per value, each at offset i << 2.
        byte[] bytes = new byte[values.size() << 2];
        for (int i = 0; i < values.size(); i++)
        {
            ByteConverter.INSTANCE.writeInt(bytes, i << 2, values.values[i]);
        }
        return writeBufferViewBytes(bytes);
    }

    /**
     * Registers a finished byte array as a new untargeted view. The returned index is the glTF
     * bufferView index, which holds because convertScene emits views in list order.
     */
    public final int writeBufferViewBytes(byte[] data)
    {
        Cancellation.checkCancelled(this.options.cancellationToken);
        int index = this.bufferViews.size();
        this.bufferViews.add(new BufferView(data, null));
        return index;
    }

    /**
     * The stream's length is read when views are laid out, not now, so the caller may keep
     * appending until convertScene reaches its buffer-view loop.
     */
    public final int writeBufferViewStream(MemoryStream stream)
    {
        Cancellation.checkCancelled(this.options.cancellationToken);
        int index = this.bufferViews.size();
        this.bufferViews.add(new BufferView(stream, null));
        return index;
    }

    /**
     * Writes the glTF buffer that holds all buffer views, embedded or as external file for non-binary output.
     */
    private int writeBuffer() throws IOException
    {
        // No buffer is created when there is no binary data; convertScene does not use the
        // returned index.
        if (this.document.getBufferViews().isEmpty())
        {
            return 0;
        }
        Cancellation.checkCancelled(this.options.cancellationToken);
        Buffer buffer = new Buffer();
        int index = this.document.getBuffers().size();
        this.document.getBuffers().add(buffer);
        // The length includes per-view padding and matches what writeBuffers emits.
        buffer.setByteLength(totalBufferSize());
        // For GLB the buffer has no URI; its bytes are written as the BIN chunk by writeScene.
        if (this.options.fileFormat.getContentType() == FileContentType.BINARY)
        {
            return index;
        }
        if (this.options.getEmbedAssets())
        {
            // Embedded: all views are written into memory and encoded as a data URI covering the
            // stream's written length.
            try (MemoryStream stream = new MemoryStream(buffer.getByteLength()))
            {
                writeBuffers(stream);
                buffer.setUri(GltfBitReader.toDataUri("application/octet-stream", stream.getBuffer(), (int) stream.getLength()));
            }
        }
        else
        {
            // Side file: buffer.bin unless the options name one, and a name without an extension
            // gets .bin.
            String fileName = "buffer.bin";
            if (this.options.getBufferFile() != null && this.options.getBufferFile().length() != 0)
            {
                fileName = this.options.getBufferFile();
            }
            String extension = FileExtensions.getExtension(fileName);
            if (extension == null || extension.length() == 0)
            {
                extension = ".bin";
            }
            // The callback cannot throw a checked exception, so I/O failures are rethrown
            // unchecked.
            buffer.setUri(writeExternalFile(fileName, extension, new Callback<Boolean, Stream>() {
                @Override
                public Boolean invoke(Stream output) {
                    try {
                        GltfSceneWriter.this.writeBuffers(output);
                        return Boolean.TRUE;
                    } catch (IOException e) {
                        throw new RuntimeException(e);
                    }
                }
            }));
        }
        return index;
    }

    /**
     * Writes an external file through the save options and returns its file name.
     */
    private String writeExternalFile(String fileName, String extension, Callback<Boolean, Stream> writer) throws IOException
    {
        // A null or empty name is replaced by the output file's base name plus the extension, when
        // the options carry a file name.
        String path = fileName;
        if (fileName == null || path.length() == 0)
        {
            if (this.options.getFileName() != null && this.options.getFileName().length() != 0)
            {
                path = FileExtensions.getFileNameWithoutExtension(this.options.getFileName()) + extension;
            }
        }
        // When createStream returns null nothing is written, but the path is still returned and
        // used as the URI. Errors while closing are ignored; errors from the writer propagate
        // after the close.
        Stream stream = this.options.createStream(path);
        if (stream != null)
        {
            try
            {
                writer.invoke(stream);
            }
            finally
            {
                try
                {
                    stream.close();
                }
                catch (Exception e)
                {
                }
            }
        }
        return path;
    }

    /**
     * Copies a mesh and resolves its primitive materials using the materials of the node.
     */
    private Gltf2Mesh cloneMesh(Gltf2Mesh source, Node node) throws IOException
    {
        // Copies structure only: attributes, indices and morph targets keep pointing at the
        // source's accessors, so no binary data is duplicated. Only each primitive's material is
        // resolved again from this node's list by its materialSlot, and a slot outside the list
        // leaves the material unset.
        Gltf2Mesh copy = new Gltf2Mesh();
        copy.setName(source.getName());
        copy.tag = source.tag;
        for (Gltf2Mesh.Primitive primitive : source.getPrimitives())
        {
            Cancellation.checkCancelled(this.options.cancellationToken);
            Gltf2Mesh.Primitive newPrimitive = new Gltf2Mesh.Primitive();
            copy.getPrimitives().add(newPrimitive);
            for (Map.Entry entry : primitive.getAttributes().entrySet())
            {
                newPrimitive.getAttributes().put((String) entry.getKey(), (Integer) entry.getValue());
            }
            newPrimitive.setMode(primitive.getMode());
            newPrimitive.setIndices(primitive.getIndices());
            for (HashMap target : primitive.getTargets())
            {
                // Each target map is copied so the clone's list can change without touching the
                // source's, while the accessor indices inside stay shared.
                HashMap targetCopy = new HashMap<>(target);
                newPrimitive.getTargets().add(targetCopy);
            }
            if (primitive.materialSlot < node.getMaterials().size() && primitive.materialSlot >= 0)
            {
                newPrimitive.setMaterial(Integer.valueOf(writeMaterialIndex(node.getMaterials().get(primitive.materialSlot))));
            }
            newPrimitive.tag = primitive.tag;
        }
        // Morph weights are copied as they are.
        copy.getWeights().addAll(source.getWeights());
        return copy;
    }

    /**
     * Converts a curve, point cloud, triangle mesh or mesh convertible entity to glTF mesh.
     */
    private Gltf2Mesh convertEntity(Entity entity, Node node) throws IOException, InterruptedException, DataFormatException
    {
        // A curve becomes one position-only primitive; other entities become a mesh through
        // PointCloud, TriMesh or IMeshConvertible, and anything else yields null.
        Gltf2Mesh mesh = new Gltf2Mesh();
        exportCommonProperties(mesh, entity);
        if (entity instanceof Curve)
        {
            Curve curve = (Curve) entity;
            List<Material> materials = node.getMaterials();
            ArrayList primitives = mesh.getPrimitives();
            Gltf2Mesh.Primitive primitive = new Gltf2Mesh.Primitive();
            // glTF mode 3, a line strip through the tessellated points.
            primitive.setMode(3);
            PointCollector points = new PointCollector();
            curve.tessellate(PolylineBuilder.of(points));
            Cancellation.checkCancelled(this.options.cancellationToken);
            // The view is registered before its bytes are written; its length is only read later,
            // when views are laid out.
            int viewIndex = this.bufferViews.size();
            MemoryStream stream = new MemoryStream();
            BufferView view = new BufferView(stream, Integer.valueOf(34962));
            this.bufferViews.add(view);
            // 12 bytes per point: three floats.
            view.byteStride = 12;
            Accessor accessor = new Accessor();
            accessor.setBufferView(Integer.valueOf(viewIndex));
            accessor.setByteOffset(Integer.valueOf(0));
            accessor.setCount(points.count);
            accessor.setComponentType(5126);
            accessor.setType("VEC3");
            int accessorIndex = this.document.getAccessors().size();
            primitive.getAttributes().put("POSITION", accessorIndex);
            this.document.getAccessors().add(accessor);
            double[] min = new double[3];
            double[] max = new double[3];
            byte[] bytes = new byte[12];
            for (int i = 0; i < points.count; i++)
            {
                Vector4 point = points.getVector(i);
                ByteConverter.INSTANCE.writeFloat(bytes, 0, (float) point.x);
                ByteConverter.INSTANCE.writeFloat(bytes, 4, (float) point.y);
                ByteConverter.INSTANCE.writeFloat(bytes, 8, (float) point.z);
                stream.write(bytes, 0, 12);
                // Bounds start at the first point and widen with each later one; glTF requires min
                // and max on POSITION accessors.
                if (i == 0)
                {
                    max[0] = point.x;
                    min[0] = point.x;
                    max[1] = point.y;
                    min[1] = point.y;
                    max[2] = point.z;
                    min[2] = point.z;
                }
                else
                {
                    min[0] = Math.min(min[0], point.x);
                    min[1] = Math.min(min[1], point.y);
                    min[2] = Math.min(min[2], point.z);
                    max[0] = Math.max(max[0], point.x);
                    max[1] = Math.max(max[1], point.y);
                    max[2] = Math.max(max[2], point.z);
                }
            }
            accessor.getMax().addAll(ArrayConverter.toList(max));
            accessor.getMin().addAll(ArrayConverter.toList(min));
            // Pads the view's stream to a multiple of 4 bytes.
            GltfPlugin.alignTo(stream, 4);
            // No material element is passed, so the curve uses the node's first material, if any.
            assignMaterial(primitive, null, materials);
            primitives.add(primitive);
        }
        else
        {
            // PointCloud and TriMesh are used directly; other convertible entities are turned into
            // a Mesh first.
            Entity geometry = entity instanceof PointCloud ? entity
                    : entity instanceof TriMesh ? entity
                    : entity instanceof IMeshConvertible ? ((IMeshConvertible) entity).toMesh() : null;
            if (geometry == null)
            {
                return null;
            }
            List<Material> materials = node.getMaterials();
            if (geometry instanceof Mesh)
            {
                Mesh source = (Mesh) geometry;
                // One primitive per material section of the mesh.
                MeshPart[] sections = MeshPart.splitByMaterial(source);
                for (MeshPart section : sections)
                {
                    Cancellation.checkCancelled(this.options.cancellationToken);
                    addPrimitive(mesh, source, section, materials);
                }
                for (int i = 0; i < source.deformers.size(); i++)
                {
                    Deformer deformer = source.deformers.get(i);
                    if (deformer instanceof MorphTargetDeformer)
                    {
                        ArrayList<String> targetNames = new ArrayList<>();
                        for (MorphTargetChannel channel : ((MorphTargetDeformer) deformer).getChannels())
                        {
                            for (int j = 0; j < channel.targets.size(); j++)
                            {
                                // Weights are appended per target in channel order, the same order
                                // in which createSectionPrimitive adds targets; each is the channel's
                                // influence, as the weights animation writes it.
                                mesh.getWeights().add(Double.valueOf(channel.getChannelWeight()));
                                targetNames.add(channel.targets.get(j).getName());
                            }
                        }
                        // Target names are stored in the mesh extras under targetNames, in the
                        // same order as the weights.
                        HashMap extras = new HashMap<>();
                        extras.put("targetNames", targetNames);
                        mesh.extras = extras;
                    }
                }
            }
            else if (geometry instanceof PointCloud || geometry instanceof TriMesh)
            {
                // Point clouds and triangle meshes become a single primitive.
                addPrimitive(mesh, geometry, geometry, materials);
            }
        }
        // A mesh with no primitives yields null, so the node gets no mesh.
        if (mesh.getPrimitives().isEmpty())
        {
            return null;
        }
        // The mesh name is taken from the entity after conversion.
        mesh.setName(entity.getName());
        return mesh;
    }

    private void addPrimitive(Gltf2Mesh mesh, Entity entity, Entity geometry, List<Material> materials) throws IOException, InterruptedException, DataFormatException
    {
        // A null primitive, from an empty section or unsupported geometry, adds nothing.
        Gltf2Mesh.Primitive primitive = createPrimitive(mesh, entity, geometry, mesh.getPrimitives().size());
        if (primitive == null)
        {
            return;
        }
        // The material element is only read when the geometry is a Geometry; otherwise
        // assignMaterial falls back to the node's first material.
        VertexElementMaterial materialElement = null;
        if (geometry instanceof Geometry)
        {
            materialElement = (VertexElementMaterial) ((Geometry) geometry).getElement(VertexElementType.MATERIAL);
        }
        assignMaterial(primitive, materialElement, materials);
        mesh.getPrimitives().add(primitive);
    }

    /**
     * Assigns the material referenced by the first material index of the element, or the first material of the node.
     */
    private void assignMaterial(Gltf2Mesh.Primitive primitive, VertexElementMaterial materialElement, List<Material> materials) throws IOException
    {
        int count = materials.size();
        if (materialElement != null && materialElement.indices.size() > 0 && materials != null)
        {
            // The slot comes from the first material index of the element; a negative slot counts
            // from the end, so -1 with 3 materials gives 2.
            int slot = materialElement.indices.values[0];
            if (slot < 0)
            {
                slot += count;
            }
            if (materials != null && slot < materials.size())
            {
                Material material = materials.get(slot);
                // A null material in the chosen slot is written as the default material, and
                // materialSlot is kept so cloneMesh can resolve the material again for another
                // node.
                primitive.setMaterial(Integer.valueOf(writeMaterialIndex(material != null ? material : this.defaultMaterial)));
                primitive.materialSlot = slot;
            }
        }
        // Without an element, or with a slot out of range, the node's first material is used with
        // slot 0; with no materials the primitive stays without one.
        if (primitive.getMaterial() == null && materials != null && !materials.isEmpty())
        {
            Material material = materials.get(0);
            primitive.setMaterial(Integer.valueOf(writeMaterialIndex(material != null ? material : this.defaultMaterial)));
            primitive.materialSlot = 0;
        }
    }

    private Gltf2Mesh.Primitive createPrimitive(Gltf2Mesh mesh, Entity entity, Entity geometry, int index) throws IOException, InterruptedException, DataFormatException
    {
        // With Draco on, every kind of geometry goes to the encoder and none of the paths below
        // run.
        if (this.options.getDracoCompression())
        {
            return this.draco.createDracoPrimitive(geometry);
        }
        if (geometry instanceof MeshPart)
        {
            return createSectionPrimitive(mesh, entity, (MeshPart) geometry);
        }
        if (geometry instanceof PointCloud)
        {
            return createPointCloudPrimitive(mesh, entity, (PointCloud) geometry);
        }
        if (geometry instanceof TriMesh)
        {
            return createTriMeshPrimitive(mesh, entity, (TriMesh) geometry);
        }
        return null;
    }

    private Gltf2Mesh.Primitive createSectionPrimitive(Gltf2Mesh mesh, Entity entity, MeshPart section) throws IOException
    {
        Cancellation.checkCancelled(this.options.cancellationToken);
        // Needs both polygons and control points; otherwise no primitive is created.
        if (section.polygons.size() != 0 && !section.getMesh().getControlPoints().isEmpty())
        {
            IndexList vertexMap = new IndexList();
            // vertexMap receives the control point of each output vertex, which the morph-target
            // accessors need.
            TriMesh triMesh = buildTriMesh(section, vertexMap);
            int[] indices = triMesh.getIntIndices();
            if (indices.length == 0)
            {
                return null;
            }
            Gltf2Mesh.Primitive primitive = new Gltf2Mesh.Primitive();
            // glTF mode 4, an indexed triangle list.
            primitive.setMode(4);
            primitive.setIndices(Integer.valueOf(writeIndices(indices)));
            writeVertexAttributes(entity, triMesh, primitive);
            // One POSITION target per morph shape, in deformer, channel and target order, which
            // matches the order of weights in convertEntity.
            for (Deformer deformer : section.getMesh().deformers)
            {
                if (deformer instanceof MorphTargetDeformer)
                {
                    for (MorphTargetChannel channel : ((MorphTargetDeformer) deformer).getChannels())
                    {
                        for (Shape shape : channel.targets)
                        {
                            int accessorIndex = writeMorphTargetAccessor(section.getMesh(), shape, vertexMap);
                            HashMap target = new HashMap<>();
                            target.put("POSITION", accessorIndex);
                            primitive.getTargets().add(target);
                        }
                    }
                }
            }
            return primitive;
        }
        return null;
    }

    /**
     * Writes the positions of the morph target shape as a sparse accessor, vertexMap maps each output vertex
     * to its control point.
     */
    private int writeMorphTargetAccessor(Mesh mesh, Shape shape, IndexList vertexMap)
    {
        // Inverts vertexMap into, for each control point, the output vertices built from it. For
        // example vertexMap [0, 1, 1, 2] gives control point 1 the vertices 1 and 2.
        IndexList[] controlPointVertices = new IndexList[mesh.controlPoints.size()];
        for (int i = 0; i < vertexMap.size(); i++)
        {
            int controlPoint = vertexMap.values[i];
            IndexList vertices = controlPointVertices[controlPoint];
            if (vertices == null)
            {
                vertices = new IndexList(4);
                controlPointVertices[controlPoint] = vertices;
            }
            vertices.add(i);
        }
        ArrayList<VertexRecord> records = new ArrayList<>();
        BoundingBox box = BoundingBox.getNull();
        // Each shape entry names a control point and its position, and the position is copied to
        // every vertex of that point. Shape points used by no vertex are skipped, and only copied
        // positions widen the bounding box.
        for (int i = 0; i < shape.indices.size(); i++)
        {
            IndexList vertices = controlPointVertices[shape.indices.values[i]];
            if (vertices != null)
            {
                Vector3 position = shape.controlPoints.getVector3(i);
                box.merge(position);
                for (int j = 0; j < vertices.size(); j++)
                {
                    VertexRecord record = new VertexRecord();
                    record.vertexIndex = vertices.values[j];
                    record.position.copyFrom(position);
                    records.add(Struct.byVal(record));
                }
            }
        }
        // When no vertex is affected, every vertex gets a zero position so the sparse data is not
        // empty.
        if (records.isEmpty())
        {
            for (int i = 0; i < vertexMap.size(); i++)
            {
                VertexRecord record = new VertexRecord();
                record.vertexIndex = i;
                record.position.copyFrom(Vector3.getZero());
                records.add(Struct.byVal(record));
            }
            box.merge(Vector3.getZero());
        }
        // Sparse indices must be in ascending order, so the records are sorted by vertex index.
        Collections.sort(records, new Comparator<VertexRecord>() {
            @Override
            public final int compare(VertexRecord left, VertexRecord right) {
                return Integer.compare(left.vertexIndex, right.vertexIndex);
            }
        });
        Vector4List positions = new Vector4List();
        IndexList indices = new IndexList();
        for (int i = 0; i < records.size(); i++)
        {
            positions.add(records.get(i).position);
            indices.add(records.get(i).vertexIndex);
        }
        // Vertices not listed in the sparse data take zero, so zero is added to the bounds
        // whenever any vertex is missing.
        if (indices.size() != vertexMap.size())
        {
            box.merge(Vector3.getZero());
        }
        int positionsView = writeVectorBuffer(positions);
        // The indices are 16-bit unless the vertex count needs 32-bit, and the component type set
        // for them below must stay in step with that.
        boolean wideIndices = vertexMap.size() > 65536;
        // With 65536 vertices the largest index is 65535, which still fits 16 bits; 65537 vertices
        // switch to 4-byte indices.
        int indicesView = wideIndices ? writeIntBuffer(indices) : writeShortBuffer(indices);
        int index = this.document.getAccessors().size();
        Accessor accessor = new Accessor();
        accessor.setComponentType(5126);
        accessor.setType("VEC3");
        // The accessor covers all vertices but has no buffer view of its own, so its base values
        // are zero and only the sparse entries carry data.
        accessor.setCount(vertexMap.size());
        Vector3 minimum = box.getMinimum();
        Vector3 maximum = box.getMaximum();
        accessor.getMin().add(Double.valueOf(minimum.x));
        accessor.getMin().add(Double.valueOf(minimum.y));
        accessor.getMin().add(Double.valueOf(minimum.z));
        accessor.getMax().add(Double.valueOf(maximum.x));
        accessor.getMax().add(Double.valueOf(maximum.y));
        accessor.getMax().add(Double.valueOf(maximum.z));
        accessor.setName(shape.getName());
        Accessor.AccessorSparse sparse = new Accessor.AccessorSparse();
        accessor.setSparse(sparse);
        // The sparse count is the number of written records.
        sparse.setCount(indices.size());
        sparse.setValues(new Accessor.AccessorSparse.AccessorSparseValues());
        sparse.setIndices(new Accessor.AccessorSparse.AccessorSparseIndices());
        sparse.getValues().setBufferView(Integer.valueOf(positionsView));
        sparse.getValues().setByteOffset(0);
        sparse.getIndices().setBufferView(Integer.valueOf(indicesView));
        sparse.getIndices().setByteOffset(Integer.valueOf(0));
        sparse.getIndices().setComponentType(wideIndices ? 5125 : 5123);
        this.document.getAccessors().add(accessor);
        return index;
    }

    /**
     * Builds a triangle mesh from the mesh section, vertexMap receives the control point of each vertex.
     */
    private TriMesh buildTriMesh(MeshPart section, IndexList vertexMap)
    {
        // Non-triangle sections are triangulated first, since the TriMesh is built from three
        // indices per polygon.
        if (!section.isTriangles())
        {
            section = section.triangulate();
        }
        VertexDeclaration declaration = new VertexDeclaration();
        ArrayList<VertexSource> sources = new ArrayList<>();
        // The data type codes used here must be ones writeVertexAttributes handles (FLOAT to
        // F_VECTOR4, BYTE_VECTOR4 and INT16); any other code throws there.
        declaration.addField(VertexFieldDataType.F_VECTOR3, VertexFieldSemantic.POSITION);
        // Positions always come first, taken from the mesh's control points.
        sources.add(new VertexSource(section.getMesh().controlPoints));
        // Each supported element adds a field and a source at the same position; the two lists
        // must stay parallel for the build below.
        for (VertexElement element : section.getMesh().getVertexElements())
        {
            switch (element.elementType)
            {
                case NORMAL:
                    declaration.addField(VertexFieldDataType.F_VECTOR3, VertexFieldSemantic.NORMAL);
                    sources.add(new VertexSource(element));
                    break;
                case TANGENT:
                    declaration.addField(VertexFieldDataType.F_VECTOR4, VertexFieldSemantic.TANGENT);
                    sources.add(new VertexSource(element));
                    break;
                case VERTEX_COLOR:
                    declaration.addField(VertexFieldDataType.F_VECTOR3, VertexFieldSemantic.VERTEX_COLOR);
                    sources.add(new VertexSource(element));
                    break;
                case UV:
                    declaration.addField(VertexFieldDataType.F_VECTOR2, VertexFieldSemantic.UV);
                    sources.add(new VertexSource(element));
                    break;
                case WEIGHT:
                    declaration.addField(VertexFieldDataType.FLOAT, VertexFieldSemantic.WEIGHT);
                    sources.add(new VertexSource(element));
                    break;
                case USER_DATA:
                {
                    VertexElementUserData userData = (VertexElementUserData) element;
                    Object data = userData.getData();
                    // User data is wrapped in a template by its array type: floats, doubles and
                    // WeightList become FLOAT fields, ints and IndexList become INT16 fields, and
                    // CurveData becomes F_VECTOR4; the field name gets an underscore prefix.
                    if (data instanceof float[] || data instanceof Float[])
                    {
                        VertexElementDoublesTemplate template = new VertexElementDoublesTemplate(element.elementType,
                                element.mappingMode, element.referenceMode, element.indices, WeightList.fromFloats(data instanceof Float[] ? ArrayConverter.toPrimitive((Float[]) data) : (float[]) data));
                        declaration.addField(VertexFieldDataType.FLOAT, VertexFieldSemantic.USER_DATA, -1, ensureUnderscorePrefix(userData.getName())).element = template;
                        sources.add(new VertexSource(template));
                    }
                    else if (data instanceof double[] || data instanceof Double[])
                    {
                        VertexElementDoublesTemplate template = new VertexElementDoublesTemplate(element.elementType,
                                element.mappingMode, element.referenceMode, element.indices, WeightList.wrap(data instanceof Double[] ? ArrayConverter.toPrimitive((Double[]) data) : (double[]) data));
                        declaration.addField(VertexFieldDataType.FLOAT, VertexFieldSemantic.USER_DATA, -1, ensureUnderscorePrefix(userData.getName())).element = template;
                        sources.add(new VertexSource(template));
                    }
                    else if (data instanceof WeightList)
                    {
                        VertexElementDoublesTemplate template = new VertexElementDoublesTemplate(element.elementType,
                                element.mappingMode, element.referenceMode, element.indices, (WeightList) data);
                        declaration.addField(VertexFieldDataType.FLOAT, VertexFieldSemantic.USER_DATA, -1, ensureUnderscorePrefix(userData.getName())).element = template;
                        sources.add(new VertexSource(template));
                    }
                    else if (data instanceof int[] || data instanceof Integer[])
                    {
                        VertexElementIntsTemplate template = new VertexElementIntsTemplate(element.elementType,
                                element.mappingMode, element.referenceMode, element.indices, IndexList.wrap(data instanceof Integer[] ? ArrayConverter.toPrimitive((Integer[]) data) : (int[]) data));
                        declaration.addField(VertexFieldDataType.INT16, VertexFieldSemantic.USER_DATA, -1, ensureUnderscorePrefix(userData.getName())).element = template;
                        sources.add(new VertexSource(template));
                    }
                    else if (data instanceof IndexList)
                    {
                        VertexElementIntsTemplate template = new VertexElementIntsTemplate(element.elementType,
                                element.mappingMode, element.referenceMode, element.indices, (IndexList) data);
                        declaration.addField(VertexFieldDataType.INT16, VertexFieldSemantic.USER_DATA, -1, ensureUnderscorePrefix(userData.getName())).element = template;
                        sources.add(new VertexSource(template));
                    }
                    else if (data instanceof CurveData)
                    {
                        VertexElementFVector vectors = new VertexElementFVector(element.elementType,
                                element.mappingMode, element.referenceMode, element.indices, (CurveData) data);
                        declaration.addField(VertexFieldDataType.F_VECTOR4, VertexFieldSemantic.USER_DATA, -1, ensureUnderscorePrefix(userData.getName())).element = vectors;
                        sources.add(new VertexSource(vectors));
                    }
                    else if (data == null)
                    {
                        // Null or unsupported user data is skipped with a warning and produces no
                        // attribute.
                        this.logger.warn(String.format("Unsupported null data type used in user data"));
                    }
                    else
                    {
                        this.logger.warn(String.format("Unsupported data type `%s` used in user data", data.getClass()));
                    }
                    break;
                }
                default:
                    break;
            }
        }
        if (this.options.getApplyUnitScale())
        {
            this.scene.getAssetInfo().getUnitScaleFactor();
        }
        // build fills vertexMap with the control point of each output vertex.
        TriMesh mesh = new TriMesh("", declaration);
        mesh.build(section.polygons, section.polygonIndices, section.vertexIndices, section.polygons.size() * 3,
                sources.toArray(new VertexSource[sources.size()]), false, 1.0F, vertexMap);
        return mesh;
    }

    /**
     * Ensures the name of a custom attribute has the underscore prefix.
     */
    private static String ensureUnderscorePrefix(String name)
    {
        // glTF names application-specific attributes with a leading underscore: "temp" becomes
        // "_temp", "_id" is kept, and null stays null.
        if (name == null)
            return null;
        if (name.startsWith("_"))
            return name;
        else
            return "_" + name;
    }

    private Gltf2Mesh.Primitive createPointCloudPrimitive(Gltf2Mesh mesh, Entity entity, PointCloud cloud) throws IOException
    {
        Cancellation.checkCancelled(this.options.cancellationToken);
        // Point clouds become a non-indexed primitive in glTF mode 0, points.
        TriMesh triMesh = TriMesh.fromPointCloud(cloud, true);
        Gltf2Mesh.Primitive primitive = new Gltf2Mesh.Primitive();
        primitive.setMode(0);
        writeVertexAttributes(entity, triMesh, primitive);
        return primitive;
    }

    private Gltf2Mesh.Primitive createTriMeshPrimitive(Gltf2Mesh mesh, Entity entity, TriMesh triMesh) throws IOException
    {
        Cancellation.checkCancelled(this.options.cancellationToken);
        Gltf2Mesh.Primitive primitive = new Gltf2Mesh.Primitive();
        primitive.setMode(4);
        // Triangles are indexed through the shared index buffer.
        primitive.setIndices(Integer.valueOf(writeIndices(triMesh.getIntIndices())));
        writeVertexAttributes(entity, triMesh, primitive);
        return primitive;
    }

    /**
     * Writes the interleaved vertex data of the triangle mesh and creates an accessor for each vertex field.
     */
    private Gltf2Mesh.Primitive writeVertexAttributes(Entity entity, TriMesh mesh, Gltf2Mesh.Primitive primitive) throws IOException
    {
        int[] parsed = new int[1];
        Cancellation.checkCancelled(this.options.cancellationToken);
        // Vertex data is taken as one interleaved byte array; V flipping and normalization edit it
        // in place before it is written.
        byte[] bytes = mesh.verticesToArray();
        if (this.options.getFlipTexCoordV())
        {
            GltfBitReader.flipUvV(bytes, mesh.getVertexDeclaration());
        }
        // All fields share one view whose stride is the declared vertex size; each accessor
        // addresses its field by byte offset within a vertex.
        int stride = mesh.getVertexDeclaration().getSize();
        HashSet<String> usedNames = new HashSet<>();
        int viewIndex = this.bufferViews.size();
        MemoryStream stream = new MemoryStream();
        BufferView view = new BufferView(stream, Integer.valueOf(34962));
        this.bufferViews.add(view);
        view.byteStride = stride;
        int[] featureAttributes = null;
        int[] featureCounts = null;
        int featureIdCount = 0;
        int[] propertyTables = null;
        StructuralMetadata metadata = StructuralMetadata.from(this.scene);
        for (VertexField field : mesh.getVertexDeclaration())
        {
            Cancellation.checkCancelled(this.options.cancellationToken);
            // Fields without a name, or whose name is already taken in this primitive, get no
            // accessor.
            String name = GltfBitReader.getAttributeName(usedNames, field);
            if (name != null && !primitive.getAttributes().containsKey(name))
            {
                // Names such as _FEATURE_ID_3 are collected for EXT_mesh_features: the text after
                // the 12-character prefix is parsed, 3 here, and a non-number skips the field
                // entirely, accessor included.
                if (name.startsWith("_FEATURE_ID_"))
                {
                    if (featureIdCount == 0)
                    {
                        // The arrays are sized to the field count, enough even if every field is a
                        // feature id.
                        featureAttributes = new int[mesh.getVertexDeclaration().getCount()];
                        featureCounts = new int[mesh.getVertexDeclaration().getCount()];
                        propertyTables = new int[mesh.getVertexDeclaration().getCount()];
                    }
                    if (!ArrayConverter.tryParseInt(name.substring(12), parsed))
                    {
                        continue;
                    }
                    VertexElement element = field.element instanceof VertexElement ? (VertexElement) field.element : null;
                    featureAttributes[featureIdCount] = parsed[0];
                    // featureCount is the element's data count, or 0 when the field has no
                    // element.
                    featureCounts[featureIdCount] = getFeatureCount(element);
                    if (metadata != null && element != null)
                    {
                        StructuralMetadata.PropertyTable table = StructuralMetadata.PropertyTable.fromElement(element);
                        // The property table is found by the table built from the element; indexOf
                        // gives -1 when absent, and -1 means no propertyTable key is written.
                        propertyTables[featureIdCount] = metadata.getPropertyTables().indexOf(table);
                    }
                    else
                    {
                        propertyTables[featureIdCount] = -1;
                    }
                    featureIdCount++;
                }
                // Normals, binormals and tangents are normalized before bounds are computed, so
                // min and max reflect the written values.
                if (field.semantic == VertexFieldSemantic.NORMAL || field.semantic == VertexFieldSemantic.BINORMAL
                        || field.semantic == VertexFieldSemantic.TANGENT)
                {
                    normalizeVectors(bytes, field, stride, mesh.getVerticesCount());
                }
                Accessor accessor = new Accessor();
                accessor.setName(name);
                accessor.setBufferView(Integer.valueOf(viewIndex));
                // The byte offset is the field's offset within the vertex. For example,
                // position, normal and UV sit at 0, 12 and 24 with a stride of 32.
                accessor.setByteOffset(Integer.valueOf(field.offset));
                accessor.setCount(mesh.getVerticesCount());
                int components;
                // Float types are 32-bit float components (5126); BYTE_VECTOR4 becomes normalized
                // unsigned bytes without bounds; INT16 becomes 16-bit scalars; any other type
                // throws.
                switch (field.dataType)
                {
                    case VertexFieldDataType.FLOAT:
                        accessor.setComponentType(5126);
                        accessor.setType("SCALAR");
                        components = 1;
                        break;
                    case VertexFieldDataType.F_VECTOR2:
                        accessor.setComponentType(5126);
                        accessor.setType("VEC2");
                        components = 2;
                        break;
                    case VertexFieldDataType.F_VECTOR3:
                        accessor.setComponentType(5126);
                        accessor.setType("VEC3");
                        components = 3;
                        break;
                    case VertexFieldDataType.F_VECTOR4:
                        accessor.setComponentType(5126);
                        accessor.setType("VEC4");
                        components = 4;
                        break;
                    case VertexFieldDataType.BYTE_VECTOR4:
                        accessor.setComponentType(5121);
                        accessor.setType("VEC4");
                        components = 4;
                        accessor.setMax(null);
                        accessor.setMin(null);
                        accessor.setNormalized(Boolean.TRUE);
                        break;
                    case VertexFieldDataType.INT16:
                        accessor.setComponentType(5123);
                        accessor.setType("SCALAR");
                        components = 1;
                        break;
                    default:
                        throw new RuntimeException(String.format("Mesh %s contains unsupported data type %d", entity,
                                Integer.valueOf(field.dataType)));
                }
                int accessorIndex = this.document.getAccessors().size();
                primitive.getAttributes().put(name, accessorIndex);
                this.document.getAccessors().add(accessor);
                // Only float accessors get min and max, computed over all vertices of the field.
                if (accessor.getComponentType() == 5126)
                {
                    float[] min = new float[components];
                    float[] max = new float[components];
                    computeBounds(bytes, mesh.getVerticesCount(), field, stride, min, max);
                    for (int i = 0; i < components; i++)
                    {
                        accessor.getMax().add(Double.valueOf(max[i]));
                    }
                    for (int i = 0; i < components; i++)
                    {
                        accessor.getMin().add(Double.valueOf(min[i]));
                    }
                }
            }
        }
        // The bytes are written only after every field is processed, because normalization changes
        // them in place.
        stream.write(bytes, 0, bytes.length);
        GltfPlugin.alignTo(stream, 4);
        // Feature ids are attached to the primitive as EXT_mesh_features, in field order, and the
        // extension is declared both used and required.
        if (featureIdCount > 0)
        {
            HashMap<String, Object> features = new HashMap<>();
            ArrayList<HashMap<String, Object>> featureIds = new ArrayList<>();
            for (int i = 0; i < featureIdCount; i++)
            {
                HashMap<String, Object> featureId = new HashMap<>();
                featureId.put("featureCount", featureCounts[i]);
                featureId.put("attribute", featureAttributes[i]);
                if (propertyTables[i] != -1)
                {
                    featureId.put("propertyTable", propertyTables[i]);
                }
                featureIds.add(featureId);
            }
            features.put("featureIds", featureIds);
            primitive.addExtension("EXT_mesh_features", features);
            this.document.addExtensionUsed("EXT_mesh_features");
            this.document.addExtensionRequired("EXT_mesh_features");
        }
        return primitive;
    }

    private static int getFeatureCount(VertexElement element)
    {
        // A field without an element counts 0 features.
        if (element == null)
        {
            return 0;
        }
        return element.dataCount();
    }

    /**
     * Normalizes the vectors of the field in place, zero vectors are replaced by the fallback normal if there is one.
     */
    private void normalizeVectors(byte[] bytes, VertexField field, int stride, int count)
    {
        // Works on x, y and z of each vertex at the field's offset, stepping by stride; a fourth
        // component such as tangent w is left as it is.
        int offset = field.offset;
        int dataType = field.dataType;
        // The fallback only applies when the options provide one; the (0, 1, 0) default is never
        // written.
        boolean hasFallback = this.options.getFallbackNormal() != null;
        Vector3 fallback = new Vector3(0.0, 1.0, 0.0);
        if (hasFallback)
        {
            fallback.copyFrom(this.options.getFallbackNormal());
        }
        FVector3 fallbackF = new FVector3(fallback);
        // Float vectors use 4-byte components and the double vector types 8-byte ones; any other
        // type is left untouched.
        if (dataType != VertexFieldDataType.F_VECTOR3 && dataType != VertexFieldDataType.F_VECTOR4)
        {
            // double precision vectors
            if (dataType == VertexFieldDataType.VECTOR3 || dataType == VertexFieldDataType.VECTOR4)
            {
                for (int i = 0; i < count; i++)
                {
                    double x = ByteConverter.INSTANCE.readDouble(bytes, offset);
                    double y = ByteConverter.INSTANCE.readDouble(bytes, offset + 8);
                    double z = ByteConverter.INSTANCE.readDouble(bytes, offset + 16);
                    double lengthSquared = x * x + y * y + z * z;
                    // Vectors with squared length below 1e-05 count as zero: replaced by the
                    // fallback when there is one, otherwise kept as they are.
                    if (lengthSquared < 1e-05)
                    {
                        if (hasFallback)
                        {
                            ByteConverter.INSTANCE.writeDouble(bytes, offset, fallback.x);
                            ByteConverter.INSTANCE.writeDouble(bytes, offset + 8, fallback.y);
                            ByteConverter.INSTANCE.writeDouble(bytes, offset + 16, fallback.z);
                        }
                    }
                    else
                    {
                        double scale = 1.0 / Math.sqrt(lengthSquared);
                        ByteConverter.INSTANCE.writeDouble(bytes, offset, x * scale);
                        ByteConverter.INSTANCE.writeDouble(bytes, offset + 8, y * scale);
                        ByteConverter.INSTANCE.writeDouble(bytes, offset + 16, z * scale);
                    }
                    offset += stride;
                }
            }
            return;
        }
        for (int i = 0; i < count; i++)
        {
            float x = ByteConverter.INSTANCE.readFloat(bytes, offset);
            float y = ByteConverter.INSTANCE.readFloat(bytes, offset + 4);
            float z = ByteConverter.INSTANCE.readFloat(bytes, offset + 8);
            float lengthSquared = x * x + y * y + z * z;
            if (lengthSquared < 1e-05)
            {
                if (hasFallback)
                {
                    ByteConverter.INSTANCE.writeFloat(bytes, offset, fallbackF.x);
                    ByteConverter.INSTANCE.writeFloat(bytes, offset + 4, fallbackF.y);
                    ByteConverter.INSTANCE.writeFloat(bytes, offset + 8, fallbackF.z);
                }
            }
            else
            {
                // Scales by 1 / length: (3, 4, 0) has length 5 and becomes (0.6, 0.8, 0).
                float scale = 1.0F / (float) Math.sqrt(lengthSquared);
                ByteConverter.INSTANCE.writeFloat(bytes, offset, x * scale);
                ByteConverter.INSTANCE.writeFloat(bytes, offset + 4, y * scale);
                ByteConverter.INSTANCE.writeFloat(bytes, offset + 8, z * scale);
            }
            offset += stride;
        }
    }

    /**
     * Computes the per-component min and max of the float field over all vertices.
     */
    private static void computeBounds(byte[] bytes, int count, VertexField field, int stride, float[] min, float[] max)
    {
        // Seeds min and max from the first vertex, so count must be at least 1; then scans the
        // rest, reading one 4-byte float per component.
        int offset = field.offset;
        for (int i = 0; i < min.length; i++)
        {
            float value = ByteConverter.INSTANCE.readFloat(bytes, offset);
            max[i] = value;
            min[i] = value;
            offset += 4;
        }
        int vertexOffset = field.offset + stride;
        for (int v = 1; v < count; v++)
        {
            int componentOffset = vertexOffset;
            for (int i = 0; i < min.length; i++)
            {
                float value = ByteConverter.INSTANCE.readFloat(bytes, componentOffset);
                if (value < min[i])
                {
                    min[i] = value;
                }
                else if (value > max[i])
                {
                    max[i] = value;
                }
                componentOffset += 4;
            }
            vertexOffset += stride;
        }
    }

    /**
     * Writes the indices to the shared index buffer and creates an accessor for them.
     */
    private int writeIndices(int[] indices) throws IOException
    {
        // indices must not be empty, since the first element seeds min and max.
        Cancellation.checkCancelled(this.options.cancellationToken);
        long length = this.indexBuffer.getLength();
        int min = indices[0];
        int max = indices[0];
        for (int i = 1; i < indices.length; i++)
        {
            min = Math.min(min, indices[i]);
            max = Math.max(max, indices[i]);
        }
        Accessor accessor = new Accessor();
        int index = this.document.getAccessors().size();
        // The accessor starts where the shared index buffer currently ends.
        accessor.setByteOffset(Integer.valueOf((int) length));
        accessor.setType("SCALAR");
        // Indices above 65535 need 32-bit storage; a max of 70000 makes 100 indices take 400 bytes
        // instead of 200.
        accessor.setComponentType(max > 65535 ? 5125 : 5123);
        accessor.setCount(indices.length);
        // Every index accessor points at the one shared view, created on first use.
        accessor.setBufferView(Integer.valueOf(getIndexBufferView()));
        accessor.getMin().add(Double.valueOf(min));
        accessor.getMax().add(Double.valueOf(max));
        this.document.getAccessors().add(accessor);
        if (max <= 65535)
        {
            short[] shorts = new short[indices.length];
            for (int i = 0; i < shorts.length; i++)
            {
                shorts[i] = (short) indices[i];
            }
            ByteConverter.INSTANCE.writeShorts(this.indexBuffer, shorts);
        }
        else
        {
            ByteConverter.INSTANCE.writeInts(this.indexBuffer, indices);
        }
        // Aligning after every write keeps the next accessor's offset a multiple of 4; 3 short
        // indices take 6 bytes and are padded to 8.
        GltfPlugin.alignTo(this.indexBuffer, 4);
        return index;
    }

    private int getIndexBufferView()
    {
        // The single index view wraps indexBuffer, whose length is only read at layout time, so
        // later writes are included.
        if (this.indexBufferView == -1)
        {
            this.indexBufferView = this.bufferViews.size();
            this.bufferViews.add(new BufferView(this.indexBuffer, Integer.valueOf(34963)));
        }
        return this.indexBufferView;
    }

    /**
     * Converts the node to glTF node, returns null for an empty node when skipEmpty is set.
     */
    private Gltf2Node convertNode(Node node, boolean skipEmpty) throws IOException, InterruptedException, DataFormatException
    {
        // Builds the glTF node for one scene node: camera, mesh and children first, then it either
        // drops the node as empty or fills in its transform.
        Cancellation.checkCancelled(this.options.cancellationToken);
        Gltf2Node gltfNode = new Gltf2Node();
        Camera camera = node.findEntity(ArrayFactory.cameraFactory);
        if (camera != null)
        {
            Integer[] cameraHolder = new Integer[1];
            int cameraIndex;
            // Cameras are shared across nodes through cameraIndices, and a cached null index is
            // read as 0.
            if (FileExtensions.tryGetValue(this.cameraIndices, camera, cameraHolder))
            {
                cameraIndex = cameraHolder[0] == null ? 0 : cameraHolder[0].intValue();
            }
            else
            {
                int size = this.document.getCameras().size();
                GltfCamera gltfCamera = new GltfCamera();
                exportCommonProperties(gltfCamera, camera);
                if (camera.projectionType == ProjectionType.ORTHOGRAPHIC)
                {
                    gltfCamera.setType("orthographic");
                    gltfCamera.setOrthographic(new GltfCamera.OrthographicCamera());
                    GltfCamera.OrthographicCamera orthographic = gltfCamera.getOrthographic();
                    // Magnification x and y become xmag and ymag; near and far planes are copied
                    // as they are.
                    orthographic.setXmag(camera.getMagnification().x);
                    orthographic.setYmag(camera.getMagnification().y);
                    orthographic.setZfar(camera.getFarPlane());
                    orthographic.setZnear(camera.getNearPlane());
                }
                else
                {
                    gltfCamera.setType("perspective");
                    gltfCamera.setPerspective(new GltfCamera.PerspectiveCamera());
                    GltfCamera.PerspectiveCamera perspective = gltfCamera.getPerspective();
                    // A non-positive aspect ratio is written as 1.0.
                    if (camera.getAspectRatio() <= 0.0)
                    {
                        perspective.setAspectRatio(1.0);
                    }
                    else
                    {
                        perspective.setAspectRatio(camera.getAspectRatio());
                    }
                    // The field of view goes through MathUtils.toRadian, so 60 becomes about
                    // 1.047.
                    perspective.setYfov(MathUtils.toRadian(camera.getFieldOfView()));
                    perspective.setZfar(camera.getFarPlane());
                    perspective.setZnear(camera.getNearPlane());
                }
                this.document.getCameras().add(gltfCamera);
                this.cameraIndices.put(camera, size);
                cameraIndex = size;
            }
            gltfNode.setCamera(Integer.valueOf(cameraIndex));
        }
        int meshEntityIndex = -1;
        int meshEntityCount = 0;
        // Counts the entities that can become geometry and remembers the position of the last one.
        for (int i = 0; i < node.getEntities().size(); i++)
        {
            Entity entity = node.getEntities().get(i);
            if (entity instanceof IMeshConvertible || entity instanceof PointCloud || entity instanceof Curve
                    || entity instanceof TriMesh)
            {
                meshEntityCount++;
                meshEntityIndex = i;
            }
        }
        Integer meshIndex;
        if (meshEntityCount == 0)
        {
            meshIndex = null;
        }
        else if (meshEntityCount == 1)
        {
            Entity entity = node.getEntities().get(meshEntityIndex);
            MeshEntry entry = getOrCreateMeshEntry(entity, node, true);
            if (entry == null)
            {
                meshIndex = null;
            }
            else
            {
                if (entry.index == -1)
                {
                    entry.index = addMesh(entry.mesh);
                }
                meshIndex = entry.index == -1 ? null : Integer.valueOf(entry.index);
            }
        }
        else
        {
            // merge the primitives of all entities into one mesh
            node.getMaterials().size();
            // Several geometry entities: their primitives are merged into one new mesh, built
            // again for each such node. Extensions from the first entity win per key, and the name
            // is that of the last entity converted.
            Gltf2Mesh combined = new Gltf2Mesh();
            for (int i = 0; i < node.getEntities().size(); i++)
            {
                Entity entity = node.getEntities().get(i);
                if (entity instanceof IMeshConvertible || entity instanceof PointCloud || entity instanceof Curve
                        || entity instanceof TriMesh)
                {
                    MeshEntry entry = getOrCreateMeshEntry(entity, node, false);
                    if (entry != null)
                    {
                        combined.getPrimitives().addAll(entry.mesh.getPrimitives());
                        exportCommonProperties(combined, entity);
                    }
                }
            }
            int size = this.document.getMeshes().size();
            this.document.getMeshes().add(combined);
            meshIndex = size;
        }
        gltfNode.setMesh(meshIndex);
        // Children are converted and added to the document before this node, so their indices are
        // lower than their parent's; empty children are left out.
        for (Node child : node.getChildNodes())
        {
            int childIndex = getNodeIndex(child, true);
            if (childIndex != -1)
            {
                gltfNode.getChildren().add(Integer.valueOf(childIndex));
            }
        }
        // With skipEmpty, a node with no children, camera or mesh is dropped before its properties
        // and transform are exported.
        if (skipEmpty && gltfNode.getChildren().isEmpty() && gltfNode.getCamera() == null && gltfNode.getMesh() == null)
        {
            return null;
        }
        exportCommonProperties(gltfNode, node);
        // Matrix form comes from the options but is switched off when any of Translation, Scaling,
        // Rotation or EulerAngles is animated, since animation channels target translation,
        // rotation and scale values.
        gltfNode.hasMatrix = this.options.isMatrixTransform();
        // animated transforms must be written as translation/rotation/scale
        if (node.getTransform().hasBindings())
        {
            for (Property property : node.getTransform().getProperties())
            {
                String name = property.name;
                if (("Translation".equals(name) || "Scaling".equals(name) || "Rotation".equals(name)
                        || "EulerAngles".equals(name)) && property.bindPoints != null && !property.bindPoints.isEmpty())
                {
                    gltfNode.hasMatrix = false;
                    break;
                }
            }
        }
        if (gltfNode.hasMatrix)
        {
            Transform transform = node.getTransform();
            Matrix4 transformMatrix = transform.getTransformMatrix();
            // For nodes with entities, the geometric matrix is folded into the node matrix.
            if (!node.getEntities().isEmpty())
            {
                transformMatrix.copyFrom(Matrix4.mul(transformMatrix, transform.getGeometricMatrix()));
            }
            // An identity matrix is omitted from the output.
            if (!transformMatrix.isIdentity())
            {
                gltfNode.setMatrix(transformMatrix);
            }
            else
            {
                gltfNode.setMatrix(null);
            }
            gltfNode.setRotation(null);
            gltfNode.setScale(null);
            gltfNode.setTranslation(null);
        }
        else
        {
            gltfNode.setMatrix(null);
            // TRS form: rotation from evaluateRotation, with scaling and translation as stored.
            Quaternion rotation = node.getTransform().evaluateRotation();
            Vector3 scaling = node.getTransform().getScaling();
            Vector3 translation = node.getTransform().getTranslation();
            gltfNode.setRotation(Tuple4.quad(Double.valueOf(rotation.x), Double.valueOf(rotation.y), Double.valueOf(rotation.z),
                    Double.valueOf(rotation.w)));
            gltfNode.setScale(Tuple3.triple(Double.valueOf(scaling.x), Double.valueOf(scaling.y), Double.valueOf(scaling.z)));
            gltfNode.setTranslation(Tuple3.triple(Double.valueOf(translation.x), Double.valueOf(translation.y),
                    Double.valueOf(translation.z)));
        }
        return gltfNode;
    }

    /**
     * Appends the mesh and returns its index.
     */
    private int addMesh(Gltf2Mesh mesh)
    {
        this.document.getMeshes().add(mesh);
        return this.document.getMeshes().size() - 1;
    }

    /**
     * Gets the mesh of the entity for the materials of the node, meshes of shared entities are reused when the
     * materials match.
     */
    private MeshEntry getOrCreateMeshEntry(Entity entity, Node node, boolean register) throws IOException, InterruptedException, DataFormatException
    {
        // For an entity already converted, an entry with the same material list is reused;
        // otherwise the first entry's mesh is cloned with this node's materials, sharing its
        // accessors.
        ArrayList[] holder = new ArrayList[1];
        if (FileExtensions.tryGetValue(this.meshEntries, entity, holder))
        {
            ArrayList<MeshEntry> entries = holder[0];
            for (MeshEntry entry : entries)
            {
                if (entry.matchesMaterials(node))
                {
                    return entry;
                }
            }
            Gltf2Mesh copy = cloneMesh(entries.get(0).mesh, node);
            // register decides whether the clone is added to the document now, with index equal to
            // the current mesh count, or kept at -1 for merging.
            MeshEntry entry = new MeshEntry(node.getMaterials(), register ? this.document.getMeshes().size() : -1, copy);
            entries.add(entry);
            if (register)
            {
                addMesh(copy);
            }
            return entry;
        }
        // A failed conversion is not cached, so the entity is converted again for each node that
        // uses it.
        Gltf2Mesh mesh = convertEntity(entity, node);
        if (mesh == null)
        {
            return null;
        }
        ArrayList<MeshEntry> entries = new ArrayList<>();
        this.meshEntries.put(entity, entries);
        exportCommonProperties(mesh, entity);
        MeshEntry entry = new MeshEntry(node.getMaterials(), register ? this.document.getMeshes().size() : -1, mesh);
        entries.add(entry);
        if (register)
        {
            addMesh(mesh);
        }
        return entry;
    }

    /**
     * Copies the extras, the glTF extensions and the name of the source object to the glTF property.
     */
    private void exportCommonProperties(ExtensibleProperty target, A3DObject source)
    {
        // With saveExtras, the source object is kept on the target for the serializer.
        if (this.options.getSaveExtras())
        {
            target.target = source;
        }
        // Extensions stored under gltf:extensions are copied only for keys the target does not
        // have yet, so the first source to set a key wins.
        Object extensions = source.getProperty("gltf:extensions");
        if (extensions instanceof HashMap)
        {
            HashMap map = (HashMap) extensions;
            if (target.extensions == null)
            {
                target.extensions = new HashMap<>();
            }
            for (Object item : map.entrySet())
            {
                Map.Entry entry = (Map.Entry) item;
                if (!target.extensions.containsKey(entry.getKey()))
                {
                    target.extensions.put((String) entry.getKey(), entry.getValue());
                }
            }
        }
        // The name is overwritten on every call, so when several sources feed one target the last
        // one wins.
        target.setName(source.getName());
    }

    private int getNodeIndex(Node node, boolean skipEmpty) throws IOException, InterruptedException, DataFormatException
    {
        Integer[] tempArray = new Integer[1];
        // Cached nodes return their index, and a cached null is read as 0. Skipped nodes are not
        // cached, so asking again with skipEmpty false converts and adds them.
        if (FileExtensions.tryGetValue(this.nodeIndices, node, tempArray))
        {
            return tempArray[0] == null ? 0 : tempArray[0].intValue();
        }
        Gltf2Node gltfNode = convertNode(node, skipEmpty);
        // -1 marks a skipped empty node, which callers leave out.
        if (gltfNode == null)
        {
            return -1;
        }
        // The node is stored only after convertNode returns, so its children, converted inside
        // that call, come earlier in the list.
        int index = this.document.getNodes().size();
        this.document.getNodes().add(gltfNode);
        this.nodeIndices.put(node, index);
        return index;
    }

    private static byte[] serializeDocument(Gltf2Document document, GltfSaveOptions options) throws IOException
    {
        // Sets UTF-8 on the options object itself, and it stays set after this call.
        options.setEncoding(Charset.forName("utf-8"));
        try (MemoryStream stream = new MemoryStream())
        {
            // The writer is closed before toArray reads the stream.
            try (JsonWriter writer = new JsonWriter(stream, options.getPrettyPrint()))
            {
                document.writeTo(writer);
            }
            return stream.toArray();
        }
    }
}
