package com.aspose.threed;

/**
 * Represents a plane primitive in Scene.
 */
public class Plane extends Primitive {
    /**
     * Plane length, laid along the Z axis in the generated mesh and bounding box.
     */
    private double length;

    /**
     * Plane width, laid along the X axis in the generated mesh and bounding box.
     */
    private double width;

    private int lengthSegments;

    private int widthSegments;

    /**
     * Gets the up normal for the plane.
     */

    public com.aspose.threed.Vector3 getUp() {
        return Struct.byVal(up);
    }

    /**
     * Sets the up normal for the plane.
     */
    public void setUp(com.aspose.threed.Vector3 value) {
        up.copyFrom(value);
    }

    private com.aspose.threed.Vector3 up = new com.aspose.threed.Vector3();


    /**
     * Initializes a new instance of the `Plane` class by 1 * 1 size.
     */
    public Plane() {
        this(1, 1);
    }

    /**
     * Initializes a new instance of the `Plane` class by 1 * 1 size; the given size is not applied.
     */
    private Plane(double length, double width) {
        this("", 1, 1, 1, 1);
    }

    /**
     * Initializes a new instance of `Plane` with a name and size, using one segment on each side.
     */
    private Plane(java.lang.String name, double length, double width, int lengthSegments, int widthSegments) {
        super(name);
        try {
            this.up = Vector3.getUnitY();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        this.length = length;
        this.width = width;
        this.lengthSegments = 1;
        this.widthSegments = 1;
    }

    /**
     * Gets the length of the plane.
     */
    public double getLength() {
        return this.length;
    }

    /**
     * Sets the length of the plane.
     */
    public void setLength(double value) {
        this.length = value;
    }

    /**
     * Gets the width of the plane.
     */
    public double getWidth() {
        return this.width;
    }

    /**
     * Sets the width of the plane.
     */
    public void setWidth(double value) {
        this.width = value;
    }

    /**
     * Gets the amount of segments along with the length.
     */
    public int getLengthSegments() {
        return this.lengthSegments;
    }

    /**
     * Sets the amount of segments along with the length.
     */
    public void setLengthSegments(int value) {
        // Values below 1 are raised to 1, so together with the constructor this count is never
        // below 1.
        this.lengthSegments = Math.max(1, value);
    }

    /**
     * Gets the amount of segments along with the width side.
     */
    public int getWidthSegments() {
        return this.widthSegments;
    }

    /**
     * Sets the amount of segments along with the width side.
     */
    public void setWidthSegments(int value) {
        // Values below 1 are raised to 1, so together with the constructor this count is never
        // below 1.
        this.widthSegments = Math.max(1, value);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    final BoundingBox getBoundingBox(Matrix4 matrix) {
        // The plane lies flat at y = 0 and is centred on the origin, so the local box has no
        // height; for example, width 2 and length 4 give x in [-1, 1] and z in [-2, 2].
        double halfWidth = this.width * 0.5;
        double halfLength = this.length * 0.5;
        var localBox = new BoundingBox(-halfWidth, 0, -halfLength, halfWidth, 0, halfLength);
        return BoundingBox.mul(localBox, matrix);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Mesh toMesh() {
        var mesh = createMesh();
        if (this.getLengthSegments() <= 0 || this.widthSegments <= 0) {
            return mesh;
        }

        var uv = mesh.createElementUV(TextureMapping.DIFFUSE);
        uv.referenceMode = com.aspose.threed.ReferenceMode.DIRECT;
        // One UV per control point, added in the same order as the points in the loop below.
        uv.mappingMode = MappingMode.CONTROL_POINT;
        var normal = (VertexElementNormal) mesh.createElement(VertexElementType.NORMAL);
        // A single normal serves every vertex, so exactly one normal entry is added after the grid
        // is built.
        normal.mappingMode = MappingMode.ALL_SAME;
        normal.referenceMode = com.aspose.threed.ReferenceMode.DIRECT;

        // For example, length 4 with 2 segments gives a step of 2 and rows at z = -2, 0 and 2.
        double lengthStep = this.length / this.lengthSegments;
        double widthStep = this.width / this.widthSegments;

        double halfWidth = this.width * 0.5;
        double halfLength = this.length * 0.5;
        // This builds (lengthSegments + 1) * (widthSegments + 1) points, one row per i along Z,
        // each row holding widthSegments + 1 points.
        for (int i = 0; i <= this.lengthSegments; i++) {
            var z = i * lengthStep - halfLength;
            for (int j = 0; j <= this.widthSegments; j++) {
                var x = j * widthStep - halfWidth;
                mesh.controlPoints.addVector(new Vector4(x, 0, z, 1));
                // u follows the row and v the column, each running from 0 to 1 across the plane.
                uv.data.addFloats3((float) i / this.getLengthSegments(), (float) j / this.getWidthSegments(), 1);
                // Once the point that closes a cell exists, the cell's quad is emitted; with one
                // width segment, i = 1 and j = 1 give indices 2, 3, 1, 0.
                if (i > 0 && j > 0) {
                    mesh.createPolygon(i * (widthSegments + 1) + j - 1,
                            i * (widthSegments + 1) + j,
                            (i - 1) * (widthSegments + 1) + j,
                            (i - 1) * (widthSegments + 1) + j - 1);
                }
            }
        }
        // Rotation is applied only when up differs from +Y; q turns +Y onto the normalised up
        // vector.
        if (!this.up.equals(Vector3.getUnitY())) {
            var q = Quaternion.fromRotation(Vector3.getUnitY(), this.up.normalize());
            for (int i = 0; i < mesh.controlPoints.count; i++) {
                // rotate the point by q: p + 2w(u x p) + 2u x (u x p), written in place keeping w
                var vec = mesh.controlPoints.getVector(i);
                var u = new com.aspose.threed.Vector3(q.x, q.y, q.z);
                var v = u.crossComponents(vec.x, vec.y, vec.z);
                var uv1 = u.cross(v);
                var uv2 = com.aspose.threed.Vector3.mul(com.aspose.threed.Vector3.add(com.aspose.threed.Vector3.mul(v, q.w), uv1), 2);
                // Each control point takes four doubles (x, y, z, w), so point i starts at i * 4
                // and its w is left unchanged.
                int offset = i << 2;
                mesh.controlPoints.data[offset] = vec.x + uv2.x;
                mesh.controlPoints.data[offset + 1] = vec.y + uv2.y;
                mesh.controlPoints.data[offset + 2] = vec.z + uv2.z;
            }
            // The shared normal is rotated by the same q as the points, so it stays perpendicular
            // to the plane.
            normal.data.addVector3(Quaternion.mul(q, new FVector3(0, 1, 0)));
        } else {
            normal.data.addFloats3(0, 1, 0);
        }
        return mesh;
    }
}
