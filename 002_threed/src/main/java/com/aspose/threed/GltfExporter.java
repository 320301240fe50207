/*
 * Converts a Scene into a glTF 1.0 document, written either as JSON text or as a binary container
 * using the KHR_binary_glTF extension. writeScene drives the export. It splits each mesh into
 * index and vertex byte streams described by accessors, then builds nodes, cameras, materials,
 * textures, shaders and lights, and finally lays out the collected BufferView list as buffer views
 * and one buffer. The two streams and the view list are shared state: the mesh, texture and shader
 * steps append to them, so writeBufferViews, writeBuffer and writeBufferData must run after all of
 * those steps. The streams and the view list are created in the constructor and are only ever
 * appended to.
 */
package com.aspose.threed;
import com.aspose.threed.utils.BitUtils;
import com.aspose.threed.utils.MemoryStream;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

final class GltfExporter extends TextureExporter
{

    /**
     * One chunk of the output buffer. It holds the name that becomes the buffer-view id, the GL
     * target stored on that view (0 for shader and image data), and the bytes. Views are laid out
     * in list order, and each is followed by padding.
     */
    static final class BufferView
    {
        public String name;
        public int target;
        /**
         * Record data inside the buffer view stream
         */
        public MemoryStream data;

        public BufferView(String name, MemoryStream data, int target)
        {
            this.name = name;
            this.target = target;
            this.data = data;
        }
    }

    private GltfDocument gltfDocument;
    private GltfSaveOptions saveOptions;
    /**
     * Maps each exported Texture to its texture id, so a texture used by several materials is
     * written once and its id is reused.
     */
    private HashMap<Texture, String> textureNames2;
    /**
     * Encoding used for the shader source text. The JSON itself is always written as UTF-8 by
     * serialize.
     */
    private Charset charset;
    private SceneIndex sceneConverter;
    /**
     * Views in output order: the index view and the vertex view added by the constructor come
     * first, then the shader and image views appended while materials are written.
     * writeBufferViews, writeBuffer and writeBufferData each walk this list in the same order, so
     * the offsets they compute agree with the bytes they write.
     */
    private ArrayList<BufferView> bufferViews;
    private String indexBufferViewKey = "indexBufferView";
    private String vertexBufferViewKey = "vertexBufferView";
    /**
     * Id of the single buffer that every view references. writeScene switches it to "binary_glTF"
     * for binary output before any view or buffer reads it.
     */
    private String bufferKey = "buffer";
    /**
     * Holds the unsigned-short indices of every primitive back to back. Each index accessor
     * records where its block starts in this stream.
     */
    private MemoryStream indexStream;
    /**
     * Holds the vertex attributes of every primitive as packed per-attribute blocks. Each block
     * starts at the offset returned by alignTo(vertexStream, 4).
     */
    private MemoryStream vertexStream;

    /**
     * Creates the shared streams and registers the index view, then the vertex view. Because of
     * this order, the index data starts at buffer offset 0 and the vertex data follows it.
     */
    public GltfExporter()
    {
        try
        {
            indexStream = new MemoryStream();
            vertexStream = new MemoryStream();
            bufferViews = new ArrayList<BufferView>();
            textureNames2 = new HashMap<Texture, String>();
        }
        catch (java.lang.Exception e)
        {
            throw new RuntimeException(e);
        }
        // 34963 = GL_ELEMENT_ARRAY_BUFFER, 34962 = GL_ARRAY_BUFFER
        bufferViews.add(new BufferView(indexBufferViewKey, indexStream, 34963));
        bufferViews.add(new BufferView(vertexBufferViewKey, vertexStream, 34962));
    }

    /**
     * Exports in a fixed order: meshes, nodes, cameras, scene roots, materials, lights, then
     * buffer views and the buffer. Materials must come before writeBufferViews and writeBuffer
     * because writing textures and shaders appends views; a view added later would be missing from
     * the view table and from the buffer length. Text output writes the JSON alone. Binary output
     * writes a header, then the JSON padded to a multiple of 4, then the buffer data.
     */
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException, ParseException
    {
        RuntimeChecks.verify();
        RuntimeChecks.prepare();
        // Options of any other type are wrapped in a new GltfSaveOptions that copies their values,
        // so the glTF-specific getters used below always have an object to read.
        saveOptions = options instanceof GltfSaveOptions ? (GltfSaveOptions) options : null;
        if (saveOptions == null)
        {
            saveOptions = new GltfSaveOptions(options.fileFormat);
            saveOptions.copyFrom(options);
        }
        charset = saveOptions.resolveEncoding(StandardCharsets.UTF_8);
        if (saveOptions == null)
        {
            saveOptions = new GltfSaveOptions(options.fileFormat.getContentType());
            saveOptions.copyFrom(options);
            saveOptions.fileFormat = options.fileFormat;
        }
        // The content type of the file format selects binary output. The buffer id is switched
        // here, before anything refers to it, because KHR_binary_glTF expects the embedded buffer
        // under the id "binary_glTF".
        boolean useBinary = options.fileFormat.getContentType() == FileContentType.BINARY;
        if (useBinary)
            bufferKey = "binary_glTF";

        gltfDocument = new GltfDocument();
        assignExtras(gltfDocument, scene);
        gltfDocument.setAsset(new GltfAsset());
        assignExtras(gltfDocument.getAsset(), scene.getAssetInfo());
        gltfDocument.getAsset().setVersion("1.0.1");
        gltfDocument.getAsset().setGenerator("Aspose.3D");
        // SceneIndex supplies the named meshes, nodes, cameras, lights and materials used below.
        // Its key generators are called throughout so that an object is referred to by the same
        // name wherever it appears.
        sceneConverter = new SceneIndex(scene, true);
        // Each mesh entry maps a name to a pair of the Mesh and the Entity it came from. The
        // entity's parent node supplies the material list, and the entity itself supplies the
        // extras.
        for (Map.Entry entry : sceneConverter.meshEntries.entrySet())
        {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            Mesh mesh = (Mesh) ((Map.Entry) entry.getValue()).getKey();
            Node node = ((Entity) ((Map.Entry) entry.getValue()).getValue()).getParentNode();
            GltfMesh gmesh = new GltfMesh();
            // Splitting with COMPACT_DATA can yield several meshes. Each one becomes its own
            // primitive of the same glTF mesh, and all of them write into the two shared streams.
            Mesh[] convertedMeshes = PolygonModifier.splitMesh(mesh, SplitMeshPolicy.COMPACT_DATA);
            List<Material> materials = null;
            if (node != null)
                materials = node.getMaterials();
            for (Mesh mesh1 : convertedMeshes)
            {
                Cancellation.checkCancelled(saveOptions.cancellationToken);
                // Add material in primitive level
                GltfMesh.Primitive primitive = new GltfMesh.Primitive();
                VertexElementMaterial materialElement = (VertexElementMaterial) mesh1.getElement(VertexElementType.MATERIAL);
                // A primitive takes the material named by the first index of its material element,
                // provided that index falls inside the node's material list. Without a usable
                // material element, it falls back to the node's first material. For example,
                // indices starting with 2 on a node with 3 materials pick materials.get(2); with
                // only 2 materials the primitive gets no material and there is no fallback.
                if (materialElement != null && materialElement.indices.size() > 0 && materials != null)
                {
                    int i = materialElement.indices.values[0];
                    if (materials != null && i < materials.size())
                        primitive.setMaterial(sceneConverter.materials.keyGen.generateName((INamedObject) materials.get(i)));
                }
                else if (materials != null && materials.size() > 0)
                    primitive.setMaterial(sceneConverter.materials.keyGen.generateName((INamedObject) materials.get(0)));

                gmesh.getPrimitives().add(primitive);
                // The TriMesh supplies both the short index array and the interleaved vertex bytes
                // used below.
                TriMesh triMesh = TriMesh.fromMesh(mesh1, true);
                // Process Indices
                short[] indices = triMesh.getShortIndices();
                // The stream length before writing is this primitive's byte offset within the
                // index view. For example, a first primitive with indices 0,1,2 starts at 0 and
                // takes 6 bytes of shorts.
                long indexStartOffset = indexStream.getLength();
                ByteConverter.INSTANCE.writeShorts(indexStream, indices);
                GltfPlugin.alignTo(indexStream, 4);
                // For an empty index array, min and max stay 0. Otherwise both start at the first
                // index and the loop widens them; they become the one-element bounds of the scalar
                // accessor.
                short min = 0;
                short max = 0;
                if (indices.length > 0)
                {
                    min = indices[0];
                    max = indices[0];
                }
                for (int iidx = 1; iidx < indices.length; iidx++)
                {
                    min = (short) Math.min(min, indices[iidx]);
                    max = (short) Math.max(max, indices[iidx]);
                }
                GltfAccessor accessor = new GltfAccessor();
                // Ids are numbered from the current size of the accessor map plus one, so the
                // first accessor is "accessor_1" and the next "accessor_2". This only stays unique
                // because each id is put into the map right after it is made.
                String accessorId = "accessor_" + (gltfDocument.getAccessors().size() + 1);
                accessor.setByteOffset((int) indexStartOffset);
                accessor.getByteOffset();
                accessor.setType("SCALAR");
                accessor.setComponentType(5123); // GL_UNSIGNED_SHORT
                accessor.setByteStride(0);
                accessor.setCount(indices.length);
                // The index accessor points into the index view with stride 0 and holds one scalar
                // per index.
                accessor.setBufferView(indexBufferViewKey);
                accessor.getMin().add((double) min);
                accessor.getMax().add((double) max);
                gltfDocument.getAccessors().put(accessorId, accessor);
                primitive.setIndices(accessorId);

                // vertBuf is interleaved: each vertex takes vertStride bytes, and each field sits
                // at its own offset within that slice. The V flip is applied to these bytes before
                // any attribute is copied, so both the copied data and the bounds see the flipped
                // values.
                byte[] vertBuf = triMesh.verticesToArray();
                int vertStride = triMesh.getVertexDeclaration().getSize();
                if (saveOptions.getFlipTexCoordV())
                    GltfBitReader.flipUvV(vertBuf, triMesh.getVertexDeclaration());

                HashSet<String> usedAttributes = new HashSet<String>();
                // Each vertex field that gets a non-null name from getAttributeName becomes one
                // accessor, and usedAttributes is passed along to each of those calls. Fields with
                // a null name are left out of the primitive.
                for (VertexField field : triMesh.getVertexDeclaration())
                {
                    String attributeName = GltfBitReader.getAttributeName(usedAttributes, field);
                    if (attributeName == null)
                        continue;
                    accessor = new GltfAccessor();
                    accessor.setBufferView(vertexBufferViewKey);
                    // The position returned by alignTo becomes this attribute block's byte offset
                    // within the vertex view.
                    accessor.setByteOffset((int) GltfPlugin.alignTo(vertexStream, 4));
                    accessor.getByteOffset();
                    accessor.setCount(triMesh.getVerticesCount());
                    // The byte stride set here equals the size of one element: float 4, vec2 8,
                    // vec3 12, vec4 16, and four bytes 4. As a result the copied block has no
                    // gaps, and the copy and bounds loops below also use this value as the element
                    // size. Any other data type aborts the export.
                    switch (field.dataType)
                    {
                        case VertexFieldDataType.FLOAT:
                            accessor.setComponentType(5126);
                            accessor.setType("SCALAR");
                            accessor.setByteStride(4);
                            break;
                        case VertexFieldDataType.F_VECTOR2:
                            accessor.setComponentType(5126);
                            accessor.setType("VEC2");
                            accessor.setByteStride(8);
                            break;
                        case VertexFieldDataType.F_VECTOR3:
                            accessor.setComponentType(5126);
                            accessor.setType("VEC3");
                            accessor.setByteStride(12);
                            break;
                        case VertexFieldDataType.F_VECTOR4:
                            accessor.setComponentType(5126);
                            accessor.setType("VEC4");
                            accessor.setByteStride(16);
                            break;
                        case VertexFieldDataType.BYTE_VECTOR4:
                            accessor.setComponentType(5121);
                            accessor.setType("VEC4");
                            accessor.setByteStride(4);
                            break;
                        default:
                            throw new RuntimeException(String.format("Mesh %s contains unsupported data type %d", mesh, field.dataType));
                    }
                    // This id uses the same numbering as the index accessor, and the primitive
                    // maps the attribute name to it.
                    accessorId = "accessor_" + (gltfDocument.getAccessors().size() + 1);
                    primitive.getAttributes().put(attributeName, accessorId);
                    gltfDocument.getAccessors().put(accessorId, accessor);

                    // Copy the field data into the vertex stream
                    int sourceOffset = field.offset;
                    // Copies the field out of the interleaved buffer into a packed block. For each
                    // vertex it takes byteStride bytes starting at the field's offset, then steps
                    // that offset by vertStride. For example, with position (12 bytes) at 0,
                    // normal (12) at 12 and uv (8) at 24, vertStride is 32 and the normal block
                    // reads bytes 12–23, then 44–55, and so on.
                    for (int idx = 0; idx < accessor.getCount(); idx++)
                    {
                        int readStart = sourceOffset;
                        for (int channel = 0; channel < accessor.getByteStride(); channel++)
                        {
                            vertexStream.writeByte(vertBuf[readStart++]);
                        }
                        sourceOffset += vertStride;
                    }
                    // There is one bound per 4-byte component: a vec3 has 3, and the 4-byte
                    // BYTE_VECTOR4 has 1.
                    double[] max1 = new double[accessor.getByteStride() / 4];
                    double[] min1 = new double[max1.length];

                    // validate the input buffer
                    if (vertBuf.length > max1.length << 2)
                    {
                        // This branch is reached only when the interleaved buffer holds more bytes
                        // than one element; otherwise the zero-filled arrays are stored as the
                        // bounds. The first element seeds min and max, then every vertex is read
                        // as floats, component by component, starting at the field offset and
                        // stepping by vertStride.
                        sourceOffset = field.offset;
                        // Initialize these array with first value
                        for (int idx1 = 0; idx1 < max1.length; idx1++)
                        {
                            float value = ByteConverter.INSTANCE.readFloat(vertBuf, sourceOffset);
                            max1[idx1] = value;
                            min1[idx1] = value;
                            sourceOffset += 4;
                        }
                        sourceOffset = field.offset;
                        for (int idx = 0; idx < accessor.getCount(); idx++)
                        {
                            int readStart = sourceOffset;
                            for (int channel = 0; channel < max1.length; channel++)
                            {
                                float value = ByteConverter.INSTANCE.readFloat(vertBuf, readStart);
                                min1[channel] = Math.min(min1[channel], value);
                                max1[channel] = Math.max(max1[channel], value);
                                readStart += 4;
                            }
                            sourceOffset += vertStride;
                        }
                    }
                    accessor.getMax().addAll(ArrayConverter.toList(max1));
                    accessor.getMin().addAll(ArrayConverter.toList(min1));
                }
            }
            // The vertex stream is aligned once more after all primitives of a mesh. The mesh is
            // stored under its SceneIndex name, which is the name nodes use to refer to it.
            GltfPlugin.alignTo(vertexStream, 4);
            assignExtras(gmesh, (A3DObject) ((Map.Entry) entry.getValue()).getValue());
            gltfDocument.getMeshes().put((String) entry.getKey(), gmesh);
        }

        // Nodes are built by buildNode and stored under their SceneIndex names.
        for (Map.Entry entry : sceneConverter.nodes.entrySet())
        {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            GltfNode gnode = buildNode((Node) entry.getValue());
            assignExtras(gnode, (A3DObject) entry.getValue());
            gltfDocument.getNodes().put((String) entry.getKey(), gnode);
        }
        // Orthographic cameras export their x and y magnification. Every other projection type is
        // exported as perspective, using the aspect ratio and the field of view passed through
        // MathUtils.toRadian.
        for (Map.Entry entry : sceneConverter.cameras.entrySet())
        {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            Camera camera = (Camera) entry.getValue();
            GltfCamera metadata2 = new GltfCamera();
            if (camera.projectionType == ProjectionType.ORTHOGRAPHIC)
            {
                metadata2.setType("orthographic");
                GltfCamera.OrthographicCamera oc = new GltfCamera.OrthographicCamera();
                metadata2.setOrthographic(oc);
                oc.setXmag(camera.getMagnification().x);
                oc.setYmag(camera.getMagnification().y);
                oc.setZfar(camera.getFarPlane());
                oc.setZnear(camera.getNearPlane());
            }
            else
            {
                metadata2.setType("perspective");
                metadata2.setPerspective(new GltfCamera.PerspectiveCamera());
                GltfCamera.PerspectiveCamera pc = metadata2.getPerspective();
                pc.setAspectRatio(camera.getAspectRatio());
                pc.setYfov(MathUtils.toRadian(camera.getFieldOfView()));
                pc.setZfar(camera.getFarPlane());
                pc.setZnear(camera.getNearPlane());
            }
            assignExtras(metadata2, (A3DObject) entry.getValue());
            gltfDocument.getCameras().put((String) entry.getKey(), metadata2);
        }

        // Only the direct children of the root node are listed as the scene's nodes. Deeper nodes
        // are reached through each node's children list.
        NodeList nodeList = new NodeList();
        for (Node node : scene.rootNode.getChildNodes())
        {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            String nodeName = sceneConverter.nodes.keyGen.generateName(node);
            nodeList.getNodes().add(nodeName);
        }
        writeMaterials();
        // Lights are written only on the KHR_materials_common path, where they live inside that
        // extension.
        if (saveOptions.getUseCommonMaterials())
            writeCommonLights(scene);
        writeBufferViews();
        writeBuffer();
        // The single scene is registered under a fixed id and set as the default scene.
        gltfDocument.getScenes().put("defaultScene", nodeList);
        gltfDocument.setScene("defaultScene");
        GltfDocument doc = gltfDocument;
        // Extension names depend only on the output mode and the common-materials option.
        if (useBinary)
            doc.getExtensionsUsed().add("KHR_binary_glTF");
        if (saveOptions.getUseCommonMaterials())
            doc.getExtensionsUsed().add("KHR_materials_common");

        // serialize sets UTF-8 on the options before writing the JSON.
        byte[] docBytes = serialize(doc, saveOptions);

        if (!useBinary)
        {
            stream.write(docBytes, 0, docBytes.length);
            return;
        }
        // The binary output uses the 20-byte KHR_binary_glTF header, then the padded JSON, then
        // the buffer bytes.
        try (StreamDataOutput writer = new StreamDataOutput(stream))
        {
            // content length plus padding
            int bufferLength = 0;
            // The buffer size is summed with the same per-view padding rule used by
            // writeBufferViews, writeBuffer and writeBufferData: 4 - (length & 3) bytes. So a
            // 10-byte view adds 2 and a 12-byte view adds 4. All four must agree, or the total
            // length in the header will not match the bytes written.
            for (int idx = 0; idx < bufferViews.size(); idx++)
            {
                bufferLength += (int) bufferViews.get(idx).data.getLength();
                bufferLength += (4 - (3 & (int) bufferViews.get(idx).data.getLength()));
            }
            // The JSON is padded only when its length is not a multiple of 4. For example, 101
            // bytes get 3 bytes of SPACE_PADDING and 100 bytes get none.
            int jsonPaddingLength = 0;
            if ((docBytes.length & 3) != 0)
                jsonPaddingLength = 4 - (docBytes.length & 3);

            // 12 + 8 is the 20-byte header: the magic bytes followed by four 32-bit ints. In the
            // KHR_binary_glTF layout these are version 1, the total length, the padded JSON length
            // and content format 0 (JSON).
            int totalLength = 12 + 8 + docBytes.length + jsonPaddingLength + bufferLength;
            writer.write(GltfFormatDetector.GLTF_MAGIC);
            writer.writeInt(1);
            writer.writeInt(totalLength);
            writer.writeInt(docBytes.length + jsonPaddingLength);
            writer.writeInt(0);
            writer.write(docBytes);
            if (jsonPaddingLength > 0)
                writer.write(GltfPlugin.SPACE_PADDING, 0, jsonPaddingLength);
            // The writer is flushed before writeBufferData writes straight to the underlying
            // stream, so the header and JSON land ahead of the buffer bytes.
            writer.flush();
            // write the content
            writeBufferData(stream);
        }
    }

    /**
     * Extras are linked only when the options ask for them; in that case the source object is
     * stored as the property's target.
     */
    private void assignExtras(ExtensibleProperty property, A3DObject sourceObject)
    {
        if (saveOptions.getSaveExtras())
            property.target = sourceObject;
    }

    /**
     * Adds KHR_materials_common to the document and fills its light table. If the asset info has
     * an ambient colour, it adds an ambient light built from it with w dropped. It then adds one
     * entry per scene light, built by buildLight and keyed by its SceneIndex name.
     */
    private void writeCommonLights(Scene scene)
    {
        GltfDocument.CommonMaterials materials = new GltfDocument.CommonMaterials();
        gltfDocument.addExtension("KHR_materials_common", materials);
        if (scene.getAssetInfo().getAmbient() != null)
        {
            GltfLight ambientLight = new GltfLight();
            ambientLight.setAmbientLight(new GltfLight.AmbientLight());
            Vector4 ambient = scene.getAssetInfo().getAmbient();
            ambientLight.getAmbientLight().setColor(Tuple3.triple(ambient.x, ambient.y, ambient.z));
            ambientLight.setType("ambient");
            // The ambient light has no scene object, so its name comes from applying the light key
            // generator to the new GltfLight itself.
            String lightName = sceneConverter.lights.keyGen.generateName(ambientLight);
            materials.getLights().put(lightName, ambientLight);
        }
        for (Map.Entry entry : sceneConverter.lights.entrySet())
        {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            GltfLight l = buildLight((Light) entry.getValue());
            materials.getLights().put((String) entry.getKey(), l);
        }
    }

    /**
     * Writes one material per SceneIndex material under its key, skipping any null result from
     * writeMaterial. The cancellation check runs once, before the loop.
     */
    private void writeMaterials() throws IOException, ParseException
    {
        if (sceneConverter.materials.size() == 0)
            return;
        Cancellation.checkCancelled(saveOptions.cancellationToken);
        for (Map.Entry entry : sceneConverter.materials.entrySet())
        {
            MaterialsCommon mc = writeMaterial((Material) entry.getValue());
            if (mc == null)
                continue;
            assignExtras(mc, (A3DObject) entry.getValue());
            mc.setName((String) entry.getKey());
            gltfDocument.getMaterials().put((String) entry.getKey(), mc);
        }
    }

    /**
     * Chooses between the KHR_materials_common form and the technique-based form according to the
     * save options.
     */
    private MaterialsCommon writeMaterial(Material material) throws IOException, ParseException
    {
        TextureBase t = material.getTexture("DiffuseColor");
        if (saveOptions.getUseCommonMaterials())
        {
            return buildCommonMaterial(material);
        }
        return buildStandardMaterial(material);
    }

    /**
     * Turns the shared shader template into source for one technique. Bit 1 of the flag defines
     * DIFFUSE_MAP and bit 2 defines SPECULAR_MAP before preprocessing, and the result is encoded
     * with charset. Flag 3 defines both macros and flag 0 neither.
     */
    private byte[] buildShaderSource(int techniqueFlag, String src) throws IOException, ParseException
    {
        MacroPreprocessor.MacroTable table = new MacroPreprocessor.MacroTable();
        if ((techniqueFlag & 1) != 0)
            table.define("DIFFUSE_MAP", null, "");
        if ((techniqueFlag & 2) != 0)
            table.define("SPECULAR_MAP", null, "");
        String shaderCode = MacroPreprocessor.preprocess(table, src);
        return BitUtils.toBytes(charset.encode(shaderCode));
    }

    /**
     * Adds a program with a vertex and a fragment shader once per technique id, then builds a
     * fresh technique whose parameters and uniforms match the id's bits. Programs are keyed
     * "program_" + id, so materials with the same id share one program and one shader pair.
     */
    private GltfTechnique buildTechnique(int techniqueId) throws IOException, ParseException
    {
        String programKey = "program_" + techniqueId;

        if (!gltfDocument.getPrograms().containsKey(programKey))
        {
            GltfProgram program = new GltfProgram();
            program.getAttributes().add("a_normal");
            program.getAttributes().add("a_position");
            program.getAttributes().add("a_uv");
            program.setFragmentShader("fragmentShader_" + techniqueId);
            program.setVertexShader("vertexShader_" + techniqueId);
            String vsKey = program.getVertexShader();
            String fsKey = program.getFragmentShader();
            // Shader bytes are stored in one of three ways, chosen by output mode: as two new
            // buffer views (binary), as data URIs (embedded text), or as external .glsl files
            // written through the shader writer callbacks.
            if (!saveOptions.getUseCommonMaterials())
            {
                // build shader data for render
                byte[] vsSource = buildShaderSource(techniqueId, ResourceStore.getVertexShaderSource());
                byte[] fsSource = buildShaderSource(techniqueId, ResourceStore.getFragmentShaderSource());
                ImageSource fs = new ImageSource();
                fs.setType(35632); // GL_FRAGMENT_SHADER
                ImageSource vs = new ImageSource();
                vs.setType(35633); // GL_VERTEX_SHADER
                this.gltfDocument.getShaders().put(vsKey, vs);
                this.gltfDocument.getShaders().put(fsKey, fs);
                if (saveOptions.fileFormat.getContentType() == FileContentType.BINARY)
                {
                    // In binary mode the shader URI is just "data:,", and the real bytes are
                    // reached through the KHR_binary_glTF extension naming the buffer view. These
                    // views are appended after the index and vertex views; writeMaterials runs
                    // before writeBufferViews, so they are included in the layout.
                    fs.setUri("data:,");
                    vs.setUri(fs.getUri());
                    String bufferViewVS = "vertexShaderBufferView" + techniqueId;
                    String bufferViewFS = "fragmentShaderBufferView" + techniqueId;
                    bufferViews.add(new BufferView(bufferViewVS, new MemoryStream(vsSource), 0));
                    bufferViews.add(new BufferView(bufferViewFS, new MemoryStream(fsSource), 0));
                    ImageSource.BufferViewImageSource bivs = new ImageSource.BufferViewImageSource();
                    ImageSource.BufferViewImageSource bifs = new ImageSource.BufferViewImageSource();
                    bivs.setBufferView(bufferViewVS);
                    bifs.setBufferView(bufferViewFS);
                    vs.addExtension("KHR_binary_glTF", bivs);
                    fs.addExtension("KHR_binary_glTF", bifs);
                }
                else if (saveOptions.getEmbedAssets())
                {
                    vs.setUri(GltfBitReader.toDataUri("text/plain", vsSource, -1));
                    fs.setUri(GltfBitReader.toDataUri("text/plain", fsSource, -1));
                }
                else
                {
                    vs.setUri(writeExternalFile("vertex_shader_" + techniqueId + ".glsl", "VS.glsl", new VertexShaderWriter(this, vsSource)));
                    fs.setUri(writeExternalFile("fragment_shader_" + techniqueId + ".glsl", "FS.glsl", new FragmentShaderWriter(this, fsSource)));
                }
            }
            this.gltfDocument.getPrograms().put(programKey, program);
        }

        // parameter types are GL type enums (35664/35665/35666 = vec2/vec3/vec4,
        // 35675/35676 = mat3/mat4, 35678 = sampler2D, 5126 = float)
        GltfTechnique technique = new GltfTechnique();
        technique.getAttributes().put("a_normal", "normal");
        technique.getAttributes().put("a_position", "position");
        technique.getAttributes().put("a_uv", "uv");
        technique.addParameter("normal", 35665, "NORMAL");
        technique.addParameter("position", 35665, "POSITION");
        technique.addParameter("uv", 35664, "TEXCOORD_0");
        technique.addParameter("ambient", 35666);
        // Bit 1 makes diffuse a sampler parameter instead of a colour, and bit 2 does the same for
        // specular. This matches the macros defined in buildShaderSource for the same id.
        if ((techniqueId & 1) != 0)
            technique.addParameter("diffuse", 35678);
        else
            technique.addParameter("diffuse", 35666);
        technique.addParameter("emission", 35666);
        if ((techniqueId & 2) != 0)
            technique.addParameter("specular", 35678);
        else
            technique.addParameter("specular", 35666);
        technique.addParameter("shininess", 5126);
        int lightId = 0;
        // Each of the first two lights gets a colour parameter (white by default) and a MODELVIEW
        // transform bound to the light's parent node. When a third light is reached, lightId is 2
        // and the loop stops.
        for (Map.Entry entry : this.sceneConverter.lights.entrySet())
        {
            // We support two lights for now
            if (lightId > 1)
                break;
            // Technique Parameter
            String colorVariable = String.format("light%dColor", lightId);
            String transformMatrix = String.format("light%dTransform", lightId);
            technique.addParameter(colorVariable, 35665).setValue(new float[]{1.0f, 1.0f, 1.0f});
            GltfTechnique.TechniqueParameter effectParameter = technique.addParameter(transformMatrix, 35676, "MODELVIEW");
            effectParameter.setNode(this.sceneConverter.nodes.keyGen.generateName(((Light) entry.getValue()).getParentNode()));
            technique.getUniforms().put(String.format("u_light%dColor", lightId), colorVariable);
            technique.getUniforms().put(String.format("u_light%dTransform", lightId), transformMatrix);
            lightId++;
        }
        technique.addParameter("modelViewMatrix", 35676, "MODELVIEW");
        technique.addParameter("normalMatrix", 35675, "MODELVIEWINVERSETRANSPOSE");
        technique.addParameter("projectionMatrix", 35676, "PROJECTION");

        // Depth test and face culling are enabled, and each u_ uniform maps to the parameter of
        // the same name.
        technique.setProgram(programKey);
        technique.setStates(new GltfTechnique.TechniqueStates());
        technique.getStates().getEnable().add(2929); // GL_DEPTH_TEST
        technique.getStates().getEnable().add(2884); // GL_CULL_FACE
        technique.getUniforms().put("u_ambient", "ambient");
        technique.getUniforms().put("u_diffuse", "diffuse");
        technique.getUniforms().put("u_emission", "emission");
        technique.getUniforms().put("u_modelViewMatrix", "modelViewMatrix");
        technique.getUniforms().put("u_normalMatrix", "normalMatrix");
        technique.getUniforms().put("u_projectionMatrix", "projectionMatrix");
        technique.getUniforms().put("u_shininess", "shininess");
        technique.getUniforms().put("u_specular", "specular");

        return technique;
    }

    /**
     * Returns the technique id for a material, building and storing the technique the first time
     * that id is seen. A diffuse map alone gives "technique_1", a specular map alone
     * "technique_2", both "technique_3", and neither "technique_0".
     */
    private String getTechniqueName(Material material) throws IOException, ParseException
    {
        boolean hasDiffuseMap = material.getTexture("DiffuseColor") != null;
        boolean hasSpecularMap = material.getTexture("SpecularColor") != null;
        // bit 1: diffuse map, bit 2: specular map
        int psr = hasDiffuseMap ? 1 : 0;
        psr |= hasSpecularMap ? 2 : 0;
        String techniqueName = "technique_" + psr;
        if (!this.gltfDocument.getTechniques().containsKey(techniqueName))
        {
            GltfTechnique technique = buildTechnique(psr);
            this.gltfDocument.getTechniques().put(techniqueName, technique);
        }
        return techniqueName;
    }

    /**
     * Builds the technique-based values. Lambert data supplies ambient, emission, and either the
     * diffuse texture id or the diffuse colour. Phong data supplies specular as a texture id or a
     * colour, plus shininess. A material that is neither keeps only the technique.
     */
    private MaterialsCommon buildStandardMaterial(Material material) throws IOException, ParseException
    {
        MaterialsCommon mc = new MaterialsCommon();
        String techniqueName = getTechniqueName(material);
        mc.setTechnique(techniqueName);

        // Colours are written as four doubles with alpha fixed at 1; for example, (0.5, 0.2, 0.1)
        // becomes [0.5, 0.2, 0.1, 1].
        Callback<Object, Vector3> toDoubles = new Callback<Object, Vector3>()
        {
            @Override
            public Object invoke(Vector3 vector)
            {
                return new double[]{vector.x, vector.y, vector.z, 1};
            }
        };

        LambertMaterial lambert = material instanceof LambertMaterial ? (LambertMaterial) material : null;
        PhongMaterial phong = material instanceof PhongMaterial ? (PhongMaterial) material : null;
        if (lambert != null)
        {
            String diffuseTexture = writeTexture(material.getTexture("DiffuseColor"));
            mc.getValues().put("ambient", toDoubles.invoke(lambert.ambient));
            if (diffuseTexture != null && diffuseTexture.length() != 0)
            {
                mc.getValues().put("diffuse", diffuseTexture);
            }
            else
            {
                mc.getValues().put("diffuse", toDoubles.invoke(lambert.diffuse));
            }

            mc.getValues().put("emission", toDoubles.invoke(lambert.emissive));
        }
        if (phong != null)
        {
            String textureKey;
            if ((textureKey = writeTexture(material.getTexture("SpecularColor"))) != null && textureKey.length() != 0)
                mc.getValues().put("specular", textureKey);
            else
                mc.getValues().put("specular", toDoubles.invoke(phong.specular));
            mc.getValues().put("shininess", phong.getShininess());
        }
        return mc;
    }

    /**
     * Builds the KHR_materials_common values. Lambert data sets LAMBERT and the colours: a
     * transparency factor of 0.25 gives transparent = true and diffuse alpha 0.75, while 0 gives
     * opacity 1 and transparent = false. Phong data then overrides the technique with PHONG and
     * adds shininess and the specular colour or texture.
     */
    private MaterialsCommon buildCommonMaterial(Material material) throws IOException
    {
        MaterialsCommon mc = new MaterialsCommon();
        // The material has no technique; the extension carries the shading model instead.
        mc.setTechnique((String) null);
        MaterialsCommon.CommonMaterialValues cmv = new MaterialsCommon.CommonMaterialValues();
        mc.addExtension("KHR_materials_common", cmv);
        LambertMaterial lambert = material instanceof LambertMaterial ? (LambertMaterial) material : null;
        PhongMaterial phong = material instanceof PhongMaterial ? (PhongMaterial) material : null;
        if (lambert != null)
        {
            cmv.technique = "LAMBERT";
            // 1.0 - transparency = opacity
            cmv.transparent = lambert._transparencyFactor > 0.0;
            double opacity = 1.0 - lambert._transparencyFactor;
            cmv.ambient = new Vector4(lambert.ambient);
            cmv.diffuse = new Vector4(lambert.diffuse, opacity);
            cmv.diffuseTexture = writeTexture(material.getTexture("DiffuseColor"));
            cmv.emission = new Vector4(lambert.emissive);
        }
        if (phong != null)
        {
            cmv.technique = "PHONG";
            cmv.shininess = phong.getShininess();
            cmv.specular = new Vector4(phong.specular);
            cmv.specularTexture = writeTexture(material.getTexture("SpecularColor"));
        }

        return mc;
    }

    /**
     * Exports a texture once and returns its id. Later calls with the same Texture return the
     * cached id, and a null or non-Texture input returns null. Each export creates a sampler, an
     * image and a texture info, named from the current map sizes: sampler0, image0, texture0, then
     * sampler1, and so on.
     */
    private String writeTexture(TextureBase tex) throws IOException
    {
        Texture texture = tex instanceof Texture ? (Texture) tex : null;
        String[] cachedName = new String[1];
        if (texture == null)
            return null;
        if (PathUtils.tryGetValue(textureNames2, texture, cachedName))
            return cachedName[0];
        TextureSampler ts = new TextureSampler();
        ts.setMagFilter(GltfBitReader.toGlFilter(texture.getMagFilter(), TextureFilter.NONE));
        ts.setMinFilter(GltfBitReader.toGlFilter(texture.getMinFilter(), texture.getMipFilter()));
        ts.setWrapS(GltfBitReader.toGlWrapMode(texture.getWrapModeU()));
        ts.setWrapT(GltfBitReader.toGlWrapMode(texture.getWrapModeV()));
        String sid = "sampler" + gltfDocument.getSamplers().size();
        gltfDocument.getSamplers().put(sid, ts);

        Image image = new Image();
        // The URI starts as "data:,". Embedded text output replaces it with a full data URI. In
        // binary mode the bytes go to an image buffer view named with the image count, which is
        // the same number the image id gets below. When encodeTextureContent returns null, no
        // bytes are attached.
        image.setUri("data:,");
        byte[] bytes = GltfBitReader.encodeTextureContent(saveOptions, texture);
        if (bytes != null)
        {
            String mimeType = ImageTypeDetector.detectMimeType(bytes);
            if (saveOptions.fileFormat.getContentType() == FileContentType.BINARY)
            {
                image.binaryExtension = new Image.BinaryGltfExtension();
                image.addExtension("KHR_binary_glTF", image.binaryExtension);
                String bufferViewName = "image_buffer" + gltfDocument.getImages().size();
                bufferViews.add(new BufferView(bufferViewName, new MemoryStream(bytes), 0));
                image.binaryExtension.setBufferView(bufferViewName);
                image.binaryExtension.setMimeType(mimeType);
            }
            else if (saveOptions.getEmbedAssets())
            {
                String dataUri = GltfBitReader.toDataUri(mimeType, bytes, -1);
                image.setUri(dataUri);
            }
        }
        String imageId = "image" + gltfDocument.getImages().size();
        gltfDocument.getImages().put(imageId, image);

        TextureInfo info = new TextureInfo();
        String textureName = "texture" + gltfDocument.getTextures().size();
        info.setInternalFormat(6408); // GL_RGBA
        info.setFormat(6408); // GL_RGBA
        info.setSampler(sid);
        info.setTarget(3553); // GL_TEXTURE_2D
        info.setType(5121); // GL_UNSIGNED_BYTE
        info.setSource(imageId);
        assignExtras(info, tex);
        gltfDocument.getTextures().put(textureName, info);
        textureNames2.put(texture, textureName);
        return textureName;
    }

    /**
     * Maps a light to a directional, spot or point GltfLight; any type other than directional or
     * spot is exported as a point light. Spot lights also take the attenuation values and the
     * falloff passed through MathUtils.toRadian. The FallOffExponent property is copied only when
     * it exists and holds a Double.
     */
    private GltfLight buildLight(Light light)
    {
        GltfLight target = new GltfLight();
        assignExtras(target, light);
        Vector3 color = light.getColor();
        switch (light.getLightType())
        {
            case DIRECTIONAL:
                target.setType("directional");
                target.setDirectionalLight(new GltfLight.DirectionalLight());
                target.getDirectionalLight().setColor(Tuple3.triple(color.x, color.y, color.z));
                break;
            case SPOT:
                target.setType("spot");
                target.setSpotLight(new GltfLight.SpotLight());
                target.getSpotLight().setColor(Tuple3.triple(color.x, color.y, color.z));
                target.getSpotLight().setConstantAttenuation(light.getConstantAttenuation());
                target.getSpotLight().setLinearAttenuation(light.getLinearAttenuation());
                target.getSpotLight().setQuadraticAttenuation(light.getQuadraticAttenuation());
                target.getSpotLight().setFallOffAngle(MathUtils.toRadian(light.getFalloff()));
                Property p = light.findProperty("FallOffExponent");
                if (p != null && p.getValue() instanceof Double)
                    target.getSpotLight().setFallOffExponent((Double) p.getValue());
                break;
            default:
                target.setType("point");
                target.setPointLight(new GltfLight.PointLight());
                target.getPointLight().setColor(Tuple3.triple(color.x, color.y, color.z));
                target.getPointLight().setConstantAttenuation(light.getConstantAttenuation());
                target.getPointLight().setLinearAttenuation(light.getLinearAttenuation());
                target.getPointLight().setQuadraticAttenuation(light.getQuadraticAttenuation());
                break;
        }
        return target;
    }

    /**
     * Lays the views out back to back, in list order, under bufferKey. Each view starts where the
     * previous one ended plus 4 - (length & 3) padding bytes, so views of 10 and 8 bytes get
     * offsets 0 and 12.
     */
    private void writeBufferViews()
    {
        int offset = 0;
        for (BufferView bv : bufferViews)
        {
            GltfBufferView bv2 = new GltfBufferView();
            bv2.setBufferName(bufferKey);
            bv2.setByteLength((int) bv.data.getLength());
            bv2.setByteOffset(offset);
            bv2.getByteOffset();
            bv2.setTarget(bv.target);
            offset += bv2.getByteLength();
            // Add padding
            offset += (4 - (3 & bv2.getByteLength()));
            gltfDocument.getBufferViews().put(bv.name, bv2);
        }
    }

    /**
     * Registers the single buffer, whose byte length is the sum of every view plus the same
     * padding writeBufferViews uses. For binary output the bytes are left to writeScene. Embedded
     * text output turns them into a data URI. Otherwise they go to an external file named by the
     * BufferFile option, or "buffer.bin" when that option is empty.
     */
    private void writeBuffer() throws IOException
    {
        GltfBuffer buffer = new GltfBuffer();
        gltfDocument.getBuffers().put(bufferKey, buffer);
        buffer.setType("arraybuffer");

        for (int i = 0; i < bufferViews.size(); i++)
        {
            buffer.setByteLength(buffer.getByteLength() + (int) bufferViews.get(i).data.getLength());
            // adding padding to the size to assist alignment
            buffer.setByteLength(buffer.getByteLength() + (4 - (3 & (int) bufferViews.get(i).data.getLength())));
        }
        if (saveOptions.fileFormat.getContentType() == FileContentType.BINARY)
        {
            // when we are writing the binary gltf file, the binary buffer
            // will be appended into the same file, so we will just
            // set the uri to "data:," and append the buffer data later
            buffer.setUri("data:,");
            return;
        }
        if (saveOptions.getEmbedAssets())
        {
            // The stream is sized to the final buffer length up front. The URI is built from the
            // array returned by getBuffer, using only the first ms.getLength() bytes of it.
            try (MemoryStream ms = new MemoryStream(buffer.getByteLength()))
            {
                byte[] rawBuffer = ms.getBuffer();
                writeBufferData(ms);
                buffer.setUri(GltfBitReader.toDataUri("application/octet-stream", rawBuffer, (int) ms.getLength()));
            }
        }
        else
        {
            // generate the filename for buffer file
            String bufferFileName = "buffer.bin";
            if (saveOptions.getBufferFile() != null && saveOptions.getBufferFile().length() != 0)
                bufferFileName = saveOptions.getBufferFile();
            String extension = PathUtils.getExtension(bufferFileName);
            if (extension == null || extension.length() == 0)
                extension = ".bin";
            buffer.setUri(writeExternalFile(bufferFileName, extension, new Callback<Boolean, Stream>()
            {
                @Override
                public final Boolean invoke(Stream stream)
                {
                    try
                    {
                        writeBufferData(stream);
                        return Boolean.TRUE;
                    }
                    catch (IOException e)
                    {
                        throw new RuntimeException(e);
                    }
                }
            }));
        }
    }

    /**
     * Writes each view's bytes in list order, starting from the beginning of its array and
     * followed by 4 - (length & 3) bytes of ZERO_PADDING. The written size therefore equals the
     * byteLength computed by writeBuffer.
     */
    private void writeBufferData(Stream ms) throws IOException
    {
        for (int idx = 0; idx < bufferViews.size(); idx++)
        {
            Cancellation.checkCancelled(this.saveOptions.cancellationToken);
            MemoryStream vertexData = bufferViews.get(idx).data;
            // The seek only resets the position; the write below reads from getBuffer directly, up
            // to getLength bytes.
            vertexData.seek(0L, 0);
            ms.write(vertexData.getBuffer(), 0, (int) vertexData.getLength());

            // append padding after each buffer view
            int paddingLength;
            if ((paddingLength = 4 - (3 & (int) vertexData.getLength())) > 0)
                ms.write(GltfPlugin.ZERO_PADDING, 0, paddingLength);
        }
    }

    /**
     * Opens a side file through saveOptions.createStream and lets the callback fill it, then
     * closes the stream and ignores any close error. An empty name is replaced by the base name of
     * the saved file plus ext. When createStream returns null nothing is written, but the name is
     * still returned for use as the URI.
     */
    private String writeExternalFile(String filename, String ext, Callback<Boolean, Stream> callback) throws IOException
    {
        String filename2 = filename;
        if (filename2 == null || filename2.length() == 0)
        {
            if (saveOptions.getFileName() != null && saveOptions.getFileName().length() != 0)
            {
                filename2 = PathUtils.getBaseName(saveOptions.getFileName()) + ext;
            }
        }
        // The file system places the name beside the saved file.
        Stream os = this.saveOptions.createStream(filename2);
        if (os != null)
        {
            try
            {
                callback.invoke(os);
            }
            finally
            {
                try
                {
                    os.close();
                }
                catch (java.lang.Exception e)
                {
                }
            }
        }
        return filename2;
    }

    /**
     * Builds one node. isMatrixTransform chooses between a single matrix (omitted when it is the
     * identity) and separate rotation, scale and translation. The node then refers to its camera,
     * light and meshes, and lists its children's names. A node with several cameras keeps the last
     * one, and a light adds a KHR_materials_common extension.
     */
    private GltfNode buildNode(Node node)
    {
        Cancellation.checkCancelled(saveOptions.cancellationToken);
        GltfNode n = new GltfNode();
        n.matrixDeclared = saveOptions.isMatrixTransform();
        // do not write transform if it is identitical
        if (saveOptions.isMatrixTransform())
        {
            Matrix4 transform = node.getTransform().getTransformMatrix();
            if (!transform.isIdentity())
                n.setMatrix(transform);
            n.setRotation((Tuple4) null);
            n.setScale((Tuple3) null);
            n.setTranslation((Tuple3) null);
        }
        else
        {
            n.setMatrix((Matrix4) null);
            Quaternion rotation = node.getTransform().evaluateRotation();
            Vector3 scaling = node.getTransform().getScaling();
            Vector3 translation = node.getTransform().getTranslation();
            n.setRotation(Tuple4.quad(rotation.x, rotation.y, rotation.z, rotation.w));
            n.setScale(Tuple3.triple(scaling.x, scaling.y, scaling.z));
            n.setTranslation(Tuple3.triple(translation.x, translation.y, translation.z));
        }

        for (Entity entity : node.getEntities())
        {
            Cancellation.checkCancelled(saveOptions.cancellationToken);
            if (entity instanceof Camera)
            {
                n.setCamera(sceneConverter.cameras.keyGen.generateName(entity));
                continue;
            }
            if (entity instanceof Light)
            {
                n.materialsCommon = new GltfNode.KhrLightExtension();
                n.materialsCommon.setLight(sceneConverter.lights.keyGen.generateName(entity));
                n.addExtension("KHR_materials_common", n.materialsCommon);
                continue;
            }
            if (entity instanceof IMeshConvertible)
            {
                // Mesh names come from meshNameGen, which must return the same names used as keys
                // in the meshes map written earlier.
                String name = sceneConverter.meshNameGen.generateName(entity);
                n.getMeshes().add(name);
            }
        }

        // Children are referenced by their generated names, so these links hold only if the
        // generator returns each child's key in the nodes map.
        for (Node child : node.getChildNodes())
        {
            String name = sceneConverter.nodes.keyGen.generateName(child);
            n.getChildren().add(name);
        }
        return n;
    }

    /**
     * Serializes the document as JSON into memory, using the pretty-print option, after setting
     * the options' encoding to UTF-8. The JSON writer is closed before the bytes are taken, so all
     * output has reached the stream.
     */
    private static byte[] serialize(GltfDocument doc, GltfSaveOptions options) throws IOException
    {
        options.setEncoding(Charset.forName("utf-8"));
        try (MemoryStream ms = new MemoryStream())
        {
            try (JsonWriter writer = new JsonWriter(ms, options.getPrettyPrint()))
            {
                doc.writeTo(writer);
            }
            return ms.toArray();
        }
    }

}
