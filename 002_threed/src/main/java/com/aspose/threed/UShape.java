package com.aspose.threed;

/**
 * Channel profile: a web on the left with two flanges pointing right, centred on the origin.
 * The fillet radius rounds the corners between web and flanges, the edge radius the inner
 * corners of the flange tips. The flange slope is kept; the outline is traced with parallel
 * flange faces.
 */
public class UShape extends ParameterizedProfile {
    private double depth = 3;
    private double flangeWidth = 2;
    private double webThickness = 0.5;
    private double flangeThickness = 0.5;
    private double filletRadius;
    private double edgeRadius;
    private double flangeSlope;

    public void setDepth(double value) { depth = value; bumpVersion(); }
    public void setFlangeWidth(double value) { flangeWidth = value; bumpVersion(); }
    public void setWebThickness(double value) { webThickness = value; bumpVersion(); }
    public void setFlangeThickness(double value) { flangeThickness = value; bumpVersion(); }
    public void setFilletRadius(double value) { filletRadius = value; bumpVersion(); }
    public void setEdgeRadius(double value) { edgeRadius = value; bumpVersion(); }
    public void setFlangeSlope(double value) { flangeSlope = value; bumpVersion(); }

    @Override
    public Vector2 getExtent() {
        return new Vector2(flangeWidth, depth);
    }

    @Override
    final ProfileData[] buildOutline() {
        // clockwise from the lower-left corner of the web
        return new PathBuilder().moveTo(-0.5 * flangeWidth, -0.5 * depth).setHeading(0f, 1f)
                .advance(depth).turnRight().advance(flangeWidth).turnRight().advance(flangeThickness)
                .bendRight(edgeRadius).advance(flangeWidth - webThickness).bendLeft(filletRadius)
                .advance(depth - 2 * flangeThickness).bendLeft(filletRadius).advance(flangeWidth - webThickness)
                .bendRight(edgeRadius).advance(flangeThickness).turnRight().advance(flangeWidth)
                .close().build();
    }
}
