/*
 * Serializes scenes to Draco and encodes glTF primitives with Draco compression. writeScene
 * resolves DracoSaveOptions, builds one vertex table from the scene and writes the serialized
 * bytes to the stream. GltfPrimitiveEncoder turns each mesh or point-cloud entity of a glTF save
 * into a primitive. encodeDraco compresses the geometry either in-process or through an external
 * encoder executable, and the bytes go into one buffer view. Accessors are then appended to the
 * writer's document for the indices and for each named attribute, with bounds taken from the
 * source geometry. The in-process path stores texture coordinates as 1 - v, and the bounds follow
 * that.
 */
package com.aspose.threed;
import com.aspose.threed.utils.FileStream;
import com.aspose.threed.utils.Stream;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

final class DracoExporter extends TextureExporter {
    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException, DataFormatException {
        DracoSaveOptions draco = IOConfig.resolve(DracoSaveOptions.dracoSaveOptionsFactory, options);
        double scale = 1;
        // With unit scaling on, coordinates are multiplied by the asset's unit scale factor;
        // otherwise the factor stays 1.
        if (draco.getApplyUnitScale())
        {
            scale = scene.getAssetInfo().getUnitScaleFactor();
        }

        VertexTable vt = FileFormat.DRACO.createEncoderFromScene(scene, draco.getPointCloud(), scale);
        // The whole file is serialized in memory before any byte reaches the stream.
        byte[] buffer = DracoFormat.serializeEncoder(vt, draco);

        stream.write(buffer, 0, buffer.length);
    }

    /**
     * Writes glTF primitives with the KHR_draco_mesh_compression extension for one save of
     * GltfSceneWriter; the Draco plugin hands it to the writer.
     */
    static final class GltfPrimitiveEncoder implements GltfPlugin.DracoEncoder {
        /**
         * Owner of the document and buffer for this save; every accessor index used below is a
         * position in its accessor list.
         */
        private final GltfSceneWriter writer;
        private final GltfSaveOptions options;
        private final Scene scene;
        /**
         * Draco settings shared by every primitive of this save; only cancellation and unit
         * scaling are copied from the glTF options, so quantization and compression level keep the
         * DracoSaveOptions defaults.
         */
        private DracoSaveOptions dracoOptions;
        /**
         * Set only when an external encoder path is given and exists; null selects the in-process
         * encoder.
         */
        private String dracoEncoderPath;

        GltfPrimitiveEncoder(GltfSceneWriter writer, GltfSaveOptions options, Scene scene) throws IOException {
            this.writer = writer;
            this.options = options;
            this.scene = scene;
            this.dracoOptions = new DracoSaveOptions();
            this.dracoOptions.cancellationToken = this.options.cancellationToken;
            this.dracoOptions.setApplyUnitScale(this.options.getApplyUnitScale());
            // An empty path counts as no path, while a non-empty path must exist now, so a missing
            // executable fails before any primitive is written.
            if (this.options.getExternalDracoEncoder() != null && this.options.getExternalDracoEncoder().length() != 0) {
                if (!Files.exists(Paths.get(this.options.getExternalDracoEncoder()))) {
                    throw new FileNotFoundException("Cannot find the external draco encoder");
                }
                this.dracoEncoderPath = this.options.getExternalDracoEncoder();
            }
        }

        private int writeBufferViewBytes(byte[] data) {
            return writer.writeBufferViewBytes(data);
        }

        /**
         * Encodes the geometry through the external draco encoder, using temporary obj and drc files.
         */
        private byte[] encodeWithExternalEncoder(Geometry geometry, VertexTable[] result, ArrayList<Object> attributeTypes) throws IOException, InterruptedException, DataFormatException
        {
            // The geometry is saved as a temporary OBJ file and run through the external encoder,
            // and the resulting .drc file is read back and decoded so its attributes can be
            // described.
            ObjSaveOptions objOptions = new ObjSaveOptions();
            objOptions.setPointCloud(geometry instanceof PointCloud);
            objOptions.setApplyUnitScale(this.options.getApplyUnitScale());
            String tempDir = System.getProperty("java.io.tmpdir");
            // A random UUID base name keeps concurrent saves from sharing temporary files in the
            // system temp directory.
            String basePath = FileExtensions.combinePath(tempDir, UUID.randomUUID().toString());
            String objPath = basePath + ".obj";
            String drcPath = basePath + ".drc";
            byte[] bytes;
            try
            {
            // The stream is closed by try-with-resources before the encoder starts, so the OBJ
            // file is complete on disk.
            try (FileStream stream = new FileStream(objPath, 0, 2))
            {
                Scene tempScene = new Scene(geometry);
                tempScene.save(stream, objOptions);
            }
            // Builds one argument line such as -i "<obj>" -o "<drc>" -qp <bits> ... -cl <level>,
            // with the quantization bits taken from dracoOptions.
            StringBuilder arguments = new StringBuilder();
            arguments.append("-i \"");
            arguments.append(objPath);
            arguments.append("\" -o \"");
            arguments.append(drcPath);
            arguments.append("\"");
            if (objOptions.getPointCloud())
            {
                arguments.append(" -point_cloud");
            }
            arguments.append(" -qp ");
            arguments.append(Integer.toString(this.dracoOptions.getPositionBits()));
            arguments.append(" -qt ");
            arguments.append(Integer.toString(this.dracoOptions.getTextureCoordinateBits()));
            arguments.append(" -qn ");
            arguments.append(Integer.toString(this.dracoOptions.getNormalBits()));
            arguments.append(" -qg ");
            arguments.append(Integer.toString(this.dracoOptions.getColorBits()));
            arguments.append(" -cl ");
            int level;
            // Maps the compression level to the encoder's numeric -cl scale; unknown levels fall
            // back to the same value as STANDARD.
            switch (this.dracoOptions.getCompressionLevel())
            {
                case OPTIMAL:
                    level = 10;
                    break;
                case STANDARD:
                    level = 7;
                    break;
                case NO_COMPRESSION:
                    level = 2;
                    break;
                case FAST:
                    level = 6;
                    break;
                default:
                    level = 7;
                    break;
            }
            arguments.append(Integer.toString(level));
            // toCommandLine splits the quoted line back into words, so temp paths that contain
            // spaces stay single arguments.
            ProcessBuilder processBuilder = new ProcessBuilder(toCommandLine(new String[]{this.dracoEncoderPath, arguments.toString()}));
            processBuilder.directory(new File(tempDir));
            Process process = processBuilder.start();
            if (process == null)
            {
                throw new IllegalStateException("Cannot start draco encoder process");
            }
            // Only the process exit is awaited and its exit code is not read; success is judged by
            // whether the .drc file appears.
            process.waitFor();
            if (!Files.exists(Paths.get(drcPath)))
            {
                throw new IllegalStateException("Cannot find result external draco file: " + drcPath);
            }
            bytes = Files.readAllBytes(Paths.get(drcPath));
            }
            finally
            {
                // Both temporary files are removed whether encoding succeeded or not;
                // deleteIfExists tolerates files that were never created.
                Files.deleteIfExists(Paths.get(drcPath));
                Files.deleteIfExists(Paths.get(objPath));
            }
            // The encoder's output is decoded again to learn its attribute layout and, for meshes,
            // the face indices that writeDracoIndices describes.
            result[0] = DracoMesh.decodeGeometry(new DataReader(bytes), false);
            if (result[0] == null)
            {
                throw new IllegalStateException("Failed to encode the draco model using external encoder");
            }
            // attributeTypes gets one entry per decoded attribute, in order, so entry i describes
            // attribute i in createDracoPrimitive; a null entry stands for the position.
            for (int i = 0; i < result[0].getAttributeCount(); i++)
            {
                PointAttribute attribute = result[0].getAttribute(i);
                switch (attribute.getAttributeType())
                {
                    case 0:
                        attributeTypes.add(null);
                        break;
                    case 1:
                        attributeTypes.add(VertexElementType.NORMAL);
                        break;
                    case 2:
                        attributeTypes.add(VertexElementType.VERTEX_COLOR);
                        break;
                    case 3:
                        attributeTypes.add(VertexElementType.UV);
                        break;
                    default:
                        // Keeps the indices aligned; getAttributeName gives no glTF name for it.
                        attributeTypes.add(Integer.valueOf(attribute.getAttributeType()));
                        break;
                }
            }
            return bytes;
        }

        /**
         * The program followed by the words of its argument line; double quotes group words with spaces.
         */
        private static List<String> toCommandLine(String[] parts)
        {
            List<String> words = new ArrayList<>();
            words.add(parts[0]);
            // Each match is either a quoted run (group 1, quotes dropped) or a run of non-space
            // characters (group 2); for example -i "a b.obj" -qp 11 gives the words -i, a b.obj,
            // -qp and 11.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(parts[1]);
            while (m.find())
                words.add(m.group(1) != null ? m.group(1) : m.group(2));
            return words;
        }

        /**
         * Fills result[0] with the encoded table and attributeTypes with the attribute kinds, then
         * returns the Draco bytes; a configured external encoder always takes precedence.
         */
        private byte[] encodeDraco(Geometry geometry, VertexTable[] result, ArrayList<Object> attributeTypes) throws IOException, InterruptedException, DataFormatException
        {
            if (this.dracoEncoderPath != null && this.dracoEncoderPath.length() != 0)
            {
                return encodeWithExternalEncoder(geometry, result, attributeTypes);
            }
            // In this path the unit scale factor is applied while building the encoder table.
            double scale = this.options.getApplyUnitScale() ? this.scene.getAssetInfo().getUnitScaleFactor() : 1.0;
            VertexTable pointCloud = FileFormat.DRACO.createEncoder(geometry, attributeTypes, scale);
            // glTF keeps texture coordinates as 1 - v, as the plain glTF writer stores them (flipUvV).
            for (int i = 0; i < pointCloud.getAttributeCount(); i++)
            {
                if (attributeTypes.get(i) != VertexElementType.UV)
                {
                    continue;
                }
                OutputBuffer data = pointCloud.getAttribute(i).getBuffer();
                // Each texture coordinate takes 8 bytes as two 4-byte floats, so starting at byte
                // 4 and stepping by 8 visits every v, for example bytes 4, 12 and 20 for the first
                // three UVs.
                for (int offset = 4; offset < data.getLength(); offset += 8)
                {
                    data.writeFloat(offset, 1 - EntityRecord.readFloat(data.getData(), offset));
                }
            }
            // Serialization runs after the flip, so the compressed data holds the flipped values.
            byte[] bytes = DracoFormat.serializeEncoder(pointCloud, this.dracoOptions);
            result[0] = pointCloud;
            return bytes;
        }

        /**
         * Writes the accessor for the face indices of the draco mesh.
         */
        private int writeDracoIndices(DracoMesh mesh)
        {
            // Honours cancellation before the index accessor of each primitive is added.
            Cancellation.checkCancelled(this.options.cancellationToken);
            Accessor accessor = new Accessor();
            // The new accessor's index is the list size taken before the accessor is added.
            int index = writer.document.getAccessors().size();
            accessor.setType("SCALAR");
            // 5125 is the glTF unsigned int component type; no buffer view is set here because the
            // indices travel inside the Draco data.
            accessor.setComponentType(5125);
            accessor.setCount(mesh.getIndexBuffer().getSize());
            // Min and max start from the first index, so the buffer is expected to hold at least
            // one entry; for example indices 0,1,2,2,3,0 give min 0 and max 3.
            int min = mesh.getIndexBuffer().elements[0];
            int max = mesh.getIndexBuffer().elements[0];
            for (int i = 1; i < mesh.getIndexBuffer().getSize(); i++)
            {
                int value = mesh.getIndexBuffer().elements[i];
                if (value > max)
                {
                    max = value;
                }
                if (value < min)
                {
                    min = value;
                }
            }
            accessor.getMin().add(Double.valueOf(min));
            accessor.getMax().add(Double.valueOf(max));
            writer.document.getAccessors().add(accessor);
            return index;
        }

        /**
         * Returns null for entities that are neither MeshPart nor Geometry; a MeshPart is
         * converted to a Mesh before encoding.
         */
        public Gltf2Mesh.Primitive createDracoPrimitive(Entity entity) throws IOException, InterruptedException, DataFormatException
        {
            VertexTable[] holder = new VertexTable[1];
            Geometry geometry = entity instanceof MeshPart ? ((MeshPart) entity).toMesh()
                    : entity instanceof Geometry ? (Geometry) entity : null;
            if (geometry == null)
            {
                return null;
            }
            Gltf2Mesh.Primitive primitive = new Gltf2Mesh.Primitive();
            // Mode 4 is the glTF triangle list.
            primitive.setMode(4);
            ArrayList<Object> attributeTypes = new ArrayList<>();
            byte[] bytes = encodeDraco(geometry, holder, attributeTypes);
            VertexTable encoded = holder[0];
            // Only a decoded mesh gets an indices accessor; point clouds have none.
            if (encoded instanceof DracoMesh)
            {
                primitive.setIndices(Integer.valueOf(writeDracoIndices((DracoMesh) encoded)));
            }
            HashMap<String, Object> extension = new HashMap<>();
            HashMap<String, Object> attributes = new HashMap<>();
            // The compressed bytes go into a single buffer view, and the extension refers to it by
            // index.
            int viewIndex = writeBufferViewBytes(bytes);
            primitive.addExtension("KHR_draco_mesh_compression", extension);
            extension.put("bufferView", viewIndex);
            extension.put("attributes", attributes);
            // The geometry type follows the source geometry, so only a Mesh is reported as a mesh.
            extension.put("geometryType", geometry instanceof Mesh ? "mesh" : "point_cloud");
            for (int i = 0; i < encoded.getAttributeCount(); i++)
            {
                // The name is chosen before attributes records this entry, so a second UV
                // attribute finds TEXCOORD_0 taken and becomes TEXCOORD_1; a null name, as for raw
                // Integer types, skips the attribute.
                String name = getAttributeName(attributes, attributeTypes.get(i));
                if (name != null)
                {
                    PointAttribute attribute = encoded.getAttribute(i);
                    Accessor accessor = new Accessor();
                    // Every attribute accessor takes the vertex count of the encoded table and the
                    // float component type 5126, and the component count picks its type.
                    accessor.setCount(encoded.getCount());
                    switch (attribute.getComponentCount())
                    {
                        case 1:
                            accessor.setComponentType(5126);
                            accessor.setType("SCALAR");
                            break;
                        case 2:
                            accessor.setComponentType(5126);
                            accessor.setType("VEC2");
                            break;
                        case 3:
                            accessor.setComponentType(5126);
                            accessor.setType("VEC3");
                            break;
                        case 4:
                            accessor.setComponentType(5126);
                            accessor.setType("VEC4");
                            break;
                        default:
                            // A component count outside 1 to 4 aborts the whole primitive.
                            throw new RuntimeException(String.format("Mesh %s contains unsupported data type %d", entity,
                                    Integer.valueOf(attribute.getDataType())));
                    }
                    int accessorIndex = writer.document.getAccessors().size();
                    writer.document.getAccessors().add(accessor);
                    // The extension maps the glTF name to the Draco attribute id, while the
                    // primitive maps the same name to the accessor index.
                    attributes.put(name, attribute.getChannelId());
                    // The accessor object is already in the document, so bounds added here land in
                    // the written accessor.
                    writeDracoBounds(accessor, geometry, attribute.getAttributeType());
                    primitive.getAttributes().put(name, accessorIndex);
                }
            }
            return primitive;
        }

        /**
         * Writes the min/max values of the draco attribute from the source geometry.
         */
        private void writeDracoBounds(Accessor accessor, Geometry geometry, int attributeType)
        {
            // Position bounds come from the source control points, not from the quantized Draco
            // values.
            if (attributeType == 0)
            {
                PointCollector controlPoints = geometry.controlPoints;
                // The unit scale factor is applied only when the in-process encoder is used, as in
                // encodeDraco.
                double scale = (this.dracoEncoderPath == null || this.dracoEncoderPath.length() == 0) && this.options.getApplyUnitScale() ? this.scene.getAssetInfo().getUnitScaleFactor() : 1.0;
                // Starting from the float extremes means an empty control point list leaves max at
                // -Float.MAX_VALUE and min at Float.MAX_VALUE.
                float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
                float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
                for (int i = 0; i < controlPoints.size(); i++)
                {
                    Vector3 vector = controlPoints.getVector3(i);
                    max[0] = Math.max(max[0], (float) vector.x);
                    max[1] = Math.max(max[1], (float) vector.y);
                    max[2] = Math.max(max[2], (float) vector.z);
                    min[0] = Math.min(min[0], (float) vector.x);
                    min[1] = Math.min(min[1], (float) vector.y);
                    min[2] = Math.min(min[2], (float) vector.z);
                }
                for (int i = 0; i < 3; i++)
                {
                    // Components are compared as floats and scaled afterwards; for example an x
                    // range of -1 to 2 with scale 0.01 gives min -0.01 and max 0.02.
                    accessor.getMax().add(Double.valueOf(max[i] * scale));
                    accessor.getMin().add(Double.valueOf(min[i] * scale));
                }
                return;
            }
            // Other attributes read the geometry's vertex element of the matching kind; attribute
            // types above 3 get no bounds.
            CurveData data;
            switch (attributeType)
            {
                case 1:
                    data = getVectorData(geometry, VertexElementType.NORMAL);
                    break;
                case 2:
                    data = getVectorData(geometry, VertexElementType.VERTEX_COLOR);
                    break;
                case 3:
                    data = getVectorData(geometry, VertexElementType.UV);
                    break;
                default:
                    data = null;
                    break;
            }
            // No bounds are written when the element is missing or is not stored as float vectors.
            if (data == null)
            {
                return;
            }
            float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
            float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
            for (int i = 0; i < data.size(); i++)
            {
                FVector3 vector = data.getVector3(i);
                max[0] = Math.max(max[0], vector.x);
                max[1] = Math.max(max[1], vector.y);
                max[2] = Math.max(max[2], vector.z);
                min[0] = Math.min(min[0], vector.x);
                min[1] = Math.min(min[1], vector.y);
                min[2] = Math.min(min[2], vector.z);
            }
            // The built-in encoder stores texture coordinates as 1 - v.
            if (attributeType == 3 && (this.dracoEncoderPath == null || this.dracoEncoderPath.length() == 0))
            {
                // Flipping v reverses the range, so the old max yields the new min: v from 0.2 to
                // 0.9 becomes 0.1 to 0.8.
                float v = max[1];
                max[1] = 1 - min[1];
                min[1] = 1 - v;
            }
            // UVs get two bound components and every other kind gets three.
            int components = 3;
            if (attributeType == 3)
            {
                components = 2;
            }
            for (int i = 0; i < components; i++)
            {
                accessor.getMax().add(Double.valueOf(max[i]));
                accessor.getMin().add(Double.valueOf(min[i]));
            }
        }

        /**
         * Returns null when the element is absent or is not stored as float vectors.
         */
        private static CurveData getVectorData(Geometry geometry, VertexElementType type)
        {
            VertexElement element = geometry.getElement(type);
            if (element instanceof VertexElementFVector)
            {
                return ((VertexElementFVector) element).data;
            }
            return null;
        }

        /**
         * Gets the glTF attribute name of the vertex element type, a null type stands for the position.
         */
        private static String getAttributeName(HashMap<String, Object> attributes, Object type)
        {
            if (type == null)
            {
                return "POSITION";
            }
            // Integer placeholders from the external encoder path have no glTF name, and the
            // caller skips them.
            if (!(type instanceof VertexElementType))
            {
                return null;
            }
            switch ((VertexElementType) type)
            {
                case NORMAL:
                    return "NORMAL";
                case TANGENT:
                    return "TANGENT";
                case BINORMAL:
                    return "BINORMAL";
                case SPECULAR:
                    return "SPECULAR";
                case VERTEX_COLOR:
                    return "COLOR_0";
                case UV:
                {
                    // Picks the lowest TEXCOORD_n not yet in attributes, which relies on the
                    // caller recording each name before asking for the next.
                    int i = 0;
                    while (true)
                    {
                        String name = "TEXCOORD_" + i;
                        if (!attributes.containsKey(name))
                        {
                            return name;
                        }
                        i++;
                    }
                }
                default:
                    return null;
            }
        }
    }
}
