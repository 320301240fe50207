package com.aspose.threed;

/**
 * Save options for Wavefront OBJ.
 */
public class ObjSaveOptions extends SaveOptions {
    // Reference factory for ObjSaveOptions. copyOf keeps each element's identity.
    static final ArrayFactory<ObjSaveOptions> objSaveOptionsFactory = new ArrayFactory<ObjSaveOptions>() {
        @Override
        public final Object createArray(int k) {
            return new ObjSaveOptions[k];
        }

        @Override
        public final Class<ObjSaveOptions> elementType() {
            return ObjSaveOptions.class;
        }

        @Override
        public final Object newElement() {
            return new ObjSaveOptions();
        }

        @Override
        public final Object[] copyOf(Object[] source) {
            ObjSaveOptions[] objSaveOptions = new ObjSaveOptions[source.length];
            for (int i = 0; i < source.length; i++) {
                objSaveOptions[i] = (ObjSaveOptions) source[i];
            }
            return objSaveOptions;
        }
    };

    private boolean enableMaterials = true;
    private boolean flipCoordinateSystem;
    private AxisSystem axisSystem = ObjFormat.defaultAxisSystem;
    private boolean verbose;
    private boolean pointCloud;
    private boolean serializeW;
    private boolean applyUnitScale;

    public ObjSaveOptions() {
        super(FileFormat.WAVEFRONTOBJ);
    }

    /**
     * Whether used materials are written to a .mtl library next to the .obj file.
     */
    public boolean getEnableMaterials() {
        return enableMaterials;
    }

    public void setEnableMaterials(boolean value) {
        enableMaterials = value;
    }

    /**
     * Whether positions are converted from the scene's axis system to getAxisSystem().
     */
    public boolean getFlipCoordinateSystem() {
        return flipCoordinateSystem;
    }

    public void setFlipCoordinateSystem(boolean value) {
        flipCoordinateSystem = value;
    }

    public AxisSystem getAxisSystem() {
        return axisSystem;
    }

    public void setAxisSystem(AxisSystem value) {
        axisSystem = value;
    }

    /**
     * Whether comments with counts and a header are written.
     */
    public boolean getVerbose() {
        return verbose;
    }

    public void setVerbose(boolean value) {
        verbose = value;
    }

    /**
     * Whether only vertices are written, without faces or materials.
     */
    public boolean getPointCloud() {
        return pointCloud;
    }

    public void setPointCloud(boolean value) {
        pointCloud = value;
    }

    /**
     * Whether vertex lines carry the w component.
     */
    public boolean getSerializeW() {
        return serializeW;
    }

    public void setSerializeW(boolean value) {
        serializeW = value;
    }

    /**
     * Whether positions are scaled by the scene's unit scale factor.
     */
    public boolean getApplyUnitScale() {
        return applyUnitScale;
    }

    public void setApplyUnitScale(boolean value) {
        applyUnitScale = value;
    }
}
