package com.aspose.threed;

/**
 * I-beam profile: a web between a top and a bottom flange, each flange with its own width and
 * thickness, centred on the origin. Fillet radii round the corners between web and flanges, edge
 * radii the inner corners of the flange tips. The flange slopes are kept; the outline is traced
 * with parallel flange faces.
 */
public class HShape extends ParameterizedProfile {
    private double topFlangeWidth = 2;
    private double bottomFlangeWidth = 2;
    private double overallDepth = 3;
    private double webThickness = 0.5;
    private double topFlangeThickness = 0.5;
    private double bottomFlangeThickness = 0.5;
    private double topFlangeFilletRadius;
    private double bottomFlangeFilletRadius;
    private double topFlangeEdgeRadius;
    private double bottomFlangeEdgeRadius;
    private double topFlangeSlope;
    private double bottomFlangeSlope;

    public void setTopFlangeWidth(double value) { topFlangeWidth = value; bumpVersion(); }
    public void setBottomFlangeWidth(double value) { bottomFlangeWidth = value; bumpVersion(); }
    public void setOverallDepth(double value) { overallDepth = value; bumpVersion(); }
    public void setWebThickness(double value) { webThickness = value; bumpVersion(); }
    public void setTopFlangeThickness(double value) { topFlangeThickness = value; bumpVersion(); }
    public void setBottomFlangeThickness(double value) { bottomFlangeThickness = value; bumpVersion(); }
    public void setTopFlangeFilletRadius(double value) { topFlangeFilletRadius = value; bumpVersion(); }
    public void setBottomFlangeFilletRadius(double value) { bottomFlangeFilletRadius = value; bumpVersion(); }
    public void setTopFlangeEdgeRadius(double value) { topFlangeEdgeRadius = value; bumpVersion(); }
    public void setBottomFlangeEdgeRadius(double value) { bottomFlangeEdgeRadius = value; bumpVersion(); }
    public void setTopFlangeSlope(double value) { topFlangeSlope = value; bumpVersion(); }
    public void setBottomFlangeSlope(double value) { bottomFlangeSlope = value; bumpVersion(); }

    @Override
    public Vector2 getExtent() {
        return new Vector2(Math.max(topFlangeWidth, bottomFlangeWidth), overallDepth);
    }

    @Override
    final ProfileData[] buildOutline() {
        double web = overallDepth - topFlangeThickness - bottomFlangeThickness;
        double bottomOverhang = (bottomFlangeWidth - webThickness) / 2;
        double topOverhang = (topFlangeWidth - webThickness) / 2;
        // clockwise from the lower-left corner of the bottom flange
        return new PathBuilder().moveTo(-0.5 * bottomFlangeWidth, -0.5 * overallDepth).setHeading(0f, 1f)
                .advance(bottomFlangeThickness).bendRight(bottomFlangeEdgeRadius).advance(bottomOverhang)
                .bendLeft(bottomFlangeFilletRadius).advance(web).bendLeft(topFlangeFilletRadius).advance(topOverhang)
                .bendRight(topFlangeEdgeRadius).advance(topFlangeThickness).turnRight().advance(topFlangeWidth)
                .turnRight().advance(topFlangeThickness).bendRight(topFlangeEdgeRadius).advance(topOverhang)
                .bendLeft(topFlangeFilletRadius).advance(web).bendLeft(bottomFlangeFilletRadius).advance(bottomOverhang)
                .bendRight(bottomFlangeEdgeRadius).advance(bottomFlangeThickness).turnRight().advance(bottomFlangeWidth)
                .close().build();
    }
}
