package com.aspose.threed;

import java.util.List;

/**
 * A NURBS curve given by its order, knot vector and control points. For rational curves the w of
 * each control point is its weight.
 */
public class NurbsCurve extends Curve {
    final PointCollector controlPoints = PointCollector.ofOnes();
    final WeightList knots = new WeightList();
    private int order = 4;
    private CurveDimension dimension = CurveDimension.THREE_DIMENSIONAL;
    private NurbsType curveType = NurbsType.OPEN;
    private boolean rational;

    public NurbsCurve() {
        this("");
    }

    public NurbsCurve(String name) {
        setName(name);
    }

    public List<Vector4> getControlPoints() {
        return controlPoints;
    }

    public List<Double> getKnotVectors() {
        return knots;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int value) {
        order = value;
    }

    /**
     * The degree is the order minus one.
     */
    public int getDegree() {
        return order - 1;
    }

    public void setDegree(int value) {
        order = value + 1;
    }

    public CurveDimension getDimension() {
        return dimension;
    }

    public void setDimension(CurveDimension value) {
        dimension = value;
    }

    public NurbsType getCurveType() {
        return curveType;
    }

    public void setCurveType(NurbsType value) {
        curveType = value;
    }

    public boolean getRational() {
        return rational;
    }

    public void setRational(boolean value) {
        rational = value;
    }

    /**
     * The knot vector, or a clamped uniform one when it does not have count + order entries.
     */
    private double[] knotArray() {
        int n = controlPoints.size(), p = order - 1;
        double[] k = new double[n + order];
        for (int i = 0; i < k.length; i++) {
            k[i] = knots.size() == k.length ? knots.get(i) : Math.min(1, Math.max(0, (double) (i - p) / (n - p)));
        }
        return k;
    }

    /**
     * The point at parameter u, by de Boor's algorithm.
     */
    Vector4 evaluate(double[] k, double u) {
        int p = order - 1, n = controlPoints.size();
        int span = p;
        while (span < n - 1 && u >= k[span + 1]) {
            span++;
        }
        double[][] d = new double[p + 1][];
        for (int j = 0; j <= p; j++) {
            Vector4 c = controlPoints.getVector(span - p + j);
            double w = rational ? c.w : 1;
            d[j] = new double[] {c.x * w, c.y * w, c.z * w, w};
        }
        for (int r = 1; r <= p; r++) {
            for (int j = p; j >= r; j--) {
                int i = span - p + j;
                double den = k[i + p - r + 1] - k[i];
                double a = den == 0 ? 0 : (u - k[i]) / den;
                for (int c = 0; c < 4; c++) {
                    d[j][c] = (1 - a) * d[j - 1][c] + a * d[j][c];
                }
            }
        }
        return new Vector4(d[p][0] / d[p][3], d[p][1] / d[p][3], d[p][2] / d[p][3], 1);
    }

    /**
     * Samples the curve eight times per control point. A curve with fewer control points than
     * its order is drawn through its control points.
     */
    @Override
    final void tessellate(EndPoint pt1, EndPoint pt2, Boolean sameDirection, PolylineBuilder curve) {
        int n = controlPoints.size(), p = order - 1;
        if (p < 1 || n < order) {
            for (int i = 0; i < n; i++) {
                curve.addVector4Point(controlPoints.getVector(i));
            }
            return;
        }
        double[] k = knotArray();
        int samples = n * 8;
        for (int i = 0; i <= samples; i++) {
            curve.addVector4Point(evaluate(k, k[p] + (k[n] - k[p]) * i / samples));
        }
    }
}
