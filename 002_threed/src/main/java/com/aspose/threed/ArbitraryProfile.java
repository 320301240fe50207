/*
 * Describes a 2D profile as one outer curve plus a list of hole curves, and turns it into path
 * data. getEntries tessellates each curve into a polyline, then replays the points as moveTo,
 * lineTo and close commands on one PathBuilder, whose build result becomes the profile's entries.
 * The curve must be set before getEntries is called, because it is dereferenced without a check.
 */
package com.aspose.threed;

import java.util.ArrayList;

public class ArbitraryProfile extends Profile {
    private Curve curve;

    public Curve getCurve() {
        return curve;
    }

    public void setCurve(Curve value) {
        curve = value;
    }

    private boolean closed;

    private ArrayList<Curve> holes;

    public ArrayList<Curve> getHoles() {
        return holes;
    }

    public ArbitraryProfile() {
        this.holes = new ArrayList<Curve>();
        this.closed = true;
    }


    public ArbitraryProfile(Curve curve) {
        this.holes = new ArrayList<Curve>();
        this.closed = true;
        this.setCurve(curve);
    }


    @Override
    final ProfileData[] getEntries() {
        PolylineBuilder outer = PolylineBuilder.create();
        this.getCurve().tessellate(outer);
        outer.closePath();
        // After closing, an outer path with fewer than three points cannot enclose an area, so an
        // empty array is returned and the holes are never read.
        if (outer.getPath().count < 3)
            return new ProfileData[0];
        PathBuilder nativeBuilder = new PathBuilder();
        // The outer contour is emitted first and the holes follow in list order. Each contour
        // starts with moveTo and ends with close.
        nativeBuilder.moveTo(outer.getPath().getVector(0).x, outer.getPath().getVector(0).y);
        for (int i = 1; i < outer.getPath().count; i++) {
            Vector4 p = outer.getPath().getVector(i);
            nativeBuilder.lineTo(p.x, p.y);
        }
        nativeBuilder.close();
        // Write the holes contour
        for (int i = 0; i < (this.getHoles().size()); i++) {
            Curve hole = this.getHoles().get(i);
            PolylineBuilder holeBuilder = PolylineBuilder.create();
            hole.tessellate(holeBuilder);
            nativeBuilder.moveTo(holeBuilder.getPath().getVector(0).x, holeBuilder.getPath().getVector(0).y);
            for (int j = 1; j < holeBuilder.getPath().count; j++) {
                Vector4 p = holeBuilder.getPath().getVector(j);
                nativeBuilder.lineTo(p.x, p.y);
            }
            nativeBuilder.close();
        }
        return nativeBuilder.build();
    }

}
