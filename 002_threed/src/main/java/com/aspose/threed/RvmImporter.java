/*
 * Builds a scene from an RVM stream through a supplied RvmReader, so one importer serves any
 * reader that implements that interface. After the header, importInto loops over top-level
 * sections: color sections fill colorsByIndex, and node sections are read recursively by readNode,
 * which passes each primitive to readPrimitive and places it through addPrimitive or attachChild.
 * Materials are not set while reading. Each placed entity records its node and color index in
 * pendingMaterials, and applyMaterials resolves these after all sections and the optional
 * attribute file are read, so every color section in the loop is taken into account.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

final class RvmImporter implements Importer
{
    // Rotations used for Z up models
    private final static Matrix4 MATRIX_Z_UP = TransformMatrices.rotationEuler(Math.PI/2, 0, 0);
    private final static Matrix4 MATRIX_Z_UP_FLIP = TransformMatrices.rotationEuler(Math.PI/2, 0, Math.PI);

    private RvmReader reader;

    private Scene scene;

    private SceneBuilder builder;

    private RvmLoadOptions options;

    private int meshCount;
    private int pyramidCount;
    private int rectangularTorusCount;
    private int torusCount;
    private int boxCount;
    private int shearedCylinderCount;
    private int cylinderCount;
    private int dishCount;
    private int skippedCount;
    private int sphereCount;
    private int unknownCount;

    /**
     * Color sections decoded during import, keyed by color index; applyMaterials consults them
     * before the default color table.
     */
    private HashMap<Integer, LambertMaterial> materialsByIndex;
    private HashMap<Integer, Vector3> colorsByIndex;
    /**
     * Records which node received an entity and the color index to use for it; addPrimitive may
     * later move the entity and retarget node.
     */
    static final class PendingMaterial{
        public Node node;
        public int colorIndex;

        public PendingMaterial(Node node, int colorIndex) {
            this.node = node;
            this.colorIndex = colorIndex;
        }
    }

    private ArrayList<PendingMaterial> pendingMaterials;

    @Override
    public final void importInto(ImportContext context) throws IOException
    {
        scene = context.getScene();
        RuntimeChecks.verify();
        options = IOConfig.resolve(RvmLoadOptions.rvmLoadOptionsFactory, context.getOptions());
        builder = SceneBuilder.create(scene, options);
        Charset encoding = options.resolveEncoding(StandardCharsets.UTF_8);
        // The reader must be opened on the stream before readScene consumes the file header.
        reader.open(context.getStream(), encoding);
        reader.readScene(scene);
        scene.getAssetInfo().setUpVector(Axis.Z_AXIS);
        while (true) {
            // Cancellation is checked before each top-level section, so a long file can be stopped
            // between nodes.
            Cancellation.checkCancelled(context.getOptions().cancellationToken);
            int sectionName = reader.readInt();
            if (sectionName == RvmSections.COLOR_SECTION) {
                // skip consumes the section's two header values, which come before the color index
                // and the packed color.
                reader.skip();
                int colorIndex = reader.readIndex();
                int encodedColor = reader.readIndex();
                Vector3 decodeColor = new Vector3();
                // The top three bytes of the packed color become red, green and blue in 0..1, and
                // the lowest byte is ignored; e.g. 0xFF800000 gives (1.0, about 0.502, 0), and the
                // unsigned shift keeps the top byte positive without masking.
                decodeColor.x = ((encodedColor >>> 24) * 0.00392156862745098);
                decodeColor.y = (((encodedColor >>> 16) & 255) * 0.00392156862745098);
                decodeColor.z = (((encodedColor >>> 8) & 255) * 0.00392156862745098);
                this.colorsByIndex.put(colorIndex, decodeColor);
                continue;
            }
            // The tag is widened as an unsigned 32-bit value before the comparison with
            // NODE_BEGIN.
            if ((sectionName & 0xFFFFFFFFL) == RvmSections.NODE_BEGIN) {
                Vector3 start = Vector3.getZero();
                Node newNode = readNode();
                // Centering subtracts the middle of the node's bounding box from its translation;
                // e.g. bounds (0,0,0) to (10,4,2) shift it by (5,2,1).
                if (options.getCenterScene()) {
                    BoundingBox bounds = newNode.getBoundingBox();
                    Vector3 boundCenter = Vector3.mul(Vector3.add(bounds.getMaximum(), bounds.getMinimum()), 0.5);
                    newNode.getTransform().setTranslation(Vector3.sub(newNode.getTransform().getTranslation(), boundCenter));
                }
                builder.addChild(scene.getRootNode(), newNode);
            } else {
                // Any tag other than a color or node section ends the loop, including the 0 that
                // the text reader returns for a line shorter than four characters.
                break;
            }
        }

        if (options.getLookupAttributes())
        {
            // Attribute lookup needs a non-empty source file name and a file system to read
            // sibling files from.
            if (context.getOptions().getFileName() != null && context.getOptions().getFileName().length() != 0 && context.getOptions().getFileSystem() != null)
            {
                String baseName = PathUtils.removeExtension(context.getOptions().getFileName());
                FileSystem fs = context.getOptions().getFileSystem();
                String[] candidates = new String[]{baseName + ".att", baseName + ".attrib", baseName + ".txt"};
                Charset encoding2 = context.getOptions().resolveEncoding(StandardCharsets.UTF_8);
                // Candidates are tried in the order .att, .attrib, .txt; the first one that opens
                // and parses ends the loop, and any exception, including a missing file, moves on
                // to the next.
                for (String filename : candidates)
                {
                    try
                    {
                        try (Stream stream = fs.readFile(filename, context.getOptions()))
                        {
                            AttributeFileImporter att = new AttributeFileImporter(scene, stream, options.getAttributePrefix(), encoding2);
                            att.readAttributes();
                        }
                        break;
                    }
                    catch (Exception ignored)
                    {
                    }
                }
            }
        }

        // Runs last so that every pending entry, including ones retargeted while nodes were
        // rebuilt, sees the final node tree and all decoded colors.
        applyMaterials();
    }

    private void applyMaterials()
    {
        // With material generation off, pending entries are left unused and no node gets a
        // material.
        if (!options.getGenerateMaterials()) return;
        for (PendingMaterial pending : pendingMaterials)
        {
            // A node whose entities were moved into child nodes by attachChild no longer holds any
            // and gets no material.
            if (pending.node.getEntities().isEmpty())
            {
                continue;
            }
            int colorIndex = pending.colorIndex;
            LambertMaterial[] foundMaterial = new LambertMaterial[1];
            LambertMaterial material;
            if (!PathUtils.tryGetValue(materialsByIndex, Integer.valueOf(colorIndex), foundMaterial))
            {
                material = new LambertMaterial();
                Vector3 color = new Vector3();
                Vector3[] foundColor = new Vector3[1];
                // Color lookup order: a color section from the file, then the built-in
                // DEFAULT_COLORS table for indexes inside its range, otherwise black.
                if (PathUtils.tryGetValue(colorsByIndex, Integer.valueOf(colorIndex), foundColor))
                {
                    color = foundColor[0];
                }
                else if ((colorIndex >= 0) && (colorIndex < RvmSections.DEFAULT_COLORS.length))
                {
                    int packedColor = RvmSections.DEFAULT_COLORS[colorIndex];
                    // Each table value packs three base-500 digits, blue lowest; e.g. 250250 gives
                    // blue 250, green 0 and red 1, so the color is (0.002, 0, 0.5).
                    int blue = packedColor % 500;
                    int green = packedColor / 500 % 500;
                    int red = packedColor / 250000 % 500;
                    color = new Vector3((float) red / 500f, (float) green / 500f, (float) blue / 500f);
                }
                else
                {
                    color = new Vector3(0, 0, 0);
                }
                material.setDiffuseColor(color);
                // Caching the material per index makes later nodes with the same color share this
                // instance.
                materialsByIndex.put(colorIndex, material);
            }
            else
            {
                material = foundMaterial[0];
            }
            pending.node.setMaterial(material);
        }
    }

    public RvmImporter(RvmReader reader)
    {
        materialsByIndex = new HashMap<>();
        colorsByIndex = new HashMap<>();
        pendingMaterials = new ArrayList<>();
        this.reader = reader;
    }

    private Node readNode() throws IOException
    {
        // skip consumes the node section's header values; the name line, a vector that is read and
        // discarded, and the material index follow.
        reader.skip();
        Node node = new Node();
        node.setName(reader.readString());
        reader.readVector();
        // This index is passed as the color of every primitive directly inside this node.
        int nodeMaterialIndex = reader.readIndex();

        // read all the entities
        while (true)
        {
            Cancellation.checkCancelled(options.cancellationToken);
            int entityType = reader.readInt();
            if (entityType == RvmSections.NODE_END)
            {
                break;
            }
            else if ((entityType == RvmSections.SKIPPED_SECTION) || (entityType == RvmSections.OTHER_SKIPPED_SECTION))
            {
                // these sections are not imported
                reader.skip();
                // Only the binary reader has a chunk payload to jump over; for other readers the
                // two header values are all that skip consumes.
                if (reader instanceof BinaryChunkReader)
                {
                    ((BinaryChunkReader) reader).skipChunk();
                }
            }
            else if (entityType == RvmSections.NODE_BEGIN)
            {
                // Nested nodes are read depth first and attached only after their whole subtree is
                // built.
                attachChild(node, readNode());
            }
            else if (entityType == RvmSections.PRIMITIVE)
            {
                readPrimitive(node, nodeMaterialIndex);
            }
            else
            {
                throw new RuntimeException("Unknown section name " + entityType);
            }
        }
        // Consumes the header values of the end section so the next read starts at the following
        // tag.
        reader.skip();

        return node;
    }

    /**
     * Keeps each node holding either entities or child nodes. If the parent already carries
     * entities, each one moves into its own child with the parent's transform matrix, and the
     * parent is reset to identity, so the new child is not also transformed by a primitive's
     * matrix.
     */
    private void attachChild(Node parent, Node child)
    {
        if (parent.getEntities().size() != 0)
        {
            Matrix4 transform = parent.getTransform().getTransformMatrix();
            for (int i = 0; i < parent.getEntities().size(); i++)
            {
                Node entityChild = builder.addChildWithEntity(parent, parent.getEntities().get(i));
                entityChild.getTransform().setTransformMatrix(transform);
            }
            parent.getEntities().clear();
            parent.getTransform().setTransformMatrix(Matrix4.getIdentity());
        }
        builder.addChild(parent, child);
    }

    /*
     * Add a mesh to the node, but if the node already have a mesh, then create
     * a new child node for the new mesh.
     */
    private void addPrimitive(Node parent, Matrix4 transform, boolean apply90xAxisRotation, Entity entity, int colorIndex)
    {
        if (!parent.getChildNodes().isEmpty())
        {
            // The node already has children, so the entity goes to a new empty child.
            parent = builder.addEmptyChild(parent);
        }
        else if (!parent.getEntities().isEmpty())
        {
            // Without children, the parent holds at most one entity here, so the first one is its
            // whole content; it moves to a child that takes over the parent's matrix and geometric
            // transform.
            Entity originalMesh = parent.getEntities().get(0);
            parent.getEntities().clear();
            Node child = builder.addChildWithEntity(parent, originalMesh);
            child.getTransform().setTransformMatrix(parent.getTransform().getTransformMatrix());
            child.getTransform().setGeometricRotation(parent.getTransform().getGeometricRotation());
            child.getTransform().geometricScaling.copyFrom(parent.getTransform().geometricScaling);
            child.getTransform().geometricTranslation.copyFrom(parent.getTransform().geometricTranslation);

            // Reset the parent's geometric transform since its entity moved to the child
            Transform parentTransform = parent.getTransform();
            parentTransform.geometricTransform = null;
            TransformMatrices.setZero(parentTransform.geometricTranslation);
            TransformMatrices.setOne(parentTransform.geometricScaling);
            TransformMatrices.setZero(parentTransform.geometricRotation);
            parentTransform.setTransformMatrix(Matrix4.getIdentity());
            parent.onTransformChanged();
            // The parent becomes a pure grouping node; e.g. a node given a box and then a cylinder
            // ends with two children, the box in the first and the cylinder in the second.
            Node newChild = parent.createChildNode();
            // make sure the PendingMaterial refer to the correct node
            for (int i = pendingMaterials.size() - 1; i >= 0; i--)
            {
                // Searching from the end finds the latest entry recorded for this parent, which
                // belongs to the entity just moved; only that entry is retargeted.
                PendingMaterial pending = pendingMaterials.get(i);
                if (pending.node == parent)
                {
                    pending.node = child;
                    break;
                }
            }
            parent = newChild;
        }

        // The primitive's matrix becomes the target node's local transform; primitives flagged by
        // the caller also get a 90 degree geometric rotation about X.
        parent.getTransform().setTransformMatrix(transform);
        if (apply90xAxisRotation)
        {
            parent.getTransform().setGeometricRotation(new Vector3(90.0, 0.0, 0.0));
        }
        builder.addEntity(parent, entity);
        // Every placed entity queues exactly one pending material.
        pendingMaterials.add(new PendingMaterial(parent, colorIndex));
    }

    private Entity readPrimitive(Node parent,int colorIndex) throws IOException
    {
        // The header values are followed by the primitive type, its matrix and two vectors; the
        // type then decides how many floats follow, and each case reads exactly that many so the
        // next section starts in the right place.
        reader.skip();
        int type = reader.readIndex();
        Matrix4 matrix = reader.readMatrix();
        // two vectors that are not used
        reader.readVector();
        reader.readVector();

        switch (type)
        {
            case 2: // box
            {
                    float length = reader.readFloat();
                    float width = reader.readFloat();
                    float height = reader.readFloat();
                    addPrimitive(parent, matrix, false, new Box(height, length, width), colorIndex);
                    boxCount++;
            }
            break;
            case 3: // rectangular torus
            {
                    addRectangularTorus(parent, matrix, colorIndex);
                    rectangularTorusCount++;
                    break;
            }
            case 4: // circular torus
            {
                    float radius = reader.readFloat();
                    float offsetFromCenterToTube = reader.readFloat();
                    float torusAngle = reader.readFloat();
                    // The three floats are read and the torus counted before the angle test, so a
                    // zero-angle torus still consumes its data.
                    torusCount++;
                    if (torusAngle != 0)
                    {
                        // A torus with zero angle is skipped
                        Torus torus = new Torus("", radius, offsetFromCenterToTube, 10, options.getTorusTubularSegments(), torusAngle);
                        addPrimitive(parent, matrix, false, torus, colorIndex);
                    }
                    break;
            }
            case 5:
            case 6: // dish
            {
                    float radius = reader.readFloat();
                    float radiusBelow = reader.readFloat();
                    Dish dish = new Dish("", radius, radiusBelow, options.getDishLongitudeSegments(), options.getDishLatitudeSegments());
                    // Types 5 and 6 read the same data; only type 5 is marked with the
                    // RVM:Template property.
                    if (type == 5)
                    {
                        dish.setProperty("RVM:Template", Boolean.TRUE);
                    }
                    addPrimitive(parent, matrix, true, dish, colorIndex);
                    dishCount++;
                    break;
            }
            case 9: // sphere
            {
                    float radius = reader.readFloat();
                    addPrimitive(parent, matrix, false, new Sphere(radius), colorIndex);
                    sphereCount++;
                    break;
            }
            case 10: // skipped primitive
            {
                skippedCount++;
                // The two values are read only to keep the stream aligned.
                reader.readFloat();
                reader.readFloat();
                break;
            }
            case 7: // sheared cylinder
            {
                    addShearedCylinder(parent, matrix, colorIndex);
                    shearedCylinderCount++;
                    break;
            }
            case 8: // cylinder
            {
                    addCylinder(parent, matrix, colorIndex);
                    cylinderCount++;
                    break;
            }
            case 1: // pyramid
            {
                    Pyramid pyramid;
                    float bottomY = reader.readFloat();
                    float bottomX = reader.readFloat();
                    float topY = reader.readFloat();
                    float topX = reader.readFloat();
                    float offsetX = reader.readFloat();
                    float offsetY = reader.readFloat();
                    float height = reader.readFloat();
                    pyramid = new Pyramid(bottomY, bottomX, topY, topX, height);
                    pyramid.setBottomOffset(new Vector3(offsetX, 0, offsetY));
                    addPrimitive(parent, matrix, true, pyramid, colorIndex);
                    pyramidCount++;
                    break;
            }
            case 11: // polygon mesh
            {
                    addPrimitive(parent, matrix, false, readMesh(), colorIndex);
                    meshCount++;
                    break;
            }
            default:
            {
                    // Unknown types read nothing beyond the common header, matrix and vectors.
                    unknownCount++;
                    break;
            }
        }
        // Always returns null; placement happens inside addPrimitive.
        return null;
    }

    private void addRectangularTorus(Node parent, Matrix4 matrix, int colorIndex) throws IOException
    {
        float inner_radius = reader.readFloat();
        float outer_radius = reader.readFloat();
        float height = reader.readFloat();
        float angle = reader.readFloat();

        RectangularTorus torus = new RectangularTorus();
        torus.setInnerRadius(inner_radius);
        torus.setOuterRadius(outer_radius);
        torus.setHeight(height);
        torus.setArc(angle);
        torus.setRadialSegments(options.getRectangularTorusSegments());
        torus.setAngleStart(Math.PI);

        addPrimitive(parent, matrix, true, torus, colorIndex);
    }

    private void addCylinder(Node parent, Matrix4 matrix, int colorIndex) throws IOException
    {
        float radius = reader.readFloat();
        float height = reader.readFloat();
        // A plain cylinder uses the same radius at both ends.
        Cylinder cy = new Cylinder(radius, radius, height, options.getCylinderRadialSegments(), 1, false);
        addPrimitive(parent, matrix, true, cy, colorIndex);
    }

    private void addShearedCylinder(Node parent, Matrix4 matrix, int colorIndex) throws IOException
    {
        float radiusBottom = reader.readFloat();
        float radiusTop = reader.readFloat();
        float height = reader.readFloat();
        float offsetX = reader.readFloat();
        float offsetY = reader.readFloat();
        float shearBottomX = reader.readFloat();
        float shearBottomY = reader.readFloat();
        float shearTopX = reader.readFloat();
        float shearTopY = reader.readFloat();

        Cylinder cylinder = new Cylinder(radiusTop, radiusBottom, height, options.getCylinderRadialSegments(), 1, false);
        cylinder.setShearBottom(new Vector2(shearBottomX, shearBottomY));
        cylinder.setShearTop(new Vector2(shearTopX, shearTopY));
        // The bottom offset is set only when it is non-zero, while the shear values are always
        // applied.
        if (offsetX != 0 || offsetY != 0)
        {
            cylinder.setOffsetBottom(new Vector3(offsetX, 0, offsetY));
        }
        // After all nine floats are read, a cylinder with neither radius positive is dropped.
        if ((radiusTop > 0) || (radiusBottom > 0))
        {
            addPrimitive(parent, matrix, true, cylinder, colorIndex);
        }
    }

    /**
     * Mesh data is nested as surfaces, then faces per surface, then a position and a normal per
     * vertex. Positions and normals are deduplicated through Vector3IndexMap, normals are indexed
     * per polygon vertex, and each face records its surface index as its polygon group.
     */
    private Mesh readMesh() throws IOException
    {
        Mesh mesh = new Mesh();
        VertexElementNormal normalElement = (VertexElementNormal) mesh.createElement(VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
        Vector3IndexMap vertices = new Vector3IndexMap();
        Vector3IndexMap normals = new Vector3IndexMap(normalElement.data);
        VertexElementPolygonGroup pg = (VertexElementPolygonGroup) mesh.createElement(VertexElementType.POLYGON_GROUP, MappingMode.POLYGON, ReferenceMode.INDEX);

        int numberOfSurfaces = reader.readIndex();
        for (int surfaceIndex = 0; surfaceIndex < numberOfSurfaces; surfaceIndex++)
        {
            int numberOfFaces = reader.readIndex();
            for (int faceIndex = 0; faceIndex < numberOfFaces; faceIndex++)
            {
                int faceLength = reader.readIndex();
                if (faceLength < 0)
                {
                    throw new ImportException("Invalid number of vertices in face: " + faceLength);
                }
                // The index array starts with at most 64 slots and doubles up to faceLength, so a
                // large declared length allocates nothing before its vertices are read; e.g. 100
                // vertices start with 64 and grow once to 100, and the long arithmetic keeps the
                // doubling from overflowing int.
                int[] vids = new int[Math.min(faceLength, 64)];
                for (int vertexIndex = 0; vertexIndex < faceLength; vertexIndex++)
                {
                    if (vertexIndex == vids.length)
                    {
                        vids = Arrays.copyOf(vids, (int) Math.min((long) faceLength, vids.length * 2L));
                    }
                    vids[vertexIndex] = vertices.getOrAddIndex(this.readFVector3());
                    // Each normal is read right after its position, and its index is added even
                    // when the normal repeats an earlier one.
                    int ni = normals.getOrAddIndex(this.readFVector3());
                    normalElement.getIndices().add(ni);
                }
                mesh.addPolygon(vids);
                pg.getIndices().add(surfaceIndex);
            }
        }
        // Control points are added once, after all faces, from the deduplicated position list.
        mesh.controlPoints.appendFrom(vertices.getPoints());
        return mesh;
    }

    private FVector3 readFVector3() throws IOException
    {
        FVector3 v = new FVector3();
        v.x = reader.readFloat();
        v.y = reader.readFloat();
        v.z = reader.readFloat();
        return v;
    }
}
