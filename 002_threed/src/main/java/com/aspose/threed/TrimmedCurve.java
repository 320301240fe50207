/*
 * Describes a curve as a piece of a basis curve bounded by two EndPoint values and a direction
 * flag. It tessellates by forwarding those stored bounds to the basis curve.
 */
package com.aspose.threed;

/**
 * This class defines a curve trimmed from a basis curve between two end points.
 */
public class TrimmedCurve extends Curve
{
    private Curve basisCurve;

    public Curve getBasisCurve()
    {
        return basisCurve;
    }

    public void setBasisCurve(Curve value)
    {
        basisCurve = value;
    }

    public EndPoint getFirst()
    {
        return Struct.byVal(first);
    }

    public void setFirst(EndPoint value)
    {
        // Copies into the held EndPoint rather than replacing the field, so the field is never
        // reassigned or left null.
        first.copyFrom(value);
    }

    private EndPoint first = new EndPoint();

    public EndPoint getSecond()
    {
        return Struct.byVal(second);
    }

    public void setSecond(EndPoint value)
    {
        second.copyFrom(value);
    }

    private EndPoint second = new EndPoint();
    private boolean sameDirection;

    public boolean getSameDirection()
    {
        return sameDirection;
    }

    public void setSameDirection(boolean value)
    {
        sameDirection = value;
    }

    @Override
    final void tessellate(EndPoint startPoint, EndPoint endPoint, Boolean reversed, PolylineBuilder builder)
    {
        // Without a basis curve nothing is emitted and the builder is not restarted. The
        // startPoint and endPoint arguments are not used either way.
        if (getBasisCurve() != null)
        {
            builder.restart();
            // A null reversed passes sameDirection as is, true also passes sameDirection, and
            // false passes its negation.
            getBasisCurve().tessellate(getFirst(), getSecond(),
                    reversed != null ? (reversed ? getSameDirection() : !getSameDirection()) : getSameDirection(),
                    builder);
        }
    }

}
