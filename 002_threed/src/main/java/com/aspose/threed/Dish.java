/*
 * Builds a dish: a quarter-sphere (polar angle 0 to π/2) stretched to the given radius across and
 * height up, with its rim at y = 0 and its pole at y = height. toMesh fills a grid of
 * (widthSegments+1) × (heightSegments+1) positions, normals and UVs, joins neighbouring grid
 * points into quads, and passes the arrays to Primitive.fillMesh. computeBoundingBox encloses the
 * box around that shape.
 */
package com.aspose.threed;

public class Dish extends Primitive {
    /**
     * The setters clamp both segment counts to at least 1, so the divisions in toMesh never divide
     * by zero.
     */
    private int widthSegments = 1;
    private int heightSegments = 1;
    private double height;

    public double getHeight() {
        return this.height;
    }

    public void setHeight(double value) {
        this.height = value;
    }

    private double radius;

    public double getRadius() {
        return this.radius;
    }

    public void setRadius(double value) {
        this.radius = value;
    }

    public int getWidthSegments() {
        return this.widthSegments;
    }

    public void setWidthSegments(int value) {
        this.widthSegments = Math.max(1, value);
    }

    public int getHeightSegments() {
        return this.heightSegments;
    }

    public void setHeightSegments(int value) {
        this.heightSegments = Math.max(1, value);
    }

    public Dish() {
        // Defaults: empty name, radius 10, height 5, 12 width segments and 8 height segments.
        this(10, 5);
    }

    private Dish(double radius, double height) {
        this("", 10, 5, 12, 8);
    }

    public Dish(String name, double radius, double height, int widthSegments, int heightSegments) {
        super(name);
        this.setRadius(radius);
        this.setHeight(height);
        this.setWidthSegments(widthSegments);
        this.setHeightSegments(heightSegments);
    }

    @Override
    final BoundingBox computeBoundingBox(Matrix4 m) {
        final double radius = this.getRadius();
        final double height = this.getHeight();
        // Eight corners of the box from y = 0 to y = height and ±radius on x and z. Each corner is
        // transformed by m before the box is fitted.
        PointCollector boundingPoints = new PointCollector(8, 1.0);
        boundingPoints.addPoint4d(-radius, height, -radius, 1.0);
        boundingPoints.addPoint4d(radius, height, radius, 1.0);
        boundingPoints.addPoint4d(radius, height, -radius, 1.0);
        boundingPoints.addPoint4d(-radius, height, radius, 1.0);
        boundingPoints.addPoint4d(-radius, 0, -radius, 1.0);
        boundingPoints.addPoint4d(radius, 0, radius, 1.0);
        boundingPoints.addPoint4d(radius, 0, -radius, 1.0);
        boundingPoints.addPoint4d(-radius, 0, radius, 1.0);
        return BoundingBox.fromPoints(boundingPoints, m);
    }

    @Override
    public Mesh toMesh() {
        Mesh output = createMesh();
        double radius = this.getRadius();
        double height = this.getHeight();
        int widthSegments = this.getWidthSegments();
        int heightSegments = this.getHeightSegments();
        final double phiStart = 0.0;
        final double phiLength = Math.PI * 2;
        final double thetaStart = 0.0;
        final double thetaLength = Math.PI / 2;
        // One extra column and one extra row, so the grid includes both ends. For example, 12 × 8
        // segments give 13 × 9 = 117 points and 96 quads.
        final int shape_width = widthSegments + 1;
        final int shape_height = heightSegments + 1;
        final int base_cap_size = shape_height * shape_width;
        Vector4[] positions = Primitive.vector4s(base_cap_size);
        FVector3[] normals = Primitive.fvector3s(base_cap_size);
        FVector2[] uvs = Primitive.fvector2s(base_cap_size);
        int current = 0;
        int startIndex = 0;
        int[][] indices = new int[heightSegments + 1][];
        for (int y = startIndex; y <= heightSegments; ++y) {
            int[] rowIndices = new int[widthSegments + 1];
            float v = 1f * y / heightSegments;
            for (int x = startIndex; x <= widthSegments; ++x) {
                float u = 1f * x / widthSegments;
                // u sweeps the full circle around y. v sweeps the polar angle from the pole, where
                // v = 0 gives (0, height, 0), down to the rim, where v = 1 gives y = 0 at distance
                // radius from the axis.
                double pX = -radius * Math.cos(phiStart + u * phiLength) * Math.sin(thetaStart + v * thetaLength);
                double pY = height * Math.cos(thetaStart + v * thetaLength);
                double pZ = radius * Math.sin(phiStart + u * phiLength) * Math.sin(thetaStart + v * thetaLength);
                positions[current] = new Vector4(pX, pY, pZ, 1.0);
                // The normal is the position's direction, normalized.
                normals[current] = (new FVector3((float) pX, (float) pY, (float) pZ)).normalize();
                // V is flipped so the rim sits at 0 and the pole at 1. The first and last columns
                // share positions but get u values 0 and 1, which forms a UV seam.
                uvs[current] = new FVector2(u, 1 - v);
                rowIndices[x] = current;
                ++current;
            }
            indices[y] = rowIndices;
        }
        for (int y = startIndex; y < heightSegments; ++y) {
            for (int x = startIndex; x < widthSegments; ++x) {
                // Each quad takes columns x+1 then x on row y, then x then x+1 on row y+1. In row
                // 0 every point sits at the pole, so those quads have two coincident corners.
                output.createPolygon(indices[y][x + 1], indices[y][x], indices[y + 1][x], indices[y + 1][x + 1]);
            }
        }
        Primitive.fillMesh(output, positions, normals, uvs);
        return output;
    }
}
