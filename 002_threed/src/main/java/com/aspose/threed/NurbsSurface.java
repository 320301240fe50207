/*
 * Evaluates a NURBS surface, given as a control point grid with U and V directions, into a quad
 * mesh. toMesh builds knots and B-spline bases for both directions and samples parameters 0 to 1
 * on an 11 by 11 grid. Each sample sums nearby control points weighted by U basis then V basis.
 * Indices past a direction's count are remapped by normalizeIndex. Samples get UVs, neighbours are
 * joined into quads, and normals are generated last.
 */
package com.aspose.threed;

public class NurbsSurface extends Geometry implements IMeshConvertible
{

    boolean applyFlipUV;
    boolean applyFlipLinks;
    /**
     * Only chooses the quad winding in toMesh.
     */
    boolean flipNormals;
    final NurbsDirection u = new NurbsDirection();
    final NurbsDirection v = new NurbsDirection();

    public NurbsSurface()
    {
        this("");
    }

    public NurbsSurface(String name)
    {
        super(name);
        this.applyFlipLinks = false;
        this.applyFlipUV = false;
    }

    /**
     * The U direction of the NURBS surface
     */
    public NurbsDirection getU()
    {
        return u;
    }

    public NurbsDirection getV()
    {
        return v;
    }

    /**
     * Remaps an index at or past the direction's count by type: CLOSED gives 0, PERIODIC wraps,
     * OPEN clamps to the last point, other types keep it. With count 5 and index 6: 0, 1 and 4.
     */
    private static int normalizeIndex(NurbsDirection direction, int index)
    {
        int ui = index;
        if (index >= direction.getCount())
        {
            NurbsType type;
            if ((type = direction.getType()) == NurbsType.CLOSED)
            {
                ui = 0;

            }
            else if (type == NurbsType.PERIODIC)
            {
                ui %= direction.getCount();

            }
            else if (type == NurbsType.OPEN)
            {
                ui = direction.getCount() - 1;

            }

        }
        return ui;
    }

    @Override
    public Mesh toMesh()
    {
        // Without control points or knots on both directions no surface can be evaluated, so null
        // is returned.
        if (this.controlPoints.size() == 0 || this.u.getKnotVectors().isEmpty() || this.v.getKnotVectors().isEmpty())
            return null;
        Mesh mesh = new Mesh();
        // Ten segments per direction, so the loops below take 11 samples each, stepping by 0.1.
        float ut = (float) Math.floor(10);
        float vt = (float) Math.floor(10);
        double[] uKnots = this.u.buildKnots(), vKnots = this.v.buildKnots();
        BSplineBasis vb = new BSplineBasis(this.v.getOrder(), ValueHelpers.toFloatArray(vKnots));
        BSplineBasis ub = new BSplineBasis(this.u.getOrder(), ValueHelpers.toFloatArray(uKnots));
        VertexElementUV uvElem = mesh.createElementUV(TextureMapping.DIFFUSE, MappingMode.CONTROL_POINT, ReferenceMode.DIRECT);
        this.v.getCount();
        this.v.getCount();
        for (int vi = 0; vi <= vt; vi++)
        {
            float s = vi / vt;
            int vspan = this.v.findSpan(s);
            float[] vs = vb.computeBasis(vspan, s);
            for (int ui = 0; ui <= ut; ui++)
            {
                float t = ui / ut;
                int uspan = this.u.findSpan(t);
                float[] us = ub.computeBasis(uspan, t);
                // First control point the span touches; with order 4 and span 5, points 2 to 5 are
                // weighted.
                int ufirst = uspan - this.u.getOrder() + 1;
                Vector4 val = new Vector4();
                for (int j = 0; j < this.v.getOrder(); j++)
                {
                    Vector4 temp = new Vector4();
                    int vj = vspan - this.v.getOrder() + 1 + j;
                    for (int i = 0; i < this.u.getOrder(); i++)
                    {

                        int ui2 = ufirst + i;
                        int vj2 = vj;
                        // Control points are stored U-major: with a V count of 4, U index 2 and V
                        // index 3 give point 11.
                        int ci = normalizeIndex(this.u, ui2) * this.v.getCount() + normalizeIndex(this.v, vj2);
                        temp.copyFrom(Vector4.add(temp, Vector4.mul(this.controlPoints.getVector(ci), us[i])));
                    }
                    val.copyFrom(Vector4.add(val, Vector4.mul(temp, vs[j])));
                }
                mesh.controlPoints.add(val);
                // Each sample's UV is its (t, s) parameters, one per control point.
                uvElem.data.addFloats4(t, s, 0, 0);
            }
        }
        int ucount = (int) ut;
        int vcount = (int) vt;
        int[] polygon = new int[4];
        for (int vi = 0; vi < vcount; vi++)
        {
            for (int ui = 0; ui < ucount; ui++)
            {
                // Sample (ui, vi) sits at vi * 11 + ui, so the first quad is 0, 1, 12, 11 when
                // flipped, else 11, 12, 1, 0.
                if (this.flipNormals)
                {
                    polygon[0] = vi * (ucount + 1) + ui;
                    polygon[1] = vi * (ucount + 1) + ui + 1;
                    polygon[2] = (vi + 1) * (ucount + 1) + ui + 1;
                    polygon[3] = (vi + 1) * (ucount + 1) + ui;

                }
                else
                {
                    polygon[3] = vi * (ucount + 1) + ui;
                    polygon[2] = vi * (ucount + 1) + ui + 1;
                    polygon[1] = (vi + 1) * (ucount + 1) + ui + 1;
                    polygon[0] = (vi + 1) * (ucount + 1) + ui;

                }

                mesh.addPolygon(polygon);

            }

        }
        // Normals need the finished polygons, so this runs last.
        VertexElementNormal normalElem = PolygonModifier.generateNormal(mesh);
        mesh.vertexElements.add(normalElem);
        return mesh;
    }
}
