package com.aspose.threed;

import java.util.ArrayList;
import java.util.Collection;

class TrimmedNurbsGeometry extends Geometry {
    private final ArrayList<CurveGeometry> trimLoops = new ArrayList<CurveGeometry>();
    private NurbsSurface surface;
    private boolean flipNormals;

    /**
     * Create a new TrimmedNurbsGeometry instance.
     *
     * @param name Name of the geometry
     */
    public TrimmedNurbsGeometry(String name) {
        super(name);
    }

    /**
     * Get the base NurbsSurface
     *
     * @return The base NurbsSurface
     */
    public final NurbsSurface getSurface() {
        return surface;
    }

    /**
     * Set the base NurbsSurface
     *
     * @param value New base NurbsSurface
     */
    public final void setSurface(NurbsSurface value) {
        surface = value;
    }

    /**
     * Get trim loops
     *
     * @return The trim loops
     */
    public final Collection<CurveGeometry> getTrimLoops() {
        return trimLoops;
    }


    public final boolean isFlipNormals() {
        return flipNormals;
    }

    public final void setFlipNormals(boolean value) {
        flipNormals = value;
    }
}
