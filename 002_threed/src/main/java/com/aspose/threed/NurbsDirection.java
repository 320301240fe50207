/*
 * Holds the order, point count, type and knot values for one direction of a NURBS shape and builds
 * a knot array normalized to [0, 1]. buildKnots repeats each knot value by its multiplicity, or
 * copies the values directly when no multiplicities are given. It fills an array of count + order
 * entries, with one extra for CLOSED. findSpan reads that array, so buildKnots must run first.
 */
package com.aspose.threed;

import java.util.List;

public class NurbsDirection {
    private final IntegerList multiplicity = new IntegerList();
    private int order;
    private int divisions;
    private NurbsType type = NurbsType.OPEN;
    private int count;
    final WeightList knotVectors = new WeightList();
    private double[] knots;

    private int knotsVersion;//keep a copy of the version of knotVectors, so we know if knots need an update

    public List<Double> getKnotVectors() {
        return knotVectors;
    }

    public List<Integer> getMultiplicity() {
        return multiplicity;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int value) {
        this.order = value;
    }

    public int getDivisions() {
        return divisions;
    }

    public void setDivisions(int value) {
        this.divisions = value;
    }

    public NurbsType getType() {
        return type;
    }

    public void setType(NurbsType value) {
        this.type = value;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int value) {
        this.count = value;
    }

    {
        knotsVersion = -1;
    }

    final double[] buildKnots() {
        // Returns the earlier array while it exists and knotsVersion equals the value read from
        // knotVectors.
        if (knots != null && knotsVersion == knotVectors.increment().getRefCount())
            return knots;
        int count = this.count;
        if (getType() == NurbsType.CLOSED)
            count++;
        // Example: OPEN, count 4, order 3 gives 7 slots; multiplicity [3,1,3] with values [0,1,2]
        // fills 0,0,0,1,2,2,2, normalized to 0,0,0,0.5,1,1,1.
        knots = new double[count + order];
        int j = 0;
        if (multiplicity.size() == 0) {
            for (int i = 0; i < Math.min(knotVectors.size(), knots.length); i++) {
                knots[i] = knotVectors.data[i];
            }
        } else {
            for (int i = 0; i < multiplicity.size(); i++) {
                int m = multiplicity.get(i);
                double u = knotVectors.data[i];
                for (int k = 0; k < m; k++) {
                    knots[j++] = u;
                }
            }
            for (int i = multiplicity.size(); i < Math.min(knotVectors.size(), knots.length); i++) {
                knots[j++] = knotVectors.data[i];
            }
        }
        normalizeKnots(knots);
        return knots;
    }

    final int findSpan(double u) {
        int count = this.count;
        if (getType() == NurbsType.CLOSED)
            count++;
        int span = order - 1;
        // With those knots and u 0.7, span moves from 2 to 3 and stops at the cap of count - 1.
        while (span < count - 1 && u >= knots[span + 1])
            span++;
        return span;
    }

    /** Maps the knots onto [0, 1], the range the surface is sampled over. */
    private static void normalizeKnots(double[] knots) {
        double first = knots[0], range = knots[knots.length - 1] - first;
        for (int i = 0; i < knots.length; i++)
            knots[i] = range > 0 ? (knots[i] - first) / range : 0;
    }
}
