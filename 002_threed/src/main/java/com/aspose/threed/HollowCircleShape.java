package com.aspose.threed;

/**
 * Represents a 2d shape with hollow circle shapes.
 */
public class HollowCircleShape extends CircleShape {
    /**
     * Gets the thickness of wall
     */
    public double getWallThickness() {
        return wallThickness;
    }

    /**
     * Sets the thickness of wall
     */
    public void setWallThickness(double value) {
        // The thickness must stay below the current radius so the inner radius stays positive. A
        // later change to the radius is not checked again.
        if (value >= this.getRadius()) {
            throw new IllegalArgumentException("Argument Wall thickness should be smaller than the radius cannot be null");
        }
        wallThickness = value;
    }

    private double wallThickness = 0.5;

    @Override
    final ProfileData[] buildOutline() {
        PathBuilder builder = new PathBuilder();
        // The outer and inner loops share one builder, which gives a ring.
        EllipseShape.buildEllipsePath(builder, this.getRadius(), this.getRadius());
        // For example, radius 2 and thickness 0.5 give an inner radius of 1.5.
        double innerRadius = this.getRadius() - this.getWallThickness();
        EllipseShape.buildEllipsePath(builder, innerRadius, innerRadius);
        return builder.build();
    }
}
