package com.aspose.threed;

/**
 * Merges geometries attached to nodes into one mesh or point cloud. Control points are moved into
 * the space of the root node given to the constructor (world space when it is null); polygons are
 * appended with their indices shifted past the points already merged. Vertex elements are not
 * carried over.
 */
final class MeshMerger {
    private final Matrix4 rootInverse;
    private final PointCollector points = PointCollector.ofOnes();
    private final PolygonList polygons = new PolygonList();

    MeshMerger(Node root) {
        rootInverse = root == null ? null : root.evaluateGlobalTransform(false).inverse();
    }

    void add(Node node, Geometry geometry) {
        Matrix4 m = node.evaluateGlobalTransform(true);
        if (rootInverse != null) {
            m = Matrix4.mul(rootInverse, m);
        }
        int offset = points.size();
        points.appendAll(geometry.controlPoints);
        points.transformRange(m, offset, geometry.controlPoints.size());
        if (geometry instanceof Mesh) {
            for (int[] polygon : ((Mesh) geometry).polygons) {
                int[] shifted = new int[polygon.length];
                for (int i = 0; i < polygon.length; i++) {
                    shifted[i] = polygon[i] + offset;
                }
                polygons.addPolygon(shifted);
            }
        }
    }

    Mesh buildMesh() {
        Mesh mesh = new Mesh();
        mesh.controlPoints.appendAll(points);
        mesh.polygons.copyFrom(polygons);
        return mesh;
    }

    PointCloud buildPointCloud() {
        PointCloud cloud = new PointCloud();
        cloud.controlPoints.appendAll(points);
        return cloud;
    }
}
