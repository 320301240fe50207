package com.aspose.threed;

/// <summary>
/// Defines a rectangular box centered at origin for the box (0, 0, 0).
/// </summary>
public class Box extends Primitive {
    static final class MeshBuilder {
        private Vector4[] positions;
        private FVector3[] normals;
        private FVector2[] uvs;
        private int vertexCount;
        private Mesh mesh;
        private int vertexOffset;

        private MeshBuilder() {}

        public final Mesh build(Box primitive) {
            this.mesh = primitive.createMesh();

            int vertexCount = 0;
            // The arrays hold the (gridX+1)*(gridY+1) grid vertices each face writes, for both faces
            // of each pair. With one segment per axis the count is 2*(4+4+4) = 24.
            vertexCount += 2 * (primitive.widthSegments + 1) * (primitive.heightSegments + 1);
            vertexCount += 2 * (primitive.widthSegments + 1) * (primitive.lengthSegments + 1);
            vertexCount += 2 * (primitive.lengthSegments + 1) * (primitive.heightSegments + 1);

            positions = Primitive.vector4s(vertexCount);
            normals = Primitive.fvector3s(vertexCount);
            uvs = Primitive.fvector2s(vertexCount);

            // Despite their names, these hold full dimensions, and buildFace halves them.
            // halfWidth takes length, halfDepth takes height and halfHeight takes width.
            float halfDepth = (float)primitive.height, halfWidth = (float)primitive.length, halfHeight = (float)primitive.width;
            // Faces come in opposite pairs. Both faces of a pair use the same axes and a negated
            // depth, and one of dirU or dirV is flipped to mirror the grid.
            buildFace(2, 1, 0, -1, -1, halfWidth, halfDepth, halfHeight, primitive.lengthSegments, primitive.heightSegments);
            buildFace(2, 1, 0, 1, -1, halfWidth, halfDepth, -halfHeight, primitive.lengthSegments, primitive.heightSegments);
            buildFace(0, 2, 1, 1, 1, halfHeight, halfWidth, halfDepth, primitive.widthSegments, primitive.lengthSegments);
            buildFace(0, 2, 1, 1, -1, halfHeight, halfWidth, -halfDepth, primitive.widthSegments, primitive.lengthSegments);
            buildFace(0, 1, 2, 1, -1, halfHeight, halfDepth, halfWidth, primitive.widthSegments, primitive.heightSegments);
            buildFace(0, 1, 2, -1, -1, halfHeight, halfDepth, -halfWidth, primitive.widthSegments, primitive.heightSegments);

            com.aspose.threed.Primitive.fillMesh(mesh, this.positions, this.normals, this.uvs);
            return mesh;
        }

        /**
         * u, v and w index x, y and z. u and v span the face, and w holds its constant offset.
         * gridX and gridY are at least 1 because the setters clamp them, so the divisions below
         * are defined.
         */
        private void buildFace(int u, int v, int w, int dirU, int dirV, float width, float height, float depth, int gridX, int gridY) {
            float segWidth = width / gridX;
            float segHeight = height / gridY;
            float widthHalf = width / 2;
            float heightHalf = height / 2;
            float depthHalf = depth / 2;

            int gridX1 = gridX + 1;
            int gridY1 = gridY + 1;
            int vertexCounter = 0;
            float[] vector = new float[3];

            for (int iy = 0; iy < gridY1; iy++) {

                float y = iy * segHeight - heightHalf;

                for (int ix = 0; ix < gridX1; ix++) {

                    vector[u] = (ix * segWidth - widthHalf) * dirU;
                    vector[v] = y * dirV;
                    vector[w] = depthHalf;

                    // This vertexCount is the field, a running index across all six faces. The
                    // local of the same name in build only sizes the arrays.
                    positions[vertexCount] = new Vector4((double)vector[0], (double)vector[1], (double)vector[2], 1);

                    vector[u] = 0;
                    vector[v] = 0;
                    // The normal points along w, with its sign taken from depth, so the two faces
                    // of a pair face away from each other.
                    vector[w] = depth > 0 ? 1 : -1;

                    normals[vertexCount] = new FVector3(vector[0], vector[1], vector[2]);

                    // V is flipped so that row iy = 0 maps to v = 1.
                    uvs[vertexCount] = new FVector2((float) ix / gridX, 1 - ((float) iy / gridY));

                    vertexCount += 1;
                    vertexCounter += 1;

                }

            }

            for (int iy = 0; iy < gridY; iy++) {

                for (int ix = 0; ix < gridX; ix++) {

                    // a, b, c and d go round one grid cell: (ix,iy), (ix,iy+1), (ix+1,iy+1),
                    // (ix+1,iy). vertexOffset shifts them to this face's first vertex.
                    int a = vertexOffset + ix + gridX1 * iy;
                    int b = vertexOffset + ix + gridX1 * (iy + 1);
                    int c = vertexOffset + (ix + 1) + gridX1 * (iy + 1);
                    int d = vertexOffset + (ix + 1) + gridX1 * iy;
                    this.mesh.createPolygon(a, b, c, d);
                }

            }

            // The next face's indices start after this face's vertices. A 1x1 grid adds 4.
            vertexOffset += vertexCounter;
        }
    }

    private double length;
    private double height;
    private double width;

    private int lengthSegments = 1;
    public int getLengthSegments() {
        return this.lengthSegments;
    }
    public void setLengthSegments(int value) {
        // Segment counts stay at least 1 because buildFace divides by them.
        this.lengthSegments = Math.max(1, value);
    }
    private int widthSegments = 1;
    public int getWidthSegments() {
        return this.widthSegments;
    }
    public void setWidthSegments(int value) {
        this.widthSegments = Math.max(1, value);
    }
    private int heightSegments = 1;
    public int getHeightSegments() {
        return this.heightSegments;
    }
    public void setHeightSegments(int value) {
        this.heightSegments = Math.max(1, value);
    }

    /// <summary>
    /// Initializes a new instance of this class.
    /// </summary>
    public Box() {
        this(1, 1, 1);
    }

    /// <summary>
    /// Initializes a new instance of this class.
    /// </summary>
    /// <param name="length">The length of the box.</param>
    /// <param name="width">The width of the box.</param>
    /// <param name="height">The height of the box.</param>
    public Box(double length, double width, double height) {
        this("", length, width, height, 1, 1, 1);
    }

    /// <summary>
    /// Initializes a new instance of this class.
    /// </summary>
    /// <param name="name">The name of the box.</param>
    /// <param name="length">The length of the box.</param>
    /// <param name="width">The width of the box.</param>
    /// <param name="height">The height of the box.</param>
    /// <param name="lengthSegments">The number of rows of the box along the Z axis.</param>
    /// <param name="widthSegments">The number of rows of the box along the X axis.</param>
    /// <param name="heightSegments">The number of rows of the box along the Y axis.</param>
    private Box(String name, double length, double width, double height, int lengthSegments, int widthSegments, int heightSegments) {
        super(name);
        this.length = length;
        this.width = width;
        this.height = height;
        this.lengthSegments = Math.max(1, lengthSegments);
        this.widthSegments = Math.max(1, widthSegments);
        this.heightSegments = Math.max(1, heightSegments);
    }

    /// <summary>
    /// The length of the box, along the Z axis.
    /// </summary>
    public double getLength() {
        return this.length;
    }

    public void setLength(double value) {
        this.length = value;
    }

    /// <summary>
    /// The width of the box, along the X axis.
    /// </summary>
    public double getWidth() {
        return this.width;
    }

    public void setWidth(double value) {
        this.width = value;
    }

    /// <summary>
    /// The height of the box, along the Y axis.
    /// </summary>
    public double getHeight() {
        return this.height;
    }

    public void setHeight(double value) {
        this.height = value;
    }

    @Override
    public Mesh toMesh() {
        // A fresh builder is needed on each call because its vertex index and offset only grow.
        MeshBuilder builder = new MeshBuilder();
        return builder.build(this);
    }

    @Override
    final BoundingBox getBoundingBox(Matrix4 localToWorld) {
        BoundingBox localBounds = new BoundingBox();
        // The box is centred at the origin, so its corners lie at plus or minus half of each
        // dimension.
        double halfHeight = this.height*0.5;
        double halfWidth = this.width*0.5;
        double halfLength = this.length*0.5;

        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(halfWidth, halfHeight, halfLength)));
        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(halfWidth, halfHeight, -halfLength)));
        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(halfWidth, -halfHeight, halfLength)));
        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(halfWidth, -halfHeight, -halfLength)));
        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(-halfWidth, halfHeight, halfLength)));
        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(-halfWidth, halfHeight, -halfLength)));
        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(-halfWidth, -halfHeight, halfLength)));
        localBounds.merge(Matrix4.mul(localToWorld, new Vector3(-halfWidth, -halfHeight, -halfLength)));
        return localBounds;
    }
}
