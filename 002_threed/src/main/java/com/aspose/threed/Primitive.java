package com.aspose.threed;

/**
 * Base of the parametric shapes (box, sphere, cylinder...) that build their mesh on demand.
 */
public abstract class Primitive extends Entity implements IMeshConvertible {
    private boolean castShadows = true;
    private boolean receiveShadows = true;
    boolean visible = true;

    protected Primitive(String name) {
        super(name);
    }

    public boolean getCastShadows() {
        return castShadows;
    }

    public void setCastShadows(boolean value) {
        castShadows = value;
    }

    public boolean getReceiveShadows() {
        return receiveShadows;
    }

    public void setReceiveShadows(boolean value) {
        receiveShadows = value;
    }

    /**
     * An empty mesh named after this primitive that casts and receives shadows as it does.
     */
    final Mesh createMesh() {
        Mesh mesh = new Mesh(getName());
        mesh.castShadows = castShadows;
        mesh.receiveShadows = receiveShadows;
        mesh.visible = visible;
        return mesh;
    }

    /**
     * Stores the positions as control points, and the normals and UVs one per control point.
     */
    static void fillMesh(Mesh mesh, Vector4[] positions, FVector3[] normals, FVector2[] uvs) {
        mesh.controlPoints.setFromVectors(positions);
        VertexElementNormal normal = (VertexElementNormal) mesh.createElement(VertexElementType.NORMAL, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        normal.setData(normals);
        VertexElementUV uv = mesh.createElementUV(TextureMapping.DIFFUSE, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        uv.setData(uvs);
    }

    /** Arrays of n fresh zero vectors, for builders that may leave some slots unwritten. */
    static Vector4[] vector4s(int n) {
        Vector4[] a = new Vector4[n];
        java.util.Arrays.setAll(a, i -> new Vector4());
        return a;
    }

    static FVector3[] fvector3s(int n) {
        FVector3[] a = new FVector3[n];
        java.util.Arrays.setAll(a, i -> new FVector3());
        return a;
    }

    static FVector2[] fvector2s(int n) {
        FVector2[] a = new FVector2[n];
        java.util.Arrays.setAll(a, i -> new FVector2());
        return a;
    }
}
