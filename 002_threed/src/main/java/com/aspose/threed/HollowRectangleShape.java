package com.aspose.threed;

/**
 * Represents a 2d shape with hollow rectangle shape.
 */
public class HollowRectangleShape extends RectangleShape {
    /**
     * Gets the wall thickness
     * @return
     */
    public double getWallThickness() {
        return wallThickness;
    }

    /**
     * Sets the wall thickness
     * @param value
     */
    public void setWallThickness(double value) {
        wallThickness = value;
    }

    /**
     * Gets the inner filleting radius for inner corners
     * @return
     */
    public double getInnerFilletRadius() {
        return innerFilletRadius;
    }

    /**
     * Sets the inner filleting radius for inner corners
     * @param value
     */
    public void setInnerFilletRadius(double value) {
        innerFilletRadius = value;
    }

    private double wallThickness;
    private double innerFilletRadius;

    @Override
    final ProfileData[] buildOutline() {
        double innerRadius = getInnerFilletRadius();
        // The thickness is subtracted twice from each dimension, once per wall, e.g. XDim 4 and
        // thickness 1 give an inner width of 2.
        double innerXDim = getXDim() - 2 * getWallThickness();
        double innerYDim = getYDim() - 2 * getWallThickness();
        // The thickness must be positive and smaller than half of both dimensions, or the inner
        // loop would collapse or invert.
        if (getWallThickness() <= 0 || innerXDim <= 0 || innerYDim <= 0) {
            throw new IllegalArgumentException("Invalid wall thickness");
        }

        double midx = getXDim() * 0.5;
        double midy = getYDim() * 0.5;
        // Each loop starts mid-edge, runs half an edge, then three full edges, then the last half,
        // with a rounded corner between runs, so it closes where it began. The inner loop repeats
        // this with the inner sizes and the inner fillet radius.
        return (new PathBuilder())
                .moveTo(midx, 0)
                .setHeading(0, -1)
                .advance(midy)
                .bendRight(getRoundingRadius())
                .advance(getXDim())
                .bendRight(getRoundingRadius())
                .advance(getYDim())
                .bendRight(getRoundingRadius())
                .advance(getXDim())
                .bendRight(getRoundingRadius())
                .advance(midy)
                .close()
                .moveTo(innerXDim * 0.5, 0)
                .setHeading(0, -1)
                .advance(innerYDim * 0.5)
                .bendRight(innerRadius)
                .advance(innerXDim)
                .bendRight(innerRadius)
                .advance(innerYDim)
                .bendRight(innerRadius)
                .advance(innerXDim)
                .bendRight(innerRadius)
                .advance(innerYDim * 0.5)
                .close()
                .build();
    }
}
