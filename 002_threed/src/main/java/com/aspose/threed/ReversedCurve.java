/*
 * Wraps a curve so that it is treated as reversed; wrap undoes a double reversal by returning the
 * inner curve instead of nesting wrappers.
 */
package com.aspose.threed;

final class ReversedCurve
        extends Curve
{
    private Curve baseCurve;

    private ReversedCurve(Curve curve)
    {
        if (curve == null) {
            throw new IllegalArgumentException("Argument curve cannot be null");
        }
        baseCurve = curve;
    }

    public static Curve wrap(Curve curve)
    {
        if (curve == null) {
            throw new IllegalArgumentException("Argument curve cannot be null");
        }
        if (curve instanceof ReversedCurve) {
            ReversedCurve reversed = ((ReversedCurve) curve);
            return reversed.baseCurve;
        }
        return new ReversedCurve(curve);
    }

    @Override
    final void tessellate(EndPoint point0, EndPoint point1, Boolean allowNaN, PolylineBuilder builder)
    {
        if (baseCurve == null) {
            throw new IllegalArgumentException("Argument Base Curve is undefined cannot be null");
        }

        // Passes true to the base curve only when allowNaN is explicitly false; null and true both
        // become false.
        boolean reversed = allowNaN != null && !allowNaN;
        baseCurve.tessellate(point0, point1, reversed, builder);
    }
}
