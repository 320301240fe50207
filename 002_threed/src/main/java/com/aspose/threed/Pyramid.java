/*
 * Describes a pyramid or frustum by bottom and top rectangle sizes, a height and a bottom offset,
 * and builds it into a mesh with one normal per polygon. A top of zero size collapses to an apex
 * point, and a top with one zero side collapses to a ridge of two points. getBoundingBox fits the
 * same corner positions without building a mesh.
 */
package com.aspose.threed;

/**
 * Pyramid mesh primitive
 */
public class Pyramid extends Primitive {

    /**
     * Get the area size of the bottom, or the x,y of the bottom
     */
    public Vector2 getBottomArea() {
        return Struct.byVal(bottomArea);
    }

    /**
     * Set the area size of the bottom, or the x,y of the bottom
     */
    public void setBottomArea(Vector2 value) {
        bottomArea.copyFrom(value);
    }

    private Vector2 bottomArea = new Vector2();

    /**
     * Get the area size of the top, or the x,y of the top
     */
    public Vector2 getTopArea() {
        return Struct.byVal(topArea);
    }

    /**
     * Set the area size of the top, or the x,y of the top
     */
    public void setTopArea(Vector2 value) {
        topArea.copyFrom(value);
    }

    private Vector2 topArea = new Vector2();

    /**
     * Get the center of the bottom part
     */
    public Vector3 getBottomOffset() {
        return Struct.byVal(bottomOffset);
    }

    /**
     * Set the center of the bottom part
     */
    public void setBottomOffset(Vector3 value) {
        bottomOffset.copyFrom(value);
    }

    private Vector3 bottomOffset = new Vector3();

    /**
     * Get the height size of the primitive
     */
    public double getHeight() {
        return height;
    }

    /**
     * Set the height size of the primitive
     */

    public void setHeight(double value) {
        height = value;
    }

    private double height;

    /**
     * Create a pyramid with a 10x10 bottom, a pointed top and height 5
     */
    public Pyramid() {
        this(10.0, 10.0, 5.0);
    }

    private Pyramid(double xbottom, double ybottom, double height) {
        this("", 10, 10, 0, 0, 5);
    }

    /**
     * Create a pyramid with x bottom,ybottom,xtop,ytop,height
     */
    public Pyramid(double xbottom, double ybottom, double xtop, double ytop, double height) {
        this("", xbottom, ybottom, xtop, ytop, height);
    }

    private Pyramid(String name, double xbottom, double ybottom, double xtop, double ytop, double height) {
        super(name);
        setBottomArea(new Vector2(xbottom, ybottom));
        setTopArea(new Vector2(xtop, ytop));
        setHeight(height);
    }

    @Override
    public Mesh toMesh() {
        Mesh mesh = createMesh();
        VertexElementNormal normal = (VertexElementNormal) mesh.createElement(VertexElementType.NORMAL, MappingMode.POLYGON, ReferenceMode.DIRECT);
        // bottomPointCount: 4-Cube, Other 3-Pyramid,
        int bottomPointCount = (getTopArea().x == 0 && getTopArea().y == 0) ? 3 : 4;
        // 4 only when both top sides are nonzero; it sizes the reservation and later decides
        // whether a top cap is added.
        int rectangleCount = (getTopArea().x == 0 || getTopArea().y == 0) ? 0 : 4;
        // The reservation is 16, 20 or 24 slots for a point, ridge or full top, more than the 5 to
        // 8 points actually added.
        mesh.controlPoints.ensureCapacity(4 + (bottomPointCount << 2) + rectangleCount);

        double xbottom = getBottomArea().x * 0.5;
        double ybottom = getBottomArea().y * 0.5;

        double xtop = getTopArea().x * 0.5;
        double ytop = getTopArea().y * 0.5;

        // The bottom sits at -height/2 shifted by the offset's y, and the top at +height/2 without
        // it; height 5 with offset y 0 gives y0 -2.5 and y1 2.5. Top points also ignore the
        // offset's x and z.
        double y0 = -0.5 * getHeight() + getBottomOffset().y;
        double offset_x = getBottomOffset().x;
        double offset_z = getBottomOffset().z;
        double y1 = 0.5 * getHeight();
        // bottom rectangle
        mesh.controlPoints.addVector(new Vector4(offset_x + xbottom, y0, offset_z + ybottom, 1));
        mesh.controlPoints.addVector(new Vector4(offset_x + xbottom, y0, offset_z - ybottom, 1));
        mesh.controlPoints.addVector(new Vector4(offset_x - xbottom, y0, offset_z - ybottom, 1));
        mesh.controlPoints.addVector(new Vector4(offset_x - xbottom, y0, offset_z + ybottom, 1));

        // top
        int p0, p1, p2;
        // Index 4 sits above corner 0, and p0, p1, p2 name the top points above corners 1, 2, 3.
        // Collapsed tops repeat indices, so some side quads end with v3 == v4 and become
        // triangles: a ridge along z gives p0 = p1 = 5, making face 1,2,5,5 a triangle.
        if (xtop == 0 && ytop == 0) {
            mesh.controlPoints.addVector(new Vector4(0, y1, 0, 1));
            p0 = p1 = p2 = 4;
        } else if (xtop == 0) {
            mesh.controlPoints.addVector(new Vector4(0, y1, ytop, 1));
            mesh.controlPoints.addVector(new Vector4(0, y1, -ytop, 1));
            p0 = p1 = 5;
            p2 = 4;
        } else if (ytop == 0) {
            mesh.controlPoints.addVector(new Vector4(xtop, y1, 0, 1));
            mesh.controlPoints.addVector(new Vector4(-xtop, y1, 0, 1));
            p0 = 4;
            p1 = p2 = 5;
        } else {
            mesh.controlPoints.addVector(new Vector4(xtop, y1, ytop, 1));
            mesh.controlPoints.addVector(new Vector4(xtop, y1, -ytop, 1));
            mesh.controlPoints.addVector(new Vector4(-xtop, y1, -ytop, 1));
            mesh.controlPoints.addVector(new Vector4(-xtop, y1, ytop, 1));
            p0 = 5;
            p1 = 6;
            p2 = 7;
        }

        // The bottom is wound 0,3,2,1 so its computed normal points down: (v1-v2) x (v2-v3) =
        // (2x,0,0) x (0,0,2z) = (0,-4xz,0) for positive half sizes x and z.
        createFace(mesh, normal, 0, 3, 2, 1);
        createFace(mesh, normal, 0, 1, p0, 4);
        createFace(mesh, normal, 1, 2, p1, p0);
        createFace(mesh, normal, 2, 3, p2, p1);
        createFace(mesh, normal, 3, 0, 4, p2);
        // Only a full top has area, so point and ridge tops get no cap face.
        if (rectangleCount > 0) {
            createFace(mesh, normal, 4, p0, p1, p2);
        }
        return mesh;
    }

    private static void createFace(Mesh mesh, VertexElementNormal normal, int v1, int v2, int v3, int v4) {
        // Two equal trailing indices mark a collapsed side, which is emitted as a triangle.
        if (v3 == v4) {
            mesh.createPolygon(v1, v2, v3);
        } else {
            mesh.createPolygon(v1, v2, v3, v4);
        }
        // face normal from the cross product of two edges
        FVector3 faceNormal = FVector3.sub(mesh.controlPoints.getFVector3(v1), mesh.controlPoints.getFVector3(v2)).cross(FVector3.sub(mesh.controlPoints.getFVector3(v2), mesh.controlPoints.getFVector3(v3))).normalize();
        // Only the first three points feed the normal, so triangles and quads are handled alike,
        // and one vector is added per polygon to match POLYGON mapping with DIRECT reference.
        normal.data.addVector3(faceNormal);
    }

    @Override
    final BoundingBox getBoundingBox(Matrix4 matrix) {
        double xbottom = getBottomArea().x * 0.5;
        double ybottom = getBottomArea().y * 0.5;

        double xtop = getTopArea().x * 0.5;
        double ytop = getTopArea().y * 0.5;

        double y0 = -0.5 * getHeight() + getBottomOffset().y;
        double offset_x = getBottomOffset().x;
        double offset_z = getBottomOffset().z;
        double y1 = 0.5 * getHeight();
        // All eight corners are added even for a collapsed top, where the repeated top points
        // coincide at the apex or lie on the ridge.
        PointCollector points = new PointCollector(8, 1.0);
        points.addPoint4d(offset_x + xbottom, y0, offset_z + ybottom, 1);
        points.addPoint4d(offset_x + xbottom, y0, offset_z - ybottom, 1);
        points.addPoint4d(offset_x - xbottom, y0, offset_z - ybottom, 1);
        points.addPoint4d(offset_x - xbottom, y0, offset_z + ybottom, 1);

        points.addPoint4d(xtop, y1, ytop, 1);
        points.addPoint4d(xtop, y1, -ytop, 1);
        points.addPoint4d(-xtop, y1, -ytop, 1);
        points.addPoint4d(-xtop, y1, ytop, 1);

        return BoundingBox.fromPoints(points, matrix);
    }
}
