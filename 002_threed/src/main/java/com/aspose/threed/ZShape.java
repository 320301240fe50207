/*
 * Describes a Z-section profile by depth, flange width, web and flange thickness, fillet and edge
 * radii, and each setter calls bumpVersion after storing its value. buildOutline traces one path
 * that starts at (webThickness / 2, depth / 2) heading along -y. It runs the same advance,
 * bendLeft, bendRight and turnRight sequence twice, with the fillet and edge radii at the bends.
 */
package com.aspose.threed;

public class ZShape extends ParameterizedProfile {
    //#region properties

    private double depth;
    private double flangeWidth;
    private double webThickness;
    private double flangeThickness;
    private double filletRadius;

    public double getEdgeRadius() {
        return edgeRadius;
    }

    public void setEdgeRadius(double value) {
        edgeRadius = value;
        bumpVersion();
    }

    private double edgeRadius;

    public double getDepth() {
        return depth;
    }

    public void setDepth(double value) {
        depth = value;
        bumpVersion();
    }

    public double getFlangeWidth() {
        return flangeWidth;
    }

    public void setFlangeWidth(double value) {
        flangeWidth = value;
        bumpVersion();
    }

    public double getWebThickness() {
        return webThickness;
    }

    public void setWebThickness(double value) {
        webThickness = value;
        bumpVersion();
    }

    public double getFlangeThickness() {
        return flangeThickness;
    }

    public void setFlangeThickness(double value) {
        flangeThickness = value;
        bumpVersion();
    }

    public double getFilletRadius() {
        return filletRadius;
    }

    public void setFilletRadius(double value) {
        filletRadius = value;
        bumpVersion();
    }


    //#endregion

    public ZShape() {
        // Defaults are depth 7, flange width 3 and thickness 1 for web and flange, with both radii
        // left at 0; going through the setters also bumps the version.
        setDepth(7);
        setFlangeWidth(3);
        setWebThickness(1);
        setFlangeThickness(1);
    }

    @Override
    public Vector2 getExtent() {
        // Width is two flanges overlapping across one web: the defaults give 3 * 2 - 1 = 5 by 7.
        return new Vector2(flangeWidth * 2 - getWebThickness(), depth);
    }

    @Override
    final ProfileData[] buildOutline() {
        return new PathBuilder()
                .moveTo(getWebThickness() * 0.5, getDepth() * 0.5).setHeading(0, -1).advance(getDepth() - getFlangeThickness()).bendLeft(getFilletRadius()).advance(getFlangeWidth() - getWebThickness())
                .bendRight(getEdgeRadius()).advance(getFlangeThickness()).turnRight()
                .advance(getFlangeWidth()).turnRight()
                .advance(getDepth() - getFlangeThickness()).bendLeft(getFilletRadius()).advance(getFlangeWidth() - getWebThickness()).bendRight(getEdgeRadius()).advance(getFlangeThickness()).turnRight().advance(getFlangeWidth()).build();
    }
}
