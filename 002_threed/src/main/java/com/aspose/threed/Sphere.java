package com.aspose.threed;

/**
 * This class describes a sphere based 3D object.
 * <p>
 * A sphere is a perfectly round geometrical object in three-dimensional space. It is the three-dimensional analogue to
 * a two-dimensional circle. A sphere is the locus of points that are all at the same distance r from a given point in
 * a three-dimensional space.
 */
public class Sphere extends Primitive {
    /**
     * Setup default sphere parameters. The sphere radius is 1.0.
     */
    public Sphere() {
        // A sphere of radius 1 with the default 12 width and 8 height segments.
        this(1);
    }

    /**
     * Set the sphere radius to the specified value.
     *
     * @param radius The radius of the sphere.
     */
    public Sphere(double radius) {
        // Uses 12 width segments and 8 height segments, with a full sweep on both angles.
        this(radius, 12, 8);
    }

    private Sphere(double radius, int widthSegments, int heightSegments) {
        this("", radius, 12, 8, 0.0, Math.PI * 2, 0.0, Math.PI);
    }

    private Sphere(String name, double radius, int widthSegments, int heightSegments, double phiStart, double phiLength,
                   double thetaStart, double thetaLength) {
        super(name);
        this.radius = radius;
        // The setters apply the lower limits: at least 3 width segments and at least 2 height
        // segments.
        this.setWidthSegments(widthSegments);
        this.setHeightSegments(heightSegments);
        this.phiStart = 0.0;
        this.phiLength = Math.PI * 2;
        this.thetaStart = 0.0;
        this.thetaLength = Math.PI;
    }

    private int widthSegments;
    private int heightSegments;
    private double phiStart, phiLength, thetaStart, thetaLength;
    private double radius;

    /**
     * Return the current strips&#39; segment count.
     *
     * @return The strips&#39; segment count.
     */
    public int getWidthSegments() {
        return widthSegments;
    }

    /**
     * Set the count of strips used to tesselate the sphere&#39;s mesh.
     *
     * @param value the segment count; values below 3 are raised to 3.
     */
    public void setWidthSegments(int value) {
        // widthSegments is only ever assigned here, so toMesh can count on at least 3 columns.
        widthSegments = Math.max(3, value);
    }

    /**
     * Return the layers&#39; segment count.
     *
     * @return the layer segment count.
     */
    public int getHeightSegments() {
        return heightSegments;
    }

    /**
     * Count of layers used to tessellate the sphere&#39;s mesh.
     *
     * @param value the segment count; values below 2 are raised to 2.
     */
    public void setHeightSegments(int value) {
        // heightSegments is only ever assigned here, so toMesh always builds at least two rows.
        // The first and last rows therefore never coincide.
        heightSegments = Math.max(2, value);
    }

    /**
     * Gets the horizontal starting angle, in radians.
     *
     * @return the horizontal starting angle
     */
    public double getPhiStart() {
        return phiStart;
    }

    /**
     * Sets the horizontal starting angle, in radians.
     *
     * @param value the horizontal starting angle
     */
    public void setPhiStart(double value) {
        phiStart = value;
    }

    /**
     * Gets the horizontal sweep angle, in radians.
     *
     * @return the horizontal sweep angle
     */
    public double getPhiLength() {
        return phiLength;
    }

    /**
     * Sets the horizontal sweep angle, in radians.
     *
     * @param value the horizontal sweep angle
     */
    public void setPhiLength(double value) {
        phiLength = value;
    }

    /**
     * Gets the vertical starting angle, in radians.
     *
     * @return the vertical starting angle
     */
    public double getThetaStart() {
        return thetaStart;
    }

    /**
     * Sets the vertical starting angle, in radians.
     *
     * @param value the vertical starting angle
     */
    public void setThetaStart(double value) {
        thetaStart = value;
    }

    /**
     * Gets the vertical sweep angle, in radians.
     *
     * @return the vertical sweep angle
     */
    public double getThetaLength() {
        return thetaLength;
    }

    /**
     * Sets the vertical sweep angle, in radians.
     *
     * @param value the vertical sweep angle
     */
    public void setThetaLength(double value) {
        thetaLength = value;
    }

    /**
     * Gets the radius of this sphere.
     *
     * @return Returns the radius of the sphere.
     */
    public double getRadius() {
        return this.radius;
    }

    /**
     * Sets the radius of this sphere.
     *
     * @param value Value of the radius.
     */
    public void setRadius(double value) {
        radius = value;
    }

    @Override
    final BoundingBox getBoundingBox(Matrix4 matrix) {
        // The eight corners of the cube enclosing the sphere are transformed and merged. With the
        // identity matrix, the box is exactly -radius..radius on every axis.
        double radius = this.radius;
        BoundingBox shape = new BoundingBox();
        for (int i = 0; i < 8; i++)
            shape.merge(Matrix4.mul(matrix, new Vector3((i & 1) == 0 ? -radius : radius,
                    (i & 2) == 0 ? -radius : radius, (i & 4) == 0 ? -radius : radius)));
        return shape;
    }

    /**
     * This method tessellates the Sphere into mesh data.
     *
     * @return returns a mesh based sphere object.
     */
    @Override
    public Mesh toMesh() {
        com.aspose.threed.Mesh mesh = createMesh();
        if (widthSegments <= 1 || heightSegments <= 1)
            return mesh;
        // Each row and column has one extra vertex so the seam and the poles get their own UVs.
        // With the defaults this is 13 * 9 = 117 vertices.
        int vertexIndex, vertexCount = (widthSegments + 1) * (heightSegments + 1);

        // vertex, normal and UV buffers
        Vector4[] vertices = Primitive.vector4s(vertexCount);
        FVector3[] normals = Primitive.fvector3s(vertexCount);;
        FVector2[] uvs = Primitive.fvector2s(vertexCount);

        vertexIndex = 0;

        // All vertex math below runs in float, so angles and positions carry float precision.
        float radius = (float) this.radius, thetaStart = (float) this.thetaStart, thetaLength = (float) this.thetaLength;
        float phiLength = (float) this.phiLength, phiStart = (float) this.phiStart;
        // With the default sweep, thetaEnd is (float)PI, which is 3.1415927. That is slightly
        // above Math.PI, so the test in hasBR treats the sphere as reaching the bottom pole.
        float thetaEnd = thetaStart + thetaLength;

        // meshMap[row][column] holds the vertex index. The face loop below reads it to find the
        // four corners of each cell.
        int[][] meshMap = new int[heightSegments + 1][];
        //Sphere vertices generation
        for (int iterHeight = 0; iterHeight <= heightSegments; ++iterHeight) {
            // Despite its name, uFraction runs along the height. It goes 0..1 from thetaStart to
            // thetaEnd and becomes the V texture coordinate (1 - uFraction).
            float uFraction = 1f * iterHeight / heightSegments;
            int[] vertexArray = new int[widthSegments + 1];

            for (int iterWidth = 0; iterWidth <= widthSegments; ++iterWidth, ++vertexIndex) {
                // Runs 0..1 across phi and becomes the U texture coordinate. At column 0 and
                // column widthSegments the position is the same but U differs (0 versus 1).
                float vFraction = 1f * iterWidth / widthSegments;
                // vertex. A full turn's last column takes the first one's angle, and the bottom pole a
                // sine of 0 (sin of thetaEnd is about -8.7e-8), so the copies on the seam and the
                // poles sit on one point and weld into a closed mesh.
                float phiFraction = iterWidth == widthSegments && phiLength >= Math.PI * 2 ? 0 : vFraction;
                float sinTheta = iterHeight == heightSegments && thetaEnd >= Math.PI ? 0 : (float)Math.sin(thetaStart + uFraction * thetaLength);
                float x = - radius * (float) Math.cos(phiStart + phiFraction * phiLength) * sinTheta;
                float y = radius * (float)Math.cos(thetaStart + uFraction * thetaLength);
                float z = radius * (float)Math.sin(phiStart + phiFraction * phiLength) * sinTheta;

                // w is 1 because these are positions, not directions.
                vertices[vertexIndex] = new Vector4(x, y, z, 1);
                // normal
                normals[vertexIndex] = new FVector3(x, y, z).normalize();

                // uvmap
                uvs[vertexIndex] = new FVector2(vFraction, 1 - uFraction);
                vertexArray[iterWidth] = vertexIndex;
            }
            meshMap[iterHeight] = vertexArray;
        }
        //Sphere triangles and quads build-up
        for (int iterHeight = 0; iterHeight < heightSegments; ++iterHeight) {
            for (int iterWidth = 0; iterWidth < widthSegments; ++iterWidth) {
                // a and b are on the upper row, and c and d on the lower row. The polygons list
                // the corners in the order a, b, c, d.
                int a = meshMap[iterHeight][iterWidth + 1];
                int b = meshMap[iterHeight][iterWidth];
                int c = meshMap[iterHeight + 1][iterWidth];
                int d = meshMap[iterHeight + 1][iterWidth + 1];

                // False only on the first row when thetaStart <= 0. There a and b both sit on the
                // top pole, so only the triangle b, c, d is emitted.
                boolean hasTL = iterHeight != 0 || thetaStart > 0 ? true : false;
                // False only on the last row when thetaEnd reaches PI. There c and d sit on the
                // bottom pole, so the triangle a, b, d is emitted. The two flags are never false
                // together because there are at least 2 rows.
                boolean hasBR = iterHeight != heightSegments - 1 || thetaEnd < Math.PI ? true : false;

                // a quad, or a triangle where the row touches a pole
                if (hasTL && hasBR)
                    mesh.createPolygon(a, b, c, d);
                else
                if (hasTL)
                    mesh.createPolygon(a, b, d);
                else
                if (hasBR)
                    mesh.createPolygon(b, c, d);
            }
        }
        // Faces are created before the vertex, normal and UV data are filled in. With the defaults
        // there are 12 triangles at each pole and 72 quads.
        com.aspose.threed.Primitive.fillMesh(mesh, vertices, normals, uvs);
        return mesh;
    }
}
