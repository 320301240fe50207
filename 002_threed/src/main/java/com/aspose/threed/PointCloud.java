package com.aspose.threed;

import java.util.Random;

/**
 * Represents the point cloud geometrical element.
 */
public class PointCloud extends Geometry {

    /**
     * Gets or sets the dimension of this `PointCloud`.
     */
    public com.aspose.threed.Vector2 getDimension() {
        return Struct.byVal(dimension);
    }

    /**
     * Gets or sets the dimension of this `PointCloud`.
     */
    public void setDimension(com.aspose.threed.Vector2 value) {
        dimension.copyFrom(value);
    }

    public PointCloud(java.lang.String name) {
        super(name);
    }

    /**
     * Initializes a new instance of the `PointCloud` class.
     */
    public PointCloud() {
        super("");
    }

    /**
     * Dimension of the point cloud.
     */
    private com.aspose.threed.Vector2 dimension = new com.aspose.threed.Vector2();

    /**
     * Construct a PointCloud instance from an existing geometry
     *
     * @param g Geometry used for construct the point cloud.
     * @return The constructed PointCloud instance.
     */
    public static PointCloud fromGeometry(Geometry g) {
        // Uses a sampling density of 10.
        return fromGeometry(g, 10);
    }

    /**
     * Construct a PointCloud instance from an existing geometry
     *
     * @param g       Geometry used for construct the point cloud.
     * @param density Control the density of sampling.
     * @return The constructed PointCloud instance.
     */
    public static PointCloud fromGeometry(Geometry g, int density) {
        // The cloud takes its name from the source geometry.
        var cloud = new PointCloud(g.getName());
        if (g instanceof Mesh) {
            Mesh mesh = (Mesh) g;
            Matrix4 identity = Matrix4.getIdentity();
            // Density below 2 is rejected, but only for meshes; other geometries ignore it.
            if (density < 2) {
                throw new IllegalArgumentException("density is too small.");
            }
            // The mesh is triangulated so that every sample falls inside a single triangle.
            int[][] triangles = PolygonModifier.triangulate(mesh.controlPoints, mesh.polygons);
            double[] areas = new double[triangles.length];
            var controlPoints = mesh.controlPoints;
            double maxArea = 0.0;
            for (int i = 0; i < areas.length; i++) {
                int[] triangle = triangles[i];
                double area = MathUtils.triangleArea(controlPoints.getVector(triangle[0]),
                        controlPoints.getVector(triangle[1]), controlPoints.getVector(triangle[2]));
                if (area > maxArea) {
                    maxArea = area;
                }
                areas[i] = area;
            }
            // When no triangle has positive area, or there are none, the cloud is returned with no
            // points.
            if (!(maxArea <= 0.0)) {
                // The generator has no fixed seed, so each call yields different points.
                Random random = new Random();
                // With density 10, a triangle half the largest area gets 5 samples, and a very
                // small one still gets 1.
                for (int i = 0; i < areas.length; i++) {
                    // larger triangles receive proportionally more samples, at least one each
                    int samples = Math.max(1, (int) (areas[i] / maxArea * density));
                    if (samples >= 0) {
                        int[] triangle = triangles[i];
                        for (int s = 0; s < samples; s++) {
                            // The weights are non-negative and sum to 1, so each point lies inside
                            // the triangle; w0 stays below 0.5.
                            double w0 = random.nextDouble() * 0.5;
                            double w1 = random.nextDouble() * (1.0 - w0);
                            double w2 = 1.0 - w0 - w1;
                            Vector4 p0 = controlPoints.getVector(triangle[0]);
                            Vector4 p1 = controlPoints.getVector(triangle[1]);
                            Vector4 p2 = controlPoints.getVector(triangle[2]);
                            cloud.controlPoints.addPoint3(p0.x * w0 + p1.x * w1 + p2.x * w2,
                                    p0.y * w0 + p1.y * w1 + p2.y * w2,
                                    p0.z * w0 + p1.z * w1 + p2.z * w2);
                        }
                    }
                }
            }
        } else {
            // Any geometry other than a mesh has its control points copied without sampling.
            cloud.controlPoints.appendAll(g.controlPoints);
        }
        return cloud;
    }
}
