package com.aspose.threed;

import java.util.ArrayList;

/**
 * A ring around the y axis with a rectangular cross-section from innerRadius to outerRadius and
 * from 0 to height, swept over arc radians from angleStart.
 */
public class RectangularTorus extends Primitive {
    private double innerRadius;
    private double outerRadius;
    private double height;
    private double arc;
    private double angleStart;
    private int radialSegments;

    /**
     * A full ring from radius 0.5 to 1, 0.5 high, with 16 segments.
     */
    public RectangularTorus() {
        this("", 0.5, 1, 0.5, Math.PI * 2, 0, 16);
    }

    public RectangularTorus(String name, double innerRadius, double outerRadius, double height, double arc, double angleStart, int radialSegments) {
        super(name);
        this.innerRadius = innerRadius;
        this.outerRadius = outerRadius;
        this.height = height;
        this.arc = arc;
        this.angleStart = angleStart;
        setRadialSegments(radialSegments);
    }

    public double getInnerRadius() {
        return innerRadius;
    }

    public void setInnerRadius(double value) {
        innerRadius = value;
    }

    public double getOuterRadius() {
        return outerRadius;
    }

    public void setOuterRadius(double value) {
        outerRadius = value;
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double value) {
        height = value;
    }

    public double getArc() {
        return arc;
    }

    public void setArc(double value) {
        arc = value;
    }

    public double getAngleStart() {
        return angleStart;
    }

    public void setAngleStart(double value) {
        angleStart = value;
    }

    /**
     * Segments along the sweep; values below 1 are raised to 1.
     */
    public int getRadialSegments() {
        return radialSegments;
    }

    public void setRadialSegments(int value) {
        radialSegments = Math.max(1, value);
    }

    /**
     * Four flat sides (bottom, outer, top, inner) of one quad per segment each, with their own
     * vertices so every side keeps its normal. An open sweep is closed by a quad at each end.
     */
    @Override
    public Mesh toMesh() {
        Mesh mesh = createMesh();
        ArrayList<Vector4> positions = new ArrayList<Vector4>();
        ArrayList<FVector3> normals = new ArrayList<FVector3>();
        ArrayList<FVector2> uvs = new ArrayList<FVector2>();
        // cross-section corners (radius, y) in order, and the outward (radius, y) normal of the
        // side that starts at each corner
        double[][] corners = {{innerRadius, 0}, {outerRadius, 0}, {outerRadius, height}, {innerRadius, height}};
        double[][] sides = {{0, -1}, {1, 0}, {0, 1}, {-1, 0}};
        int n = radialSegments;
        for (int s = 0; s < 4; s++) {
            int base = positions.size();
            for (int i = 0; i <= n; i++) {
                double a = angleStart + arc * i / n, c = Math.cos(a), sn = Math.sin(a);
                for (int e = 0; e < 2; e++) {
                    double[] p = corners[(s + e) % 4];
                    positions.add(new Vector4(p[0] * c, p[1], p[0] * sn, 1));
                    normals.add(new FVector3((float) (sides[s][0] * c), (float) sides[s][1], (float) (sides[s][0] * sn)));
                    uvs.add(new FVector2((float) i / n, e));
                }
            }
            for (int i = 0; i < n; i++) {
                int p = base + 2 * i;
                mesh.createPolygon(p, p + 1, p + 3, p + 2);
            }
        }
        if (Math.abs(arc) < Math.PI * 2 - 1e-9) {
            // the start cap faces back along the sweep, the end cap forward
            for (int end = 0; end < 2; end++) {
                double a = angleStart + arc * end, c = Math.cos(a), sn = Math.sin(a);
                float sign = end == 0 ? -1 : 1;
                int base = positions.size();
                for (int k = 0; k < 4; k++) {
                    double[] p = corners[end == 0 ? 3 - k : k];
                    positions.add(new Vector4(p[0] * c, p[1], p[0] * sn, 1));
                    normals.add(new FVector3((float) (-sn * sign), 0, (float) (c * sign)));
                    uvs.add(new FVector2(k == 1 || k == 2 ? 1 : 0, k >= 2 ? 1 : 0));
                }
                mesh.createPolygon(base, base + 1, base + 2, base + 3);
            }
        }
        fillMesh(mesh, positions.toArray(new Vector4[0]), normals.toArray(new FVector3[0]), uvs.toArray(new FVector2[0]));
        return mesh;
    }
}
