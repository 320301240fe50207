/*
 * Describes a cylinder or cone by its radii, height, segment counts, angular sweep, per-end
 * offsets and shear, and turns it into a polygon mesh through the nested CylinderMeshBuilder.
 * build adds control points in a fixed order: top cap ring, bottom cap ring, then the interpolated
 * middle rings. vertexIndex maps a (row, column) pair back into that layout, so the vertex, normal
 * and face steps all depend on this order. Normals are indexed per polygon corner, so each polygon
 * created must be followed by one normal index per corner.
 */
package com.aspose.threed;

/// <summary>
/// Cylinder primitive
/// </summary>
public class Cylinder extends Primitive {
    /**
     * State that build fills in and that addCap, addCapRing and vertexIndex read.
     */
    static final class CylinderMeshBuilder {
        private Mesh mesh;
        private VertexElementNormal normals;
        private VertexElementUV uvs;
        private Cylinder cylinder;
        private boolean generateFan;
        private boolean hasTopRing;
        private boolean hasBottomRing;
        private int topCenterIndex;
        private int bottomCenterIndex;
        private int firstSideVertex;
        private int ringSize;

        public CylinderMeshBuilder(Cylinder c) {
            this.cylinder = c;
            this.mesh = c.createMesh();
            this.mesh.receiveShadows = c.getReceiveShadows();
            this.mesh.setCastShadows(c.getCastShadows());
            // Normals are indexed per polygon corner, while UVs are stored directly per control
            // point, so every control point added must also append one UV.
            this.normals = (VertexElementNormal) this.mesh.createElement(VertexElementType.NORMAL,
                    MappingMode.POLYGON_VERTEX, ReferenceMode.INDEX_TO_DIRECT);
            this.uvs = this.mesh.createElementUV(TextureMapping.DIFFUSE, MappingMode.CONTROL_POINT,
                    ReferenceMode.DIRECT);
            // A fan (a slice with its center point) is only made for partial sweeps; a full 2π
            // sweep closes the ring by wrapping instead.
            this.generateFan = c.getGenerateFanCylinder() && c.getThetaLength() < Math.PI * 2;
            // A zero radius collapses that end to a single point, which changes both the point
            // layout and the kind of face used for that end.
            this.hasTopRing = c.radiusTop > 0;
            this.hasBottomRing = c.radiusBottom > 0;
            // Points per ring: for a fan this counts the center plus an arc that includes both
            // endpoints. For example, 8 segments give 10 points for a fan and 8 otherwise.
            this.ringSize = this.generateFan ? c.radialSegments + 2 : c.radialSegments;
        }

        public final Mesh build() {
            int topCenter, bottomCenter;
            //define the layout
            this.mesh.controlPoints.ensureCapacity(
                    (this.cylinder.getHeightSegments() + 1) * this.cylinder.radialSegments //ring
                            + 2); //two center

            double halfHeight = this.cylinder.height * 0.5;

            // vertices
            this.topCenterIndex = addCapRing(this.cylinder.radiusTop, halfHeight, this.cylinder.offsetTop,
                    this.cylinder.shearTop);
            // Each cap call returns the index of its first point, either the center or the first
            // ring point; vertexIndex uses it as the base of row 0 or row heightSegments.
            this.bottomCenterIndex = addCapRing(this.cylinder.radiusBottom, -halfHeight, this.cylinder.offsetBottom,
                    this.cylinder.shearBottom);
            //generate vertices for the middle
            this.firstSideVertex = this.mesh.controlPoints.count;
            // Middle rows 1 to heightSegments-1 exist only when heightSegments > 1. Each middle
            // point blends the matching top and bottom points, and falls back to the single end
            // point when that end has no ring.
            for (int y = 1; y < this.cylinder.heightSegments; ++y) {
                // Linear blend factor from the top point toward the bottom point. With 4 height
                // segments, y = 1 gives 0.25.
                float progress = (float) y / (this.cylinder.getHeightSegments());
                for (int i = 0; i < this.ringSize; ++i) {
                    Vector4 topVec = this.mesh.controlPoints
                            .getVector(this.hasTopRing ? (this.topCenterIndex + i) : this.topCenterIndex);
                    Vector4 bottomVec = this.mesh.controlPoints
                            .getVector(this.hasBottomRing ? (this.bottomCenterIndex + i) : this.bottomCenterIndex);
                    Vector4 ring = Vector4.add(Vector4.mul(Vector4.sub(bottomVec, topVec), progress), topVec);
                    this.mesh.controlPoints.addVector(ring);
                    // On the side, u runs across the ring by column and v follows the blend
                    // factor; the cap rings use disc coordinates instead.
                    this.uvs.data.addFloats3((float) i / this.ringSize, progress, 0);
                }
            }

            // normals
            int baseNormalIndex = this.normals.data.size();
            // Stores ringSize + 1 side normals, because column ringSize wraps to column 0 in
            // vertexIndex and the last normal repeats the first. Faces can then address columns
            // i-1 and i without a special case.
            for (int i = 0; i <= this.ringSize; ++i) {
                // Uses the column's row-0 point and its row-1 point; when heightSegments is 1, row
                // 1 is the bottom ring.
                Vector3 bottom = this.mesh.controlPoints.getVector3(vertexIndex(0, i)),
                        bottom_next = this.mesh.controlPoints.getVector3(vertexIndex(1, i));
                Vector3 t = Vector3.sub(bottom_next, bottom).normalize();
                // By the vector triple product, t × (bottom_next × t) is the part of bottom_next
                // perpendicular to t. That is the direction from the origin to the nearest point
                // on the side line, so the normal points outward. Since t and bt are unit length
                // and perpendicular, n is already unit length.
                Vector3 bt = bottom_next.cross(t).normalize();
                FVector3 n = new FVector3(t.cross(bt));
                this.normals.data.addVector3(n);
            }

            // faces
            int last_height = this.cylinder.getHeightSegments() - 1;
            // Each row y joins row y to row y+1. Row 0 with no top ring is made of triangles to
            // the top point, and the last row with no bottom ring is made of triangles to the
            // bottom point; every other row is made of quads.
            for (int y = 0; y <= last_height; ++y) {
                for (int i = 1; i <= this.ringSize; ++i) {
                    if (y == 0 && !this.hasTopRing) {
                        //top single
                        topCenter = vertexIndex(y + 1, i - 1);
                        int topRight = vertexIndex(y + 1, i);
                        this.mesh.createPolygon(this.topCenterIndex, topCenter, topRight);
                        // The apex gets a new normal averaged from the two neighbouring side
                        // normals. The three indices follow the corner order of the polygon just
                        // created.
                        int a = i - 1 + baseNormalIndex, b = i + baseNormalIndex;
                        FVector3 top = FVector3.add(this.normals.data.getVector3(a), this.normals.data.getVector3(b)).normalize();
                        int t_norm = this.normals.data.size();
                        this.normals.data.addVector3(top);
                        this.normals.indices.add(t_norm);
                        this.normals.indices.add(a);
                        this.normals.indices.add(b);
                    } else if (y == last_height && !this.hasBottomRing) {
                        //bottom single
                        bottomCenter = vertexIndex(y, i - 1);
                        int bottomRight = vertexIndex(y, i);
                        // Corner order is right, left, then apex, and the normal indices below
                        // follow that same order.
                        this.mesh.createPolygon(bottomRight, bottomCenter, this.bottomCenterIndex);
                        int a = i + baseNormalIndex, b = i - 1 + baseNormalIndex;
                        FVector3 bottom = FVector3.add(this.normals.data.getVector3(a), this.normals.data.getVector3(b)).normalize();
                        int t_norm = this.normals.data.size();
                        this.normals.data.addVector3(bottom);
                        this.normals.indices.add(a);
                        this.normals.indices.add(b);
                        this.normals.indices.add(t_norm);
                    } else {
                        int rowCol = vertexIndex(y, i);
                        int rowPrevCol = vertexIndex(y, i - 1);
                        int nextRowPrevCol = vertexIndex(y + 1, i - 1);
                        int nextRowCol = vertexIndex(y + 1, i);
                        // Corners are column i then i-1 on row y, then i-1 then i on row y+1; the
                        // normal indices i, i-1, i-1, i follow that order.
                        this.mesh.createPolygon(rowCol, rowPrevCol, nextRowPrevCol, nextRowCol);

                        // the quad reuses the per-column side normals
                        this.normals.indices.add(baseNormalIndex + i);
                        this.normals.indices.add(baseNormalIndex + i - 1);
                        this.normals.indices.add(baseNormalIndex + i - 1);
                        this.normals.indices.add(baseNormalIndex + i);
                    }
                }
            }
            // top and bottom covers
            if (!this.cylinder.getOpenEnded()) {
                addCap(this.topCenterIndex, true, this.cylinder.radiusTop);
                addCap(this.bottomCenterIndex, false, this.cylinder.radiusBottom);
            }
            return this.mesh;
        }

        private void addCap(int start, boolean top, double radius) {
            // A fan cap uses radialSegments+1 arc points plus the center; any other cap uses the
            // plain ring of radialSegments points. With 8 segments, a fan cap has 10 corners and a
            // full cap has 8.
            int segment_count = this.generateFan ? this.cylinder.radialSegments + 1 : this.cylinder.radialSegments;
            int[] indices = new int[this.generateFan ? segment_count + 1 : segment_count];
            int i = 0;
            int normalIndex = this.normals.data.size();
            // A single flat normal, (0, 1, 0) for the top or (0, -1, 0) for the bottom, is shared
            // by every corner of the cap polygon.
            this.normals.data.addFloats3(0, top ? 1 : -1, 0);
            if (radius > 0) {
                // Only in the fan layout does start point at the center, so the center is taken
                // first and the arc follows.
                if (this.generateFan) {
                    indices[i++] = start;
                    this.normals.indices.add(normalIndex);
                    ++start;
                }
                for (int s = 1; s <= segment_count; s++) {
                    indices[i++] = start;
                    this.normals.indices.add(normalIndex);
                    ++start;
                }
                if (!top) {
                    // Reversing the bottom cap makes it face the opposite way from the top cap.
                    ArrayUtils.reverseInts(indices, 0, indices.length);
                }
                this.mesh.addPolygon(indices);
            }
        }

        private int vertexIndex(int row, int column) {
            // Column ringSize wraps to 0, which closes the ring; with ringSize 8, column 8 is
            // column 0.
            if (column == this.ringSize) {
                column = 0;
            }
            // Rows 0 and heightSegments are the cap rings, or the single end point when that
            // radius is zero. Rows in between start at firstSideVertex, with ringSize points per
            // row. Example: firstSideVertex 16, ringSize 8, row 2, column 3 gives 16 + 8 + 3 = 27.
            if (row == 0) {
                if (this.hasTopRing) {
                    return this.topCenterIndex + column;
                } else {
                    return this.topCenterIndex;
                }
            } else if (row == this.cylinder.heightSegments) {
                if (this.hasBottomRing) {
                    return this.bottomCenterIndex + column;
                } else {
                    return this.bottomCenterIndex;
                }
            }
            return this.firstSideVertex + this.ringSize * (row - 1) + column;
        }

        private int addCapRing(double top, double halfHeight, Vector3 offset, Vector2 shear) {
            // v4 starts at the ring's center, so the center point and every ring point share the
            // height halfHeight + offset.y.
            Vector4 v4 = new Vector4(offset.x, halfHeight + offset.y, offset.z, 1.0);
            int start = this.mesh.controlPoints.count;
            // center point for fan cylinders or for a ring collapsed to a point
            if (this.generateFan || ValueHelpers.isNearZero(top)) {
                this.mesh.controlPoints.addVector(v4);
                this.uvs.data.addFloats3(0.5f, 0.5f, 0);
            }
            if (top > 0) {
                int segments = this.cylinder.radialSegments;
                // The sweep is split into radialSegments steps, and a fan adds one more point so
                // the arc includes both ends. With 8 segments and thetaLength π, a fan uses
                // fractions 0 to 8/8 and ends at thetaStart + π. A full circle that is not a fan
                // stops at 7/8, and vertexIndex wrapping closes it.
                double segment = (1.0 / segments);
                double length = this.cylinder.getThetaLength();
                double start_angle = this.cylinder.getThetaStart();
                segments = this.generateFan ? segments + 1 : segments;
                boolean shearVertices = !(ValueHelpers.isNearZero(shear.x) && ValueHelpers.isNearZero(shear.y));
                Matrix4 shearMatrix = Matrix4.getIdentity();
                if (shearVertices) {
                    // Shear values are angles whose tangents become the shear factors; the matrix
                    // is only built when either angle is non-zero.
                    double shearX = Math.tan(shear.x);
                    double shearZ = Math.tan(shear.y);
                    shearMatrix.copyFrom(new Matrix4(1.0, shearZ, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, shearX, 1.0, 0.0,
                            0.0, 0.0, 0.0, 1.0));
                }
                for (int i = 0; i < segments; ++i) {
                    double angle = i * segment;
                    float sine = (float) Math.sin(angle * length + start_angle);
                    float cosine = (float) Math.cos(angle * length + start_angle);
                    v4.x = (top * sine) + offset.x;
                    v4.z = (top * cosine) + offset.z;
                    if (shearVertices) {
                        this.mesh.controlPoints.addVector(Matrix4.mul(shearMatrix, v4));
                    } else {
                        this.mesh.controlPoints.addVector(v4);
                    }
                    // Maps the unit circle onto a disc of UVs centred at (0.5, 0.5).
                    this.uvs.data.addFloats3((sine * 0.5f) + 0.5f, (cosine * 0.5f) + 0.5f, 0);
                }
            }
            return start;
        }
    }

    private Vector3 offsetTop = new Vector3();
    private Vector3 offsetBottom = new Vector3();

    public Vector3 getOffsetBottom() {
        return Struct.byVal(this.offsetBottom);
    }

    public void setOffsetBottom(Vector3 value) {
        this.offsetBottom.copyFrom(value);
    }

    public Vector3 getOffsetTop() {
        return Struct.byVal(this.offsetTop);
    }

    public void setOffsetTop(Vector3 value) {
        this.offsetTop.copyFrom(value);
    }

    private boolean generateFanCylinder;

    public boolean getGenerateFanCylinder() {
        return this.generateFanCylinder;
    }

    public void setGenerateFanCylinder(boolean value) {
        this.generateFanCylinder = value;
    }

    private Vector2 shearBottom = new Vector2();

    public Vector2 getShearBottom() {
        return Struct.byVal(this.shearBottom);
    }

    public void setShearBottom(Vector2 value) {
        this.shearBottom.copyFrom(value);
    }

    private Vector2 shearTop = new Vector2();

    public Vector2 getShearTop() {
        return Struct.byVal(this.shearTop);
    }

    public void setShearTop(Vector2 value) {
        this.shearTop.copyFrom(value);
    }

    public Cylinder() {
        // Defaults: radii 2, height 6, 8 radial segments, 1 height segment, closed, full 2π sweep
        // starting at 0.
        this(2.0, 2.0, 6.0);
    }

    private Cylinder(double radiusTop, double radiusBottom, double height) {
        this(2.0, 2.0, 6.0, 8, 1, false);
    }

    public Cylinder(double radiusTop, double radiusBottom, double height, int radialSegments, int heightSegments,
            boolean openEnded) {
        this("", radiusTop, radiusBottom, height, radialSegments, heightSegments, openEnded, 0, java.lang.Math.PI * 2);
    }

    private Cylinder(String name, double radiusTop, double radiusBottom, double height, int radialSegments,
            int heightSegments, boolean openEnded, double thetaStart, double thetaLength) {
        super(name);
        this.setRadiusTop(radiusTop);
        this.setRadiusBottom(radiusBottom);
        this.setHeight(height);
        this.setRadialSegments(radialSegments);
        this.setHeightSegments(heightSegments);
        this.setOpenEnded(openEnded);
        this.setThetaStart(0);
        this.setThetaLength(java.lang.Math.PI * 2);
    }

    private double radiusTop;

    public double getRadiusTop() {
        return this.radiusTop;
    }

    public void setRadiusTop(double value) {
        // Negative values become zero, and a zero radius makes that end a single point.
        this.radiusTop = Math.max(0, value);
    }

    private double radiusBottom;

    public double getRadiusBottom() {
        return this.radiusBottom;
    }

    public void setRadiusBottom(double value) {
        this.radiusBottom = Math.max(0, value);
    }

    private double height;

    public double getHeight() {
        return this.height;
    }

    public void setHeight(double value) {
        this.height = value;
    }

    private int radialSegments;

    public int getRadialSegments() {
        return this.radialSegments;
    }

    public void setRadialSegments(int value) {
        // Values below 4 are raised to 4.
        this.radialSegments = Math.max(4, value);
    }

    private int heightSegments;

    public int getHeightSegments() {
        return this.heightSegments;
    }

    public void setHeightSegments(int value) {
        // Values below 1 become 1, so build always has at least the two cap rows.
        this.heightSegments = Math.max(1, value);
    }

    private boolean openEnded;

    public boolean getOpenEnded() {
        return this.openEnded;
    }

    public void setOpenEnded(boolean value) {
        this.openEnded = value;
    }

    private double thetaStart;

    public double getThetaStart() {
        return this.thetaStart;
    }

    public void setThetaStart(double value) {
        this.thetaStart = value;
    }

    private double thetaLength;

    public double getThetaLength() {
        return this.thetaLength;
    }

    public void setThetaLength(double value) {
        this.thetaLength = value;
    }

    @Override
    public Mesh toMesh() {
        // With both radii zero there is nothing to build, and the mesh from createMesh is returned
        // without geometry.
        if (radiusTop <= 0 && radiusBottom <= 0) {
            return createMesh();
        }
        CylinderMeshBuilder builder = new CylinderMeshBuilder(this);
        return builder.build();
    }

    @Override
    final BoundingBox computeBoundingBox(Matrix4 m) {
        // The box uses the larger radius on x and z and spans half the height above and below the
        // origin, before m is applied.
        double r = Math.max(this.radiusTop, this.radiusBottom);
        BoundingBox bbox = new BoundingBox(-r, -0.5 * this.height, -r, r, 0.5 * this.height, r);
        return BoundingBox.mul(bbox, m);
    }
}
