package com.aspose.threed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a class to handle common operations to polygons.
 */
public class PolygonModifier {
    private PolygonModifier() {
    }

    /**
     * Triangulate all polygons in the meshes of the scene.
     *
     * @param scene A scene which contains one or more meshes to be triangulated.
     */
    public static void triangulate(final Scene scene) {
        // Triangulates each mesh of the scene in place, so existing nodes keep pointing at the
        // same Mesh objects.
        ValueHelpers.visitMeshes(scene, new MeshFilter() {
            @Override
            public final Object apply(Object o) {
                Mesh mesh = (Mesh) o;
                Mesh triangulated = triangulate(mesh);
                // triangulate(Mesh) returns the input itself when it is already all triangles, so
                // copying is only needed for a new result.
                if (triangulated != mesh) {
                    mesh.copyFrom(triangulated);
                }
                return true;
            }
        });
    }

    /**
     * Triangulate all polygons of the mesh.
     *
     * @param mesh A mesh which contains polygons to be triangulated.
     */
    public static Mesh triangulate(Mesh mesh) {
        if (mesh == null) {
            throw new IllegalArgumentException("Argument mesh cannot be null");
        }
        Mesh triangulated;
        if (mesh.isTriangleMesh()) {
            return mesh;
        }

        triangulated = new Mesh();
        triangulated.setName(mesh.getName());
        // Control points are copied as they are; triangulation only re-indexes them, so
        // CONTROL_POINT-mapped elements stay valid and are cloned by the default branch below.
        triangulated.controlPoints.appendAll(mesh.controlPoints);
        PolygonData data = new PolygonData(mesh.controlPoints, true);
        // A mesh with no polygons adds nothing, and build() then yields an empty polygon list.
        if (mesh.polygons.computeMaxSize() > 0) {
            for (int i = 0; i < mesh.getPolygonCount(); i++) {
                data.addPolygon(OffsetIndex.wrap(mesh.polygons.getPolygon(i)), null);
            }
        }

        ArrayList<int[]> p = data.getTriangles();
        triangulated.polygons.addPolygons(p);

        for (VertexElement element : mesh.getVertexElements()) {
            VertexElement result = null;
            // Only POLYGON and POLYGON_VERTEX data are tied to polygons or corners, which change
            // here, so only those are remapped through the triangulation data.
            switch (element.getMappingMode()) {
                case EDGE:
                    // Edge-mapped elements are dropped from the result.
                    continue;
                case POLYGON_VERTEX:
                case POLYGON:

                    VertexElementType type = element.elementType;
                    if (type == VertexElementType.EDGE_CREASE || type == VertexElementType.VERTEX_CREASE || type == VertexElementType.WEIGHT) {
                        result = ElementMapper.convertElement(element, data, mesh);
                    } else if (type == VertexElementType.VISIBILITY) {
                        result = ElementMapper.convertElement(element, data, mesh);
                    } else if (type == VertexElementType.POLYGON_GROUP || type == VertexElementType.SMOOTHING_GROUP) {
                        result = modifyIntsElement((VertexElementIntsTemplate)element, data, mesh);
                    } else if (type == VertexElementType.MATERIAL) {
                        VertexElementMaterial mat = (VertexElementMaterial) element;
                        if (mat.indices.size() > 0) {
                            result = (VertexElementMaterial) mat.clone(false);
                            // If the material indices cannot be remapped, the material element is
                            // left out rather than carried over with wrong indices.
                            if(!ElementMapper.fillMappedData(element.getMappingMode(), mat.indices, result.indices, data, mesh))
                            {
                                result = null;
                            }
                        }
                    } else if (type == VertexElementType.USER_DATA) {
                        // User data is kept by reference: the result becomes INDEX_TO_DIRECT with
                        // an index array into the original data, and is dropped when no index
                        // array can be built.
                        int[] index = ElementMapper.buildIndexArray(element.getMappingMode(), data, mesh);
                        if (index != null) {
                            result = (VertexElementUserData) element.clone(true, false);
                            ((VertexElementUserData) result).referenceMode = ReferenceMode.INDEX_TO_DIRECT;
                            ((VertexElementUserData) result).indices.setBackingArray(index);
                        }
                    } else if (element instanceof VertexElementFVector) {
                        result = modifyFVectorElement((VertexElementFVector) element, data, mesh);
                    }
                    break;
                default:
                    result = element.clone(true);
                    break;
            }
            // Elements that could not be remapped are omitted, so the result may have fewer vertex
            // elements than the source.
            if (result != null) {
                triangulated.addElement(result);
            }
        }
        return triangulated;
    }

    // Remaps an integer element onto the triangulated polygons, returns null if nothing can be mapped
    private static VertexElement modifyIntsElement(VertexElementIntsTemplate element, PolygonData polygonData, Mesh mesh) {
        VertexElementIntsTemplate result = (VertexElementIntsTemplate) element.clone(false);
        MappingMode mappingMode = element.getMappingMode();
        switch (element.referenceMode) {
            case INDEX_TO_DIRECT:
                if (element.data.size() == 0 || element.indices.size() == 0) {
                    return null;
                }
                if (!ElementMapper.fillMappedData(mappingMode, element.indices, result.indices, polygonData, mesh)) {
                    return null;
                }
                // The data is copied unchanged because the remapped indices still point into it.
                result.data.addAll(element.data);
                return result;
            case INDEX:
                if (element.indices.size() == 0) {
                    return null;
                }
                if (!ElementMapper.fillMappedData(mappingMode, element.indices, result.indices, polygonData, mesh)) {
                    return null;
                }
                return result;
            case DIRECT:
                if (element.data.size() == 0) {
                    return null;
                }
                if (!ElementMapper.fillMappedData(mappingMode, element.data, result.data, polygonData, mesh)) {
                    return null;
                }
                return result;
            default:
                // Any other reference mode returns the clone made above with nothing remapped.
                return result;
        }
    }

    // Remaps a vector element onto the triangulated polygons, returns null if nothing can be mapped
    private static VertexElement modifyFVectorElement(VertexElementFVector element, PolygonData polygonData, Mesh mesh) {
        VertexElementFVector result = (VertexElementFVector) element.clone(false);
        MappingMode mappingMode = element.getMappingMode();
        switch (element.referenceMode) {
            case INDEX_TO_DIRECT:
                if (element.data.size() == 0 || element.indices.size() == 0) {
                    return null;
                }
                if (!ElementMapper.fillMappedData(mappingMode, element.indices, result.indices, polygonData, mesh)) {
                    return null;
                }
                result.data.addAll(element.data);
                return result;
            case INDEX:
                if (element.indices.size() == 0) {
                    return null;
                }
                if (!ElementMapper.fillMappedData(mappingMode, element.indices, result.indices, polygonData, mesh)) {
                    return null;
                }
                return result;
            case DIRECT: {
                if (element.data.size() == 0) {
                    return null;
                }
                ArrayFactory factory = ArrayFactory.fVector4Factory;
                boolean filled;
                // POLYGON data is repeated once per resulting triangle and POLYGON_VERTEX data
                // once per resulting corner; any other mapping mode yields null.
                if (mappingMode == MappingMode.POLYGON) {
                    filled = ElementMapper.fillPolygonData(factory, element.data, result.data, polygonData, mesh);
                } else if (mappingMode == MappingMode.POLYGON_VERTEX) {
                    filled = ElementMapper.fillTriangleData(factory, element.data, result.data, polygonData);
                } else {
                    filled = false;
                }
                if (!filled) {
                    return null;
                }
                return result;
            }
            default:
                return result;
        }
    }

    /**
     * Callers pass a one-slot array in nor_out; its slot is always set to null. Both list
     * arguments must be non-null.
     */
    public static int[][]  triangulate(List<Vector4> controlPoints, List<int[]> polygons, boolean generateNormals, Vector3[][] nor_out) {
        if (controlPoints == null) {
            throw new IllegalArgumentException("Argument controlPoints cannot be null");
        }
        if (polygons == null) {
            throw new IllegalArgumentException("Argument polygons cannot be null");
        }
        PolygonData data = new PolygonData(controlPoints, false);
        for (int i = 0; i < polygons.size(); i++) {
            data.addPolygon(OffsetIndex.wrap(polygons.get(i)));
        }

        nor_out[0] = null;
        ArrayList<int[]> p = data.getTriangles();
        return p.toArray(new int[p.size()][]);
    }

    /**
     * Triangulate polygons and return their indices of control points
     *
     * @param controlPoints Control point array
     * @param polygons      Array of polygons
     * @return indices of triangulated polygons
     */
    public static int[][] triangulate(List<Vector4> controlPoints, List<int[]> polygons) {
        Vector3[][] temp = new Vector3[1][];
        return triangulate(controlPoints, polygons, false, temp);
    }

    /**
     * Triangulate a single polygon and return its indices of control points
     *
     * @param controlPoints A array of control point
     * @param polygon       Indices of the polygon
     * @return The triangulated polygons
     */
    public static int[][] triangulate(List<Vector4> controlPoints, int[] polygon) {
        int[][] polygons = new int[][]{polygon};
        Vector3[][] temp = new Vector3[1][];
        return triangulate(controlPoints, Arrays.asList(polygons), false, temp);
    }

    /**
     * Treats all control points, in list order, as a single polygon; for example 4 points give the
     * polygon {0, 1, 2, 3}.
     */
    public static int[][] triangulate(List<Vector4> controlPoints) {
        int[] index = new int[controlPoints.size()];
        for (int i = 0; i < index.length; i++) {
            index[i] = i;
        }
        return triangulate(controlPoints, index);
    }

    /**
     * Merge all child meshes to a single mesh.
     *
     * @param scene Source scene which contains meshes.
     */
    public static Mesh mergeMesh(Scene scene) {
        // A null scene is rejected before its root node is read.
        ArgumentChecks.requireNonNull(scene);
        return mergeMesh(scene.rootNode);
    }

    /**
     * Merge the scene to a single {@link PointCloud} object
     */
    static PointCloud toPointCloud(Scene scene)
    {
        ArgumentChecks.requireNonNull(scene);
        Node rootNode = scene.rootNode;
        ArgumentChecks.requireNonNull(rootNode);
        // The list is filled in place below, replacing convertible entities with their generated
        // meshes.
        ArrayList<NodeEntityPair> entities = ArrayConverter.toArrayList(ValueHelpers.nodeIterable(rootNode));
        int entityCount = 0;
        for (int i = 0; i < entities.size(); i++) {
            Entity entity = entities.get(i).entity;
            // Counting does not skip hidden or excluded nodes; only the multi-entity branch below
            // does.
            if (entity instanceof Geometry) {
                entityCount++;
                entities.set(i, new NodeEntityPair(entities.get(i).node, (Geometry) entity));
            } else if (entity instanceof IMeshConvertible) {
                Mesh m = ((IMeshConvertible) entity).toMesh();
                if(m == null)
                {
                    continue;
                }
                entityCount++;
                // Replace IMeshConvertible entity to now-generated mesh
                entities.set(i, new NodeEntityPair(entities.get(i).node, m));
            }
        }
        // No geometry gives an empty point cloud.
        if (entityCount == 0) {
            return new PointCloud();
        } else if (entityCount == 1) {
            Geometry entity = null;
            for (int i = 0; i < entities.size(); i++) {
                Entity e = entities.get(i).entity;
                if (e instanceof Geometry) {
                    entity = (Geometry) e;
                } else {
                    entity = null;
                }
                if (entity != null) {
                    if (entity instanceof PointCloud) {
                        // A lone PointCloud is returned as the same instance, not a copy.
                        return (PointCloud) entity;
                    }
                    return PointCloud.fromGeometry(entity);
                }
            }
        } else {
            MeshMerger merger = new MeshMerger(rootNode);
            for (int i = 0; i < entities.size(); i++) {
                NodeEntityPair pair = entities.get(i);
                if (pair.node.excluded || !pair.node.getVisible()) {
                    // Ignore hidden nodes
                    continue;
                }
                Entity entity = pair.entity;
                Geometry mesh = null;
                if (entity instanceof Geometry) {
                    mesh = (Geometry) entity;
                }
                if (mesh == null) {
                    continue;
                }
                merger.add(pair.node, mesh);
            }
            return merger.buildPointCloud();
        }
        // Reached only if the single-entity loop finds no Geometry entry.
        return null;
    }

    /**
     * Merge specified nodes to a single mesh.
     *
     * @param nodes Source nodes which contains meshes.
     */
    public static Mesh mergeMesh(List<Node> nodes) {
        MeshMerger merger = new MeshMerger(null);
        for (Node root : nodes) {
            if (root.excluded || !root.getVisible()) {
                // Ignore excluded or hidden node
                continue;
            }
            ArrayList<NodeEntityPair> entities = ArrayConverter.toArrayList(ValueHelpers.nodeIterable(root));
            for (NodeEntityPair pair : entities) {
                if (pair.node.excluded || !pair.node.getVisible()) {
                    // Ignore hidden nodes
                    continue;
                }
                IMeshConvertible convertible = pair.entity instanceof IMeshConvertible ? (IMeshConvertible) pair.entity : null;
                if (convertible == null) {
                    continue;
                }
                Mesh mesh = convertible.toMesh();
                if(mesh == null)
                {
                    continue;
                }
                merger.add(pair.node, mesh);
            }
        }
        return merger.buildMesh();

    }

    /**
     * Merge mesh entities that is recursive attached under the node provided
     */
    public static Mesh mergeMesh(Node node) {
        ArgumentChecks.requireNonNull(node);
        ArrayList<NodeEntityPair> entities = ArrayConverter.toArrayList(ValueHelpers.nodeIterable(node));
        int entityCount = 0;
        for (int i = 0; i < entities.size(); i++) {
            NodeEntityPair pair = entities.get(i);
            if (pair.node.excluded || !pair.node.getVisible()) {
                // Ignore excluded or hidden node
                continue;
            }
            Entity entity = pair.entity;
            IMeshConvertible convertible = entity instanceof IMeshConvertible ? (IMeshConvertible) entity : null;
            if (convertible == null) {
                continue;
            }
            Mesh mesh = convertible.toMesh();
            if(mesh == null)
            {
                continue;
            }
            entityCount++;
            // Replace IMeshConvertible instance by generated mesh
            entities.set(i, new NodeEntityPair(pair.node, mesh));
            mesh.polygons.size();
        }
        if (entityCount == 0) {
            return new Mesh();
        }
        if (entityCount == 1) {
            Mesh mesh = null;
            for (int i = 0; i < entities.size(); i++) {
                if (entities.get(i).node.excluded || !entities.get(i).node.getVisible()) {
                    // Ignore excluded or hidden node
                    continue;
                }
                Entity entity = entities.get(i).entity;
                // Returns a copy of the first visible Mesh in the list, placed by its node as MeshMerger
                // places several; unlike MeshMerger it keeps its vertex elements, so its normals
                // are turned by the same matrix.
                mesh = entity instanceof Mesh ? (Mesh) entity : null;
                if (mesh != null) {
                    Matrix4 m = Matrix4.mul(node.evaluateGlobalTransform(false).inverse(), entities.get(i).node.evaluateGlobalTransform(true));
                    mesh = mesh.clone();
                    mesh.controlPoints.transform(m);
                    VertexElement element = mesh.getElement(VertexElementType.NORMAL);
                    if (element instanceof VertexElementNormal) {
                        CurveData normals = ((VertexElementNormal) element).data;
                        Matrix4 turn = m.inverse().transpose();
                        for (int j = 0; j < normals.size(); j++) {
                            normals.setVector3(j, new FVector3(new Vector3(Matrix4.mul(turn, new Vector4(new Vector3(normals.getVector3(j)), 0))).normalize()));
                        }
                    }
                    return mesh;
                }
            }
        } else {
            MeshMerger merger = new MeshMerger(node);
            for (int i = 0; i < entities.size(); i++) {
                NodeEntityPair pair = entities.get(i);
                if (pair.node.excluded || !pair.node.getVisible()) {
                    // Ignore hidden nodes
                    continue;
                }
                Entity entity = pair.entity;
                Mesh mesh = entity instanceof Mesh ? (Mesh) entity : null;
                if (mesh == null) {
                    continue;
                }
                merger.add(pair.node, mesh);
            }
            return merger.buildMesh();
        }
        return null;
    }

    /**
     * Scale the scene by a vector.
     * @param scene The target scene.
     * @param scale The scale vector.
     */
    public static Scene scale(Scene scene, Vector3 scale) {
        if (scene == null) {
            throw new IllegalArgumentException("Argument scene cannot be null");
        }
        scale(scene.getRootNode(), scale);
        return scene;
    }

    /**
     * Scale all {@link Geometry} objects attached the node and it's children
     */
    public static void scale(Node node, Vector3 scale) {
        if(node == null)
        {
            throw new IllegalArgumentException("Argument node cannot be null");
        }
        Iterator<NodeEntityPair> it = EntityIterable.iterate(node);
        // use a tag number to avoid visiting a shared mesh instance multiple times
        int version = FormatRegistry.getInstance().nextId();
        // Convert the scale vector to Vector4
        Vector4 scaleVector = new Vector4(scale, 1.0);
        while (it.hasNext()) {
            NodeEntityPair pair = it.next();
            Geometry geometry = pair.entity instanceof Geometry ? (Geometry) pair.entity : null;
            if (geometry == null) {
                continue;
            }
            // Every geometry tagged in this pass has a version equal to the new id, so a shared
            // instance reached again is skipped instead of being scaled twice.
            if (geometry.serializationVersion >= version) {
                continue;
            }
            geometry.serializationVersion = version;
            // The w component of the scale vector is 1, so w is kept: scale (2, 2, 2) turns (1, 3,
            // 0, 1) into (2, 6, 0, 1).
            for (int i = 0; i < geometry.controlPoints.size(); i++) {
                geometry.controlPoints.setVector(i, Vector4.mul(geometry.controlPoints.getVector(i), scaleVector));
            }
        }
    }

    /**
     * Apply matrix transformation to all of the vertices attached to this node and it's children
     */
    public static void applyTransform(Node node, Matrix4 transform) {
        if(node == null)
        {
            throw new IllegalArgumentException("Argument node cannot be null");
        }
        Iterator<NodeEntityPair> it = EntityIterable.iterate(node);
        int version = FormatRegistry.getInstance().nextId();
        while (it.hasNext()) {
            NodeEntityPair pair = it.next();
            Geometry geometry = pair.entity instanceof Geometry ? (Geometry) pair.entity : null;
            if (geometry == null) {
                continue;
            }
            if (geometry.serializationVersion >= version) {
                continue;
            }
            geometry.serializationVersion = version;
            geometry.controlPoints.transform(transform);
        }
    }

    /**
     * Normals of faces meeting at less than 45 degrees are averaged into soft normals; wider
     * angles stay hard.
     */
    public static VertexElementNormal generateNormal(Mesh mesh) {
        return computeNormals(mesh, 45);
    }

    /**
     * Compute normals of the mesh
     *
     * @param threshold the threshold that the angle of two surfaces making generated normal soft rather than hard.
     */
    static VertexElementNormal computeNormals(Mesh mesh, double threshold) {
        VertexElementNormal normal = new VertexElementNormal();
        normal.referenceMode = ReferenceMode.DIRECT;
        normal.mappingMode = MappingMode.POLYGON_VERTEX;

        // Face normals are unit length, so their dot product is the cosine of the angle between
        // them. For 45 degrees the limit is about 0.7071, so faces 30 degrees apart (cos about
        // 0.866) are averaged.
        double threshold_tolerance = Math.cos(MathUtils.toRadian(threshold));
        int poly_size_max = mesh.polygons.computeMaxSize();
        int[] index = new int[poly_size_max];
        FVector3[] float_normals = computeFaceNormals(mesh);
        // Maps each control point to the polygons that use it; points used by no polygon stay
        // null.
        IndexList[] pointPolygons = new IndexList[mesh.getControlPoints().size()];
        for (int i = 0; i < mesh.polygons.size(); i++) {
            mesh.polygons.copyPolygon(i, index);
            int size = mesh.polygons.getLength(i);
            for (int j = 0; j < size; j++) {
                IndexList a = pointPolygons[index[j]];
                if (a == null) {
                    pointPolygons[index[j]] = (a = new IndexList());
                }
                a.appendInt(i);
            }
        }
        // Sum normal in same group that the angle is smaller than threshold
        for (int i = 0; i < mesh.polygons.size(); i++) {
            mesh.polygons.copyPolygon(i, index);
            int size = mesh.polygons.getLength(i);
            for (int j = 0; j < size; j++) {
                FVector3 n = Struct.byVal(float_normals[i]);
                FVector3 result = Struct.byVal(n);
                // Find the neighbor polygons that has same point
                IndexList allFaces = pointPolygons[index[j]];
                if (allFaces != null) {
                    for (int k = 0; k < allFaces.size(); k++) {
                        int target = allFaces.values[k];
                        if (target == i) {
                            continue;
                        }
                        // Check cos
                        FVector3 targetNormal = Struct.byVal(float_normals[target]);
                        float cos = n.dot(targetNormal);
                        if (cos >= threshold_tolerance) {
                            result.copyFrom(FVector3.add(result, targetNormal));
                        }
                    }
                }
                // The face's own normal is always included, so a corner with no neighbour within
                // the threshold gets the flat face normal.
                normal.data.addVector3(result.normalize());
            }
        }
        return normal;
    }

    /**
     * Each face normal comes from the first three vertices only: a=(0,0,0), v1=(1,0,0), v3=(0,1,0)
     * gives (0,0,1). Winding order sets its direction, and polygons with fewer than 3 vertices are
     * skipped.
     */
    private static FVector3[] computeFaceNormals(Mesh mesh) {
        int poly_size_max = mesh.polygons.computeMaxSize();
        int[] index = new int[poly_size_max];
        FVector3[] retval = Primitive.fvector3s(mesh.polygons.size());
        PointCollector controlPoints = mesh.controlPoints;
        for (int i = 0; i < mesh.polygons.size(); i++) {
            mesh.polygons.copyPolygon(i, index);
            int size = mesh.polygons.getLength(i);
            if (size < 3) {
                continue;
            }
            FVector3 a = controlPoints.getFVector3(index[0]);
            FVector3 v1 = controlPoints.getFVector3(index[1]);
            FVector3 v3 = controlPoints.getFVector3(index[2]);
            FVector3 v2 = FVector3.sub(v1, a);
            FVector3 v4 = FVector3.sub(v3, a);
            retval[i] = v2.cross(v4).normalize();
        }
        return retval;
    }

    public static VertexElementUV generateUV(Mesh mesh, VertexElementNormal normals) {
        if (mesh == null) {
            throw new IllegalArgumentException("Argument mesh cannot be null");
        }
        if (normals == null) {
            throw new IllegalArgumentException("Argument normals cannot be null");
        }
        PlanarUvMapper generator = new PlanarUvMapper();
        return generator.buildUvElement(mesh, normals);
    }

    /**
     * Needs an existing NORMAL element and throws IllegalArgumentException when the mesh has none.
     */
    public static VertexElementUV generateUV(Mesh mesh) {
        if (mesh == null) {
            throw new IllegalArgumentException("Argument mesh cannot be null");
        }
        VertexElement normal = mesh.getElement(VertexElementType.NORMAL);
        if (normal == null) {
            throw new IllegalArgumentException("The mesh has no normal data");
        }
        return generateUV(mesh, (VertexElementNormal) normal);
    }

    /**
     * Split the mesh to multiple meshes.
     *
     * @param node             The node of mesh that should be sliced to multiple meshes
     * @param policy           The policy of splitting the mesh
     * @param createChildNodes Create child nodes for sliced meshes.
     */
    public static void splitMesh(Node node, SplitMeshPolicy policy, boolean createChildNodes) {
        splitMesh(node, policy, createChildNodes, true);
    }

    /**
     * Split the mesh to multiple meshes.
     *
     * @param node             The node of mesh that should be sliced to multiple meshes
     * @param policy           The policy of splitting the mesh
     * @param createChildNodes Create child nodes for sliced meshes.
     * @param removeOldMesh    Remove the original mesh
     */
    public static void splitMesh(Node node, SplitMeshPolicy policy, boolean createChildNodes, boolean removeOldMesh) {
        MeshSplitter.splitByMaterial(node, policy, createChildNodes, removeOldMesh);
    }

    /**
     * Split the mesh to multiple nodes
     */
    public static void splitMesh(Node node, SplitMeshPolicy policy) {
        splitMesh(node, policy, false, true);
    }

    /**
     * Split the mesh to multiple meshes by materials.
     *
     * @param scene         Source scene that the meshes are going to be tested and possibly splitted
     * @param policy        The policy of splitting the mesh
     * @param removeOldMesh Remove the original mesh
     */
    public static void splitMesh(Scene scene, SplitMeshPolicy policy, boolean removeOldMesh) {
        // Nodes with no entities are skipped; split meshes always go into child nodes here.
        ArrayList<Node> nodes = ArrayConverter.toArrayList(ValueHelpers.collectNodes(scene.rootNode));
        for (int i = 0; i < nodes.size(); i++) {
            if (nodes.get(i).getEntities().isEmpty()) {
                continue;
            }
            MeshSplitter.splitByMaterial(nodes.get(i), policy, true, removeOldMesh);
        }
    }

    /**
     * Split all meshes according to the material assignments.
     *
     * @param scene  A scene to be processed
     * @param policy The splitting policy
     */
    public static void splitMesh(Scene scene, SplitMeshPolicy policy) {
        splitMesh(scene, policy, true);
    }

    /**
     * Returns the split meshes without attaching them to any node.
     */
    public static Mesh[] splitMesh(Mesh mesh, SplitMeshPolicy policy) {
        return MeshSplitter.splitMesh(mesh, policy);
    }

    /**
     * Build tangents and binormals for all meshes of all geometries in the scene. If the mesh doesn't has normal
     * information, this method will generate normals for the mesh first.
     *
     * @param scene The scene to be processed.
     */
    public static void buildTangentBinormal(Scene scene) {
        ValueHelpers.visitMeshes(scene, new MeshFilter() {
            @Override
            public final Object apply(Object o) {
                return tryBuild((Mesh) o);
            }

            private static Boolean tryBuild(Mesh mesh) {
                try {
                    PolygonModifier.buildTangentBinormal(mesh);
                } catch (Exception ignored) {

                }
                return true;
            }
        });
    }

    /**
     * Build tangents and binormals for the mesh.If the mesh doesn't has normals, it will generate normals before
     * building tangent and binormals.
     *
     * @param mesh The mesh to be processed.
     * @warning This method requires the mesh has at least one UV layer.
     */
    public static void buildTangentBinormal(Mesh mesh) {
        TangentGenerator generator = new TangentGenerator();
        VertexElementNormal normal = (VertexElementNormal) mesh.getElement(VertexElementType.NORMAL);
        CurveData[] tangents = new CurveData[1];
        CurveData[] binormals = new CurveData[1];
        // The generated normals are added to the mesh before the UV check, so they stay on the
        // mesh even if the method then throws for a missing UV layer.
        if (normal == null) {
            mesh.addElement(generateNormal(mesh));
        }
        VertexElementNormal normalElement = generator.getNormalElement();
        if (normalElement == null) {
            normalElement = (VertexElementNormal) mesh.getElement(VertexElementType.NORMAL);
        }
        VertexElementUV uv = mesh.getVertexElementOfUV(TextureMapping.DIFFUSE);
        if (normalElement == null) {
            throw new IllegalArgumentException(ErrorMessages.missingNormal());
        }
        if (uv == null) {
            throw new IllegalArgumentException(ErrorMessages.missingUV());
        }
        CurveData vt, vb;
        // tangents and binormals are one-slot out parameters that computeTangents fills.
        generator.computeTangents(mesh, ElementMapper.mapToMesh(normalElement, mesh), ElementMapper.mapToMesh(uv, mesh), tangents, binormals);
        vt = tangents[0];
        vb = binormals[0];
        // The results are stored per control point (CONTROL_POINT, DIRECT).
        VertexElementBinormal binormal = (VertexElementBinormal) mesh.createElement(VertexElementType.BINORMAL, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        VertexElementTangent tangent = (VertexElementTangent) mesh.createElement(VertexElementType.TANGENT, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        binormal.data.addAll(vb);
        tangent.data.addAll(vt);
    }
}
