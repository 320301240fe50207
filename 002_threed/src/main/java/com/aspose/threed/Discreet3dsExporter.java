/*
 * Writes a scene as a chunked binary 3DS file. writeScene resolves the save options, then calls
 * createEntry to mirror the node tree as Discreet3dsNodeEntry objects. createEntry also adds
 * target entries for oriented lights and cameras and records a unique name for each material, and
 * indexEntry then numbers the visible entries. Output is a main chunk holding a version chunk, an
 * editor chunk (master scale, ambient, materials and one object chunk per visible entry) and a
 * keyframer chunk (header plus one node chunk per visible entry). Nesting follows currentChunk and
 * chunkStack: beginChunk opens a child inside the current chunk's payload. Positions are moved
 * from Y up to Z up through axisCorrection.
 */
package com.aspose.threed;
import com.aspose.threed.utils.Stream;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

final class Discreet3dsExporter extends TextureExporter implements Closeable
{
    /**
     * Raw output for the outermost chunk; it is created anew from the target stream on each
     * writeScene call.
     */
    private StreamDataOutput writer;
    /**
     * Innermost chunk opened through beginChunk. The helpers below write through it, so each one
     * must run while its own chunk is current.
     */
    ChunkWriter currentChunk;
    Discreet3dsSaveOptions saveOptions;

    /**
     * Maps each material name already used to the material that owns it, so that one name never
     * covers two different materials.
     */
    private final HashMap<String, LambertMaterial> materialsByName = new HashMap<String, LambertMaterial>();
    /**
     * Maps each node to its entry, so that a target node reached twice reuses one entry. It is
     * filled across the whole export and is not cleared by writeScene.
     */
    private final HashMap<Node, Discreet3dsNodeEntry> entriesByNode = new HashMap<Node, Discreet3dsNodeEntry>();
    /**
     * Maps each converted material to its unique name. createEntry fills it and writeScene writes
     * one material chunk per key.
     */
    private final HashMap<Material, String> materialNames = new HashMap<Material, String>();
    private UniqueNameGenerator uniqueNames;
    /**
     * Maps each target node to the light or camera that aims at it. createEntry returns null for
     * any node already listed here, so a target is not entered twice.
     */
    private final HashMap<Node, IOrientable> orientedTargets = new HashMap<Node, IOrientable>();

    /**
     * Used wherever a material cannot be had as a LambertMaterial.
     */
    private final LambertMaterial defaultMaterial;
    /**
     * Written as the entity of nodes that carry no mesh, light or camera. These nodes therefore
     * get mesh chunk type 0xb002 and an object with zero vertices.
     */
    private final Mesh emptyMesh;
    /**
     * Holds the chunks that were current before each beginChunk, in nesting order.
     */
    private Stack<ChunkWriter> chunkStack;

    /**
     * Visible entries in the order indexEntry numbered them; an entry's index is its position plus
     * one.
     */
    private ArrayList<Discreet3dsNodeEntry> entryList;
    private Matrix4 axisCorrection = new Matrix4();
    public Discreet3dsExporter() {
        try {
            this.uniqueNames = new UniqueNameGenerator();
            this.chunkStack = new Stack<ChunkWriter>();
            this.entryList = new ArrayList<Discreet3dsNodeEntry>();
            // 90 degrees around the X axis: Y up to the file's Z up, (x, y, z) to (x, -z, y)
            this.axisCorrection = Quaternion.fromEulerAngle(new Vector3(Math.PI / 2, 0, 0)).toMatrix();
            TransformMatrices.rotationY(Math.PI);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.emptyMesh = new Mesh();
        this.defaultMaterial = new LambertMaterial();
    }

    /**
     * Saves the current chunk, then opens the new one in the current chunk's payload, or in the
     * raw writer when no chunk is open. The new chunk becomes current, so later helper writes land
     * inside it.
     */
    private ChunkWriter beginChunk(int chunk) {
        pushChunk();
        this.currentChunk = new ChunkWriter(chunk, this.currentChunk == null ? this.writer : this.currentChunk.getPayloadWriter(), this);
        return this.currentChunk;
    }

    final void pushChunk() {
        this.chunkStack.push(this.currentChunk);
    }

    /**
     * Makes the chunk saved by the matching pushChunk current again. Calls must pair up with
     * pushChunk in reverse order.
     */
    final void popChunk() {
        this.currentChunk = this.chunkStack.pop();
    }

    @Override
    public final void writeScene(Scene scene, Stream stream, SaveOptions options) throws IOException {
        this.writer = new StreamDataOutput(stream);
        // Options of another type are turned into Discreet3dsSaveOptions through the factory, and
        // the rest of the export reads only this field.
        this.saveOptions = IOConfig.resolve(Discreet3dsSaveOptions.discreet3dsSaveOptionsFactory, options);
        // Entry names are generated from here on with the separator, counter base and counter
        // format given in the options.
        this.uniqueNames = new UniqueNameGenerator("obj", this.saveOptions.getDuplicatedNameSeparator(), this.saveOptions.getDuplicatedNameCounterBase(), this.saveOptions.getDuplicatedNameCounterFormat());

        // Must run before the editor chunk is opened, because the material chunks written there
        // come from materialNames, which createEntry fills.
        Discreet3dsNodeEntry rootEntry = createEntry(scene.getRootNode(), null);
        indexEntry(rootEntry);
        // The root itself is never written as an object or a node. writeEntities and writeNodeTree
        // start at its children, and the root keeps index 1 as their parent.
        rootEntry.entity = null;

        try (ChunkWriter mainChunk = beginChunk(19789)) {
            try (ChunkWriter versionChunk = mainChunk.beginChunk(2)) {
                versionChunk.writeInt(0x3);
            }
            try (ChunkWriter editorChunk = mainChunk.beginChunk(15677)) {
                editorChunk.writeUnknownChunk(15678, 3);
                editorChunk.writeDoubleChunk(256, saveOptions.getMasterScale());
                // Only the x, y and z of the ambient colour are written; w is dropped.
                if (scene.getAssetInfo().getAmbient() != null) {
                    Vector4 ambient = scene.getAssetInfo().getAmbient();
                    editorChunk.writeColorChunk(8448, new Vector3(ambient.x, ambient.y, ambient.z));
                }

                // HashMap iteration order decides the order of the material chunks, not the order
                // the materials were met.
                for (Map.Entry<Material, String> mat : materialNames.entrySet()) {
                    writeMaterial(editorChunk, mat.getKey(), mat.getValue());
                }

                // The root's subtree is written as flat object chunks, each named with its entry's
                // unique name.
                writeEntities(rootEntry);
            }

            // Opened through the exporter's beginChunk, like the main chunk. The header goes first
            // and the per-node chunks follow.
            ChunkWriter keyframerChunk = beginChunk(45056);
            try {
                writeHeader();
                writeNodeTree(rootEntry);
            } finally {
                try {
                    keyframerChunk.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Numbers entries in pre-order, starting at 1. For a root with children A (child C) and B, the
     * indexes are root 1, A 2, C 3, B 4, and C's parentIndex is 2.
     */
    private void indexEntry(Discreet3dsNodeEntry parent) {
        this.entryList.add(parent);
        parent.index = this.entryList.size();
        // parentIndex is set on every child before recursing, hidden ones included. Hidden
        // children and their subtrees get no index and are not added to entryList.
        for (Discreet3dsNodeEntry child : parent.children) {
            child.parentIndex = parent.index;
        }

        for (Discreet3dsNodeEntry child : parent.children) {
            if (child.visible) {
                indexEntry(child);
            }
        }
    }

    /**
     * Recursively builds the entry for a node and its children under the given parent entry,
     * returning null for excluded nodes and for nodes already taken as targets. Along the way it
     * records material names, decides each entry's entity, visibility and chunk type, and adds a
     * sibling target entry for aimed lights and cameras.
     */
    private Discreet3dsNodeEntry createEntry(Node node, Discreet3dsNodeEntry parent) {
        Discreet3dsNodeEntry[] existing = new Discreet3dsNodeEntry[1];
        if (this.orientedTargets.containsKey(node)) {
            return null;
        }
        if (node.excluded) {
            return null;
        }
        // A cancelled export stops here, once per node visited.
        Cancellation.checkCancelled(this.saveOptions.cancellationToken);
        // Each material is converted to a Lambert material, falling back to the default. A name is
        // taken for the converted material, which is the key later written as a material chunk.
        if (!node.getMaterials().isEmpty()) {
            for (Material mat : node.getMaterials()) {
                Material converted = Discreet3dsSaveOptions.convertMaterial(mat, LambertMaterial.class);
                LambertMaterial lambert = converted instanceof LambertMaterial ? (LambertMaterial) converted : null;
                if (lambert == null) {
                    lambert = this.defaultMaterial;
                }
                this.materialNames.put(lambert, uniqueMaterialName(mat.getName(), lambert));
            }
        }
        // An excluded entity is treated as no entity at all, so the node ends up with the empty
        // mesh.
        Entity entity = node.getEntity() == null || node.getEntity().excluded ? null : node.getEntity();
        Discreet3dsNodeEntry entry = new Discreet3dsNodeEntry();
        entry.node = node;
        this.entriesByNode.put(node, entry);
        if (parent != null) {
            parent.children.add(entry);
        }
        if (entity instanceof Mesh || entity instanceof IMeshConvertible) {
            entry.entity = entity;
        } else if (entity instanceof Light) {
            // A light is still entered when lights are not exported, but hidden. Hiding it also
            // drops its whole subtree from the object chunks, the node chunks and the indexing.
            if (!this.saveOptions.getExportLight()) {
                entry.visible = false;
            }
            entry.entity = entity;
        } else if (entity instanceof Camera) {
            if (!this.saveOptions.getExportCamera()) {
                entry.visible = false;
            }
            entry.entity = entity;
        } else {
            entry.entity = this.emptyMesh;
        }
        // Any oriented entity except a point light gets a target entry. For a spot light, for
        // example, this gives a light entry plus a target entry with chunk type 0xb006.
        IOrientable orientable = entity instanceof IOrientable ? (IOrientable) entity : null;
        if (orientable != null) {
            boolean createTarget = true;
            if (entity instanceof Light && ((Light) entity).getLightType() == LightType.POINT) {
                createTarget = false;
            }
            if (createTarget) {
                Node target = orientable.getTarget();
                // With no explicit target, a new node is placed at the entity's direction added to
                // the node's global translation. For example, direction (0,0,-1) from a node at
                // (0,2,0) gives a target at (0,2,-1).
                if (target == null && parent != null) {
                    target = new Node();
                    target.getTransform().setTranslation(Vector3.add(orientable.getDirection(), node.getGlobalTransform().getTranslation()));
                }
                this.orientedTargets.put(target, orientable);
                Discreet3dsNodeEntry targetNode;
                // A target node that already has an entry keeps it. Otherwise a new entry is added
                // as a sibling of the oriented node, under the same parent.
                if (!FileExtensions.tryGetValue(this.entriesByNode, target, existing)) {
                    targetNode = new Discreet3dsNodeEntry();
                    targetNode.node = target;
                    this.entriesByNode.put(target, targetNode);
                    parent.children.add(targetNode);
                } else {
                    targetNode = existing[0];
                }
                // The target takes a name generated from the oriented node and entity, before the
                // node's own name is generated from the same pair.
                targetNode.name = this.uniqueNames.generateName(node, entity);
                targetNode.chunkType = (entity instanceof Light) ? 0xb006 : 0xb004;
                // The target entry has no entity, so its object chunk holds only the name, and its
                // visibility follows the light or camera it belongs to.
                targetNode.entity = null;
                targetNode.visible = entry.visible;
            }
        }
        // Chunk types: spot lights get 0xb007, other lights 0xb005, cameras 0xb003, and meshes and
        // the empty mesh 0xb002.
        if (entry.entity instanceof Light) {
            Light l = (Light) entry.entity;
            entry.chunkType = (l.getLightType() == LightType.SPOT) ? 0xb007 : 0xb005;
        } else if (entry.entity instanceof Camera) {
            entry.chunkType = 0xb003;
        } else if (entry.entity instanceof Mesh || entry.entity instanceof IMeshConvertible) {
            entry.chunkType = 0xb002;
        }
        // The node is named before its children, so generated names follow pre-order.
        entry.name = this.uniqueNames.generateName(node, entity);
        for (Node child : node.getChildNodes()) {
            createEntry(child, entry);
        }
        return entry;
    }

    /**
     * Writes one object chunk (0x4000) per visible entry, depth first: the entry's name, then the
     * mesh, light or camera data. A hidden entry is skipped together with its descendants.
     */
    private void writeEntities(Discreet3dsNodeEntry parent) throws IOException {
        for (Discreet3dsNodeEntry entry : parent.children) {
            Cancellation.checkCancelled(this.saveOptions.cancellationToken);
            if (!entry.visible) {
                continue;
            }
            Entity entity = entry.entity;
            try (ChunkWriter objectChunk = currentChunk.beginChunk(0x4000)) {
                objectChunk.writeString(entry.name);
                if (entity instanceof Mesh) {
                    writeMeshObject(entry.node, (Mesh) entity);
                } else if (entity instanceof IMeshConvertible) {
                    writeMeshObject(entry.node, ((IMeshConvertible) entity).toMesh());
                } else if (entity instanceof Light) {
                    writeLight((Light) entity);
                } else if (entity instanceof Camera) {
                    writeCamera((Camera) entity);
                }
            }
            writeEntities(entry);
        }
    }

    /**
     * Writes the mesh data for one node: vertices, matrix, UVs, then faces, each as its own
     * subchunk nested in the 0x4100 chunk.
     */
    private void writeMeshObject(Node node, Mesh mesh) throws IOException {
        ChunkWriter chunk = beginChunk(0x4100);
        try {
            Matrix4 globalTransform = node.evaluateGlobalTransform(true);
            globalTransform.copyFrom(globalTransform);
            // Vertices are written in world space, as the matrix chunk's frame places them: the
            // node's global transform followed by the axis correction.
            Matrix4 frame = Matrix4.mul(axisCorrection, globalTransform);
            writeVertices(mesh, frame);
            writeMatrix(frame);
            writeUVs(mesh);
            writeFaces(mesh);
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the first three columns of all four rows as twelve doubles, row by row. The last
     * column (m03, m13, m23, m33) is not written.
     */
    private void writeMatrix(Matrix4 matrix) throws IOException {
        ChunkWriter chunk = beginChunk(0x4160);
        try {
            currentChunk.writeDouble(matrix.m00);
            currentChunk.writeDouble(matrix.m01);
            currentChunk.writeDouble(matrix.m02);
            currentChunk.writeDouble(matrix.m10);
            currentChunk.writeDouble(matrix.m11);
            currentChunk.writeDouble(matrix.m12);
            currentChunk.writeDouble(matrix.m20);
            currentChunk.writeDouble(matrix.m21);
            currentChunk.writeDouble(matrix.m22);
            currentChunk.writeDouble(matrix.m30);
            currentChunk.writeDouble(matrix.m31);
            currentChunk.writeDouble(matrix.m32);
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the control point count, then each point transformed by the given matrix, divided by
     * w and multiplied by the master scale. For example, point (1,2,3,1) under the axis correction
     * alone, with scale 2, is written (2,-6,4).
     */
    private void writeVertices(Mesh mesh, Matrix4 matrix) throws IOException {
        ChunkWriter chunk = beginChunk(0x4110);
        try {
            List<Vector4> vertices = mesh.getControlPoints();
            // The count is cast to short, so only its low 16 bits are written.
            currentChunk.writeShort((short) vertices.size());
            double scale = saveOptions.getMasterScale();

            for (int i = 0; i < vertices.size(); i++) {
                Vector4 currentVertex = Matrix4.mul(matrix, vertices.get(i));
                double w = currentVertex.w;
                // A w of zero is treated as 1, so such points are written undivided rather than as
                // infinities.
                if (w == 0.0d) {
                    w = 1.0d;
                }
                currentChunk.writeDouble(scale * currentVertex.x / w);
                currentChunk.writeDouble(scale * currentVertex.y / w);
                currentChunk.writeDouble(scale * currentVertex.z / w);
            }
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the diffuse UV set, mapped onto the mesh by ElementMapper, as a count and one u, v
     * pair of doubles per entry. No chunk is written when the mesh has no diffuse UVs or the
     * mapping gives nothing.
     */
    private void writeUVs(Mesh mesh) throws IOException {
        VertexElementUV vertexUVs = mesh.getVertexElementOfUV(TextureMapping.DIFFUSE);

        if (vertexUVs == null) {
            return;
        }

        CurveData uvs = ElementMapper.mapToMesh(vertexUVs, mesh);

        if (uvs == null) {
            return;
        }

        ChunkWriter chunk = beginChunk(0x4140);
        try {
            currentChunk.writeShort((short) uvs.size());

            for (int i = 0; i < uvs.size(); i++) {
                FVector2 uv = uvs.getVector2(i);
                currentChunk.writeDouble(uv.x);
                currentChunk.writeDouble(uv.y);
            }
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Groups triangle indexes by material and returns one entry per material. It returns null when
     * the mesh or its node has no materials. Per-polygon grouping is used only when a material
     * element exists and triangulation split no polygon; otherwise every triangle goes to one
     * group under the first material.
     */
    private MaterialEntry[] buildMaterialGroups(Mesh mesh, int[][] triangles) {
        String[] materialName = new String[1];
        if (mesh == null || mesh.getParentNode() == null || mesh.getParentNode().getMaterials().isEmpty()) {
            return null;
        }
        List<Material> materials = mesh.getParentNode().getMaterials();
        VertexElementMaterial matElem = (VertexElementMaterial) mesh.getElement(VertexElementType.MATERIAL);
        // Triangle count equal to polygon count means triangle i is polygon i, so the material
        // index of polygon i can be used for triangle i.
        if (matElem != null && triangles.length == mesh.polygons.size()) {
            int[] matCounts = new int[materials.size()];
            int[] currentCount = new int[materials.size()];

            // Two-pass bucketing: first count the faces per material, then fill exact-size arrays.
            // For example, indexes [0,1,0] give counts [2,1] and groups [0,2] and [1].
            for (int i = 0; i < matElem.indices.size(); i++) {
                matCounts[matElem.indices.values[i]]++;
            }

            int[][] indices = new int[matCounts.length][];

            // initialize the arrays
            for (int i = 0; i < matCounts.length; i++) {
                indices[i] = new int[matCounts[i]];
            }

            // currentCount tracks the next free slot in each material's array during the fill
            // pass.
            for (int i = 0; i < matElem.getIndices().size(); i++) {
                int materialIndex = matElem.indices.values[i];
                indices[materialIndex][currentCount[materialIndex]++] = i;
            }

            ArrayList<MaterialEntry> result = new ArrayList<MaterialEntry>();

            for (int i = 0; i < indices.length; i++) {
                if (indices[i] == null) {
                    continue;
                }

                Material mat = materials.get(i);
                LambertMaterial m = (mat instanceof LambertMaterial) ? (LambertMaterial) mat : null;
                if (m == null) {
                    m = this.defaultMaterial;
                }
                // Runs the same naming rule as createEntry, so the group names match the names of
                // the material chunks when the materials are the same objects.
                String matName = uniqueMaterialName(mat.getName(), m);
                result.add(new MaterialEntry(matName, mat, indices[i]));
            }

            return result.toArray(new MaterialEntry[result.size()]);
        } else {
            // Fallback: every triangle index 0..n-1 goes to a single group.
            int[] defaultIndices = new int[triangles.length];
            for (int i = 0; i < defaultIndices.length; i++) {
                defaultIndices[i] = i;
            }

            String defaultMaterialName = this.defaultMaterial.getName();

            if (!materials.isEmpty()) {
                // materialNames is keyed by the materials createEntry stored, so a name is found
                // only when the first material is one of those keys. Otherwise the material's own
                // name is used.
                if (FileExtensions.tryGetValue(this.materialNames, materials.get(0), materialName)) {
                    defaultMaterialName = materialName[0];
                } else {
                    defaultMaterialName = materials.get(0).getName();
                }
            }

            return new MaterialEntry[]{new MaterialEntry(defaultMaterialName, materials.get(0), defaultIndices)};
        }
    }

    /**
     * Triangulates the mesh and writes the face list. Nested inside it come the material groups
     * and, when they line up one to one with the faces, the smoothing groups.
     */
    private void writeFaces(Mesh mesh) throws IOException {
        Vector3[][] outPoints = new Vector3[1][];
        // Triangle corners are control point indexes, the same numbering writeVertices used for
        // the vertex list.
        int[][] triangles = PolygonModifier.triangulate(mesh.controlPoints, mesh.polygons, false, outPoints);

        ChunkWriter chunk = beginChunk(0x4120);
        try {
            // face count
            currentChunk.writeShortValue((short) triangles.length);

            // one triangle is 4 shorts: three point indices and a face flag
            for (int i = 0; i < triangles.length; i++) {
                int[] point = triangles[i];
                currentChunk.writeShortValue((short) point[0]);
                currentChunk.writeShortValue((short) point[1]);
                currentChunk.writeShortValue((short) point[2]);
                currentChunk.writeShortValue((short) 6);
            }

            // These chunks are opened while the faces chunk is current, so they land in the faces
            // chunk's payload after the face list. Each holds a name, a count and the face indexes
            // as shorts.
            MaterialEntry[] materials = buildMaterialGroups(mesh, triangles);

            if (materials != null) {
                for (MaterialEntry mat : materials) {
                    ChunkWriter materialChunk = beginChunk(0x4130);
                    try {
                        currentChunk.writeString(mat.name);
                        currentChunk.writeShort((short) mat.indices.length);

                        for (int i = 0; i < mat.indices.length; i++) {
                            currentChunk.writeShort((short) mat.indices[i]);
                        }
                    } finally {
                        try {
                            materialChunk.close();
                        } catch (Exception e) {
                        }
                    }
                }
            }

            // SmoothingGroup info
            VertexElement smoothingElement = mesh.getElement(VertexElementType.SMOOTHING_GROUP);

            VertexElementSmoothingGroup smoothGroup = (smoothingElement instanceof VertexElementSmoothingGroup) ? (VertexElementSmoothingGroup) smoothingElement : null;

            // Smoothing groups are written only when no polygon was split, the element is per
            // polygon and direct, and it holds exactly one value per face. The chunk then carries
            // one int per face, in face order.
            if (triangles.length == mesh.polygons.size() && smoothGroup != null && smoothGroup.getMappingMode() == MappingMode.POLYGON && smoothGroup.getReferenceMode() == ReferenceMode.DIRECT && triangles.length == smoothGroup.data.size()) {
                ChunkWriter smoothChunk = beginChunk(0x4150);
                try {
                    for (int i = 0; i < triangles.length; i++) {
                        currentChunk.writeInt(smoothGroup.data.values[i]);
                    }
                } finally {
                    try {
                        smoothChunk.close();
                    } catch (Exception e) {
                    }
                }
            }
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes a light's position, colour and parameters. Spot lights get an extra subchunk with the
     * target point, hotspot and falloff. Nothing is written when lights are not exported.
     */
    private void writeLight(Light light) throws IOException
    {
        if (!this.saveOptions.getExportLight()) {
            return;
        }

        ChunkWriter chunk = beginChunk(0x4600);
        try {
            // In the file's Z up, through the axis correction the mesh frames take.
            Vector3 position = TransformMatrices.getTranslation(Matrix4.mul(axisCorrection, light.getParentNode().evaluateGlobalTransform(true)));
            currentChunk.writeVector3(position);
            currentChunk.writeVector3Chunk(0x0010, light.getColor());

            if (!light.getCastLight()) {
                currentChunk.writeHeader(0x4620); // written when the light is off
            }

            currentChunk.writeDoubleChunk(0x465a, 200.0);
            currentChunk.writeDoubleChunk(0x4659, 80.0);
            // Intensity is scaled by 0.01, so an intensity of 100 is written as 1.0.
            currentChunk.writeDoubleChunk(0x465b, light.getIntensity() * 0.01);

            // The direction uses the same chunk id 0x4600 as the enclosing light chunk, rotated
            // into Z up like the position.
            if (light.getLightType() == LightType.DIRECTIONAL) {
                Vector3 direction = Matrix4.mul(axisCorrection, light.getDirection());
                currentChunk.writeVector3Chunk(0x4600, direction);
            } else if (light.getLightType() == LightType.SPOT) {
                ChunkWriter spotChunk = currentChunk.beginChunk(0x4610);
                try {
                    // The spot target is the light position plus its direction, both Z up, e.g.
                    // (0,5,0) + (0,-1,0) is written (0,0,5) + (0,0,-1) = (0,0,4).
                    Vector3 spotPoint = Vector3.add(position, Matrix4.mul(axisCorrection, light.getDirection()));
                    currentChunk.writeVector3(spotPoint);
                    currentChunk.writeDouble(light.getHotSpot());
                    currentChunk.writeDouble(light.getFalloff());
                    currentChunk.writeDoubleChunk(0x4656, 0.0);
                    if (light.getCastShadows()) {
                        // Written only for lights that cast shadows.
                        currentChunk.writeHeader(0x4630);
                    }
                    currentChunk.writeDoubleChunk(0x4658, 0.2);
                    currentChunk.writeHeader(0x4627);
                } finally {
                    try {
                        spotChunk.close();
                    } catch (Exception e) {
                    }
                }
            }
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes the camera position, the target, a zero bank angle, the focal length and a near/far
     * range subchunk. Nothing is written when cameras are not exported.
     */
    private void writeCamera(Camera camera) throws IOException
    {
        if (!this.saveOptions.getExportCamera()) {
            return;
        }

        ChunkWriter chunk = beginChunk(0x4700);
        try {
            Vector3 position = TransformMatrices.getTranslation(Matrix4.mul(axisCorrection, camera.getParentNode().evaluateGlobalTransform(true)));
            currentChunk.writeVector3(position);
            // Unlike the spot target, lookAt is rotated as given and is not added to the camera
            // position.
            Vector3 target = Matrix4.mul(axisCorrection, camera.getLookAt());
            currentChunk.writeVector3(target);
            // The bank angle is always written as zero, then the lens's focal length.
            currentChunk.writeDouble(0.0);
            currentChunk.writeDouble(camera.getFocalLength());

            ChunkWriter rangeChunk = beginChunk(0x4720);
            try {
                // The near plane is kept at 0.001 or more, so a near plane of 0 is written as
                // 0.001. The far plane is written unchanged.
                currentChunk.writeDouble(Math.max(0.001, camera.getNearPlane()));
                currentChunk.writeDouble(camera.getFarPlane());
            } finally {
                try {
                    rangeChunk.close();
                } catch (Exception e) {
                }
            }
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the name to use for a material, and null for a null material. A new name is claimed
     * for this material, and a name already claimed by the same material is returned again, so
     * repeated calls give the same result. An empty name, or one held by another material, is
     * replaced by a generated one.
     */
    private String uniqueMaterialName(String name, LambertMaterial material) {
        LambertMaterial[] existsMat = new LambertMaterial[1];

        if (material == null) {
            return null;
        }

        if (name == null || name.length() == 0) {
            return generateMaterialName(material);
        }

        if (FileExtensions.tryGetValue(this.materialsByName, name, existsMat)) {
            if (existsMat[0] != material) {
                return generateMaterialName(material);
            }
        } else {
            this.materialsByName.put(name, material);
        }
        return name;
    }

    /**
     * Tries Mat_1, Mat_2 and so on, stopping at the first name that is unused or already mapped to
     * this material. For example, with Mat_1 held by another material and Mat_2 free, it returns
     * Mat_2.
     */
    private String generateMaterialName(LambertMaterial material) {
        LambertMaterial[] existsMat = new LambertMaterial[1];

        int index = 1;
        String currentName = "";
        do {
            currentName = "Mat_" + index++;
        } while (FileExtensions.tryGetValue(this.materialsByName, currentName, existsMat) && existsMat[0] != material);

        // The name is added to the map only when the final lookup left no material in existsMat.
        if (existsMat[0] == null) {
            this.materialsByName.put(currentName, material);
        }

        return currentName;
    }

    /**
     * Writes one material chunk (0xafff) under the given name. It holds the diffuse and ambient
     * colours and the transparency, the specular values for Phong materials, and a map subchunk
     * for each texture slot that holds a Texture.
     */
    private void writeMaterial(ChunkWriter c, Material mat, String matName) throws IOException {
        LambertMaterial lambert = mat instanceof LambertMaterial ? (LambertMaterial) mat : null;
        if (lambert == null) {
            lambert = this.defaultMaterial;
        }

        try (ChunkWriter c2 = c.beginChunk(0xafff)) {
            c2.writeStringChunk(0xa000, matName);
            c2.writeShortChunk(0xa100, (short) 3);
            c2.writeColorChunk(0xa020, lambert.getDiffuseColor()); // diffuse
            c2.writeColorChunk(0xa010, lambert.getAmbientColor()); // ambient
            c2.writePreciseDoubleChunk(0xa050, lambert.getTransparency()); // transparency
            PhongMaterial phong = lambert instanceof PhongMaterial ? (PhongMaterial) lambert : null;

            if (phong != null) {
                c2.writeColorChunk(0xa030, phong.getSpecularColor());
                c2.writePreciseDoubleChunk(0xa040, phong.getShininess());
                c2.writePreciseDoubleChunk(0xa041, phong.getSpecularFactor());
            }
            // Each slot is looked up by property name and written under its own chunk id. Slots
            // holding something other than a Texture are skipped.
            TextureBase texture = null;
            Texture tex = null;
            {
                texture = lambert.getTexture("DiffuseColor");
                tex = (texture instanceof Texture) ? (Texture) texture : null;
                if (tex != null) {
                    writeTexture(c2, 0xa200, tex);
                }
            }
            {
                texture = lambert.getTexture("EmissiveColor");
                tex = (texture instanceof Texture) ? (Texture) texture : null;
                if (tex != null) {
                    writeTexture(c2, 0xa33d, tex);
                }
            }
            {
                texture = lambert.getTexture("ReflectionColor");
                tex = (texture instanceof Texture) ? (Texture) texture : null;
                if (tex != null) {
                    writeTexture(c2, 0xa220, tex);
                }
            }
            {
                texture = lambert.getTexture("SpecularColor");
                tex = (texture instanceof Texture) ? (Texture) texture : null;
                if (tex != null) {
                    writeTexture(c2, 0xa204, tex);
                }
            }
            {
                texture = lambert.getTexture("TransparentColor");
                tex = (texture instanceof Texture) ? (Texture) texture : null;
                if (tex != null) {
                    writeTexture(c2, 0xa210, tex);
                }
            }
            {
                texture = lambert.getTexture("NormalMap");
                tex = (texture instanceof Texture) ? (Texture) texture : null;
                if (tex != null) {
                    writeTexture(c2, 0xa230, tex);
                }
            }
        }
    }

    /**
     * Writes one texture map subchunk with a fixed short of 100, the texture name, the UV scale
     * and offset, and a wrap flag. Nothing is written when getTextureName gives null.
     */
    private void writeTexture(ChunkWriter c, int chunk, final Texture texture) throws IOException {
        final String textureName = getTextureName(texture);
        if (textureName == null) {
            return;
        }

        try (ChunkWriter textureChunk = c.beginChunk(chunk)) {
            textureChunk.writeShortChunk(0x0030, (short) 100);
            textureChunk.writeStringChunk(0xa300, textureName);
            textureChunk.writeDoubleChunk(0xa354, texture.getUVScale().x);
            textureChunk.writeDoubleChunk(0xa356, texture.getUVScale().y);
            textureChunk.writeDoubleChunk(0xa358, texture.getUVTranslation().x);
            textureChunk.writeDoubleChunk(0xa35a, texture.getUVTranslation().y);

            // Only the U wrap mode is used: MIRROR gives 0x0002, BORDER gives 0x0010, and any
            // other mode gives 0.
            int flags = 0;
            if (texture.getWrapModeU() == WrapMode.MIRROR) {
                flags = 0x0002;
            } else if (texture.getWrapModeU() == WrapMode.BORDER) {
                flags = 0x0010;
            }

            textureChunk.writeShortChunk(0xa351, (short) flags);
        }
    }

    private void writeNodeTree(Discreet3dsNodeEntry parent) throws IOException {
        // Like writeEntities, a hidden entry is skipped together with its whole subtree, which
        // indexEntry leaves unindexed.
        for (Discreet3dsNodeEntry entry : parent.children) {
            if (!entry.visible) {
                continue;
            }
            // Pre-order over visible entries is the same order indexEntry numbered them, so the
            // node ids written run 2, 3, 4 and so on.
            writeNodeInfo(entry);
            writeNodeTree(entry);
        }
    }

    /**
     * Writes one keyframer node chunk of the entry's chunk type. It holds the node id, a header
     * with the name and parent index, a zero vector for meshes, a single-key position track, light
     * or camera tracks, and scale and rotation tracks for meshes and group nodes.
     */
    private void writeNodeInfo(Discreet3dsNodeEntry entity) throws IOException {
        Entity entry = null;
        if (!entity.visible) {
            return;
        }
        String name = entity.name;
        // Types are taken from the node's own entity, not entry.entity. A node with no entity,
        // such as a created target, therefore counts as a group node below.
        entry = entity.node.getEntity();
        if (name == null || name.length() == 0) {
            if (entry.getName() != null && entry.getName().length() != 0) {
                name = entry.getName();
            }
        }
        ChunkWriter chunk = beginChunk(entity.chunkType);
        try {
            // The id written is the 1-based index that indexEntry gave, which other nodes refer to
            // as parentIndex.
            currentChunk.writeShortChunk(0xb030, (short) entity.index);

            ChunkWriter c1 = beginChunk(0xb010);
            try {
                currentChunk.writeString(name);
                // The name is followed by the two fixed shorts 0x4000 and 0, then the parent's
                // index.
                currentChunk.writeShort((short) 0x4000);
                currentChunk.writeShort((short) 0x0000);
                // parent index
                currentChunk.writeShort((short) entity.parentIndex);
            } finally {
                try {
                    c1.close();
                } catch (Exception e) {
                }
            }
            boolean isMesh = entry instanceof Mesh || entry instanceof IMeshConvertible;
            if (isMesh) {
                currentChunk.writeVector3Chunk(0xb013, new Vector3(0, 0, 0));
            }

            // position chunk
            SortedArray<Vector3> positionTrack = new SortedArray<Vector3>(0, 1);
            // Position is the node's local translation, as a single key at frame 0; a top-level
            // node's keys carry the axis correction too, as the mesh matrix does.
            Vector3 translation = entity.node.getTransform().getTranslation();
            Vector3 scaling = entity.node.getTransform().getScaling();
            Quaternion rotation = entity.node.getTransform().evaluateRotation();
            // A node directly under the root is decomposed through the axis correction. For
            // example, a local translation of (0,5,0) is written (0,0,5), and its scale and
            // rotation come from the same decomposition.
            if ((entity.node.getParentNode() != null && entity.node.getParentNode().getParentNode() == null) || (entity.node.getParentNode() == null && entity.parentIndex == 1))
                Matrix4.mul(axisCorrection, entity.node.getTransform().getTransformMatrix()).decompose(translation = new Vector3(), scaling = new Vector3(), rotation = new Quaternion());
            positionTrack.items[0] = new Keyframe<Vector3>(0, translation);
            this.writeVectorTrack(0xb020, positionTrack);

            Light light = entry instanceof Light ? (Light) entry : null;
            if (light != null) {
                writeVectorTrack(0xb025, singleKey(light.getColor()));
                writeFloatTrack(0xb027, singleDoubleKey(light.getHotSpot()));
                writeFloatTrack(0xb028, singleDoubleKey(light.getFalloff()));
                writeFloatTrack(0xb024, singleDoubleKey(0.0d));
            }
            Camera camera = entry instanceof Camera ? (Camera) entry : null;

            if (camera != null) {
                writeFloatTrack(0xb023, singleDoubleKey(camera.getFieldOfView()));
                writeFloatTrack(0xb024, singleDoubleKey(0.0d));
            }

            // Write scaling and rotation for meshes and group nodes
            if (isMesh || entry == null) {
                writeVectorTrack(0xb022, singleKey(scaling));
                writeRotationTrack(0xb021, singleKey(rotation));
            }
        } finally {
            try {
                chunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a track holding one keyframe at frame 0 with the given value.
     */
    private static <U> SortedArray<U> singleKey(U value) {
        SortedArray<U> arr = new SortedArray<U>(0, 1);
        arr.items[0] = new Keyframe<U>(0, value);
        return arr;
    }

    /**
     * Writes a scalar track: the size field, four zero shorts, the key count and a zero short.
     * Each key then follows as a frame short, a zero int and the value as a double. A null or
     * empty track writes nothing.
     */
    private void writeFloatTrack(int chunk, SortedArray<Double> track) throws IOException {
        if (track == null || track.items.length == 0) {
            return;
        }
        ChunkWriter trackChunk = beginChunk(chunk);
        try {
            currentChunk.writeShort((short) track.size);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) track.items.length);
            currentChunk.writeShort((short) 0);

            for (Keyframe<Double> keyframe : track.items) {
                currentChunk.writeShort((short) keyframe.index);
                currentChunk.writeInt(0);
                currentChunk.writeDouble(keyframe.value);
            }
        } finally {
            try {
                trackChunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes three fixed keyframer header chunks in order. 0xb00a holds 5, the scene string, 100
     * and 0; 0xb008 holds the ints 0 and 100; 0xb009 holds the int 0.
     */
    private void writeHeader() throws IOException {
        ChunkWriter w = beginChunk(0xb00a);
        try {
            currentChunk.writeShort((short) 0x5);
            currentChunk.writeString("A3DSCENE");
            currentChunk.writeShort((short) 100);
            currentChunk.writeShort((short) 0);
        } finally {
            try {
                w.close();
            } catch (Exception e) {
            }
        }

        ChunkWriter w1 = beginChunk(0xb008);
        try {
            currentChunk.writeInt(0);
            currentChunk.writeInt(100);
        } finally {
            try {
                w1.close();
            } catch (Exception e) {
            }
        }

        ChunkWriter w2 = beginChunk(0xb009);
        try {
            currentChunk.writeInt(0);
        } finally {
            try {
                w2.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Same as singleKey, boxing the double for the Double track.
     */
    private static SortedArray<Double> singleDoubleKey(double value) {
        SortedArray<Double> arr = new SortedArray<Double>(0, 1);
        arr.items[0] = new Keyframe<Double>(0, Double.valueOf(value));
        return arr;
    }

    /**
     * Holds no resources; every chunk is closed within writeScene.
     */
    @Override
    public final void close() {
    }

    /**
     * Always writes chunk 0xb021 whatever id is passed; each key is stored as an angle followed by
     * the axis x, y, z, the angle negated as 3DS keys turn the other way.
     */
    private void writeRotationTrack(int chunk, SortedArray<Quaternion> track) throws IOException {
        double[] angle = new double[1];
        if (track == null || track.items.length == 0) {
            return;
        }

        ChunkWriter trackChunk = beginChunk(0xb021);
        try {
            currentChunk.writeShort((short) track.size);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);

            currentChunk.writeShort((short) track.items.length);
            currentChunk.writeShort((short) 0);

            for (Keyframe<Quaternion> ka : track.items) {
                currentChunk.writeShort((short) ka.index);
                currentChunk.writeInt(0);
                Vector3 axis = new Vector3();
                // toAngleAxis fills the one-element angle array and the axis vector for each key;
                // the array is reused across keys.
                ka.value.toAngleAxis(angle, axis);
                currentChunk.writeDouble(-angle[0]);
                currentChunk.writeDouble(axis.x);
                currentChunk.writeDouble(axis.y);
                currentChunk.writeDouble(axis.z);
            }
        } finally {
            try {
                trackChunk.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Writes a vector track with the same header layout as writeFloatTrack. Each key is a frame
     * short, a zero int and then x, y and z as doubles.
     */
    private void writeVectorTrack(int chunk, SortedArray<Vector3> track) throws IOException {
        if (track == null || track.items.length == 0) {
            return;
        }

        ChunkWriter trackChunk = beginChunk(chunk);
        try {
            currentChunk.writeShort((short) track.size);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);
            currentChunk.writeShort((short) 0);

            currentChunk.writeShort((short) track.items.length);
            currentChunk.writeShort((short) 0);

            for (Keyframe<Vector3> keyframe : track.items) {
                currentChunk.writeShort((short) keyframe.index);
                currentChunk.writeInt(0);

                currentChunk.writeDouble(keyframe.value.x);
                currentChunk.writeDouble(keyframe.value.y);
                currentChunk.writeDouble(keyframe.value.z);
            }
        } finally {
            try {
                trackChunk.close();
            } catch (Exception e) {
            }
        }
    }
}
