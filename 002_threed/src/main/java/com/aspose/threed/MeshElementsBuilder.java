/*
 * Collects decoded mesh data in public fields and turns it into a Mesh. buildMesh appends the
 * control points, then adds normal, UV and color vertex elements in direct reference mode, each
 * only when its data is non-null and its binding is non-zero.
 */
package com.aspose.threed;

final class MeshElementsBuilder
{
    public int normalBinding;
    public int uvBinding;
    public int colorBinding;
    public int[] controlPointIndices;
    public IntHolder polygons;
    public int[] polygonIndices;
    public CurveData controlPoints;
    public CurveData normals;
    public CurveData uvs;
    public CurveData colors;

    public MeshElementsBuilder()
    {
    }

    public final Mesh buildMesh(SceneBuilder factory) throws ImportException
    {
        Mesh mesh = new Mesh();
        mesh.controlPoints.appendFrom(this.controlPoints);
        VertexElement vertexElement;

        // The element comes back as a base VertexElement and is cast to its concrete type to
        // receive the data.
        if (this.normals != null && this.normalBinding != 0)
        {
            vertexElement = factory.createVertexElement(mesh, VertexElementType.NORMAL, MeshElementsBuilder.toMappingMode(this.normalBinding), ReferenceMode.DIRECT);
            ((VertexElementNormal) vertexElement).data.assignFrom(this.normals);
        }
        if (this.uvs != null && this.uvBinding != 0)
        {
            vertexElement = factory.createVertexElement(mesh, VertexElementType.UV, MeshElementsBuilder.toMappingMode(this.uvBinding), ReferenceMode.DIRECT);
            ((VertexElementUV) vertexElement).data.assignFrom(this.uvs);
        }
        if (this.colors != null && this.colorBinding != 0)
        {
            vertexElement = factory.createVertexElement(mesh, VertexElementType.VERTEX_COLOR, MeshElementsBuilder.toMappingMode(this.colorBinding), ReferenceMode.DIRECT);
            ((VertexElementVertexColor) vertexElement).data.assignFrom(this.colors);
        }
        return mesh;
    }

    /**
     * Binding 1 means per control point and 2 per polygon; any other value, such as 3, throws, so
     * a bad binding aborts buildMesh.
     */
    private static MappingMode toMappingMode(int mappingMode) throws ImportException
    {
        if (mappingMode == 1)
        {
            return MappingMode.CONTROL_POINT;
        }
        if (mappingMode == 2)
        {
            return MappingMode.POLYGON;
        }

        throw new ImportException("Invalid vertex element binding type");
    }
}
