package com.aspose.threed;

/**
 * A torus around the y axis: a tube of radius tube swept along a circle of radius radius, over
 * arc radians starting at the x axis.
 */
public class Torus extends Primitive {
    private double radius;
    private double tube;
    private int radialSegments;
    private int tubularSegments;
    private double arc;

    /**
     * A full torus of radius 1 and tube 0.4, with 8 radial and 12 tubular segments.
     */
    public Torus() {
        this("", 1, 0.4, 8, 12, Math.PI * 2);
    }

    public Torus(String name, double radius, double tube, int radialSegments, int tubularSegments, double arc) {
        super(name);
        this.radius = radius;
        this.tube = tube;
        setRadialSegments(radialSegments);
        setTubularSegments(tubularSegments);
        this.arc = arc;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double value) {
        radius = value;
    }

    public double getTube() {
        return tube;
    }

    public void setTube(double value) {
        tube = value;
    }

    /**
     * Segments around the tube; values below 3 are raised to 3.
     */
    public int getRadialSegments() {
        return radialSegments;
    }

    public void setRadialSegments(int value) {
        radialSegments = Math.max(3, value);
    }

    /**
     * Segments along the sweep; values below 3 are raised to 3.
     */
    public int getTubularSegments() {
        return tubularSegments;
    }

    public void setTubularSegments(int value) {
        tubularSegments = Math.max(3, value);
    }

    public double getArc() {
        return arc;
    }

    public void setArc(double value) {
        arc = value;
    }

    /**
     * One quad per radial and tubular segment. Rings and sweep ends get their own vertices, so UVs
     * run 0..1 in both directions.
     */
    @Override
    public Mesh toMesh() {
        Mesh mesh = createMesh();
        int count = (radialSegments + 1) * (tubularSegments + 1);
        Vector4[] positions = new Vector4[count];
        FVector3[] normals = new FVector3[count];
        FVector2[] uvs = new FVector2[count];
        int k = 0;
        for (int j = 0; j <= radialSegments; j++) {
            // the last ring and, on a full arc, the last column take the first one's angle, so the
            // seam's copies sit on one point and weld into a closed mesh
            double v = Math.PI * 2 * (j % radialSegments) / radialSegments;
            for (int i = 0; i <= tubularSegments; i++, k++) {
                double u = arc * (arc >= Math.PI * 2 ? i % tubularSegments : i) / tubularSegments;
                double cu = Math.cos(u), su = Math.sin(u), cv = Math.cos(v), sv = Math.sin(v);
                positions[k] = new Vector4((radius + tube * cv) * cu, tube * sv, (radius + tube * cv) * su, 1);
                normals[k] = new FVector3((float) (cv * cu), (float) sv, (float) (cv * su));
                uvs[k] = new FVector2((float) i / tubularSegments, (float) j / radialSegments);
            }
        }
        int row = tubularSegments + 1;
        for (int j = 0; j < radialSegments; j++) {
            for (int i = 0; i < tubularSegments; i++) {
                int a = j * row + i;
                mesh.createPolygon(a, a + row, a + row + 1, a + 1);
            }
        }
        fillMesh(mesh, positions, normals, uvs);
        return mesh;
    }
}
