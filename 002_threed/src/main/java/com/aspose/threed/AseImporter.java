/*
 * Turns an ASE text export (it must open with the *3DSMAX_ASCIIEXPORT keyword and a number) into
 * nodes, meshes, cameras, lights and Phong materials inside the import context's scene. The nested
 * AseLexer reads the stream one token at a time and writes each token's text into the shared
 * buffer. The importer compares that text with keywords through matches, which lets one dispatch
 * loop per block choose a handler. Materials from *MATERIAL_LIST are kept in a list and later
 * picked by position through *MATERIAL_REF, so the material list has to come before the geometry
 * that refers to it. Unknown elements and malformed input stop the import with an ImportException
 * raised through check or fail.
 */
package com.aspose.threed;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Recursive-descent reader for the block-structured ASE format; each parse method expects an
 * opening brace and loops until it reads the matching close brace.
 */
final class AseImporter implements Importer
{
    /**
     * Token types are compared by reference (==) throughout, and the nested lexer returns exactly
     * these constants, so token identity is enough to classify a token.
     */
    private static final AseTokenType EOF = AseTokenType.of("eof");
    private static final AseTokenType SYMBOL = AseTokenType.of("symbol");
    private static final AseTokenType STRING = AseTokenType.of("string");
    private static final AseTokenType NUMBER = AseTokenType.of("number");
    private static final AseTokenType OPEN_BRACE = AseTokenType.of("{");
    private static final AseTokenType CLOSE_BRACE = AseTokenType.of("}");
    private static final AseTokenType COLON = AseTokenType.of(":");
    /**
     * Created fresh by each importInto call around the context's stream.
     */
    private AseLexer lexer;
    /**
     * Target scene taken from the import context; the root node of this scene is where nodes are
     * hung and where parent names are looked up.
     */
    private Scene scene;
    /**
     * Holds the text of the most recently read token, overwritten on every read; matches,
     * readString, readInt and readFloat all look at it, so it must be inspected before the next
     * read.
     */
    private StringBuilder buffer;
    /**
     * Type of the last token read through nextToken; expect reads without updating it, so after an
     * expect only buffer reflects the new token.
     */
    private AseTokenType token;
    /**
     * Top-level materials in the order their *MATERIAL blocks appear; a *MATERIAL_REF index is a
     * position in this list.
     */
    private ArrayList<PhongMaterial> materials;
    /**
     * Builder used to attach entities, vertex elements, materials and child nodes to the scene.
     */
    private SceneBuilder objectBuilder;

    /**
     * Entry point: validates the header, then reads one top-level element per loop pass until the
     * lexer reports end of input.
     */
    @Override
    public final void importInto(ImportContext context) throws IOException
    {
        this.scene = context.getScene();
        this.objectBuilder = SceneBuilder.create(this.scene, context.getOptions());
        context.getOptions().setEncoding(StandardCharsets.US_ASCII);
        this.lexer = new AseLexer(new Utf8TextReader(context.getStream()));
        // The stream must start with the header keyword followed by a number, or check throws
        // before anything is added to the scene.
        this.expectKeyword("*3DSMAX_ASCIIEXPORT");
        this.expect(AseImporter.NUMBER);
        // The loop ends only on EOF; each pass starts on a symbol token naming a top-level block,
        // and its handler consumes the block completely.
        while ((token = this.nextToken()) != AseImporter.EOF)
        {
            // Cancellation is polled once per top-level element, so a single large geometry block
            // is read to its end before a cancel takes effect.
            Cancellation.checkCancelled(context.getOptions().cancellationToken);
            this.check(this.token == AseImporter.SYMBOL);

            if (this.matches("*COMMENT"))
            {
                this.expect(AseImporter.STRING);
            }
            else if (this.matches("*SCENE"))
            {
                // The scene header block is skipped, nested braces included, through depth
                // counting.
                this.skipBlock();
            }
            else if (this.matches("*MATERIAL_LIST"))
            {
                this.expect(AseImporter.OPEN_BRACE);
                // Each pass reads either a count entry or one *MATERIAL block; the closing brace
                // of the list ends the loop.
                while (this.nextToken() != AseImporter.CLOSE_BRACE)
                {
                    this.check(this.token == AseImporter.SYMBOL);
                    if (this.matches("*MATERIAL_COUNT"))
                    {
                        // The declared count is read and discarded; the list grows by one append
                        // per *MATERIAL instead.
                        this.readInt();
                    }
                    else if (this.matches("*MATERIAL"))
                    {
                        // The index written in the file is read but not used for placement: the
                        // parsed material goes to the next list position, so the first *MATERIAL
                        // block in the file is always index 0 even if it is numbered 1.
                        int materialIndex = this.readInt();
                        PhongMaterial material = this.parseMaterial();
                        this.materials.add(material);
                    }
                }
            }
            else if (this.matches("*GEOMOBJECT"))
            {
                // A node with no *NODE_PARENT is added to the scene root only after its whole block is read (see the
                // addChild below the loop). Name, parent, transform and mesh are all set on the
                // detached node first.
                Node node = new Node();
                // One-slot holder that parseTransform fills with a *NODE_NAME found inside
                // *NODE_TM.
                String[] nodeName = new String[1];
                this.expect(AseImporter.OPEN_BRACE);
                while (this.nextToken() != AseImporter.CLOSE_BRACE)
                {
                    this.check(this.token == AseImporter.SYMBOL);
                    if (this.matches("*NODE_NAME"))
                    {
                        node.setName(this.readString());
                    }
                    else if (this.matches("*NODE_PARENT"))
                    {
                        // The parent is found by name among nodes already in the scene, so it must
                        // appear earlier in the file; if no node has that name, the node stays
                        // detached and goes under the root after the block.
                        this.attachToParent(node, this.readString());
                    }
                    else if (this.matches("*NODE_TM"))
                    {
                        // The transform block is turned into a 4x4 matrix and set as the node's
                        // local transform.
                        Matrix4 localTransform = this.parseTransform(nodeName);
                        node.getTransform().setTransformMatrix(localTransform);
                    }
                    else if (this.matches("*MESH"))
                    {
                        // meshParser is only another name for this importer; it shares the lexer,
                        // buffer and token state.
                        AseImporter meshParser = this;
                        Mesh mesh = new Mesh();
                        // Both stay null until a positive texture-coordinate count or a non-zero
                        // color count is seen; the later list blocks check them to decide between
                        // parsing and skipping.
                        VertexElementUV uv = null;
                        VertexElementVertexColor color = null;
                        meshParser.expect(AseImporter.OPEN_BRACE);
                        while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                        {
                            meshParser.check(meshParser.token == AseImporter.SYMBOL);
                            if (meshParser.matches("*TIMEVALUE"))
                            {
                                float timeValue = meshParser.readFloat();
                            }
                            else if (meshParser.matches("*MESH_NUMVERTEX"))
                            {
                                // A negative vertex count fails; otherwise control points are
                                // sized up front so vertex entries can be stored by index in any
                                // order.
                                int vertexCount = meshParser.readInt();
                                meshParser.check(vertexCount >= 0);
                                mesh.controlPoints.ensureCapacity(vertexCount);
                                // Setting count directly makes slots 0..count-1 addressable before
                                // their values arrive, e.g. a count of 3 allows indices 0, 1 and
                                // 2.
                                mesh.controlPoints.count = vertexCount;
                            }
                            else if (meshParser.matches("*MESH_NUMFACES"))
                            {
                                int faceCount = meshParser.readInt();
                            }
                            else if (meshParser.matches("*MESH_VERTEX_LIST"))
                            {
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                {
                                    // Every entry in the vertex list has to be *MESH_VERTEX
                                    // followed by an index and three coordinates; any other symbol
                                    // fails.
                                    meshParser.check(meshParser.matches("*MESH_VERTEX"));
                                    int pointIndex = meshParser.readInt();
                                    Vector4 vect = new Vector4();
                                    vect.x = meshParser.readFloat();
                                    vect.y = meshParser.readFloat();
                                    vect.z = meshParser.readFloat();
                                    // w is 1 so the stored vector is a position point.
                                    vect.w = 1.0;
                                    // All three coordinates are read before this test, so an index
                                    // outside 0..count-1 (e.g. 5 when count is 3) is dropped
                                    // without disturbing the token stream.
                                    if (pointIndex >= 0 && pointIndex < mesh.controlPoints.count)
                                    {
                                        mesh.controlPoints.setVector(pointIndex, vect);
                                    }
                                }
                            }
                            else if (meshParser.matches("*MESH_FACE_LIST"))
                            {
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                {
                                    // Face entries have the form *MESH_FACE n: A: i B: j C: k AB:
                                    // x BC: y CA: z *MESH_SMOOTHING ... *MESH_MTLID m, and each
                                    // label and colon is enforced in order.
                                    meshParser.check(meshParser.matches("*MESH_FACE"));
                                    int faceIndex = meshParser.readInt();
                                    // The colon right after the face number is consumed when
                                    // present, so the A label is the next token either way.
                                    meshParser.lexer.skipIf(":");
                                    meshParser.expectKeyword("A");
                                    meshParser.expect(AseImporter.COLON);
                                    int idxA = meshParser.readInt();
                                    meshParser.expectKeyword("B");
                                    meshParser.expect(AseImporter.COLON);
                                    int idxB = meshParser.readInt();
                                    meshParser.expectKeyword("C");
                                    meshParser.expect(AseImporter.COLON);
                                    int idxC = meshParser.readInt();
                                    // The AB, BC and CA values are parsed only to keep the stream
                                    // aligned; they do not reach the mesh.
                                    meshParser.expectKeyword("AB");
                                    meshParser.expect(AseImporter.COLON);
                                    int edgeAB = meshParser.readInt();
                                    meshParser.expectKeyword("BC");
                                    meshParser.expect(AseImporter.COLON);
                                    int edgeBC = meshParser.readInt();
                                    meshParser.expectKeyword("CA");
                                    meshParser.expect(AseImporter.COLON);
                                    int edgeCA = meshParser.readInt();
                                    meshParser.expectKeyword("*MESH_SMOOTHING");
                                    // smoothing groups are an optional comma separated list of numbers
                                    if (meshParser.nextToken() == AseImporter.NUMBER)
                                    {
                                        ValueHelpers.parseInt(meshParser.buffer.toString(), 0);
                                        // skipIf consumes a comma only when one is present, so a
                                        // list without further commas ends the loop at once.
                                        while (meshParser.lexer.skipIf(","))
                                        {
                                            if (meshParser.nextToken() != AseImporter.NUMBER)
                                            {
                                                // A non-number after a comma belongs to the next
                                                // element, so its text is pushed back for the
                                                // nextToken below to read again.
                                                meshParser.lexer.pushBack(meshParser.buffer.toString());
                                                break;
                                            }
                                        }
                                        // After the list this read brings in the symbol that
                                        // follows it, which the check below requires to be
                                        // *MESH_MTLID.
                                        meshParser.nextToken();
                                    }
                                    meshParser.check(meshParser.matches("*MESH_MTLID"));
                                    int materialId = meshParser.readInt();
                                    // One triangle per face entry, built from the three
                                    // control-point indices in A, B, C order; the material id read
                                    // above is not applied to it.
                                    mesh.createPolygon(idxA, idxB, idxC);
                                }
                            }
                            else if (meshParser.matches("*MESH_NUMTVERTEX"))
                            {
                                int texCoordCount = meshParser.readInt();
                                // A UV element exists only when at least one texture vertex is
                                // declared; its data is sized to the count so texture vertices can
                                // be stored by index.
                                if (texCoordCount > 0)
                                {
                                    uv = meshParser.objectBuilder.createUvElement(mesh, TextureMapping.DIFFUSE);
                                    uv.mappingMode = MappingMode.POLYGON_VERTEX;
                                    // Polygon-vertex mapping with index-to-direct references means
                                    // the indices list gets one entry per face corner, each
                                    // pointing into the data array.
                                    uv.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
                                    uv.data.setCount(texCoordCount);
                                }
                            }
                            else if (meshParser.matches("*MESH_TVERTLIST"))
                            {
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                if (uv == null)
                                {
                                    // With no UV element the list is consumed up to the first
                                    // close brace; its entries contain no nested braces, so that
                                    // brace ends the list.
                                    meshParser.skipRemaining();
                                } else
                                {
                                    // Size captured once, after setCount above, and used as the
                                    // exclusive upper bound for texture-vertex indices.
                                    int tcCount = uv.data.size();
                                    while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                    {
                                        meshParser.check(meshParser.matches("*MESH_TVERT"));
                                        int tcIdx = meshParser.readInt();
                                        if (tcIdx >= 0 && tcIdx < tcCount)
                                        {
                                            // UV vectors get w = 0, in contrast to vertex colors,
                                            // which get w = 1.
                                            FVector4 vect = meshParser.readVector4(0.0f);
                                            uv.data.replaceVector4(tcIdx, vect);
                                        }
                                    }
                                }
                            }
                            else if (meshParser.matches("*MESH_NUMTVFACES"))
                            {
                                int texCoordFaceCount = meshParser.readInt();
                            }
                            else if (meshParser.matches("*MESH_TFACELIST"))
                            {
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                if (uv == null)
                                {
                                    meshParser.skipRemaining();
                                } else
                                {
                                    while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                    {
                                        meshParser.check(meshParser.matches("*MESH_TFACE"));
                                        // The face number is not used for placement: the three
                                        // indices are appended in file order, so face entries must
                                        // come in polygon order for corner k of polygon p to land
                                        // at position 3p + k.
                                        int faceIdx = meshParser.readInt();
                                        int tvIdx1 = meshParser.readInt();
                                        int tvIdx2 = meshParser.readInt();
                                        int tvIdx3 = meshParser.readInt();
                                        uv.indices.add(tvIdx1);
                                        uv.indices.add(tvIdx2);
                                        uv.indices.add(tvIdx3);
                                    }
                                }
                            }
                            else if (meshParser.matches("*MESH_NUMCVERTEX"))
                            {
                                int vertexColorCount = meshParser.readInt();
                                // A zero count sets color back to null, so a later *MESH_CVERTLIST
                                // or *MESH_CFACELIST is skipped instead of filled.
                                if (vertexColorCount != 0)
                                {
                                    color = (VertexElementVertexColor) meshParser.objectBuilder.createVertexElement(mesh, VertexElementType.VERTEX_COLOR);
                                    color.mappingMode = MappingMode.POLYGON_VERTEX;
                                    color.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
                                    // Data is sized to the declared count so color entries can be
                                    // stored by index.
                                    color.data.setCount(vertexColorCount);
                                } else
                                {
                                    color = null;
                                }
                            }
                            else if (meshParser.matches("*MESH_CVERTLIST"))
                            {
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                if (color == null)
                                {
                                    meshParser.skipRemaining();
                                } else
                                {
                                    int vcCount = color.data.size();
                                    while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                    {
                                        meshParser.check(meshParser.matches("*MESH_VERTCOL"));
                                        int vcIdx = meshParser.readInt();
                                        if (vcIdx >= 0 && vcIdx < vcCount)
                                        {
                                            // Colors get w = 1 when stored.
                                            FVector4 vect = meshParser.readVector4(1.0f);
                                            color.data.replaceVector4(vcIdx, vect);
                                        }
                                    }
                                }
                            }
                            else if (meshParser.matches("*MESH_NUMCVFACES"))
                            {
                                int colorFaceCount = meshParser.readInt();
                            }
                            else if (meshParser.matches("*MESH_CFACELIST"))
                            {
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                if (color == null)
                                {
                                    meshParser.skipRemaining();
                                } else
                                {
                                    // Size captured here and not used in the loop; color face
                                    // indices are appended unchecked, in file order, three per
                                    // face.
                                    int colorCount = color.data.size();
                                    while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                    {
                                        meshParser.check(meshParser.matches("*MESH_CFACE"));
                                        int cFaceIdx = meshParser.readInt();
                                        int cvIdx1 = meshParser.readInt();
                                        int cvIdx2 = meshParser.readInt();
                                        int cvIdx3 = meshParser.readInt();
                                        color.indices.add(cvIdx1);
                                        color.indices.add(cvIdx2);
                                        color.indices.add(cvIdx3);
                                    }
                                }
                            }
                            else if (meshParser.matches("*MESH_NORMALS"))
                            {
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                // Normals use direct references, so the data list itself is the
                                // per-corner sequence and no index list is built.
                                VertexElementNormal normal = (VertexElementNormal) meshParser.objectBuilder.createVertexElement(
                                        mesh,
                                        VertexElementType.NORMAL, MappingMode.POLYGON_VERTEX, ReferenceMode.DIRECT);
                                while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                {
                                    if (meshParser.matches("*MESH_FACENORMAL"))
                                    {
                                        // Face normals are read and discarded; only vertex normals
                                        // are kept.
                                        int meshFaceIdx = meshParser.readInt();
                                        meshParser.readVector3();
                                    }
                                    else if (meshParser.matches("*MESH_VERTEXNORMAL"))
                                    {
                                        int meshVertexIdx = meshParser.readInt();
                                        FVector4 vct = meshParser.readVector4(0.0f);
                                        // Vertex normals are appended in file order with w = 0;
                                        // the vertex index read above does not decide placement.
                                        normal.data.addVector4(vct);
                                    }
                                    else
                                    {
                                        fail("Unsupported element in normal block.");
                                    }
                                }
                            }
                            else if (meshParser.matches("*MESH_FACEMAPLIST"))
                            {
                                // Face map lists are checked for structure and read through, and
                                // nothing is kept.
                                meshParser.expect(AseImporter.OPEN_BRACE);
                                while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                {
                                    meshParser.check(meshParser.token == AseImporter.SYMBOL);
                                    if (meshParser.matches("*MESH_FACEMAP"))
                                    {
                                        int faceMapIdx = meshParser.readInt();
                                        meshParser.expect(AseImporter.OPEN_BRACE);
                                        while (meshParser.nextToken() != AseImporter.CLOSE_BRACE)
                                        {
                                            meshParser.check(meshParser.token == AseImporter.SYMBOL);
                                            if (meshParser.matches("*MESH_FACEMAPVERT"))
                                            {
                                                int faceMapVertA = meshParser.readInt();
                                                int faceMapVertB = meshParser.readInt();
                                                int faceMapVertC = meshParser.readInt();
                                            }
                                            else
                                            {
                                                fail("Unsupported element in ASE file.");
                                            }
                                        }
                                    }
                                    else
                                    {
                                        fail("Unsupported element in ASE file.");
                                    }
                                }
                            }
                            else if (meshParser.matches("*COMMENT"))
                            {
                                meshParser.readString();
                            }
                            else
                            {
                                // Any mesh keyword not handled above stops the import.
                                fail("Unsupported mesh element in ASE file.");
                            }
                        }
                        // The mesh is attached only after its whole block is read, so shadow flags
                        // set later in the same geometry block can find it on the node.
                        meshParser.objectBuilder.addEntity(node, mesh);
                    }
                    else if (this.matches("*PROP_MOTIONBLUR"))
                    {
                        int propMotionBlur = this.readInt();
                    }
                    else if (this.matches("*PROP_CASTSHADOW"))
                    {
                        // Takes effect only when *PROP_CASTSHADOW comes after *MESH, because
                        // before that the node has no mesh entity and the value is dropped.
                        boolean castShadow = this.readInt() != 0;
                        Entity entity = node.getEntity();
                        Mesh meshEntity = entity instanceof Mesh ? (Mesh) entity : null;
                        if (meshEntity != null)
                        {
                            meshEntity.castShadows = castShadow;
                        }
                    }
                    else if (this.matches("*PROP_RECVSHADOW"))
                    {
                        // The same ordering rule applies: receive-shadow needs the mesh to be
                        // attached already.
                        boolean recvShadow = this.readInt() != 0;
                        Entity entity = node.getEntity();
                        Mesh meshEntity = entity instanceof Mesh ? (Mesh) entity : null;
                        if (meshEntity != null)
                        {
                            meshEntity.receiveShadows = recvShadow;
                        }
                    }
                    else if (this.matches("*WIREFRAME_COLOR"))
                    {
                        Vector3 wireframeColor = this.readVector3();
                    }
                    else if (this.matches("*MATERIAL_REF"))
                    {
                        // Only indices within the material list are applied, e.g. with two
                        // materials, 0 and 1 attach one and 2 is ignored.
                        int materialIndex = this.readInt();
                        if (materialIndex >= 0 && materialIndex < this.materials.size())
                        {
                            this.objectBuilder.addMaterial(node, this.materials.get(materialIndex));
                        }
                    }
                    else if (this.matches("*TM_ANIMATION"))
                    {
                        // Animation tracks and physique data are skipped, nested blocks included.
                        this.skipBlock();
                    }
                    else if (this.matches("*PHYSIQUE"))
                    {
                        this.skipBlock();
                    }
                    else
                    {
                        // Unknown geometry keywords fail, with the offending token text in the
                        // message.
                        fail("Unknown mesh element " + this.buffer.toString());
                    }
                }
                // a node placed under its *NODE_PARENT stays there
                if (node.getParentNode() == null)
                    this.objectBuilder.addChild(this.scene.getRootNode(), node);
                continue;
            }
            else if (this.matches("*CAMERAOBJECT"))
            {
                // Camera, light and helper handlers each consume their own brace block and add
                // their node to the root themselves.
                this.parseCamera();
            }
            else if (this.matches("*LIGHTOBJECT"))
            {
                this.parseLight();
            }
            else if (this.matches("*HELPEROBJECT"))
            {
                this.parseHelper();
            }
            else
            {
                fail("Unsupported ASE element " + this.buffer);
            }
        }
    }

    /**
     * The only read that records the token type in token; the text goes to buffer.
     */
    private AseTokenType nextToken() throws IOException
    {
        return this.token = this.lexer.readToken(this.buffer);
    }

    /**
     * Consumes a whole brace block by depth counting, e.g. "{ a { b } }" moves level 1 to 2 to 1
     * to 0 and stops after the outer brace.
     */
    private void skipBlock() throws IOException
    {
        this.expect(AseImporter.OPEN_BRACE);
        for (int level = 1; level > 0;)
        {
            // Reaching end of input inside the block stops skipping without an error; the caller's
            // loop then sees EOF.
            if (this.nextToken() == AseImporter.EOF)
            {
                break;
            }
            if (this.token == AseImporter.CLOSE_BRACE)
            {
                --level;
            } else if (this.token == AseImporter.OPEN_BRACE)
            {
                ++level;
            }
        }
    }

    /**
     * Helpers become empty nodes attached to the root straight away; a later *NODE_PARENT moves
     * the node under the named node.
     */
    private void parseHelper() throws IOException
    {
        Node node = this.objectBuilder.addEmptyChild(this.scene.rootNode);
        String[] nodeName = new String[1];
        this.expect(AseImporter.OPEN_BRACE);
        while (this.nextToken() != AseImporter.CLOSE_BRACE)
        {
            this.check(this.token == AseImporter.SYMBOL);
            if (this.matches("*NODE_NAME"))
            {
                node.setName(this.readString());
                continue;
            }
            if (this.matches("*NODE_PARENT"))
            {
                this.attachToParent(node, this.readString());
                continue;
            } else if (this.matches("*BOUNDINGBOX_MIN") || this.matches("*BOUNDINGBOX_MAX"))
            {
                // Bounding box corners are read and discarded; both keywords share this branch.
                Vector3 v = this.readVector3();
                continue;
            }
            if (this.matches("*HELPER_CLASS"))
            {
                // The helper class string is consumed without being used.
                String helperClass = this.readString();
            }
            else if (this.matches("*NODE_TM"))
            {
                Matrix4 localTransform = this.parseTransform(nodeName);
                node.getTransform().setTransformMatrix(localTransform);
            }
            else
            {
                fail("Unsupported helper element " + this.buffer);
            }
        }
    }

    /**
     * The light starts in fixed-direction rotation mode; a TARGET light type switches it to
     * fixed-target and gives it a new empty root child as its target.
     */
    private void parseLight() throws IOException
    {
        Node node = this.objectBuilder.addEmptyChild(this.scene.rootNode);
        Light light = new Light();
        String[] nodeName = new String[1];
        node.setEntity(light);
        light.setRotationMode(RotationMode.FIXED_DIRECTION);
        this.expect(AseImporter.OPEN_BRACE);
        while (this.nextToken() != AseImporter.CLOSE_BRACE)
        {
            this.check(this.token == AseImporter.SYMBOL);
            if (this.matches("*NODE_NAME"))
            {
                node.setName(this.readString());
            }
            else if (this.matches("*NODE_PARENT"))
            {
                this.attachToParent(node, this.readString());
            }
            else if (this.matches("*LIGHT_TYPE"))
            {
                // expect fills buffer without updating token, so matches below compares the
                // light-type symbol just read.
                this.expect(AseImporter.SYMBOL);
                if (this.matches("TARGET"))
                {
                    // The target node is created empty; nothing in the block positions it.
                    light.setTarget(this.objectBuilder.addEmptyChild(this.scene.rootNode));
                    light.setRotationMode(RotationMode.FIXED_TARGET);
                } else if (this.matches("DIRECTIONAL"))
                {
                    light.setLightType(LightType.DIRECTIONAL);
                } else if (this.matches("SPOT"))
                {
                    light.setLightType(LightType.SPOT);
                } else if (this.matches("POINT"))
                {
                    // An unrecognised light type symbol is accepted and leaves the light type
                    // unchanged.
                    light.setLightType(LightType.POINT);
                }
            }
            else if (this.matches("*NODE_TM"))
            {
                Matrix4 matrix = this.parseTransform(nodeName);
                node.getTransform().setTransformMatrix(matrix);
            }
            else if (this.matches("*LIGHT_SHADOWS"))
            {
                this.expect(AseImporter.SYMBOL);
                // Any symbol other than OFF turns shadows on.
                light.setCastShadows(!this.matches("OFF"));
            }
            else if (this.matches("*LIGHT_USELIGHT"))
            {
                // Any non-zero integer counts as true.
                light.setCastLight(this.readInt() != 0);
            }
            else if (this.matches("*LIGHT_SPOTSHAPE"))
            {
                // The spot shape symbol is consumed and ignored.
                this.expect(AseImporter.SYMBOL);
            }
            else if (this.matches("*LIGHT_USEGLOBAL"))
            {
                int useGlobal = this.readInt();
            }
            else if (this.matches("*LIGHT_ABSMAPBIAS"))
            {
                float bias = this.readFloat();
            }
            else if (this.matches("*LIGHT_OVERSHOOT"))
            {
                float overshoot = this.readFloat();
            }
            else if (this.matches("*LIGHT_SETTINGS"))
            {
                this.expect(AseImporter.OPEN_BRACE);
                while (this.nextToken() != AseImporter.CLOSE_BRACE)
                {
                    this.check(this.token == AseImporter.SYMBOL);
                    if (this.matches("*TIMEVALUE"))
                    {
                        float time = this.readFloat();
                    }
                    else if (this.matches("*LIGHT_COLOR"))
                    {
                        Vector3 color = this.readVector3();
                        light.setColor(color);
                    }
                    else if (this.matches("*LIGHT_INTENS"))
                    {
                        // The file value is multiplied by 100 before use, e.g. 1.0 becomes 100.0.
                        float intens = this.readFloat() * 100.0f;
                        light.setIntensity(intens);
                    }
                    else if (this.matches("*LIGHT_ASPECT"))
                    {
                        float aspect = this.readFloat();
                        light.setAspect(aspect);
                    }
                    else if (this.matches("*LIGHT_HOTSPOT"))
                    {
                        float hotSpot = this.readFloat();
                        light.setHotSpot(hotSpot);
                    }
                    else if (this.matches("*LIGHT_FALLOFF"))
                    {
                        float falloff = this.readFloat();
                        light.setFalloff(falloff);
                    }
                    else if (this.matches("*LIGHT_TDIST"))
                    {
                        float lTDist = this.readFloat();
                    }
                    else if (this.matches("*LIGHT_MAPBIAS"))
                    {
                        float mapBias = this.readFloat();
                    }
                    else if (this.matches("*LIGHT_MAPRANGE"))
                    {
                        float mapRange = this.readFloat();
                    }
                    else if (this.matches("*LIGHT_MAPSIZE"))
                    {
                        float mapSize = this.readFloat();
                    }
                    else if (this.matches("*LIGHT_RAYBIAS"))
                    {
                        float rayBias = this.readFloat();
                    }
                    else
                    {
                        // Unknown settings inside the light settings block fail the import.
                        fail("Unsupported light element " + this.buffer);
                    }
                }
            }
            else if (this.matches("*TM_ANIMATION"))
            {
                this.skipBlock();
            }
            else
            {
                fail("Unsupported light element " + this.buffer);
            }
        }
    }

    /**
     * The camera is attached to a new root child at once; a TARGET camera type also gets a new
     * empty root child as its target.
     */
    private void parseCamera() throws IOException
    {
        Node node = this.objectBuilder.addEmptyChild(this.scene.rootNode);
        Camera camera = new Camera();
        String[] nodeName = new String[1];
        node.setEntity(camera);
        this.expect(AseImporter.OPEN_BRACE);
        while (this.nextToken() != AseImporter.CLOSE_BRACE)
        {
            this.check(this.token == AseImporter.SYMBOL);
            if (this.matches("*NODE_NAME"))
            {
                node.setName(this.readString());
            }
            else if (this.matches("*NODE_PARENT"))
            {
                this.attachToParent(node, this.readString());
            }
            else if (this.matches("*CAMERA_TYPE"))
            {
                this.expect(AseImporter.SYMBOL);
                // Other camera type symbols are consumed with no effect.
                if (this.matches("TARGET"))
                {
                    camera.setTarget(this.objectBuilder.addEmptyChild(this.scene.rootNode));
                }
            }
            else if (this.matches("*NODE_TM"))
            {
                Matrix4 matrix = this.parseTransform(nodeName);
                node.getTransform().setTransformMatrix(matrix);
            }
            else if (this.matches("*CAMERA_SETTINGS"))
            {
                this.expect(AseImporter.OPEN_BRACE);
                while (this.nextToken() != AseImporter.CLOSE_BRACE)
                {
                    this.check(this.token == AseImporter.SYMBOL);
                    if (this.matches("*TIMEVALUE"))
                    {
                        float time = this.readFloat();
                    }
                    else if (this.matches("*CAMERA_NEAR"))
                    {
                        float near = this.readFloat();
                        camera.setNearPlane(near);
                    }
                    else if (this.matches("*CAMERA_FAR"))
                    {
                        float far = this.readFloat();
                        camera.setFarPlane(far);
                    }
                    else if (this.matches("*CAMERA_FOV"))
                    {
                        // The field of view is passed through exactly as read, with no unit
                        // conversion.
                        float fov = this.readFloat();
                        camera.setFieldOfView(fov);
                    }
                    else if (this.matches("*CAMERA_TDIST"))
                    {
                        float lTDist = this.readFloat();
                    }
                    else
                    {
                        fail("Unsupported Camera element " + this.buffer);
                    }
                }
            } else if (this.matches("*TM_ANIMATION"))
            {
                this.skipBlock();
            }
            else
            {
                fail("Unsupported Camera element " + this.buffer);
            }
        }
    }

    /**
     * Reads one material block into a new PhongMaterial; the *SUBMATERIAL branch calls this method
     * recursively.
     */
    private PhongMaterial parseMaterial() throws IOException
    {
        PhongMaterial material = new PhongMaterial();
        this.expect(AseImporter.OPEN_BRACE);
        while (this.nextToken() != AseImporter.CLOSE_BRACE)
        {
            this.check(this.token == AseImporter.SYMBOL);
            // Color keywords take three floats each through readVector3; scalar keywords take one
            // float.
            if (this.matches("*MATERIAL_NAME"))
            {
                material.setName(this.readString());
            }
            else if (this.matches("*MATERIAL_CLASS"))
            {
                String materialClass = this.readString();
            }
            else if (this.matches("*MATERIAL_AMBIENT"))
            {
                material.setAmbientColor(this.readVector3());
            }
            else if (this.matches("*MATERIAL_DIFFUSE"))
            {
                material.setDiffuseColor(this.readVector3());
            }
            else if (this.matches("*MATERIAL_SPECULAR"))
            {
                material.setSpecularColor(this.readVector3());
            }
            else if (this.matches("*MATERIAL_SHINE"))
            {
                float shine = this.readFloat();
                material.setShininess(shine);
            }
            else if (this.matches("*MATERIAL_SHINESTRENGTH"))
            {
                float shineStrength = this.readFloat();
                material.setSpecularFactor(shineStrength);
            }
            else if (this.matches("*MATERIAL_TRANSPARENCY"))
            {
                float transparency = this.readFloat();
                material.setTransparency(transparency);
            } else if (this.matches("*MATERIAL_WIRESIZE"))
            {
                float wireSize = this.readFloat();
            } else if (this.matches("*MATERIAL_SHADING"))
            {
                this.expect(AseImporter.SYMBOL);
            } else if (this.matches("*MATERIAL_XP_FALLOFF"))
            {
                float xpFalloff = this.readFloat();
            }
            else if (this.matches("*MATERIAL_SELFILLUM"))
            {
                // The self-illumination scalar goes through the single-argument Vector3
                // constructor to form the emissive color.
                material.setEmissiveColor(new Vector3(this.readFloat()));
            }
            else if (this.matches("*MATERIAL_FALLOFF"))
            {
                this.expect(AseImporter.SYMBOL);
            }
            else if (this.matches("*MATERIAL_XP_TYPE"))
            {
                this.expect(AseImporter.SYMBOL);
            } else if (this.matches("*MATERIAL_TWOSIDED") || this.matches("*MATERIAL_FACEMAP") || this.matches("*MATERIAL_SOFTEN"))
            {
                // These keywords carry no value, so the loop simply moves to the next token.
                continue;
            }
            else if (this.matches("*MAP_DIFFUSE"))
            {
                // Each map keyword opens a nested map block that parseTexture reads in full; the
                // texture is then stored under a fixed property name of the material.
                Texture texture = this.parseTexture();
                material.setTexture("DiffuseColor", texture);
            }
            else if (this.matches("*MAP_SHINE"))
            {
                Texture texture = this.parseTexture();
                material.setTexture("SpecularColor", texture);
            }
            else if (this.matches("*MAP_BUMP"))
            {
                Texture texture = this.parseTexture();
                material.setTexture("NormalMap", texture);
            }
            else if (this.matches("*MAP_SHINESTRENGTH"))
            {
                Texture texture = this.parseTexture();
                Object property = texture.getProperty("tex-class");
                String texClass = property instanceof String ? (String) property : null;
                // A shine-strength map whose class is "Normal Bump" is used as the normal map; any
                // other class, or no class, makes it a specular texture.
                if ("Normal Bump".equals(texClass))
                {
                    material.setTexture("NormalMap", texture);
                } else
                {
                    material.setTexture("SpecularColor", texture);
                }
            } else if (this.matches("*MAP_SELFILLUM"))
            {
                Texture texture = this.parseTexture();
                material.setTexture("EmissiveColor", texture);
            } else if (this.matches("*MAP_OPACITY"))
            {
                Texture texture = this.parseTexture();
                material.setTexture("Opacity", texture);
            } else if (this.matches("*NUMSUBMTLS"))
            {
                int numsubmtls = this.readInt();
            } else if (this.matches("*SUBMATERIAL"))
            {
                int subIndex = this.readInt();
                // Sub-material blocks are parsed recursively with the same rules so the stream
                // stays aligned; the result is not attached to the parent material.
                PhongMaterial subMaterial = this.parseMaterial();
            }
            else
            {
                // Unknown material keywords fail the import.
                fail("Unexpected material element " + this.buffer.toString());
            }
        }
        return material;
    }

    /**
     * Creates the texture and lets readMap fill it from the following map block.
     */
    private Texture parseTexture() throws IOException
    {
        Texture texture = new Texture();
        this.readMap(texture);
        return texture;
    }

    /**
     * Fills one texture from a map block; *MAP_GENERIC nests another map block that writes into
     * the same texture object.
     */
    private void readMap(Texture texture) throws IOException
    {
        this.expect(AseImporter.OPEN_BRACE);
        while (this.nextToken() != AseImporter.CLOSE_BRACE)
        {
            this.check(this.token == AseImporter.SYMBOL);
            if (this.matches("*MAP_NAME"))
            {
                texture.setName(this.readString());
            }
            else if (this.matches("*MAP_CLASS"))
            {
                // The class string is kept as a texture property, and parseMaterial reads it back
                // to route *MAP_SHINESTRENGTH textures.
                texture.setProperty("tex-class", this.readString());
            }
            else if (this.matches("*MAP_SUBNO"))
            {
                int mapSubNo = this.readInt();
            } else if (this.matches("*MAP_AMOUNT"))
            {
                float mapAmount = this.readFloat();
            }
            else if (this.matches("*MAP_GENERIC"))
            {
                Object texClass = texture.getProperty("tex-class");
                // The nested block writes into the same texture, so its name or bitmap overwrites
                // the outer values.
                this.readMap(texture);

                // The outer class is put back after the nested read, e.g. an outer "Normal Bump"
                // survives a nested block that sets its own class.
                texture.setProperty("tex-class", texClass);
            }
            else if (this.matches("*BITMAP"))
            {
                texture.setFileName(this.readString());
            }
            else if (this.matches("*MAP_TYPE"))
            {
                this.expect(AseImporter.SYMBOL);
            }
            else if (this.matches("*UVW_U_OFFSET"))
            {
                // Offsets are read, changed one axis at a time and written back, so U and V can
                // come in separate entries without resetting each other.
                Vector2 offset = texture.getUVTranslation();
                offset.x = this.readFloat();
                texture.setUVTranslation(offset);
            }
            else if (this.matches("*UVW_V_OFFSET"))
            {
                Vector2 offset = texture.getUVTranslation();
                offset.y = this.readFloat();
                texture.setUVTranslation(offset);
            }
            else if (this.matches("*UVW_U_TILING"))
            {
                // Tiling follows the same read-modify-write pattern on the UV scale.
                Vector2 tiling = texture.getUVScale();
                tiling.x = this.readFloat();
                texture.setUVScale(tiling);
            }
            else if (this.matches("*UVW_V_TILING"))
            {
                Vector2 tiling = texture.getUVScale();
                tiling.y = this.readFloat();
                texture.setUVScale(tiling);
            }
            else if (this.matches("*UVW_ANGLE"))
            {
                float uvwAngle = this.readFloat();
            }
            else if (this.matches("*UVW_BLUR"))
            {
                float blur = this.readFloat();
            } else if (this.matches("*UVW_BLUR_OFFSET"))
            {
                float blurOffset = this.readFloat();
            } else if (this.matches("*UVW_NOUSE_AMT"))
            {
                float amount = this.readFloat();
            }
            else if (this.matches("*UVW_NOISE_SIZE"))
            {
                float lNoiseSiz = this.readFloat();
            }
            else if (this.matches("*UVW_NOISE_LEVEL"))
            {
                float lNoiseLevel = this.readFloat();
            }
            else if (this.matches("*UVW_NOISE_PHASE"))
            {
                float lNoisePhase = this.readFloat();
            }
            else if (this.matches("*BITMAP_FILTER"))
            {
                this.expect(AseImporter.SYMBOL);
            }
            else
            {
                // Unknown map keywords fail the import.
                fail("Unsupported map element " + this.buffer.toString());
            }
        }
    }

    /**
     * Builds a matrix starting from identity and writes the ASE row entries into it; the
     * *NODE_NAME inside the block goes to nodeName[0], which is reset to null first.
     */
    private Matrix4 parseTransform(String[] nodeName) throws IOException
    {
        this.expect(AseImporter.OPEN_BRACE);
        Matrix4 matrix = Matrix4.getIdentity();
        nodeName[0] = null;
        while (this.nextToken() != AseImporter.CLOSE_BRACE)
        {
            this.check(this.token == AseImporter.SYMBOL);
            if (this.matches("*NODE_NAME"))
            {
                nodeName[0] = this.readString();
            }
            else if (this.matches("*INHERIT_POS"))
            {
                Vector3 vect = this.readVector3();
            }
            else if (this.matches("*INHERIT_ROT"))
            {
                Vector3 vect = this.readVector3();
            }
            else if (this.matches("*INHERIT_SCL"))
            {
                Vector3 vect = this.readVector3();
            }
            else if (this.matches("*TM_ROW0"))
            {
                // Rows 0 to 2 get fourth component 0 and row 3 gets 1, so the fourth row carries
                // the translation with homogeneous 1.
                matrix.setRow(0, this.readVector3(), 0.0);
            }
            else if (this.matches("*TM_ROW1"))
            {
                matrix.setRow(1, this.readVector3(), 0.0);
            }
            else if (this.matches("*TM_ROW2"))
            {
                matrix.setRow(2, this.readVector3(), 0.0);
            }
            else if (this.matches("*TM_ROW3"))
            {
                matrix.setRow(3, this.readVector3(), 1.0);
            }
            else if (this.matches("*TM_POS"))
            {
                // The position, rotation, scale and inherit entries are read and discarded; only
                // the four rows shape the matrix.
                Vector3 posTM = this.readVector3();
            }
            else if (this.matches("*TM_ROTAXIS"))
            {
                Vector3 vect = this.readVector3();
            }
            else if (this.matches("*TM_ROTANGLE"))
            {
                float rotAngle = this.readFloat();
            }
            else if (this.matches("*TM_SCALE"))
            {
                Vector3 vect = this.readVector3();
            }
            else if (this.matches("*TM_SCALEAXIS"))
            {
                Vector3 vect = this.readVector3();
            }
            else if (this.matches("*TM_SCALEANG"))
            {
                float scaleAng = this.readFloat();
            }
            else
            {
                // An unknown key makes the method consume tokens up to the next close brace and
                // end the block there; rows read before it are kept and the rest stay identity.
                this.skipRemaining();
                break;
            }
        }

        return matrix;
    }

    /**
     * Consumes tokens up to and including the first close brace, or up to EOF, without counting
     * nesting, so it is only suitable for blocks that contain no inner braces.
     */
    private void skipRemaining() throws IOException
    {
        while (this.nextToken() != AseImporter.EOF && this.token != AseImporter.CLOSE_BRACE)
        {
        }
    }

    /**
     * Needs the next token to be a quoted string and returns its text from buffer.
     */
    private String readString() throws IOException
    {
        this.expect(AseImporter.STRING);
        return this.buffer.toString();
    }

    /**
     * Needs a number token, then converts buffer text through ValueHelpers.
     */
    private int readInt() throws IOException
    {
        this.expect(AseImporter.NUMBER);
        return ValueHelpers.parseInt(this.buffer.toString(), 0);
    }

    private float readFloat() throws IOException
    {
        this.expect(AseImporter.NUMBER);
        return ValueHelpers.parseFloat(this.buffer.toString(), 0.0f);
    }

    /**
     * Reads three floats in x, y, z order; the caller supplies w (0 for UVs and normals, 1 for
     * colors).
     */
    private FVector4 readVector4(float w) throws IOException
    {
        FVector4 vector;
        vector = new FVector4();
        vector.x = this.readFloat();
        vector.y = this.readFloat();
        vector.z = this.readFloat();
        vector.w = w;
        return vector;
    }

    private Vector3 readVector3() throws IOException
    {
        Vector3 vector;
        vector = new Vector3();
        vector.x = this.readFloat();
        vector.y = this.readFloat();
        vector.z = this.readFloat();
        return vector;
    }

    /**
     * Exact, case-sensitive comparison with the current token text; the lexer upper-cases symbols,
     * so "*mesh" in a file still matches "*MESH", while keywords passed in must be upper case.
     */
    private boolean matches(String keyword)
    {
        // A length mismatch rules out equality before any characters are compared.
        if (keyword.length() != this.buffer.length())
        {
            return false;
        }

        for (int i = 0; i < keyword.length(); i++)
        {
            if (this.buffer.charAt(i) != keyword.charAt(i))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Looks the name up starting from the scene root; when no node has that name, the node is left
     * where it is.
     */
    private void attachToParent(Node node, String parentName)
    {
        Node parent = this.scene.getRootNode().findChildByName(parentName);
        if (parent != null)
        {
            node.setParentNode(parent);
        }
    }

    /**
     * Reads straight from the lexer, bypassing nextToken, so token keeps its older value and only
     * buffer holds the new text; a type other than t throws through check.
     */
    private void expect(AseTokenType t) throws IOException
    {
        boolean matched;
        matched = t == this.lexer.readToken(this.buffer);
        this.check(matched);
    }

    /**
     * Needs a symbol token whose upper-cased text equals the given keyword, e.g. "B" in a face
     * entry.
     */
    private void expectKeyword(String keyword) throws IOException
    {
        this.expect(AseImporter.SYMBOL);
        this.check(this.matches(keyword));
    }

    /**
     * Throws ImportException with the message when the predicate is false and does nothing
     * otherwise.
     */
    private void check(boolean predicate, String errorMessage) throws ImportException
    {
        if (!predicate)
        {
            AseImporter.fail(errorMessage);
        }
    }

    /**
     * Single-argument form used for structural checks, with one generic message.
     */
    private void check(boolean predicate) throws ImportException
    {
        this.check(predicate, "Unexpected symbol found in the ASE file");
    }

    /**
     * Central throw point for parse errors; it never returns normally.
     */
    private static void fail(String errorMessage) throws ImportException
    {
        throw new ImportException(errorMessage);
    }

    @Override
    public final String toString()
    {
        // Shows the last token type and text, which helps when reading parse failures.
        return String.format("%s %s", this.token, this.buffer);
    }

    /**
     * Buffer and material list are created once per importer instance.
     */
    public AseImporter()
    {
        try
        {
            this.buffer = new StringBuilder();
            this.materials = new ArrayList<PhongMaterial>();
        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Character-level tokenizer over the text reader; each token's characters are appended to the
     * buffer handed to readToken.
     */
    static final class AseLexer extends TextReaderBase
    {
        public AseLexer(Utf8TextReader reader)
        {
            super(reader);
        }

        /**
         * Skips whitespace, then picks the token kind from the first character: symbol, brace,
         * colon, quoted string, number, or bare word.
         */
        public final AseTokenType readToken(StringBuilder buffer) throws IOException
        {
            this.skipWhitespace();
            if (this.isEof())
            {
                return AseImporter.EOF;
            }
            this.beginToken(buffer);
            int next = this.readChar();
            if (next == -1)
            {
                return AseImporter.EOF;
            }
            switch (next)
            {
                // This character starts a keyword; it is unread so readSymbol reads it again and
                // stores it as part of the symbol.
                case 42:
                {
                    this.unread(next);
                    return this.readSymbol();
                }
                case 123:
                {
                    // Single-character tokens are appended so buffer holds their text as well.
                    this.append(next);
                    return AseImporter.OPEN_BRACE;
                }
                case 125:
                {
                    this.append(next);
                    return AseImporter.CLOSE_BRACE;
                }
                case 58:
                {
                    this.append(next);
                    return AseImporter.COLON;
                }
                case 34:
                {
                    // Quoted text is read through readQuoted and reported as a string token.
                    this.readQuoted('"');
                    return AseImporter.STRING;
                }
                default:
                {
                    boolean isDigit;
                    // A digit, or the other code tested here, starts a number; the check below
                    // adds one more code.
                    isDigit = !Character.isDigit((char) next) && next != 45 ? false : true;
                    if (isDigit || next == 43)
                    {
                        // The first character is unread so readNumber sees the whole literal.
                        this.unread(next);
                        this.readNumber();
                        return AseImporter.NUMBER;
                    }
                    // A letter starts a bare word such as A, TARGET or OFF, which is returned as a
                    // symbol.
                    if (Character.isLetter((char) next))
                    {
                        this.unread(next);
                        return this.readSymbol();
                    }
                    // Any other starting character cannot begin a token and aborts the import.
                    throw new ImportException("Found unexpected token in the ASE file");
                }
            }
        }

        /**
         * Collects letters, digits and the two other codes tested below, upper-casing each one;
         * the first other character is unread, so "A:" gives the symbol "A" and leaves the colon
         * for the next token.
         */
        private AseTokenType readSymbol() throws IOException
        {
            int next;
            while ((next = this.readChar()) != -1)
            {
                if (next == 42 || next == 95 || Character.isLetterOrDigit((char) next))
                {
                    this.append(Character.toUpperCase((char) next));
                    continue;
                }
                this.unread(next);
                break;
            }
            return SYMBOL;
        }
    }
}
