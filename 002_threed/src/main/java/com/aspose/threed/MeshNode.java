/*
 * Collects polygon mesh attributes that arrive by path during import, then assembles a Mesh from
 * them in build. setIntProperty sizes the arrays. setProperty fills ranges of control points,
 * edges, normals, UVs and faces, or takes a whole MeshData at once. setLinkProperty records which
 * shading engine each face group uses. build converts each face's edge indices into vertex
 * indices, creates the polygons and UV indices, attaches the normals when their count fits, and
 * then binds materials, so every property and link must be set before build runs.
 */
package com.aspose.threed;

import java.util.ArrayList;

final class MeshNode extends EntityNode {
    /**
     * A bundle of complete mesh arrays that setProperty applies in one step under the "o" or "ci"
     * path; uvNames and uvCoords are parallel arrays indexed by UV set.
     */
    public static final class MeshData {
        public PointCollector controlPoints = PointCollector.ofOnes();
        public CurveData normals = CurveData.ofVector3(10);
        public IndexList edges = new IndexList();
        public ArrayList<IntMeshData> faces = new ArrayList<IntMeshData>();
        public String[] uvNames;
        public CurveData[] uvCoords;
    }

    /**
     * A flat edge table with three ints per edge, of which build reads the first two as the start
     * and end vertex.
     */
    private IndexList edges;
    /**
     * Faces stored as lists of edge indices, with optional UV index arrays in pairs, one per UV
     * set.
     */
    private IntMeshData[] faces;
    private VertexElementNormal normals;
    /**
     * Indexed by instance group first and object group second; entries are created lazily and grow
     * when later paths name higher indices.
     */
    private FaceBinding[][] faceBindings;

    /**
     * 初始化MeshNode对象
     */
    public MeshNode() {
        super("mesh");
        this.edges = new IndexList();
        this.entity = new Mesh();
    }

    /**
     * Created on first use with one normal per polygon vertex, stored directly; build adds it to
     * the mesh only if the counts match.
     */
    private VertexElementNormal getOrCreateNormals() {
        if (this.normals != null) {
            return this.normals;
        } else {
            this.normals = new VertexElementNormal();
            this.normals.mappingMode = MappingMode.POLYGON_VERTEX;
            this.normals.referenceMode = ReferenceMode.DIRECT;
            return this.normals;
        }
    }

    /**
     * Returns the index-th UV element, counting only the UV entries among the mesh's vertex
     * elements, and creates the missing ones up to it. For example, with one UV element present
     * and index 2, the scan ends with uv_count 1; two new elements are then made and the second is
     * returned.
     */
    private VertexElementUV getOrCreateUVElement(int index) {
        Mesh mesh = (Mesh) this.entity;
        int uv_count = 0;
        for (int i = 0; i < mesh.vertexElements.size(); i++) {
            VertexElement ve = mesh.vertexElements.get(i);
            if (ve.elementType == VertexElementType.UV) {
                if (uv_count == index) {
                    return (VertexElementUV) ve;
                }
                uv_count++;
            }
        }

        for (; uv_count <= index; uv_count++) {
            VertexElementUV rst = mesh.createElementUV(TextureMapping.DIFFUSE,
                    MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            if (uv_count == index) {
                return rst;
            }
        }
        // Reached only for a negative index.
        return null;
    }

    /**
     * 设置对象的integer属性
     */
    @Override
    public final void setIntProperty(ObjectPath path, int val) {
        Mesh mesh = (Mesh)this.entity;
        // Negative counts are ignored on every path.
        if (val < 0) {
            return;
        }
        // Segment 1 is the UV set index inside the brackets.
        if (path.matches("uvst[].uvsp")) {
            VertexElementUV ve = getOrCreateUVElement((int) path.getSegment(1));
            ve.data.setCount(val);
        } else if (path.matches("vt")) {
            mesh.controlPoints.setCount(val);
        } else if (path.matches("ed")) {
            // Each edge takes three slots, so 5 edges give a zero-filled length of 15.
            this.edges.setLengthWith(val * 3, 0);
        } else if (path.matches("n")) {
            VertexElementNormal normal = getOrCreateNormals();
            normal.data.setCount(val);
        } else if (path.matches("fc[:]")) {
            // Replaces the faces array, discarding any faces already read.
            this.faces = new IntMeshData[val];
        } else if (path.matches("iog"))//shading group id (for instance material)
        {
            this.faceBindings = new FaceBinding[val][];
        } else if (path.matches("iog[].og")) {
            int gi = (int) path.getSegment(1);
            if (gi < 0) {
                return;
            }
            // Grows the outer array so index gi fits, keeping the earlier groups.
            if (faceBindings == null || gi >= faceBindings.length) {
                FaceBinding[][] old = this.faceBindings;
                this.faceBindings = new FaceBinding[gi + 1][];
                if (old != null) {
                    System.arraycopy(old, 0, this.faceBindings, 0, old.length);
                }
            }
            // Replaces this group's bindings with val new, empty ones.
            this.faceBindings[gi] = new FaceBinding[val];
            for (int ti = 0; ti < val; ti++) {
                faceBindings[gi][ti] = new FaceBinding();
            }
        }
    }

    /**
     * 获取oid对象的元对象名
     */
    @Override
    public final String getTypeName(ObjectPath op) {
        // Reports the value type of each ranged path; any other path defers to EntityNode.
        if (op.matches("uvst[].uvsp[:]")) {
            return "float2";
        } else if (op.matches("vt[:]")) {
            return "float3";
        } else if (op.matches("fc[:]")) {
            return "polyFaces";
        }
        return super.getTypeName(op);
    }

    /**
     * 设置对象的属性
     */
    @Override
    public final void setProperty(ObjectPath path, Object val) throws ImportException {
        Mesh mesh = (Mesh)this.entity;

        if (path.matches("uvst[].uvsp[:]")) {
            VertexElementUV ve = getOrCreateUVElement((int) path.getSegment(1));
            // Segment 3 holds the inclusive [start, end] element range.
            int[] range = (int[]) path.getSegment(3);
            copyRange((CurveData) val, ve.data, range);
        } else if (path.matches("uvst[].uvsn")) {
            VertexElementUV ve = getOrCreateUVElement((int) path.getSegment(1));
            ve.setName((String) val);
        } else if (path.matches("vt[:]")) {
            int[] range = (int[]) path.getSegment(1);
            CurveData ds = (CurveData) val;
            PointCollector cp = mesh.controlPoints;
            // Grows the control point list so the last index fits; for example, range [0, 9] on an
            // empty list sets the count to 10.
            if (cp.size() <= range[1]) {
                cp.setCount(range[1] + 1);
            }
            // Writes as many points as the data holds, starting at range[0], taking x, y and z and
            // dropping the fourth component.
            for (int i = range[0], di = 0; di < ds.size(); i++, di++) {
                FVector4 p = ds.getVector(di);
                cp.setPoint3d(i, p.x, p.y, p.z);
            }
        } else if (path.matches("ed[:]")) {
            int[] range = (int[]) path.getSegment(1);
            int ei = range[0] * 3;
            int vi = 0;
            WeightList vec = (WeightList) val;
            // Rejects a negative or reversed range, or data with fewer than three values per edge;
            // for example, range [2, 4] needs at least 9 values.
            if (range[0] < 0 || range[1] < range[0]
                    || vec.data.length < (range[1] - range[0] + 1) * 3) {
                return;
            }
            // Grows the table so it ends at edge range[1]: range [2, 4] needs length 15, and
            // writing then starts at slot 6.
            if (edges.size() < (range[1] + 1) * 3) {
                edges.setLengthWith((range[1] + 1) * 3, 0);
            }
            // Copies three values per edge, truncating each to int.
            for (int i = range[0]; i <= range[1]; i++) {
                edges.replace(ei++, (int) vec.data[vi++]);
                edges.replace(ei++, (int) vec.data[vi++]);
                edges.replace(ei++, (int) vec.data[vi++]);
            }
        } else if (path.matches("n[:]")) {
            VertexElementNormal normal = getOrCreateNormals();
            int[] range = (int[]) path.getSegment(1);
            CurveData ds = (CurveData) val;
            copyRange(ds, normal.data, range);
        } else if (path.matches("fc[:]")) {
            int[] range = (int[]) path.getSegment(1);
            ArrayList<Object> src = (ArrayList<Object>) val;
            // Grows faces so it includes range[1], keeping the earlier entries.
            if (faces == null || faces.length <= range[1]) {
                IntMeshData[] old = faces;
                faces = new IntMeshData[range[1] + 1];
                if (old != null) {
                    System.arraycopy(old, 0, faces, 0, old.length);
                }
            }
            // If the face at range[0] has no edge indices, the whole import fails with
            // ImportException.
            PathUtils.copyTo(src, faces, range[0]);
            if (faces[range[0]].indices == null) {
                throw new ImportException(StringTable.missingFaceIndices());
            }
        } else if (path.matches("iog[].og[].gcl"))//与spoly类似
        {
            // Segments 1 and 3 are the instance and object group indices; the binding is created
            // if it is missing.
            FaceBinding pg = getFaceBinding((int) path.getSegment(1), (int) path.getSegment(3));
            pg.setPolygons((ComponentRange[]) val);
        } else if (path.matches("o") || path.matches("ci")) {
            // A complete MeshData replaces the faces, adopts md.edges itself as the edge table,
            // and overwrites the control points and UV sets; normals are replaced only when the
            // data has some.
            MeshData md = (MeshData) val;
            faces = md.faces.toArray(new IntMeshData[md.faces.size()]);
            this.edges = md.edges;
            if (md.normals.size() > 0) {
                VertexElementNormal normal = getOrCreateNormals();
                normal.data.clear();
                normal.data.appendStore(md.normals);
            }
            mesh.controlPoints.assignFrom(md.controlPoints);
            // UV set i of the data goes into the mesh's i-th UV element, which is created if
            // missing.
            for (int i = 0; i < md.uvNames.length; i++) {
                VertexElementUV ve = getOrCreateUVElement(i);
                ve.setName(md.uvNames[i]);
                ve.data.clear();
                ve.data.appendStore(md.uvCoords[i]);
            }
        }
    }

    @Override
    public final void setLinkProperty(ObjectPath path, NodeConnection val) {
        // Connections on a group's object list name its shading engine. The form without an
        // instance index binds to instance 0, and its object index is then segment 2.
        if (path.matches("iog[].og[].gco")) {
            FaceBinding pg = getFaceBinding((int) path.getSegment(1), (int) path.getSegment(3));
            pg.setShader(val.getNode());
        } else if (path.matches("iog.og[].gco")) {
            FaceBinding pg = getFaceBinding(0, (int) path.getSegment(2));
            pg.setShader(val.getNode());
        }
    }

    /**
     * Returns the binding at the given instance and object index, growing both levels as needed
     * and filling new slots with empty bindings.
     */
    private FaceBinding getFaceBinding(int instanceId, int index) {
        if (this.faceBindings == null || instanceId >= this.faceBindings.length) {
            FaceBinding[][] old = this.faceBindings;
            this.faceBindings = new FaceBinding[instanceId + 1][];
            if (old != null) {
                System.arraycopy(old, 0, this.faceBindings, 0, old.length);
            }
        }
        FaceBinding[] pgs = this.faceBindings[instanceId];
        if (pgs == null || index >= pgs.length) {
            FaceBinding[] old = pgs;
            pgs = new FaceBinding[index + 1];
            if (old != null) {
                System.arraycopy(old, 0, pgs, 0, old.length);
            }
            for (int i = 0; i < pgs.length; i++) {
                if (pgs[i] == null) {
                    pgs[i] = new FaceBinding();
                }
            }
            this.faceBindings[instanceId] = pgs;
        }
        return pgs[index];
    }

    /**
     * Copies range-length elements from the start of src into dst at range[0], growing dst so that
     * index range[1] exists; for example, range [4, 6] copies src 0..2 into dst 4..6.
     */
    private static void copyRange(CurveData src, CurveData dst, int[] range) {
        if (dst.size() <= range[1]) {
            dst.setCount(range[1] + 1);
        }
        src.copyTo(0, range[1] - range[0] + 1, dst, range[0]);
    }

    @Override
    public final void build(MayaCommandImporter imp) {
        // Without faces or edges nothing is built: no polygons, no material binding and no
        // EntityNode build step.
        if (this.faces == null || this.edges.size() == 0) {
            return;
        }
        Mesh mesh = (Mesh)this.entity;
        // Scratch buffer for one polygon's vertex indices; when a face is too large it is
        // reallocated at twice the face size, then reused across faces.
        int[] tmp = new int[10];
        ArrayList<VertexElementUV> uvVes = new ArrayList<VertexElementUV>();
        for (VertexElement ve : mesh.vertexElements) {
            VertexElementUV uv = ve instanceof VertexElementUV ? (VertexElementUV) ve : null;
            if (uv != null) {
                uvVes.add(uv);
            }
        }
        // Running total of polygon vertices, used to pad the UV indices of faces that have no UV
        // pairs.
        int vert_counter = 0;
        for (int i = 0; i < this.faces.length; i++) {
            IntMeshData mpoly = this.faces[i];
            // Faces with no indices, or with an edge index beyond the table, are skipped entirely
            // and add no polygon.
            if (mpoly == null || !hasValidEdges(mpoly.indices)) {
                continue;
            }
            if (mpoly.indices.length > tmp.length) {
                tmp = new int[mpoly.indices.length << 1];
            }
            for (int vi = 0; vi < mpoly.indices.length; vi++) {
                int ei = 0;
                // a negative edge index refers to the reversed edge, so its end vertex is used
                if ((ei = mpoly.indices[vi]) < 0) {
                    // For example, -3 decodes to edge 2, whose end vertex sits at slot 7.
                    ei = (-ei - 1);
                    tmp[vi] = edges.values[ei * 3 + 1];
                } else {
                    tmp[vi] = edges.values[ei * 3];
                }
            }
            mesh.createPolygon(tmp, 0, mpoly.indices.length);
            vert_counter += mpoly.indices.length;
            // A face without UV pairs gets index 0 in every UV set for each of its vertices, so
            // each UV index list stays as long as the polygon vertices counted so far.
            if (mpoly.pairs == null) {
                for (int j = 0; j < uvVes.size(); j++) {
                    VertexElementUV ve = uvVes.get(j);
                    while (ve.indices.size() < vert_counter) {
                        ve.indices.appendInt(0);
                    }
                }
            } else {
                // Pair j goes to the j-th UV element; null pairs, and pairs beyond the existing UV
                // elements, are ignored.
                for (int j = 0; j < mpoly.pairs.length; j++) {
                    int[] uv_pair = mpoly.pairs[j];
                    if (uv_pair == null || j >= uvVes.size()) {
                        continue;
                    }
                    VertexElementUV ve = uvVes.get(j);
                    ve.indices.appendArray(uv_pair);
                }
            }
        }
        if (this.normals != null && this.normals.data.size() > 0) {
            // Normals are attached only when there is exactly one per polygon vertex; otherwise
            // they are dropped.
            if (this.normals.data.size() == mesh.polygons.indices.size()) {
                mesh.addElement(this.normals);
            }
        }
        this.bindMaterials(imp);
        super.build(imp);
    }

    /**
     * Checks every edge index against the number of whole edges in the table, decoding negatives
     * the way build does (-1 is edge 0).
     */
    private boolean hasValidEdges(int[] indices) {
        if (indices == null) {
            return false;
        }
        int edgeCount = this.edges.size() / 3;
        for (int ei : indices) {
            int e = ei < 0 ? -(ei + 1) : ei;
            if (e >= edgeCount) {
                return false;
            }
        }
        return true;
    }

    /**
     * Collects each binding whose shader is a shadingEngine with an ss connection to a
     * MaterialNode. A single such group adds its material to the owning scene node. With several
     * groups, each material is added in order, and a material vertex element is filled so the
     * polygons in each group's face ranges carry that group's position.
     */
    private void bindMaterials(MayaCommandImporter importer) {
        if (this.faceBindings == null) {
            return;
        }
        ArrayList<ShadingGroup> sgs = new ArrayList<ShadingGroup>();
        for (int mp = 0; mp < this.faceBindings.length; mp++) {
            if (this.faceBindings[mp] == null) {
                continue;
            }
            for (int pgi = 0; pgi < this.faceBindings[mp].length; pgi++) {
                FaceBinding pg = this.faceBindings[mp][pgi];
                if (pg == null || pg.getShader() == null || !"shadingEngine".equals(pg.getShader().getType())) {
                    continue;
                }
                SourceNode shader = pg.getShader();
                AttributeNode shaderNode = shader instanceof AttributeNode ? (AttributeNode) shader : null;
                Object sshader = shaderNode.getAttribute("ss");
                NodeConnection nc = sshader instanceof NodeConnection ? (NodeConnection) sshader : null;
                if (nc == null) {
                    continue;
                }
                ShadingGroup sg = new MeshNode.ShadingGroup();
                sg.polygons = pg.getPolygons();
                SourceNode materialNode = nc.getNode();
                sg.material = materialNode instanceof MaterialNode ? (MaterialNode) materialNode : null;
                if (sg.material != null) {
                    sgs.add(sg);
                }
            }
        }
        if (sgs.isEmpty()) {
            return;
        }
        Node node = null;
        // The scene node comes from a MeshElement parent; without one, no material is added to any
        // node.
        if (this.getParent() instanceof MeshElement) {
            node = ((MeshElement) this.getParent()).getNode();
        }
        SceneBuilder info = importer.getInfo();
        if (sgs.size() == 1) {
            if (node != null) {
                info.addMaterial(node, sgs.get(0).material.getMaterial());
            }
        } else {
            Mesh mesh = (Mesh)this.entity;
            VertexElementMaterial mve = (VertexElementMaterial) info.createVertexElement(mesh, VertexElementType.MATERIAL);
            for (int gi = 0; gi < sgs.size(); gi++) {
                ShadingGroup sg = sgs.get(gi);
                if (mve != null) {
                    // Gives one material index per polygon before the ranges are written.
                    mve.indices.setLength(mesh.getPolygonCount());
                }
                if (node != null) {
                    info.addMaterial(node, sg.material.getMaterial());
                }
                for (int ri = 0; ri < sg.polygons.length; ri++) {
                    ComponentRange range = sg.polygons[ri];
                    // Only ranges of kind 1 mark polygons; for example, the range 3..5 in the
                    // second group sets indices 3, 4 and 5 to 1.
                    if (range.getKind() == 1 && mve != null) {
                        for (int pid = range.getStart(); pid <= range.getEnd(); pid++) {
                            mve.indices.replace(pid, gi);
                        }
                    }
                }
            }
        }
    }

    /**
     * A material paired with the polygon ranges it covers, used only while binding materials.
     */
    static final class ShadingGroup {
        public ComponentRange[] polygons;
        public MaterialNode material;
    }
}
