/*
 * Holds a rectangle of xDim by yDim, 2 by 2 by default, and a corner radius. Each setter calls
 * bumpVersion after storing its value. buildOutline traces the outline as one continuous path.
 */
package com.aspose.threed;

/**
 * Rectangle profile centred on the origin, with optionally rounded corners.
 */
public class RectangleShape extends ParameterizedProfile {
    private double xDim = 2;
    private double yDim = 2;
    private double roundingRadius;

    public double getXDim() {
        return xDim;
    }

    public void setXDim(double value) {
        xDim = value;
        bumpVersion();
    }

    public double getYDim() {
        return yDim;
    }

    public void setYDim(double value) {
        yDim = value;
        bumpVersion();
    }

    /** Radius of the rounded outer corners; 0 gives sharp corners. */
    public double getRoundingRadius() {
        return roundingRadius;
    }

    public void setRoundingRadius(double value) {
        roundingRadius = value;
        bumpVersion();
    }

    @Override
    public Vector2 getExtent() {
        return new Vector2(xDim, yDim);
    }

    @Override
    ProfileData[] buildOutline() {
        // The path starts at the middle of the right edge and heads down. With 2 by 2 and no
        // rounding, taking each bend as a right turn, it visits (1,-1), (-1,-1), (-1,1) and (1,1),
        // then returns to (1,0).
        return new PathBuilder().moveTo(xDim * 0.5, 0).setHeading(0, -1).advance(yDim * 0.5)
                .bendRight(roundingRadius).advance(xDim).bendRight(roundingRadius).advance(yDim)
                .bendRight(roundingRadius).advance(xDim).bendRight(roundingRadius).advance(yDim * 0.5).build();
    }
}
