package com.aspose.threed;

import com.aspose.threed.utils.Stream;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

/**
 * A TriMesh contains raw data that can be used by GPU directly: vertices laid out by a
 * VertexDeclaration and three vertex indices per triangle.
 */
public class TriMesh extends Entity implements Iterable<Vertex> {
    VertexDeclaration decl;
    VertexStorage storage;
    IndexList faceIndices = new IndexList();
    /**
     * Vertices already added through beginVertex/endVertex, for reuse of equal ones.
     */
    private final HashMap<Vertex, Integer> vertices = new HashMap<Vertex, Integer>();

    /**
     * Initialize an instance of TriMesh; the declaration is sealed and must hold a POSITION field.
     * Declarations of float fields only are stored as packed floats, others as bytes.
     *
     * @param name        the name of the TriMesh object
     * @param declaration The vertex's declaration
     */
    public TriMesh(String name, VertexDeclaration declaration) {
        super(name);
        if (declaration == null) {
            throw new IllegalArgumentException("Argument declaration cannot be null");
        }
        declaration.seal();
        this.decl = declaration;
        boolean floats = true;
        for (VertexField field : declaration) {
            floats &= (field.dataType >> 4) == 1;
        }
        this.storage = floats ? new FloatVertexStorage() : new ByteVertexStorage();
        this.storage.declaration = declaration;
    }

    /**
     * Create a TriMesh from given mesh object, the vertex declaration is based on the mesh's vertex elements.
     *
     * @param mesh     The mesh, triangulated when it holds other polygons than triangles
     * @param useFloat Use float type instead of double type for each vertex element component.
     * @return The TriMesh generated from given Mesh
     */
    public static TriMesh fromMesh(Mesh mesh, boolean useFloat) {
        if (!mesh.isTriangleMesh()) {
            mesh = PolygonModifier.triangulate(mesh);
        }
        TriMesh ret = new TriMesh(mesh.getName(), VertexDeclaration.fromGeometry(mesh, useFloat));
        ret.buildFrom(mesh, new VertexElementTable(mesh), false, 1.0f);
        return ret;
    }

    /**
     * Create a TriMesh holding one vertex per control point of the point cloud and no indices.
     */
    static TriMesh fromPointCloud(PointCloud cloud, boolean useFloat) {
        TriMesh ret = new TriMesh(cloud.getName(), VertexDeclaration.fromGeometry(cloud, useFloat));
        ret.storage.fillFromSources(ret.sourcesOf(cloud, new VertexElementTable(cloud)), 1.0f, null);
        return ret;
    }

    /**
     * Create a TriMesh from raw data: vertices laid out by the declaration and three indices per
     * triangle.
     */
    public static TriMesh fromRawData(VertexDeclaration vd, byte[] vertices, int[] indices, boolean generateVertexMapping) {
        TriMesh ret = new TriMesh("", vd);
        ret.storage.setBytes(vertices);
        ret.storage.count = vertices.length / vd.getSize();
        ret.storage.capacity = ret.storage.count;
        ret.faceIndices.appendArray(indices);
        return ret;
    }

    /**
     * Fills the vertices and indices from the triangles of the mesh. Each field of the declaration
     * takes the control points (POSITION, scaled by scale) or the element of the table with the
     * field's semantic and index.
     */
    void buildFrom(Mesh mesh, VertexElementTable table, boolean unmerged, float scale) {
        int corners = 0;
        for (int i = 0; i < mesh.polygons.size(); i++) {
            corners += mesh.polygons.getPolygonView(i).length();
        }
        build(mesh.polygons, null, null, corners, sourcesOf(mesh, table), unmerged, scale, null);
    }

    /**
     * Builds the vertices and indices from the polygons. polygonIndices and cornerIndices remap the
     * polygon and polygon-vertex indices when given; controlPoints receives the control point of
     * each vertex when given.
     */
    void build(PolygonList faces, IndexList polygonIndices, IndexList cornerIndices, int vertexCount, VertexSource[] sources, boolean unmerged, float scale, IndexList controlPoints) {
        storage.reserve(vertexCount);
        storage.buildFromMesh(this, faces, polygonIndices, cornerIndices, sources, !unmerged, scale, controlPoints);
    }

    private VertexSource[] sourcesOf(Geometry geometry, VertexElementTable table) {
        VertexSource[] sources = new VertexSource[decl.getCount()];
        for (int i = 0; i < sources.length; i++) {
            VertexField field = decl.get(i);
            if (field.semantic == VertexFieldSemantic.POSITION) {
                sources[i] = new VertexSource(geometry.controlPoints);
                continue;
            }
            VertexElement element = table.getElement(VertexDeclaration.toElementType(field.semantic), field.index);
            if (element == null) {
                throw new IllegalArgumentException(String.format("No vertex element for field %s", field));
            }
            sources[i] = new VertexSource(element);
        }
        return sources;
    }

    /**
     * Begin adding a vertex; its fields are set on the returned vertex, then endVertex adds it.
     */
    public Vertex beginVertex() {
        storage.reserve(storage.count + 1);
        return storage.vertexAt(storage.count);
    }

    /**
     * End adding the vertex begun by beginVertex. A vertex equal to one added before is not stored
     * again; the index of the vertex is appended to the triangle indices and returned.
     */
    public int endVertex() {
        Vertex vertex = storage.vertexAt(storage.count);
        Integer index = vertices.get(vertex);
        if (index == null) {
            index = storage.count++;
            vertices.put(vertex, index);
        }
        faceIndices.add(index);
        return index;
    }

    /**
     * The declaration of the vertices.
     */
    public VertexDeclaration getVertexDeclaration() {
        return decl;
    }

    /**
     * The count of vertices in this TriMesh
     */
    public int getVerticesCount() {
        return storage.count;
    }

    /**
     * The count of indices in this TriMesh
     */
    public int getIndicesCount() {
        return faceIndices.size();
    }

    /**
     * The total size of all vertices in bytes
     */
    public int getVerticesSizeInBytes() {
        return storage.count * decl.getSize();
    }

    /**
     * Read the FVector3 field of the vertex at index.
     */
    public FVector3 readFVector3(int idx, VertexField field) {
        return storage.readFVector3(idx, field);
    }

    /**
     * Convert the vertices data to byte array
     */
    public byte[] verticesToArray() {
        return storage.toBytes();
    }

    /**
     * Convert the indices to 32bit integer array
     */
    public int[] getIntIndices() {
        return faceIndices.toIntArray();
    }

    /**
     * Convert the indices to 16bit integer array
     */
    public short[] getShortIndices() {
        short[] ret = new short[faceIndices.size()];
        for (int i = 0; i < ret.length; i++) {
            ret[i] = (short) faceIndices.values[i];
        }
        return ret;
    }

    /**
     * Write vertices data to the specified stream
     */
    public void writeVerticesTo(Stream stream) throws IOException {
        storage.write(stream);
    }

    /**
     * Write the indices data as 16bit integer (little-endian) to the stream
     */
    public void write16bIndicesTo(Stream stream) throws IOException {
        ByteConverter.INSTANCE.writeShorts(stream, getShortIndices());
    }

    /**
     * Write the indices data as 32bit integer (little-endian) to the stream
     */
    public void write32bIndicesTo(Stream stream) throws IOException {
        ByteConverter.INSTANCE.writeInts(stream, getIntIndices());
    }

    @Override
    public Iterator<Vertex> iterator() {
        return new VertexIterator(this);
    }
}
