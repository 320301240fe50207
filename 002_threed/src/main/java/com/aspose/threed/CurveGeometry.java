package com.aspose.threed;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Defines a curve geometry.
 */
class CurveGeometry extends Geometry {
    private final ArrayList<NurbsCurve> curves;

    public final Collection<NurbsCurve> getCurves() {
        return curves;
    }

    int sampleCount = 100;

    /**
     * Creates a CurveGeometry with the specified name.
     */
    public CurveGeometry(String name) {
        super(name);
        this.curves = new ArrayList<>();
    }
}
