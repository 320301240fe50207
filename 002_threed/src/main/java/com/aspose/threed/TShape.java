package com.aspose.threed;

/**
 * T profile: a flange on top of a web, centred on the origin. The fillet radius rounds the
 * corners between web and flange, the edge radii the flange tips and the web's foot.
 */
public class TShape extends ParameterizedProfile {
    private double depth = 3;
    private double flangeWidth = 2;
    private double webThickness = 0.5;
    private double flangeThickness = 0.5;
    private double filletRadius;
    private double flangeEdgeRadius;
    private double webEdgeRadius;

    public void setDepth(double value) { depth = value; bumpVersion(); }
    public void setFlangeWidth(double value) { flangeWidth = value; bumpVersion(); }
    public void setWebThickness(double value) { webThickness = value; bumpVersion(); }
    public void setFlangeThickness(double value) { flangeThickness = value; bumpVersion(); }
    public void setFilletRadius(double value) { filletRadius = value; bumpVersion(); }
    public void setFlangeEdgeRadius(double value) { flangeEdgeRadius = value; bumpVersion(); }
    public void setWebEdgeRadius(double value) { webEdgeRadius = value; bumpVersion(); }

    @Override
    public Vector2 getExtent() {
        return new Vector2(flangeWidth, depth);
    }

    @Override
    final ProfileData[] buildOutline() {
        double overhang = (flangeWidth - webThickness) / 2;
        // clockwise from the middle of the web's foot
        return new PathBuilder().moveTo(0.0, -0.5 * depth).setHeading(-1f, 0f)
                .advance(0.5 * webThickness).bendRight(webEdgeRadius)
                .advance(depth - flangeThickness).bendLeft(filletRadius).advance(overhang)
                .bendRight(flangeEdgeRadius).advance(flangeThickness).turnRight().advance(flangeWidth)
                .turnRight().advance(flangeThickness).bendRight(flangeEdgeRadius).advance(overhang)
                .bendLeft(filletRadius).advance(depth - flangeThickness).bendRight(webEdgeRadius)
                .advance(0.5 * webThickness).close().build();
    }
}
