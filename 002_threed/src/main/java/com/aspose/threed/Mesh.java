package com.aspose.threed;

import java.util.Iterator;
import java.util.List;

/**
 * Mesh geometry: control points from Geometry, polygons as index lists into them, an optional edge
 * list, and vertex elements. Iterating a mesh yields each polygon's index array.
 */
public class Mesh extends Geometry implements IMeshConvertible, Iterable<int[]> {
    PolygonList polygons;

    IndexList edges;

    @Override
    final void copyFrom(Geometry other) {
        super.copyFrom(other);
        Mesh that = ((Mesh) (other));
        // The edge list and polygons are both copied, so this mesh owns its own lists.
        this.edges = that.edges.copy();
        this.polygons.copyFrom(that.polygons);
    }

    /**
     * Create an empty mesh.
     */
    public Mesh() {
        this("");
    }

    /**
     * Create an empty mesh.
     */
    public Mesh(String name) {
        super(name);
        try {
            polygons = new PolygonList();
            edges = new IndexList();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Mesh clone() {
        // Edges, polygons and control points are copied, and each vertex element is cloned with
        // clone(true), so later edits to these on either mesh stay separate.
        Mesh mesh = new Mesh();
        mesh.features = features;
        mesh.excluded = excluded;
        mesh.name = name;
        mesh.edges = edges.copy();
        mesh.polygons = polygons.copy();
        mesh.controlPoints = controlPoints.copy();
        mesh.castShadows = castShadows;
        mesh.receiveShadows = receiveShadows;
        for (VertexElement ve : vertexElements) {
            mesh.vertexElements.add(ve.clone(true));
        }
        return mesh;
    }

    /**
     * Gets the edge data of this mesh.
     */
    public List<Integer> getEdges() {
        // Returns the mesh's own list, so changes made through it change this mesh.
        return edges;
    }

    /**
     * Gets the polygon's size(vertex/edge count). Returns 0 if index is out of range.
     */
    public int getPolygonSize(int index) {
        // Any index outside 0..size-1, including negatives, yields 0 rather than throwing.
        if ((index >= 0) && (index < this.polygons.size())) {
            return this.polygons.getPolygon(index).length;
        }
        return 0;
    }

    /**
     * Gets the polygon count
     */
    public int getPolygonCount() {
        return this.polygons.size();
    }

    /**
     * Get the sum of vertex count on all polygons
     */
    final int countPolygons() {
        // Total of all polygon vertex counts, not the number of polygons; a triangle plus a quad
        // gives 7.
        return this.polygons.indices.size();
    }

    public List<int[]> getPolygons() {
        // Returns the live polygon list, not a copy.
        return polygons;
    }

    /**
     * Add a control point to this mesh. A control point describes a location in a 3D coordinate system.
     *
     * @param x
     * 		The x component of this control point.
     * @param y
     * 		The y component of this control point.
     * @param z
     * 		The z component of this control point.
     */
    public void addControlPoint(double x, double y, double z) {
        controlPoints.addPoint3(x, y, z);
    }

    /**
     * Add a control point to this mesh. A control point describes a location in a 3D coordinate system.
     *
     * @param x
     * 		The x component of this control point.
     * @param y
     * 		The y component of this control point.
     * @param z
     * 		The z component of this control point.
     * @param w
     * 		W component of this control point.
     */
    public void addControlPoint(double x, double y, double z, double w) {
        controlPoints.addPoint4d(x, y, z, w);
    }

    /**
     * Create a polygon from a range in the control point array
     *
     * @param index
     * 		An range denoting indices in control point array to compose the polygon.
     */
    public void createPolygon(int[] index, int first, int count) {
        if (index == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }
        // The first and last used positions (first and first+count-1) must both fall inside the
        // array. For length 5 and first 2, count 3 passes (last is 4) and count 4 throws (last is
        // 5). This check runs before the size check, so first 0 with count 0 gives
        // IndexOutOfBoundsException, not IllegalStateException.
        if (((((first < 0) || (first >= index.length)) || ((first + count) - 1) < 0) || (((first + count) - 1) >= index.length))) {
            throw new IndexOutOfBoundsException();
        }
        // A polygon needs at least 3 vertices.
        if (count < 3) {
            throw new IllegalStateException("Polygon's indices must be greater or equals to 3");
        }
        this.polygons.addPolygonRange(index, first, count);
    }

    /**
     * Create a polygon whose indices correspond to control point array
     *
     * @param index
     * 		An array of indices in control point array to compose the polygon.
     */
    public void createPolygon(int[] index) {
        if (index == null) {
            throw new IllegalArgumentException("Argument cannot be null");
        }
        if (index.length < 3) {
            throw new IllegalStateException("Polygon's indices must be greater or equals to 3");
        }
        addPolygon(index);
    }

    /**
     * Unlike the array overloads, these add indices without checking them.
     */
    public void createPolygon(int a, int b, int c, int d) {
        this.polygons.addQuad(a, b, c, d);
    }

    public void createPolygon(int a, int b, int c) {
        this.polygons.addTriangle(a, b, c);
    }

    final void addPolygon(int[] index) {
        this.polygons.addPolygon(index);
    }

    final boolean isTriangleMesh() {
        // True only when the largest polygon has exactly 3 vertices.
        return this.polygons.computeMaxSize() == 3;
    }

    @Override
    public Mesh toMesh() {
        return this;
    }

    /**
     * Perform a boolean operation(add, sub, intersect) on two meshes
     *
     * @param op
     * 		Boolean operation to operate
     * @param meshA
     * 		First mesh to operate on
     * @param transformA
     * 		Transformation of first mesh
     * @param meshB
     * 		Second mesh to operate on
     * @param transformB
     * 		Transformation of second mesh
     * @return A new mesh by operating(the boolean operation) the two given meshes
     */
    public static Mesh doBoolean(final BooleanOperation op, Mesh meshA, final Matrix4 transformA, Mesh meshB, final Matrix4 transformB) {
        // The post action is chosen before any work is done and runs on the result before it is
        // returned.
        Sink<Mesh> postAction = getPostAction();
        // Transform the meshes to world space before calculation.
        MeshTopology tA = MeshTopology.fromMesh(meshA, transformA);
        MeshTopology tB = MeshTopology.fromMesh(meshB, transformB);
        BooleanOperationTask bt = new BooleanOperationTask(tA, tB, op);
        MeshTopology t = bt.execute();
        Mesh result = t.toMesh();
        postAction.accept(result);
        return result;
    }

    /**
     * Verify the vertices of this mesh to check whether the mesh is a manifold mesh.
     *
     * @return True if the vertices of this mesh are manifold, false otherwise.
     */
    public boolean isManifold() {
        // Any exception from the manifold check is reported as false instead of being thrown.
        try {
            return MeshTopology.checkManifold(this, null);
        } catch (Exception e) {
            return false;
        }
    }

    static Mesh booleanOperation(final BooleanOperation op, final MeshTopology tA, final MeshTopology tB) {
        Sink<Mesh> postAction = getPostAction();
        final BooleanOperationTask bt = new BooleanOperationTask(tA, tB, op);
        final MeshTopology t = bt.execute();
        Mesh result = t.toMesh();
        postAction.accept(result);
        return result;
    }

    private static final Sink<Mesh> LICENSED_POST_ACTION = new Sink<Mesh>() {
        @Override
        public final void accept(final Mesh result) {
        }
    };

    private static final Sink<Mesh> UNLICENSED_POST_ACTION = new Sink<Mesh>() {
        @Override
        public final void accept(final Mesh result) {
            // Clears the result's vertex elements, prints the trial message, and throws
            // TrialException unless suppression is on. When it throws, the caller never receives
            // the mesh.
            result.getVertexElements().clear();
            String msg = ErrorMessages.getTrialMessage();
            System.out.println(msg);
            if (!TrialException.getSuppressTrialException()) {
                throw new TrialException(msg);
            }
        }
    };

    private static Sink<Mesh> getPostAction() {
        // LicenseChecker decides which post action applies, and every boolean and optimize result
        // passes through it.
        Sink<Mesh> postAction = (ValueHelpers.asBoolean(LicenseChecker.isLicensed(null))) ? LICENSED_POST_ACTION : UNLICENSED_POST_ACTION;
        return postAction;
    }

    public static Mesh union(Mesh a, Mesh b) {
        // These three pass no transforms for either mesh.
        return doBoolean(BooleanOperation.ADD, a, null, b, null);
    }

    public static Mesh difference(Mesh a, Mesh b) {
        return doBoolean(BooleanOperation.SUB, a, null, b, null);
    }

    public static Mesh intersect(Mesh a, Mesh b) {
        return doBoolean(BooleanOperation.INTERSECT, a, null, b, null);
    }

    /**
     * Create a new mesh and copy all the referenced vertex elements into the new mesh.
     * <p>The previous mesh can be a polygon mesh or just a edges/points collection which uses {@link #getEdges()} to record the edge.
     * <p>This method maybe time consuming on creating mesh to large.</p>
     *
     * @param sharedVertexElements
     * 		Share the referenced vertex element if set this parameter to true. they will be cloned if set to false.
     * @return A new constructed mesh with all the vertex elements been copied from current mesh.
     */
    public Mesh optimize(boolean sharedVertexElements) {
        // Uses a tolerance of 0.000000001 for vertices, normals and UVs.
        return optimize(sharedVertexElements, 0.000000001F, 0.000000001F, 0.000000001F);
    }

    public Mesh triangulate() {
        return PolygonModifier.triangulate(this);
    }

    /**
     * Create a new mesh and copy all the referenced vertex elements into the new mesh.
     * <p>The previous mesh can be a polygon mesh or just a edges/points collection which uses {@link #getEdges()} to record the edge.
     * <p>This method maybe time consuming on creating mesh to large.</p>
     *
     * @param sharedVertexElements
     * 		Share the referenced vertex element if set this parameter to true. they will be cloned if set to false.
     * @param vertexEpsilon
     * 		The error tolerance between two vertices when determine whether two vertices is the same in control point array, e.g. 0.000001
     * @param normalEpsilon
     * 		The error tolerance between two normals when determine whether two normals is the same in normal array, e.g. 0.000001
     * @param uvEpsilon
     * 		The error tolerance between two normals when determine whether two uv(texture coordination) is the same in uv array, e.g. 0.000001
     * @return A new constructed mesh with all the vertex elements been copied from current mesh.
     */
    public Mesh optimize(boolean sharedVertexElements, final float vertexEpsilon, final float normalEpsilon, final float uvEpsilon) {
        // The post action is chosen before building the new mesh and is applied to it just before
        // returning.
        Sink<Mesh> postAction = (!ValueHelpers.asBoolean(LicenseChecker.isLicensed(null))) ? UNLICENSED_POST_ACTION : LICENSED_POST_ACTION;
        Mesh newMesh = new Mesh();
        Vector3IndexMap ti = new Vector3IndexMap(vertexEpsilon);
        // Sized to the largest polygon so copyPolygon can fill any polygon. Both buffers are
        // reused for every polygon.
        int[] buffer = new int[this.polygons.computeMaxSize()];
        int[] mappedPolygon = new int[buffer.length];
        for (int i = 0; i < this.polygons.size(); i++) {
            int size = this.polygons.copyPolygon(i, buffer);
            for (int j = 0; j < size; j++) {
                // Each vertex is remapped to its index in the merged point list, so points that
                // Vector3IndexMap matches within vertexEpsilon share one control point.
                mappedPolygon[j] = ti.getOrAddIndex(this.controlPoints.getFVector3(buffer[j]));
            }
            newMesh.polygons.addPolygonRange(mappedPolygon, 0, size);
        }
        // The control points are added only after all polygons have been remapped, because the
        // full merged list is known only then.
        CurveData merged = ti.getPoints();
        for (int k = 0; k < merged.size(); k++) {
            FVector3 p = merged.getVector3(k);
            newMesh.controlPoints.addPoint3(p.x, p.y, p.z);
        }
        // Process Vertex Elements
        for (VertexElement element : this.vertexElements) {
            if (element instanceof VertexElementFVector) {
                VertexElementFVector el = ((element instanceof VertexElementFVector) ? ((VertexElementFVector) (element)) : null);
                // Normals, tangents and binormals use normalEpsilon, UVs use uvEpsilon, and every
                // other element type keeps 0.000000001.
                float epsilon = 0.000000001F;
                switch (element.elementType) {
                    case NORMAL :
                    case TANGENT :
                    case BINORMAL :
                        {
                            epsilon = normalEpsilon;
                            break;
                        }
                    case UV :
                        epsilon = uvEpsilon;
                        break;
                }
                // Elements with a mapping mode not listed here are dropped from the new mesh.
                switch (element.mappingMode) {
                    case ALL_SAME :
                    case POLYGON :
                    case POLYGON_VERTEX :
                    case EDGE :
                        {
                            // Elements in INDEX mode are skipped
                            if (element.referenceMode != ReferenceMode.INDEX) {
                                if (sharedVertexElements) {
                                    VertexElementFVector newElement = ((VertexElementFVector) (element.clone(false, false)));
                                    // DIRECT elements get one new index per data item, and
                                    // INDEX_TO_DIRECT elements get one per existing index.
                                    int cnt = ((element.referenceMode == ReferenceMode.DIRECT) ? element.dataCount() : element.indices.size());
                                    int[] newIndices = new int[cnt];
                                    // ti is reused here because the control-point indexer is no
                                    // longer needed once its points have been added.
                                    ti = new Vector3IndexMap(newElement.data, epsilon);
                                    if (element.referenceMode == ReferenceMode.DIRECT) {
                                        for (int a = 0; a < el.data.size(); a++) {
                                            newIndices[a] = ti.getOrAddIndex(el.data.getVector3(a));
                                        }
                                    } else
                                        if (element.referenceMode == ReferenceMode.INDEX_TO_DIRECT) {
                                            for (int a = 0; a < el.indices.size(); a++) {
                                                newIndices[a] = ti.getOrAddIndex(el.data.getVector3(el.indices.values[a]));
                                            }
                                        }

                                    // Identity indices (0,1,2,...) mean nothing was merged, so
                                    // DIRECT mode is kept. Data [n0,n1,n0] becomes indices [0,1,0]
                                    // and switches to INDEX_TO_DIRECT.
                                    if (ValueHelpers.isIdentity(newIndices)) {
                                        newElement.referenceMode = ReferenceMode.DIRECT;
                                    } else {
                                        newElement.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
                                        newElement.indices.setBackingArray(newIndices);
                                    }
                                    newMesh.addElement(newElement);
                                } else {
                                    newMesh.addElement(el.clone(true));
                                }
                            }
                            break;
                        }
                    case CONTROL_POINT :
                        {
                            // A null result means the element cannot be expanded, and it is left
                            // out of the new mesh.
                            int[] newIndices = ElementMapper.expandIndices(element, this);
                            if (newIndices != null) {
                                VertexElementFVector newElement;
                                if (sharedVertexElements) {
                                    // The expanded indices are rewritten in place to point into
                                    // the merged data of the new element.
                                    newElement = ((VertexElementFVector) (element.clone(false)));
                                    ti = new Vector3IndexMap(newElement.data, epsilon);
                                    for (int j = 0; j < newIndices.length; j++) {
                                        newIndices[j] = ti.getOrAddIndex(el.data.getVector3(newIndices[j]));
                                    }
                                } else {
                                    newElement = ((VertexElementFVector) (element.clone(true)));
                                }
                                // In both branches the element ends up indexed per polygon vertex
                                // through the expanded indices.
                                newElement.referenceMode = ReferenceMode.INDEX_TO_DIRECT;
                                newElement.indices.setBackingArray(newIndices);
                                newMesh.addElement(newElement);
                            }
                            break;
                        }
                }
            }
            // Material elements are cloned and added directly to vertexElements, bypassing
            // addElement. Elements that are neither float vectors nor materials are not carried
            // over.
            if (element instanceof VertexElementMaterial) {
                VertexElement newMaterialElement = element.clone(true);
                newMesh.vertexElements.add(newMaterialElement);
            }
        }
        postAction.accept(newMesh);
        return newMesh;
    }

    /**
     * Create a new mesh and copy all the referenced vertex elements into the new mesh.
     * <p>The previous mesh can be a polygon mesh or just a edges/points collection which uses {@link #getEdges()} to record the edge.
     * <p>This method maybe time consuming on creating mesh to large.</p>
     *
     * @param sharedVertexElements
     * 		Share the referenced vertex element if set this parameter to true. they will be cloned if set to false.
     * @param vertexEpsilon
     * 		The error tolerance between two vertices when determine whether two vertices is the same in control point array, e.g. 0.000001
     * @return A new constructed mesh with all the vertex elements been copied from current mesh.
     */
    public Mesh optimize(boolean sharedVertexElements, float vertexEpsilon) {
        return this.optimize(sharedVertexElements, vertexEpsilon, 0.000000001F, 0.000000001F);
    }

    /**
     * Create a new mesh and copy all the referenced vertex elements into the new mesh.
     * <p>The previous mesh can be a polygon mesh or just a edges/points collection which uses {@link #getEdges()} to record the edge.
     * <p>This method maybe time consuming on creating mesh to large.</p>
     *
     * @param sharedVertexElements
     * 		Share the referenced vertex element if set this parameter to true. they will be cloned if set to false.
     * @param vertexEpsilon
     * 		The error tolerance between two vertices when determine whether two vertices is the same in control point array, e.g. 0.000001
     * @param normalEpsilon
     * 		The error tolerance between two normals when determine whether two normals is the same in normal array, e.g. 0.000001
     * @return A new constructed mesh with all the vertex elements been copied from current mesh.
     */
    public Mesh optimize(boolean sharedVertexElements, float vertexEpsilon, float normalEpsilon) {
        return this.optimize(sharedVertexElements, vertexEpsilon, normalEpsilon, 0.000000001F);
    }

    @Override
    public Iterator<int[]> iterator() {
        return this.polygons.iterator();
    }

    public Mesh optimize2(boolean sharedVertexElements) {
        // Same as optimize(boolean): all three tolerances are 0.000000001.
        return this.optimize(sharedVertexElements, 0.000000001F, 0.000000001F, 0.000000001F);
    }
}
