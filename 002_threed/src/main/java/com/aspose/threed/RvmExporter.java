/*
 * Exports a scene to RVM through a TextWriterBase, which supplies the actual encoding. writeScene
 * writes a HEAD block, then a MODL block whose nodes are written recursively as CNTB…CNTE groups,
 * then END:, and finally closes the writer. When attribute export is enabled and a file system is
 * set, it also writes a separate .att file through SceneWriter. Each entity becomes a PRIM block
 * chosen by its type: either fixed parameters for a known primitive, or a facet mesh of groups,
 * polygons, positions and normals.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;

final class RvmExporter extends TextureExporter
{
    private TextWriterBase writer;
    private Scene scene;
    private RvmSaveOptions options;
    /**
     * Two quarter turns (±π/2) given as the first Euler angle, one undoing the other; only
     * writePrimitiveHeader uses them, and only for primitives that request it.
     */
    private Matrix4 preRotation;
    private Matrix4 postRotation;
    /**
     * Scales only the group translations in writeNode, so 1.5 becomes 1500; primitive sizes and
     * matrices are written unscaled.
     */
    private double unitScale;

    public RvmExporter(TextWriterBase writer)
    {
        this.preRotation = new Matrix4();
        this.postRotation = new Matrix4();
        this.unitScale = 1000.0;
        this.preRotation = TransformMatrices.rotationEuler(-1.5707963267948966, 0.0, 0.0);
        this.postRotation = TransformMatrices.rotationEuler(1.5707963267948966, 0.0, 0.0);
        this.writer = writer;
    }

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException
    {
        this.scene = scene;
        // The options are resolved to RvmSaveOptions first, because the encoding, notes and
        // attribute settings below all come from them.
        this.options = IOConfig.resolve(RvmSaveOptions.rvmSaveOptionsFactory, options);
        Charset encoding = this.options.resolveEncoding(Charset.forName("utf-8"));
        writer.open(stream, encoding);
        writer.header("HEAD");
        // The second %s receives an empty string.
        writer.stringLine(String.format("Aspose.3D %s (%s)", "25.11.0", ""));
        writer.stringLine(this.options.getFileNote());
        writer.stringLine(this.options.getCreationTime());
        writer.stringLine(this.options.getAuthor());

        // Write all sub-nodes
        writeModel(scene);
        writer.header("END:");
        writer.close();

        if (this.options.getExportAttributes())
        {
            FileSystem fileSystem = this.options.getFileSystem();
            if (fileSystem != null)
            {
                // Generate and write the attribute file
                String attFileName = this.options.getAttributeListFile();
                // With no attribute file set, the name comes from the output file name, for
                // example model.rvm gives model.att. If that is empty, scene.fileName is used, and
                // if both are empty the name is unnamed.att.
                if (attFileName == null || attFileName.length() == 0)
                {
                    // Only the name: the file system writes it beside the file name of the options.
                    String stem = PathUtils.getFileName(this.options.getFileName());
                    if (stem == null || stem.length() == 0)
                    {
                        stem = scene.fileName;
                    }

                    attFileName = stem != null && stem.length() != 0 ? PathUtils.stripExtension(stem) + ".att" : "unnamed.att";
                }

                SceneWriter exporter = new SceneWriter(this.options, attFileName);
                // try-with-resources closes both the writer and the stream even if writeScene
                // throws.
                try (Stream attStream = this.options.getFileSystem().writeFile(attFileName, this.options);
                     AsciiWriter attWriter = new AsciiWriter(attStream))
                {
                    exporter.writeScene(attWriter, scene);
                }
            }
        }
    }

    private void writeModel(Scene scene) throws IOException
    {
        writer.header("MODL");
        writer.stringLine("");
        writer.stringLine("/SAMPLE");
        // Only the root's children are written; the root node itself gets no group.
        for (Node child : scene.rootNode.getChildNodes())
        {
            writeNode(child);
        }
    }

    private void writeNode(Node node) throws IOException
    {
        // Cancellation is checked once per group, so a long run of entities inside one group is
        // not interrupted.
        Cancellation.checkCancelled(this.options.cancellationToken);
        writer.header("CNTB");
        String nodeName = node.getName();
        writer.stringLine(nodeName);
        // Only the translation of the global transform goes into the group header, multiplied by
        // unitScale.
        Matrix4 matGlobal = node.evaluateGlobalTransform(true);
        Vector3 pos = TransformMatrices.getTranslation(matGlobal);
        writer.writeFloat((float) (pos.x * unitScale), false);
        writer.writeFloat((float) (pos.y * unitScale), false);
        writer.writeFloat((float) (pos.z * unitScale), false);
        writer.newLine();
        writer.writeInt(1);
        writer.newLine();

        // Write all entities
        for (int i = 0; i < node.getEntities().size(); i++)
        {
            writeEntity(node, node.getEntities().get(i));
        }

        // Write all child nodes
        for (int i = 0; i < node.getChildNodes().size(); i++)
        {
            Node childNode = node.getChildNodes().get(i);
            // A plain mesh child is written inline into this group, with its own global transform,
            // instead of opening a nested CNTB.
            if (isPlainMeshNode(childNode))
                writeEntity(childNode, childNode.getEntity());
            else
                writeNode(childNode);
        }

        writer.header("CNTE");
    }

    private static boolean isPlainMeshNode(Node node)
    {
        // A node is plain only when it has no children, exactly one entity, a null or empty name,
        // and that entity can convert to a mesh.
        if (!node.getChildNodes().isEmpty())
            return false;
        if (node.getEntities().size() != 1)
            return false;
        Entity entity = node.getEntities().get(0);
        String nodeName = node.getName();
        if (nodeName != null && nodeName.length() != 0)
            return false;
        return entity instanceof IMeshConvertible;
    }

    private void writeEntity(Node node, Entity entity) throws IOException
    {
        // The first matching type wins. Anything else that can convert to a mesh becomes a facet
        // mesh, a null mesh is skipped, and other entities write nothing.
        if (entity instanceof Cylinder)
            writeCylinder(node, (Cylinder) entity);
        else if (entity instanceof Pyramid)
            writePyramid(node, (Pyramid) entity);
        else if (entity instanceof Dish)
            writeDish(node, (Dish) entity);
        else if (entity instanceof Torus)
            writeTorus(node, (Torus) entity);
        else if (entity instanceof RectangularTorus)
            writeRectangularTorus(node, (RectangularTorus) entity);
        else if (entity instanceof Box)
            writeBox(node, (Box) entity);
        else if (entity instanceof Sphere)
            writeSphere(node, (Sphere) entity);
        else if (entity instanceof IMeshConvertible)
        {
            Mesh mesh = ((IMeshConvertible) entity).toMesh();
            if (mesh != null)
                writeMesh(node, mesh);
        }
    }

    private void writeSphere(Node node, Sphere sphere) throws IOException
    {
        // version header: fixed value 9
        writePrimitiveHeader(9, node, sphere, false);
        // data
        writer.writeFloat((float) sphere.getRadius(), true);
        writer.newLine();
    }

    private void writeTorus(Node node, Torus sphere) throws IOException
    {
        // version header: fixed value 4
        writePrimitiveHeader(4, node, sphere, false);
        // data
        writer.writeFloat((float) sphere.getRadius(), true);
        writer.writeFloat((float) sphere.getTube(), true);
        writer.writeFloat((float) sphere.getArc(), true);
        writer.newLine();
    }

    private void writeRectangularTorus(Node node, RectangularTorus sphere) throws IOException
    {
        // version header: fixed value 3
        writePrimitiveHeader(3, node, sphere, true);
        // data
        writer.writeFloat((float) sphere.getInnerRadius(), true);
        writer.writeFloat((float) sphere.getOuterRadius(), true);
        writer.writeFloat((float) sphere.getHeight(), true);
        writer.writeFloat((float) sphere.getArc(), true);
        writer.newLine();
    }

    private void writeDish(Node node, Dish sphere) throws IOException
    {
        // The version depends on the RVM:Template property: true gives 5, otherwise 6.
        int version = ValueHelpers.asBoolean(sphere.getProperty("RVM:Template")) ? 5 : 6;
        writePrimitiveHeader(version, node, sphere, true);
        // data
        writer.writeFloat((float) sphere.getRadius(), true);
        writer.writeFloat((float) sphere.getHeight(), true);
        writer.newLine();
    }

    private void writeBox(Node node, Box box) throws IOException
    {
        // version header: fixed value 2
        writePrimitiveHeader(2, node, box, false);
        // data
        writer.writeFloat((float) box.getWidth(), true);
        writer.writeFloat((float) box.getHeight(), true);
        writer.writeFloat((float) box.getLength(), true);
        writer.newLine();
    }

    private void writePyramid(Node node, Pyramid box) throws IOException
    {
        // version header: fixed value 1
        writePrimitiveHeader(1, node, box, true);
        // data
        Vector2 bottom = box.getBottomArea(), top = box.getTopArea();
        Vector3 offset = box.getBottomOffset();
        writer.writeFloat((float) bottom.x, true);
        writer.writeFloat((float) bottom.y, true);
        writer.writeFloat((float) top.x, true);
        writer.writeFloat((float) top.y, true);
        writer.newLine();
        // offset for bottom and height of pyramid
        writer.writeFloat((float) offset.x, true);
        // Only the x and z of the bottom offset are written; y is dropped.
        writer.writeFloat((float) offset.z, true);
        writer.writeFloat((float) box.getHeight(), true);
        writer.newLine();
    }

    /**
     * Every PRIM block has the same layout: the tag, the version, a 12-float matrix, then the
     * minimum and maximum corners of a bounding box.
     */
    private void writePrimitiveHeader(int version, Node node, Entity entity, boolean requirePreRotation) throws IOException
    {
        // Primitive
        writer.header("PRIM");
        writer.writeInt(version);
        writer.newLine();
        // Global transform
        Matrix4 mat = node.evaluateGlobalTransform(true);
        if (requirePreRotation)
            mat.copyFrom(Matrix4.mul(mat, this.preRotation));
        writer.writeMatrix(mat);

        // Write Bounding Box
        BoundingBox bbox = Struct.byVal(requirePreRotation ? entity.computeBoundingBox(this.postRotation) : entity.getBoundingBox());
        writer.writeVector3(bbox.getMinimum());
        writer.writeVector3(bbox.getMaximum());
    }

    private void writeCylinder(Node node, Cylinder entity) throws IOException
    {
        // Version 7 carries both radii, the bottom offset and the shears. Version 8 writes only
        // the top radius and height, which suffices because every tapered case goes to the first
        // branch.
        if (isTapered(entity))
        {
            // Inclined cylinder, version 7
            writePrimitiveHeader(7, node, entity, true);
            // Data
            writer.writeFloat((float) entity.getRadiusBottom(), true);
            writer.writeFloat((float) entity.getRadiusTop(), true);
            writer.writeFloat((float) entity.getHeight(), true);
            Vector3 bias = entity.getOffsetBottom();
            writer.writeFloat((float) bias.x, true);
            // Only the x and z of the bottom offset are written.
            writer.writeFloat((float) bias.z, true);
            writer.newLine();
            // Shear bottom and top
            Vector2 shearBottom = entity.getShearBottom();
            Vector2 shearTop = entity.getShearTop();
            writer.writeFloat((float) shearBottom.x, true);
            writer.writeFloat((float) shearBottom.y, true);
            writer.writeFloat((float) shearTop.x, true);
            writer.writeFloat((float) shearTop.y, true);
            writer.newLine();
        }
        else
        {
            // Normal cylinder, version 8
            writePrimitiveHeader(8, node, entity, true);
            // Data
            writer.writeFloat((float) entity.getRadiusTop(), true);
            writer.writeFloat((float) entity.getHeight(), true);
            writer.newLine();
        }
    }

    private static boolean isTapered(Cylinder entity)
    {
        // The cylinder is tapered if any single field differs from a plain cylinder. For example,
        // radii 1 and 1 with zero offset and zero shears give false, so version 8 is used.
        return entity.getRadiusBottom() != entity.getRadiusTop() ||
                !entity.getOffsetBottom().isZero() ||
                !entity.getShearBottom().isZero()
                || !entity.getShearTop().isZero();
    }

    private void writeMesh(Node node, Mesh mesh) throws IOException
    {
        writePrimitiveHeader(11, node, mesh, false);
        // Normals
        VertexElementNormal normal = getNormalElement(mesh);
        // Try polygon group mapping
        VertexElementPolygonGroup group = (VertexElementPolygonGroup) mesh.getElement(VertexElementType.POLYGON_GROUP);
        // Polygon groups are used only when they are non-empty, use INDEX references and map per
        // polygon. Otherwise group is null and each polygon forms its own group.
        if (group != null && (group.indices.size() == 0 || group.referenceMode != ReferenceMode.INDEX || group.mappingMode != MappingMode.POLYGON))
            group = null;
        int numberOfGroups = countGroups(group, mesh);
        writer.writeInt(numberOfGroups);
        writer.newLine();
        PointCollector vertices = mesh.controlPoints;
        // iPolygon runs across all groups. iVertex counts polygon vertices over the whole mesh and
        // indexes POLYGON_VERTEX normals.
        int iPolygon = 0, iVertex = 0;
        for (int i = 0; i < numberOfGroups; i++)
        {
            // The number of consecutive polygons, starting at iPolygon, that share one group id.
            int vertexCountInGroup = countGroupRun(group, iPolygon);
            writer.writeInt(vertexCountInGroup);
            writer.newLine();
            for (int k = 0; k < vertexCountInGroup; k++)
            {
                int[] polygon = mesh.polygons.getPolygon(iPolygon);
                writer.writeInt(polygon.length);
                writer.newLine();
                for (int polyIndex = 0; polyIndex < polygon.length; polyIndex++)
                {
                    int controlPointIndex = polygon[polyIndex];
                    Vector4 vec = vertices.getVector(controlPointIndex);
                    // iVertex is passed before it is incremented, so the first vertex of the mesh
                    // uses index 0.
                    FVector3 vertexNormal = resolveNormal(normal, controlPointIndex, iPolygon, iVertex++);
                    writer.writeVector4(vec);
                    writer.writeFVector3(vertexNormal);
                }

                iPolygon++;
            }
        }
    }

    private static int countGroups(VertexElementPolygonGroup group, Mesh mesh)
    {
        // Without usable groups, every polygon counts as its own group.
        if (group == null || group.indices.size() == 0)
            return mesh.polygons.size();

        // The code counts runs, not distinct ids. For example, [0,0,1,1,1,0] gives 3, because the
        // final 0 starts a new group.
        int current = group.indices.values[0], count = 1;
        for (int i = 1; i < group.indices.size(); i++)
        {
            if (group.indices.values[i] != current)
            {
                count++;
                current = group.indices.values[i];
            }
        }

        return count;
    }

    private static int countGroupRun(VertexElementPolygonGroup group, int start)
    {
        if (group == null)
            return 1;

        // start must be below the index count. For example, with [0,0,1,1,1,0] and start 2, the
        // result is 3.
        int count = 0, current = group.indices.values[start];
        for (int i = start; i < group.indices.size(); i++)
        {
            if (group.indices.values[i] == current)
                count++;
            else
                break;
        }
        return count;
    }

    private static FVector3 resolveNormal(VertexElementNormal normal, int controlPointIdx, int polygonIdx, int posInPolygon)
    {
        // The mapping mode picks the index. POLYGON_VERTEX uses the running vertex position across
        // the whole mesh, not the position inside the polygon.
        int normalIndex = 0;
        switch (normal.mappingMode)
        {
            case ALL_SAME:
                normalIndex = 0;
                break;
            case CONTROL_POINT:
                normalIndex = controlPointIdx;
                break;
            case POLYGON_VERTEX:
                normalIndex = posInPolygon;
                break;
            case POLYGON:
                normalIndex = polygonIdx;
                break;
            default:
                throw new RuntimeException("Invalid normal mapping mode");
        }

        // INDEX_TO_DIRECT looks the index up in the indices first; other reference modes use it
        // directly into the data.
        if (normal.referenceMode == ReferenceMode.INDEX_TO_DIRECT)
            normalIndex = normal.indices.values[normalIndex];
        return normal.data.getVector3(normalIndex);
    }

    private static VertexElementNormal getNormalElement(Mesh mesh)
    {
        VertexElementNormal normal = (VertexElementNormal) mesh.getElement(VertexElementType.NORMAL);
        if (normal != null)
        {
            switch (normal.mappingMode)
            {
                case ALL_SAME:
                case CONTROL_POINT:
                case POLYGON_VERTEX:
                case POLYGON:
                    break;
                default:
                    // Other mapping modes are not accepted
                    normal = null;
                    break;
            }
        }

        // Normals are generated from the mesh when the element is missing or uses a mapping mode
        // that resolveNormal cannot handle.
        return normal == null ? PolygonModifier.generateNormal(mesh) : normal;
    }
}
