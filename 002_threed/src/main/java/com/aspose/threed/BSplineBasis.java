/*
 * Evaluates the nonzero B-spline basis functions at parameter u inside one knot span, using a
 * triangular recurrence over left and right knot distances. The scratch arrays are sized by degree
 * and reused on every call, so the array returned by computeBasis is overwritten by the next call.
 */
package com.aspose.threed;

class BSplineBasis {
    private float[] leftDistances;
    private float[] rightDistances;
    private float[] basis;
    private float[] knots;
    private int degree;

    public final void setDegree(int value) {
        degree = value;

        // The arrays only grow; a smaller degree keeps the longer arrays, and computeBasis uses
        // just their first degree slots.
        if (leftDistances.length < degree) {
            allocateArrays();
        }
    }

    public BSplineBasis(int degree, float[] knots) {
        this.degree = degree;
        this.knots = knots;
        allocateArrays();
    }

    private void allocateArrays() {
        leftDistances = new float[degree];
        rightDistances = new float[degree];
        basis = new float[degree];
    }

    public final float[] computeBasis(int span, float u) {
        basis[0] = 1;

        // With degree 2, one pass gives basis[0] = (knots[span+1]-u)/d and basis[1] =
        // (u-knots[span])/d, where d = knots[span+1]-knots[span], so they sum to 1; a zero-length
        // span leaves both at 0.
        for (int j = 1; j < degree; j++) {
            leftDistances[j] = u - knots[span + 1 - j];
            // knot indices past the end wrap around to the start
            rightDistances[j] = ((span + j) >= knots.length ? knots[(span + j) - knots.length] : knots[span + j]) - u;

            float saved = 0.0f;
            for (int r = 0; r < j; r++) {
                float tmp = 0;
                float rightDistance = rightDistances[r + 1];
                float leftDistance = leftDistances[j - r];

                float denom = rightDistance + leftDistance;
                if (denom != 0) {
                    tmp = basis[r] / denom;
                }

                basis[r] = saved + rightDistance * tmp;
                saved = leftDistance * tmp;
            }
            basis[j] = saved;
        }
        return basis;
    }
}
